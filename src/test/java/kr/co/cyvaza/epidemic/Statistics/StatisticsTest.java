/*
 * Opens MainActivity directly on the statistics tab for a logged-in user, while GpsInfo is served
 * for binding at a known position. It checks the map URL built from the user, the picked disease
 * and the position, and the detail dialog filled from the server's reply. The reply arrives off
 * the main thread, so the test idles the main looper through StandIn.idleUntil until the loading
 * text is replaced. A second detail request with the proxy pointed at nothing must show the
 * failure text, and stopping the screen must leave no service bound.
 */
package kr.co.cyvaza.epidemic.Statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.co.cyvaza.epidemic.MainActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.StandIn;

/** The statistics map and its detail dialog, for the position the location service follows. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Idles the main looper until the detail's content no longer shows the loading text. */
    private static void waitForTheAnswer(TextView content) throws InterruptedException {
        // The loading text starts with 데이터, so any other text means the answer or the failure
        // message has been posted back. The wait gives up after about 10 s.
        StandIn.idleUntil(() -> !content.getText().toString().startsWith("데이터"));
    }

    @Test
    public void pickedDiseaseLoadsTheRegionPageAndTheDetailShowsTheServersFigures() throws Exception {
        StandIn.start();
        // GpsInfo has to be registered before the screen is built, so that the screen's
        // bindService receives its binder.
        StandIn.serveGps();
        // The position is set before the screen is built, and the URL below expects exactly these
        // coordinates.
        StandIn.moveTo(37.5172, 127.0473);
        // The select extra carries the id of the statistics icon, which opens that tab.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("select", R.id.ivStatis).putExtra("userBundle", StandIn.user("stat1", "없음"))).setup();
        MainActivity main = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) main.findViewById(R.id.diseaseSpinner)).setSelection(1);
        // Spinner position 1 is expected to appear as 결핵 in the URL, alongside the user's id and
        // the position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://statserver.example/statInform?id=stat1&diseaseNm=결핵&latitude=37.5172&longitude=127.0473",
                shadowOf((WebView) main.findViewById(R.id.wvStatisticsMap)).getLastLoadedUrl());

        main.findViewById(R.id.btnShowDetail).performClick();
        main.getFragmentManager().executePendingTransactions();
        // The dialog is added under the tag detail, and its view exists once the pending
        // transaction has run.
        View dialog = main.getFragmentManager().findFragmentByTag("detail").getView();
        TextView content = (TextView) dialog.findViewById(R.id.tvStatContent);
        assertEquals("stat1 님의 지역 정보", ((TextView) dialog.findViewById(R.id.tvStatTitle)).getText().toString());
        // Straight after opening, the content shows the loading text until the reply arrives.
        assertEquals("데이터를 받아오는 중 입니다.", content.getText().toString());
        waitForTheAnswer(content);

        String shown = content.getText().toString();
        // Each line shows the formula with its result rounded to four decimals, trailing zeros
        // dropped. For example, (95·1235000)/(223·547000)·100−100 is about −3.816988 and shows as
        // −3.817, while 95/613·100 ≈ 15.49755 shows as 15.4976.
        assertTrue(shown.contains("\t감염지수 / 상위 지역 대비 : ((95 * 1235000)  /  (223 * 547000) ) * 100 - 100 = -3.817\n"));
        assertTrue(shown.contains("\t변동지수 : (95 / 90) * 100 - 100 = 5.5556\n"));
        assertTrue(shown.contains("\t인구지수 : (95 / 547000) * 100 = 0.0174\n"));
        assertTrue(shown.contains("\t감염지수 : (95 / 613) * 100 = 15.4976\n"));
        dialog.findViewById(R.id.btnStatConfirm).performClick();
        main.getFragmentManager().executePendingTransactions();
        // Confirm has to remove the dialog fragment, not merely hide it.
        assertNull(main.getFragmentManager().findFragmentByTag("detail"));

        // With no server reachable, the dialog must end on the failure text instead of staying on
        // loading.
        StandIn.noServer();
        main.findViewById(R.id.btnShowDetail).performClick();
        main.getFragmentManager().executePendingTransactions();
        content = (TextView) main.getFragmentManager().findFragmentByTag("detail").getView().findViewById(R.id.tvStatContent);
        waitForTheAnswer(content);
        // The proxy is restored before the assertion, so a failed assertion cannot leave later
        // tests without a server.
        StandIn.start();
        assertEquals("통계 정보를 받아오지 못했습니다.", content.getText().toString());
        // Pausing and stopping the screen must unbind it from GpsInfo.
        screen.pause().stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
