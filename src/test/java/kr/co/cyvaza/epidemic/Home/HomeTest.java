/*
 * Starts HomeActivity with a user bundle. The first test checks that it starts the location
 * service with that bundle and that each menu icon opens MainActivity with the matching fragment
 * and the same user. It also checks that the home icon finishes that screen and that destroying
 * home stops the service. The second test covers the two-press back rule.
 */
package kr.co.cyvaza.epidemic.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kr.co.cyvaza.epidemic.Contact.ContactMapFragment;
import kr.co.cyvaza.epidemic.DiseaseInfo.DiseaseInfoFragment;
import kr.co.cyvaza.epidemic.MainActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.Setting.SettingFragment;
import kr.co.cyvaza.epidemic.StandIn;
import kr.co.cyvaza.epidemic.Statistics.StatisticsMapfragment;
import kr.co.cyvaza.epidemic.javaFiles.GpsInfo;

/** The home menu and the main screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Bundle user;
    private ActivityController<HomeActivity> home;

    @Before
    public void openHome() throws Exception {
        StandIn.start();
        StandIn.serveGps();
        user = StandIn.user("home1", "없음");
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("userBundle", user)).setup();
    }

    @Test
    public void homeRunsTheLocationServiceAndEachIconOpensItsScreen() {
        // The first service started must be GpsInfo, carrying the user in the extra that
        // onStartCommand reads.
        Intent service = shadowOf(home.get()).getNextStartedService();
        assertEquals(GpsInfo.class.getName(), service.getComponent().getClassName());
        assertEquals("home1", service.getBundleExtra("userBundle").getString("id"));

        // icons[i] pairs with screens[i], so both arrays must keep the same length and order.
        int[] icons = {R.id.ivDiseaseInfo, R.id.ivRoute, R.id.ivStatis, R.id.ivSetting};
        Class<?>[] screens = {DiseaseInfoFragment.class, ContactMapFragment.class, StatisticsMapfragment.class, SettingFragment.class};
        for (int i = 0; i < icons.length; i++) {
            home.get().findViewById(icons[i]).performClick();
            Intent open = shadowOf(home.get()).getNextStartedActivity();
            // Each click starts MainActivity with select set to the tapped icon's id and with the
            // same user.
            assertEquals(icons[i], open.getIntExtra("select", 0));
            assertEquals("home1", open.getBundleExtra("userBundle").getString("id"));
            // Robolectric only records started activities, so the recorded intent is used to build
            // the main screen here.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
            assertEquals(screens[i], main.getFragmentManager().findFragmentById(R.id.mainFragment).getClass());
            // The home icon returns by finishing the main screen.
            main.findViewById(R.id.ivHome).performClick();
            assertTrue(main.isFinishing());
        }

        // Destroying home must stop the GpsInfo service it started.
        home.destroy();
        assertEquals(GpsInfo.class.getName(), shadowOf(home.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backClosesHomeOnlyWhenPressedTwice() {
        home.get().onBackPressed();
        // The first press only shows a toast and leaves home open.
        assertEquals("한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.get().isFinishing());
        // The next press, with no time advanced, finishes home.
        home.get().onBackPressed();
        assertTrue(home.get().isFinishing());
    }
}
