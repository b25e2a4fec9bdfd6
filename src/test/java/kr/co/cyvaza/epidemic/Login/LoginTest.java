/*
 * Drives LoginActivity, RegisterActivity and RegisterWriteActivity through Robolectric, against
 * the server that StandIn starts and points the JVM's HTTPS proxy at before each test. Users are
 * created directly on that server with StandIn.create, whose password is always password1. Each
 * screen's outcome is read from the next started intent, the latest toast and the activity's
 * finishing flag. StandIn starts the server only once per run and it keeps its users, so each test
 * uses its own ids.
 */
package kr.co.cyvaza.epidemic.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.co.cyvaza.epidemic.Home.HomeActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.StandIn;

/** Log in, terms and sign up, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * This runs before every test, but only the first call starts the server; later calls only
     * point the proxy and socket factory at it again.
     */
    @Before
    public void server() throws Exception {
        StandIn.start();
    }

    /**
     * A null intent gives the activity no extras, as a plain start does; setup() takes it through
     * create, start and resume.
     */
    private static LoginActivity login(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void registeredUserLogsInToHomeWithTheUserBundle() {
        StandIn.create("login1", "없음");
        LoginActivity login = login(null);
        StandIn.type(login, "login1", "password1");
        login.findViewById(R.id.btnLogIn).performClick();

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Bundle user = home.getBundleExtra("userBundle");
        assertEquals("login1", user.getString("id"));
        assertEquals(0, user.getInt("status"));
        assertEquals(31, user.getInt("age"));
        assertEquals("female", user.getString("sex"));
        assertEquals("B", user.getString("bloodType"));
        // For a user created with 없음, the expected epidemicId is "-1". Compare the sign-up test,
        // where spinner position 2 comes back as "1".
        assertEquals("-1", user.getString("epidemicId"));
        assertEquals("login1@mail.example", user.getString("email"));
        // LoginActivity finishes itself once it has started home.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndNoServerEnablesLoginAgain() throws Exception {
        StandIn.create("login2", "없음");
        LoginActivity login = login(null);
        // password2 is wrong, because create always stores password1.
        StandIn.type(login, "login2", "password2");
        login.findViewById(R.id.btnLogIn).performClick();

        // A refused login starts nothing, and the toast carries the text of the server's reply.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        // The button has to be enabled again after a refusal, or the user could not retry.
        assertTrue(login.findViewById(R.id.btnLogIn).isEnabled());

        // With the proxy pointed at a port where nothing answers, the request fails, and the
        // button must still come back enabled. start() restores the proxy before the assertion, so
        // later tests reach the server again.
        StandIn.noServer();
        login.findViewById(R.id.btnLogIn).performClick();
        StandIn.start();
        assertTrue(login.findViewById(R.id.btnLogIn).isEnabled());
    }

    @Test
    public void savedIdFillsTheNextStartAndAutoLoginLogsInUnlessLoggedOut() {
        StandIn.create("login3", "없음");
        LoginActivity first = login(null);
        StandIn.type(first, "login3", "password1");
        ((CheckBox) first.findViewById(R.id.cbSaveId)).setChecked(true);
        first.findViewById(R.id.btnLogIn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A fresh activity reads what the first one saved, so the saved id outlives the activity.
        // With only the id saved, the activity must not log in by itself.
        LoginActivity second = login(null);
        assertEquals("login3", ((EditText) second.findViewById(R.id.userIdInput)).getText().toString());
        assertNull(shadowOf(second).getNextStartedActivity());
        ((CheckBox) second.findViewById(R.id.cbAutoLogin)).setChecked(true);
        ((EditText) second.findViewById(R.id.userPwdInput)).setText("password1");
        // Logging in with cbAutoLogin checked stores what the next start needs to log in without
        // any input.
        second.findViewById(R.id.btnLogIn).performClick();
        // Takes this login's home intent off the started-activity queue, so the check on the next
        // activity cannot pick it up by mistake.
        shadowOf(second).getNextStartedActivity();

        // With auto-login saved, a plain start goes straight to home.
        LoginActivity auto = login(null);
        assertEquals(HomeActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        // The logout extra is what the settings log-out row sends. It must keep the saved id but
        // skip auto-login.
        LoginActivity loggedOut = login(new Intent().putExtra("logout", true));
        assertEquals("login3", ((EditText) loggedOut.findViewById(R.id.userIdInput)).getText().toString());
        assertNull(shadowOf(loggedOut).getNextStartedActivity());
    }

    @Test
    public void signUpShowsBothTermsAndNeedsBothAgreements() {
        LoginActivity login = login(null);
        login.findViewById(R.id.signUp).performClick();
        // The terms screen is built from the very intent the sign-up link started.
        RegisterActivity terms = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        assertTrue(((TextView) terms.findViewById(R.id.tvServiceAgree)).getText().toString().startsWith("서비스 이용약관"));
        assertTrue(((TextView) terms.findViewById(R.id.tvPrivacyAgree)).getText().toString().startsWith("개인정보 보호방침"));
        ((CheckBox) terms.findViewById(R.id.cbServiceAgree)).setChecked(true);
        // With only the service terms agreed, the next button shows the refusal toast and starts
        // nothing.
        terms.findViewById(R.id.btnNextRegi).performClick();
        assertEquals("모든 이용약관에 동의하셔야 합니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(terms).getNextStartedActivity());

        ((CheckBox) terms.findViewById(R.id.cbPrivacyAgree)).setChecked(true);
        terms.findViewById(R.id.btnNextRegi).performClick();
        assertEquals(RegisterWriteActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the five text fields of the sign-up form. Sex, blood type and disease are radio buttons
     * and a spinner, so they are set separately.
     */
    private static void fill(RegisterWriteActivity form, String id, String pwd, String confirm, String age, String email) {
        ((EditText) form.findViewById(R.id.etRegiID)).setText(id);
        ((EditText) form.findViewById(R.id.etRegiPwd)).setText(pwd);
        ((EditText) form.findViewById(R.id.etRegiPwdConfirm)).setText(confirm);
        ((EditText) form.findViewById(R.id.etRegiAge)).setText(age);
        ((EditText) form.findViewById(R.id.etRegiEmail)).setText(email);
    }

    @Test
    public void signUpCreatesTheUserWithThePickedDisease() throws Exception {
        RegisterWriteActivity form = Robolectric.buildActivity(RegisterWriteActivity.class).setup().get();
        fill(form, "signup1", "password1", "password1", "25", "signup1@mail.example");
        ((RadioButton) form.findViewById(R.id.rbFemale)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rbAB)).setChecked(true);
        ((Spinner) form.findViewById(R.id.spRegiEpNm)).setSelection(2);
        form.findViewById(R.id.btnRegister).performClick();

        assertEquals("회원가입이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // The form finishes itself only after the server accepts the new user.
        assertTrue(form.isFinishing());
        // Reads the new user back through NetworkTask instead of the UI.
        JSONObject user = StandIn.login("signup1", "password1");
        assertTrue(user.getBoolean("success"));
        // Position 2 on the disease spinner is expected to come back from the server as epidemicId
        // "1".
        assertEquals("1", user.getString("epidemicId"));
        assertEquals("female", user.getString("sex"));
        assertEquals("AB", user.getString("bloodType"));
        assertEquals(25, user.getInt("age"));
    }

    @Test
    public void signUpChecksEachFieldAndRefusesATakenId() {
        StandIn.create("signup2", "없음");
        RegisterWriteActivity form = Robolectric.buildActivity(RegisterWriteActivity.class).setup().get();
        // Each row holds an id, password, confirmation, age, email and the toast expected, and has
        // exactly one fault: "abc" is under four characters and "pass1" is under eight. The last
        // row is valid except that signup2 already exists on the server.
        String[][] cases = {
                {"", "password1", "password1", "25", "a@mail.example", "아이디를 입력해주세요."},
                {"abc", "password1", "password1", "25", "a@mail.example", "아이디는 최소 4자리 이상 입력해주세요."},
                {"signup2", "", "", "25", "a@mail.example", "비밀번호를 입력해주세요."},
                {"signup2", "pass1", "pass1", "25", "a@mail.example", "비밀번호는 최소 8자리 이상 입력해주세요."},
                {"signup2", "password1", "password2", "25", "a@mail.example", "비밀번호와 확인이 같지 않습니다."},
                {"signup2", "password1", "password1", "", "a@mail.example", "나이를 입력해주세요."},
                {"signup2", "password1", "password1", "25", "", "이메일을 입력해주세요."},
                {"signup2", "password1", "password1", "25", "a@mail.example", "이미 사용 중인 아이디입니다."},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3], c[4]);
            form.findViewById(R.id.btnRegister).performClick();
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            // The button must be enabled again after every refusal, which lets the same form
            // instance be reused for the next row.
            assertTrue(form.findViewById(R.id.btnRegister).isEnabled());
        }
        // No row may let the form finish.
        assertFalse(form.isFinishing());
    }
}
