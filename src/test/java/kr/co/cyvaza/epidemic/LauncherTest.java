/*
 * Finds the app's launcher activity the way the system would, by asking the package manager for
 * the launch intent, and starts it under Robolectric. It then checks that the launcher is the
 * login screen, that both input fields show, and that an empty login is refused with a toast.
 */
package kr.co.cyvaza.epidemic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.cyvaza.epidemic.Login.LoginActivity;

/** The start: the manifest's launcher opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensLoginThatAsksForIdAndPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage reads the manifest's launcher entry, so the assertion follows
        // whatever activity the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(login instanceof LoginActivity);
        assertEquals(View.VISIBLE, login.findViewById(R.id.userIdInput).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.userPwdInput).getVisibility());
        // Both fields are still empty here, so the click is expected to end at the toast checked
        // below.
        login.findViewById(R.id.btnLogIn).performClick();
        assertEquals("아이디와 비밀번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
    }
}
