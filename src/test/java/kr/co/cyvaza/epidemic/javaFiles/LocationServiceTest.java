/*
 * Starts GpsInfo for two users with bundles from real logins and feeds them a position through the
 * location manager. It then advances the main looper's clock to check when the service writes
 * positions into the DBHelper database location.db, which the test opens itself. A second test
 * uses DBHelper directly, checking that listing and deleting by user and time range include both
 * ends and leave other users' rows alone. Times are stored as text in yyyy-MM-dd HH:mm:ss form, so
 * "0" and "9" serve as bounds below and above every stored time.
 */
package kr.co.cyvaza.epidemic.javaFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.cyvaza.epidemic.StandIn;

/** The location service and the positions it keeps on the device. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private DBHelper db;

    @Before
    public void openDb() throws Exception {
        StandIn.start();
        // Opens the database name and version that the service is expected to write to, so rows it
        // keeps are visible here.
        db = new DBHelper(RuntimeEnvironment.getApplication(), "location.db", null, 1);
    }

    @After
    public void closeDb() {
        // Closes the helper after each test, so the next one opens it fresh.
        db.close();
    }

    @Test
    public void serviceFollowsThePositionAndKeepsItEveryFiveMinutesOnlyForAUserWithoutDisease() {
        // The disease name decides what is kept: the user with 결핵 is followed but never stored,
        // while the user with 없음 is stored.
        GpsInfo sick = StandIn.startGps(StandIn.user("gps1", "결핵"));
        GpsInfo well = StandIn.startGps(StandIn.user("gps2", "없음"));
        // Before any position arrives, the service reports 0.
        assertEquals(0.0, well.getLatitude(), 0);

        // One simulated position reaches both services at once.
        StandIn.moveTo(35.1, 129.2);
        assertEquals(35.1, sick.getLatitude(), 1e-9);
        assertEquals(129.2, well.getLongitude(), 1e-9);
        // Four minutes in, nothing has been written yet. One more minute must bring the first
        // save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(db.listByTime("gps2", "0", "9").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        List<LocationForm> kept = db.listByTime("gps2", "0", "9");
        assertEquals(1, kept.size());
        assertEquals(35.1, kept.get(0).getLatitude(), 1e-9);
        // Stored times follow yyyy-MM-dd HH:mm:ss, which keeps text order the same as time order.
        assertTrue(kept.get(0).getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(db.listByTime("gps1", "0", "9").isEmpty());
    }

    @Test
    public void dbListsAndDeletesOneUsersPositionsBetweenTwoTimesInclusive() {
        // Two of the times lie one second outside the range from 10:00:00 to 11:00:00, which shows
        // that both bounds are inclusive.
        String[] times = {"2018-09-10 09:59:59", "2018-09-10 10:00:00", "2018-09-10 11:00:00", "2018-09-10 11:00:01"};
        for (String time : times) {
            db.insert("db1", new LocationForm(37.5, 127.0, time));
        }
        // Another user's row at a time inside the range must be neither listed nor deleted.
        db.insert("db2", new LocationForm(37.5, 127.0, "2018-09-10 10:30:00"));

        List<LocationForm> range = db.listByTime("db1", times[1], times[2]);
        assertEquals(2, range.size());
        // The expected order is ascending by time, which here is also the order of insertion.
        assertEquals(times[1], range.get(0).getTime());
        assertEquals(times[2], range.get(1).getTime());
        // Deleting uses the same inclusive bounds as listing, so only the two rows just listed go.
        db.deleteByTime("db1", times[1], times[2]);
        List<LocationForm> left = db.listByTime("db1", "0", "9");
        assertEquals(2, left.size());
        assertEquals(times[0], left.get(0).getTime());
        assertEquals(times[3], left.get(1).getTime());
        assertEquals(1, db.listByTime("db2", "0", "9").size());
    }
}
