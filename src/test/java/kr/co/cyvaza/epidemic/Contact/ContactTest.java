/*
 * Drives the contact flow under Robolectric. The location service records positions for a user
 * with a disease and one without, the map screen opens for the latter, and a day search and its
 * JavaScript callback are played through. The log table and ContactLogTask are then checked
 * against the server's answer. Each test uses its own pair of ids, so its queries by id see only
 * its own rows. Time moves forward through the main looper's shadow, which fires the service's
 * five-minute timer.
 */
package kr.co.cyvaza.epidemic.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import de.codecrafters.tableview.TableView;
import kr.co.cyvaza.epidemic.MainActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.StandIn;
import kr.co.cyvaza.epidemic.javaFiles.DBHelper;
import kr.co.cyvaza.epidemic.javaFiles.GpsInfo;

/** The contact map, its contact log and the log call, with positions that the location service recorded. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    /**
     * Opened with the same file name and version that GpsInfo uses, so it reads what the service
     * stored.
     */
    private DBHelper db;
    private MainActivity main;
    /**
     * The yyyy-MM-dd part of the recorded time, set by meet and used for the search range.
     */
    private String day;

    @Before
    public void serveGps() throws Exception {
        StandIn.start();
        StandIn.serveGps();
        db = new DBHelper(RuntimeEnvironment.getApplication(), "location.db", null, 1);
    }

    @After
    public void closeDb() {
        // Closes the helper opened in setup after each test.
        db.close();
    }

    /** A user with a disease and the given one spend five minutes at the same place; returns the given one's bundle. */
    private Bundle meet(String sick, String well, double latitude, double longitude) {
        StandIn.startGps(StandIn.user(sick, "결핵"));
        Bundle user = StandIn.user(well, "없음");
        StandIn.startGps(user);
        StandIn.moveTo(latitude, longitude);
        // Five minutes equals GpsInfo.RECORD_INTERVAL, so the timers armed by the starts above
        // come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The bounds "0" and "9" take in every stored time as text. substring(0, 10) keeps the
        // yyyy-MM-dd part, and get(0) fails the test if nothing was stored.
        day = db.listByTime(well, "0", "9").get(0).getTime().substring(0, 10);
        return user;
    }

    private ActivityController<MainActivity> openMap(Bundle user) {
        // select set to the route icon opens the contact map, as HomeTest confirms, and userBundle
        // carries the user without a disease.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("select", R.id.ivRoute).putExtra("userBundle", user)).setup();
        main = screen.get();
        // Runs the main-looper work queued by setup before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private ShadowWebView web() {
        return shadowOf((WebView) main.findViewById(R.id.wvContactMap));
    }

    private View shown(String tag) {
        // Applies fragment transactions committed by the clicks, then runs queued main-looper
        // work, so the tagged fragment and its view exist.
        main.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the date-range button and picks the day as start and end. */
    private void searchDay() {
        main.findViewById(R.id.btnSearchLocation).performClick();
        // The picker dialog's root keeps its controls in its first child; every DatePicker among
        // them gets the day.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) shown("Datepickerdialog")).getChildAt(0);
        String[] date = day.split("-");
        for (int i = 0; i < pickers.getChildCount(); i++) {
            // DatePicker months count from 0, so a month part "05" is passed as 4.
            if (pickers.getChildAt(i) instanceof DatePicker) {
                ((DatePicker) pickers.getChildAt(i)).updateDate(Integer.parseInt(date[0]),
                        Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            }
        }
        // The last child is taken as the control that confirms the range.
        pickers.getChildAt(pickers.getChildCount() - 1).performClick();
    }

    private TableView<?> openLog() {
        main.findViewById(R.id.btnShowLog).performClick();
        return (TableView<?>) shown("log").findViewById(R.id.tableView);
    }

    private static String cell(TableView<?> table, int row, int column) {
        // Row 0 holds the headers and data rows follow; each row is a ViewGroup of TextViews.
        return ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void rangeSearchUploadsTheStoredPositionsAndTheLogListsTheContacts() {
        Bundle user = meet("contact1", "contact2", 36.35, 127.38);
        ActivityController<MainActivity> screen = openMap(user);
        // The map opens on the position that meet stored for this user.
        assertEquals("https://contact-map.example/geolocation?latitude=36.35&longitude=127.38", web().getLastLoadedUrl());

        searchDay();
        // The searched day is widened to its whole span, from 00:00:00 to 23:59:59.
        String start = day + " 00:00:00", end = day + " 23:59:59";
        assertEquals("javascript:getContact(\"contact2\", \"" + start + "\", \"" + end + "\");",
                web().getLastEvaluatedJavascript());
        // After the search, no local rows of contact2 remain.
        assertTrue(db.listByTime("contact2", "0", "9").isEmpty());
        // The answer is fetched from the server directly and handed to the WebView's callback in
        // place of the page's reply.
        JSONObject answer = StandIn.post(ContactMapFragment.EPIDEMIC_URL + "/geo/log", "id", "contact2",
                "startTime", start, "endTime", end);
        web().getLastEvaluatedJavascriptCallback().onReceiveValue(answer.toString());
        // Checks the toast shown for a one-contact answer.
        assertEquals("접촉 1건이 검색되었습니다.", ShadowToast.getTextOfLatestToast());

        TableView<?> table = openLog();
        assertEquals("contact2 님의 접촉 리스트",
                ((TextView) main.getFragmentManager().findFragmentByTag("log").getView().findViewById(R.id.tvLogTitle)).getText());
        // One header row plus one contact row.
        assertEquals(2, table.getChildCount());
        for (int column = 0; column < 4; column++) {
            assertEquals(ContactInfo.headers[column], cell(table, 0, column));
        }
        assertTrue(cell(table, 1, 0).startsWith(day));
        assertEquals("결핵", cell(table, 1, 1));
        // Both users stood at the same coordinates, so the distance is 0.0. The infection factor
        // is 1.0 as the server answers it.
        assertEquals("0.0", cell(table, 1, 2));
        assertEquals("1.0", cell(table, 1, 3));
        // Confirming removes the log fragment.
        main.getFragmentManager().findFragmentByTag("log").getView().findViewById(R.id.btnLogConfirm).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertNull(main.getFragmentManager().findFragmentByTag("log"));

        // Pausing and stopping the screen must release every service connection it bound.
        screen.pause().stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void contactLogNeedsASearchFirstAndShowsNoRowsForAFailedAnswer() {
        openMap(meet("contact3", "contact4", 35.87, 128.6));
        // Before any search, the log button only shows a toast.
        main.findViewById(R.id.btnShowLog).performClick();
        assertEquals("먼저 검색을 해주세요.", ShadowToast.getTextOfLatestToast());

        searchDay();
        // A failed answer leaves the log with only its header row.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("{\"success\":false,\"message\":\"실패\"}");
        assertEquals(1, openLog().getChildCount());
    }

    @Test
    public void contactLogTaskHandsTheServersContactListOnOrAnEmptyOneWithNoServer() throws Exception {
        Bundle user = meet("contact5", "contact6", 35.16, 126.85);
        // sendData uses only its arguments and the given context, so a GpsInfo made with new can
        // send contact6's stored position without a running service.
        new GpsInfo().sendData("contact6", 0, "없음", db.listByTime("contact6", "0", "9").get(0),
                RuntimeEnvironment.getApplication());
        // One-element arrays let the anonymous listener pass values back, since captured locals
        // must be final.
        final JSONArray[] handed = new JSONArray[1];
        final boolean[] before = new boolean[1];
        ContactLogTask.LogTaskListener listener = new ContactLogTask.LogTaskListener() {
            @Override
            public void preTask() {
                before[0] = true;
            }

            @Override
            public void postTask(JSONArray jsLog) {
                handed[0] = jsLog;
            }
        };
        ContactLogTask task = new ContactLogTask();
        task.setContext(RuntimeEnvironment.getApplication());
        task.setLogTaskListener(listener);
        // get() waits for the background work, and the idle after it runs the main-thread
        // callbacks such as postTask.
        task.execute(user.getString("id"), day + " 00:00:00", day + " 23:59:59").get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(before[0]);
        assertEquals(1, handed[0].length());
        assertEquals("결핵", handed[0].getJSONObject(0).getString("epidemicNm"));

        // With no server, execute still completes, and its result is an empty array rather than
        // null.
        StandIn.noServer();
        task = new ContactLogTask();
        task.setContext(RuntimeEnvironment.getApplication());
        task.setLogTaskListener(listener);
        assertEquals(0, task.execute("contact6", "0", "9").get().length());
        StandIn.start();
    }
}
