/*
 * Reaches the settings screens the way the app does. A real login through StandIn yields the user
 * bundle, HomeActivity is started with it, and its settings icon starts MainActivity. Taps on the
 * settings ListView then start MyInfoActivity, SaveLocationSettingActivity or LoginActivity. Each
 * next screen is built from the intent the previous one started, so the bundle seen later is the
 * one the app passed along. Changes made in MyInfoActivity are checked both in the intent it
 * starts and by logging in again.
 */
package kr.co.cyvaza.epidemic.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.co.cyvaza.epidemic.Home.HomeActivity;
import kr.co.cyvaza.epidemic.Login.LoginActivity;
import kr.co.cyvaza.epidemic.MainActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.Setting.MyInfo.MyInfoActivity;
import kr.co.cyvaza.epidemic.Setting.SaveLocation.SaveLocationSettingActivity;
import kr.co.cyvaza.epidemic.StandIn;
import kr.co.cyvaza.epidemic.javaFiles.InfoDialog;

/** Settings, my info and the save-location setting, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * home and main are kept in fields so tests can check that they finish when log-out or a save
     * starts a new screen.
     */
    private HomeActivity home;
    private MainActivity main;

    /**
     * Only the first call starts the server; every call points the proxy at it again, undoing a
     * noServer().
     */
    @Before
    public void server() throws Exception {
        StandIn.start();
    }

    /** Home, then its settings icon: MainActivity with SettingFragment. */
    private void openSettings(Bundle user) {
        // The bundle goes in under userBundle, the key LoginActivity uses when it starts home.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("userBundle", user)).setup().get();
        home.findViewById(R.id.ivSetting).performClick();
        // MainActivity is built from the intent that the settings icon started, with whatever
        // extras home put on it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * The shadow calls the list's item click listener as a tap would. The method returns what that
     * tap started, or null.
     */
    private Intent tapSetting(int position) {
        ListView list = (ListView) main.findViewById(R.id.lvSetting);
        shadowOf(list).performItemClick(position);
        return shadowOf(main).getNextStartedActivity();
    }

    private MyInfoActivity openMyInfo(Bundle user) {
        openSettings(user);
        // Position 0 is the 내 정보 row, as the title check below fixes.
        return Robolectric.buildActivity(MyInfoActivity.class, tapSetting(0)).setup().get();
    }

    private static void setText(MyInfoActivity info, int id, String text) {
        ((EditText) info.findViewById(id)).setText(text);
    }

    private static String text(MyInfoActivity info, int id) {
        return ((EditText) info.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsListOpensMyInfoSaveLocationAndLogOut() {
        // The user is created with 없음 and logged in for real, so the bundle holds what the server
        // returned.
        openSettings(StandIn.user("setting1", "없음"));
        ListView list = (ListView) main.findViewById(R.id.lvSetting);
        String[] titles = {"내 정보", "위치 정보 저장", "로그 아웃"};
        // There must be exactly three rows in this order, since tapSetting's positions rely on it.
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((SettingListItem) list.getAdapter().getItem(i)).getListTitle());
        }

        Intent myInfo = tapSetting(0);
        assertEquals(MyInfoActivity.class.getName(), myInfo.getComponent().getClassName());
        assertEquals("setting1", myInfo.getBundleExtra("userBundle").getString("id"));
        Intent saveLocation = tapSetting(1);
        assertEquals(SaveLocationSettingActivity.class.getName(), saveLocation.getComponent().getClassName());
        assertEquals("setting1", saveLocation.getBundleExtra("userBundle").getString("id"));
        Intent logout = tapSetting(2);
        assertEquals(LoginActivity.class.getName(), logout.getComponent().getClassName());
        assertTrue(logout.getBooleanExtra("logout", false));
        // Logging out finishes both home and its settings host, so only the login screen remains.
        assertTrue(home.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void myInfoShowsTheUserAndSavesAChangedDiseaseAndEmail() throws Exception {
        // The user is created with 결핵, which the disease spinner is expected to show at position
        // 2. The sex field shows 여 for the female user that create makes.
        MyInfoActivity info = openMyInfo(StandIn.user("myinfo1", "결핵"));
        assertEquals("myinfo1", text(info, R.id.etInfoID));
        assertEquals("31", text(info, R.id.etInfoAge));
        assertEquals("여", text(info, R.id.etInfoSex));
        assertEquals("B", text(info, R.id.etInfoBloodType));
        assertEquals(2, ((Spinner) info.findViewById(R.id.spInfoEpNm)).getSelectedItemPosition());

        ((Spinner) info.findViewById(R.id.spInfoEpNm)).setSelection(4);
        setText(info, R.id.etInfoEmail, "new@mail.example");
        // Spinner position 4 is expected to be saved as epidemicId "3".
        info.findViewById(R.id.btnModiInfo).performClick();

        // A successful save starts HomeActivity again with the updated bundle and finishes home,
        // main and info, so only the new home remains.
        Intent again = shadowOf(info).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("3", again.getBundleExtra("userBundle").getString("epidemicId"));
        assertEquals("new@mail.example", again.getBundleExtra("userBundle").getString("email"));
        assertTrue(home.isFinishing() && main.isFinishing() && info.isFinishing());
        // Logging in again confirms that the server stored both changes.
        JSONObject saved = StandIn.login("myinfo1", "password1");
        assertEquals("3", saved.getString("epidemicId"));
        assertEquals("new@mail.example", saved.getString("email"));
    }

    /**
     * Fills the current password, the new one and its confirmation, then taps the change button.
     * It then flushes the fragment transaction and the looper so the confirmation dialog, added
     * under the tag "test", can be found. It returns null if no dialog was shown.
     */
    private InfoDialog askPasswordChange(MyInfoActivity info, String current, String next) {
        setText(info, R.id.etInfoCurrPwd, current);
        setText(info, R.id.etInfoNewPwd, next);
        setText(info, R.id.etInfoNewPwdConfirm, next);
        info.findViewById(R.id.btnModiPwd).performClick();
        info.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (InfoDialog) info.getFragmentManager().findFragmentByTag("test");
    }

    @Test
    public void passwordChangeIsConfirmedFirstThenLogsOut() throws Exception {
        MyInfoActivity info = openMyInfo(StandIn.user("myinfo2", "없음"));
        InfoDialog dialog = askPasswordChange(info, "password1", "password2");
        // Cancel dismisses the dialog and leaves the password on the server as it was.
        dialog.getView().findViewById(R.id.btnInfoCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(info.getFragmentManager().findFragmentByTag("test"));
        assertTrue(StandIn.login("myinfo2", "password1").getBoolean("success"));

        dialog = askPasswordChange(info, "password1", "password2");
        dialog.getView().findViewById(R.id.btnInfoConfirm).performClick();
        // Confirming changes the password and starts the login screen with the logout extra, so
        // the user has to log in again.
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("logout", false));
        // The old password must stop working and the new one must work.
        assertFalse(StandIn.login("myinfo2", "password1").getBoolean("success"));
        assertTrue(StandIn.login("myinfo2", "password2").getBoolean("success"));
    }

    @Test
    public void myInfoRefusesAnEmptyEmailBadNewPasswordsAndAWrongCurrentOne() {
        MyInfoActivity info = openMyInfo(StandIn.user("myinfo3", "없음"));
        // A lone space must be refused like an empty email, so the check looks past whitespace.
        setText(info, R.id.etInfoEmail, " ");
        info.findViewById(R.id.btnModiInfo).performClick();
        assertEquals("이메일을 입력해주세요.", ShadowToast.getTextOfLatestToast());

        // short1 has six characters, under the eight required.
        setText(info, R.id.etInfoNewPwd, "short1");
        setText(info, R.id.etInfoNewPwdConfirm, "short1");
        info.findViewById(R.id.btnModiPwd).performClick();
        assertEquals("비밀번호는 최소 8자리 이상 입력해주세요.", ShadowToast.getTextOfLatestToast());
        setText(info, R.id.etInfoNewPwd, "password2");
        setText(info, R.id.etInfoNewPwdConfirm, "password3");
        info.findViewById(R.id.btnModiPwd).performClick();
        assertEquals("비밀번호와 확인이 같지 않습니다.", ShadowToast.getTextOfLatestToast());

        // The dialog still opens with a wrong current password; the refusal comes only after
        // confirm, and nothing is started.
        askPasswordChange(info, "password9", "password2").getView().findViewById(R.id.btnInfoConfirm).performClick();
        assertEquals("현재 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertFalse(info.isFinishing());
    }

    @Test
    public void saveLocationSwitchTellsItsState() {
        // The activity is built without a user bundle, because the switch's toast does not depend
        // on one.
        SaveLocationSettingActivity setting = Robolectric.buildActivity(SaveLocationSettingActivity.class).setup().get();
        Switch saveLocation = (Switch) setting.findViewById(R.id.scSaveLocation);
        saveLocation.setChecked(true);
        // Every change of the switch shows its new state as a toast.
        assertEquals("Check!", ShadowToast.getTextOfLatestToast());
        saveLocation.setChecked(false);
        assertEquals("Not Check!", ShadowToast.getTextOfLatestToast());
    }
}
