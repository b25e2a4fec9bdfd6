/*
 * Lets a user change their epidemic choice and email, or their password, and sends each change to
 * the server through NetworkTask. onCreate fills the gray fields and the spinner from the
 * "userBundle" intent extra, and modiInfo and modiPwd later read the user id from that same
 * bundle. A button tap first builds a ContentValues whose "success" flag says whether local checks
 * passed, and only then is a request made. An info update restarts HomeActivity with the changed
 * bundle, while a confirmed password change opens LoginActivity; both finish the static
 * HomeActivity and MainActivity instances.
 */
package kr.co.cyvaza.epidemic.Setting.MyInfo;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.regex.Pattern;

import kr.co.cyvaza.epidemic.Home.HomeActivity;
import kr.co.cyvaza.epidemic.Login.LoginActivity;
import kr.co.cyvaza.epidemic.MainActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.javaFiles.InfoDialog;
import kr.co.cyvaza.epidemic.javaFiles.NetworkTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etInfoID, etInfoAge, etInfoSex, etInfoBloodType, etInfoEmail;
    private EditText etInfoCurrPwd, etInfoNewPwd, etInfoNewPwdConfirm;
    private Button btnModiInfo, btnModiPwd;
    private ImageView ivHome;
    private Spinner spInfoEpNm;
    /**
     * Taken from the intent extra in onCreate; after a successful info update it gets the new
     * epidemicId and email and is handed to the new HomeActivity.
     */
    private Bundle userBundle;

    // Filters with a regular expression
    private InputFilter emailFilters = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if(!source.toString().matches("^[0-9a-zA-Z@\\.\\_\\-]+$"))
                return "";
            return source;
        }
    };

    // Filters with a regular expression
    private InputFilter passwordFilters = new InputFilter() {
        // Same all-or-nothing rule over letters, digits and the listed symbols, but a match
        // returns null, which tells Android to keep the input as typed.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9!@.#$%^&*?_~]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo_activity);

        ivHome = (ImageView) findViewById(R.id.ivHome);
        ivHome.setOnClickListener(this);

        etInfoID = (EditText) findViewById(R.id.etInfoID);
        etInfoID.setBackgroundColor(getResources().getColor(R.color.bootstrap_gray_lightest));

        etInfoAge = (EditText) findViewById(R.id.etInfoAge);
        etInfoAge.setBackgroundColor(getResources().getColor(R.color.bootstrap_gray_lightest));
        etInfoSex = (EditText) findViewById(R.id.etInfoSex);
        etInfoSex.setBackgroundColor(getResources().getColor(R.color.bootstrap_gray_lightest));
        etInfoBloodType = (EditText) findViewById(R.id.etInfoBloodType);
        etInfoBloodType.setBackgroundColor(getResources().getColor(R.color.bootstrap_gray_lightest));
        spInfoEpNm = (Spinner) findViewById(R.id.spInfoEpNm);
        etInfoEmail = (EditText) findViewById(R.id.etInfoEmail);

        etInfoEmail.setFilters(new InputFilter[]{emailFilters});

        btnModiInfo = (Button) findViewById(R.id.btnModiInfo);
        btnModiInfo.setOnClickListener(this);


        etInfoCurrPwd = (EditText) findViewById(R.id.etInfoCurrPwd);
        // LengthFilter runs first and caps each password field at 15 characters, so with the check
        // in modiPwd a new password must be 8 to 15 characters long.
        etInfoCurrPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15), passwordFilters});
        etInfoNewPwd = (EditText) findViewById(R.id.etInfoNewPwd);
        etInfoNewPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15), passwordFilters});
        etInfoNewPwdConfirm = (EditText) findViewById(R.id.etInfoNewPwdConfirm);
        etInfoNewPwdConfirm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15), passwordFilters});

        btnModiPwd = (Button) findViewById(R.id.btnModiPwd);
        btnModiPwd.setOnClickListener(this);


        // modiInfo and modiPwd read the user id from userBundle, so both buttons depend on the
        // activity being started with this extra.
        if(getIntent().getBundleExtra("userBundle") != null) {
            userBundle = getIntent().getBundleExtra("userBundle");
            etInfoID.setText(userBundle.getString("id"));
            etInfoAge.setText(String.valueOf(userBundle.getInt("age")));
            etInfoSex.setText(userBundle.getString("sex"));

            // Replaces the raw value set just above: only exactly "male" gets the first label, and
            // any other value, including a missing one, gets the second.
            if("male".equals(userBundle.getString("sex")))
                etInfoSex.setText("남");
            else
                etInfoSex.setText("여");

            etInfoBloodType.setText(userBundle.getString("bloodType"));

            if(userBundle.getString("epidemicId") != null) {
                // epidemicId is kept as a string, so "0" selects position 1; parseInt throws if it
                // is not a number.
                spInfoEpNm.setSelection(Integer.parseInt(userBundle.getString("epidemicId")) + 1); // Spinner position = epidemic ID + 1
            } else {
                spInfoEpNm.setSelection(0); // Spinner : empty
            }

            etInfoEmail.setText(userBundle.getString("email"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHome:
                // Closes the MainActivity held in its static field along with this activity.
                MainActivity.mainActivity.finish();
                finish();
                break;
            case R.id.btnModiInfo:
                final ContentValues params = modiInfo();

                // Valid InputData
                // Failed
                if(!params.getAsBoolean("success"))
                    Toast.makeText(getApplicationContext(), params.getAsString("message"), Toast.LENGTH_SHORT).show();

                // Success
                // Send Data to the DB
                else {
                    // Disabled while the request runs so repeat taps cannot send it twice; every
                    // failure branch below enables it again.
                    btnModiInfo.setEnabled(false);

                    NetworkTask ntModiInfo = new NetworkTask("https://server.example/user/updateInfo", params, getApplicationContext());

                    if (!ntModiInfo.checkNetwork()) btnModiInfo.setEnabled(true);
                    else {
                        // getJSON is called only after checkNetwork passes, and its result is read
                        // only after checkConnection passes; either check failing just enables the
                        // button again.
                        JSONObject result = ntModiInfo.getJSON();

                        if (!ntModiInfo.checkConnection()) btnModiInfo.setEnabled(true);
                        else {
                            try {
                                // response success
                                if (result.getBoolean("success")) {
                                    Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();

                                    btnModiInfo.setEnabled(true);

                                    // Worked out from the spinner the same way as in modiInfo,
                                    // e.g. position 3 stores "2" and position 0 stores "-1", so
                                    // the bundle matches what was sent.
                                    String epidemicId = String.valueOf(spInfoEpNm.getSelectedItemPosition() - 1); // epidemic ID = Spinner position - 1
                                    userBundle.putString("epidemicId", epidemicId);
                                    userBundle.putString("email", etInfoEmail.getText().toString());

                                    // A fresh HomeActivity gets the updated bundle, then the old
                                    // HomeActivity, MainActivity and this activity are finished.
                                    Intent intentHome = new Intent(getApplicationContext(), HomeActivity.class);
                                    intentHome.putExtra("userBundle", userBundle);
                                    startActivity(intentHome);

                                    HomeActivity.homeActivity.finish();
                                    MainActivity.mainActivity.finish();
                                    finish();
                                }
                                // response failed
                                else {
                                    Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();

                                    btnModiInfo.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                Log.e(getClass().getSimpleName(), "connection error");
                                btnModiInfo.setEnabled(true);
                            }
                        }
                    }
                }

                break;
            case R.id.btnModiPwd:
                final ContentValues pwdParams = modiPwd();

                // Valid InputData
                // Failed
                if(!pwdParams.getAsBoolean("success"))
                    Toast.makeText(getApplicationContext(), pwdParams.getAsString("message"), Toast.LENGTH_SHORT).show();

                // Success
                // Show InfoDialog : Confirm Password Change
                else {
                    // The request is sent only from confirm; cancel leaves the button enabled,
                    // because nothing disables it before confirm runs.
                    FragmentManager pwdFm = getFragmentManager();
                    InfoDialog pwdInfoDialgo = new InfoDialog();
                    pwdInfoDialgo.setInfoListener(new InfoDialog.InfoListener() {
                        @Override
                        public void confirm() {
                            btnModiPwd.setEnabled(false);

                            NetworkTask ntModiPwd = new NetworkTask("https://server.example/user/updatePwd", pwdParams, getApplicationContext());

                            if (!ntModiPwd.checkNetwork()) btnModiPwd.setEnabled(true);
                            else {
                                JSONObject pwdResult = ntModiPwd.getJSON();

                                if (!ntModiPwd.checkConnection()) btnModiPwd.setEnabled(true);
                                else {
                                    try {
                                        // response success
                                        if (pwdResult.getBoolean("success")) {
                                            Toast.makeText(getApplicationContext(), pwdResult.getString("message"), Toast.LENGTH_SHORT).show();

                                            btnModiInfo.setEnabled(true);

                                            // The user has to sign in again, so LoginActivity is
                                            // started with "logout" set to true and the home, main
                                            // and current activities are finished.
                                            Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                                            intentLogin.putExtra("logout", true);
                                            startActivity(intentLogin);

                                            HomeActivity.homeActivity.finish();
                                            MainActivity.mainActivity.finish();
                                            finish();
                                        }
                                        // response failed
                                        else {
                                            Toast.makeText(getApplicationContext(), pwdResult.getString("message"), Toast.LENGTH_SHORT).show();

                                            btnModiPwd.setEnabled(true);
                                        }
                                    } catch (JSONException e) {
                                        Log.e(getClass().getSimpleName(), "connection error");
                                        btnModiPwd.setEnabled(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void cancel() { /* Do nothing */ }
                    });

                    Bundle pwdBundle = new Bundle();
                    pwdBundle.putString("content", "수정 후 재접속이 필요합니다.\n계속하시겠습니까?");

                    // setArguments has to come before show, since a fragment's arguments cannot be
                    // replaced once it is attached.
                    pwdInfoDialgo.setArguments(pwdBundle);
                    pwdInfoDialgo.show(pwdFm, "test");
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Called right after finish so the slide-right animation replaces the default exit
        // transition.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    // Make Params
    private ContentValues modiPwd() {
        // "success" starts false and becomes true only when both checks pass, so a failing check
        // leaves just "message"; e.g. "abc1234" (7 characters) stops at the length check even if
        // the confirmation differs, and the current password is sent without any check.
        String pwd = etInfoCurrPwd.getText().toString();
        String newPwd = etInfoNewPwd.getText().toString();
        String newPwdConfirm = etInfoNewPwdConfirm.getText().toString();

        ContentValues params = new ContentValues();
        params.put("success", false);

        // Invalid
        // Check New Password Length < 8
        if(newPwd.length() < 8) params.put("message", "비밀번호는 최소 8자리 이상 입력해주세요.");

        // Check New Password Equal NewPassword Confirm
        else if(!newPwd.equals(newPwdConfirm)) params.put("message", "비밀번호와 확인이 같지 않습니다.");

        // Valid
        else {
            params.put("id", userBundle.getString("id"));
            params.put("pwd", pwd);
            params.put("newPwd", newPwd);
            params.put("success", true);
        }

        return params;
    }

    /**
     * The only check is that the email is not blank; subtracting one from the spinner position
     * makes the empty first entry send "-1".
     */
    private ContentValues modiInfo() {
        String epidemicId = String.valueOf(spInfoEpNm.getSelectedItemPosition() - 1); // epidemic ID = Spinner position - 1
        String email = etInfoEmail.getText().toString();

        ContentValues params = new ContentValues();
        params.put("success", false);

        // Check Blank
        if(!checkBlank(email)) params.put("message", "이메일을 입력해주세요.");

        // Valid
        else {
            params.put("id", userBundle.getString("id"));
            params.put("epidemicId", epidemicId);
            params.put("email", email);
            params.put("success", true);
        }

        return params;
    }

    // Check User Blank Field(Email)
    private boolean checkBlank(String str) {
        // Removes only space characters before comparing, so an email made only of spaces counts
        // as blank.
        return !str.replace(" ", "").equals("");
    }
}
