/*
 * Runs the login screen, turning typed or saved credentials into a server login and, on success, a
 * move to HomeActivity. onCreate binds the views, reads the "logout" extra and then calls getPref,
 * which restores saved values from the "login" shared preferences and may press the login button
 * itself. onClick sends id, pwd and AppVersion through NetworkTask and reads the JSON reply. On
 * success it saves the checkbox choices with setPref and passes the user's profile to HomeActivity
 * in a Bundle. Leaving by back needs two presses within two seconds.
 */
package kr.co.cyvaza.epidemic.Login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import kr.co.cyvaza.epidemic.Home.HomeActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.javaFiles.NetworkTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Sent with each login request under the key "AppVersion".
     */
    public static final String AppVersion = "1.0.1";

    private static final String EPIDEMICURL = "https://server.example";
    private EditText idText;                //Id input EditText
    private EditText pwdText;               //Password input EditText
    private Button btnLogIn;
    private EditText signUp;
    /**
     * True when the starting intent carries a "logout" extra of true; getPref then fills the
     * stored credentials but does not log in automatically.
     */
    private boolean logout;                 //로그 아웃 체크

    //request to server
    private NetworkTask networkTask;
    /**
     * The reply and the parsed profile values below are kept in fields, but each one is used only
     * within the same onClick call that sets it.
     */
    private JSONObject jsonObject;
    private boolean success;
    private int status;
    private int age;
    private String sex;
    private String bloodType;
    private String epidemicId;
    private String email;

    private CheckBox cbSaveId;
    private CheckBox cbAutoLogin;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    /**
     * Window in milliseconds within which a second back press closes the screen.
     */
    private final long FINSH_INTERVAL_TIME = 2000;
    /**
     * Starts at 0, so the first back press gives a huge interval and only shows the toast.
     */
    private long backPressedTime = 0;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);


        idText = (EditText) findViewById(R.id.userIdInput);
        pwdText = (EditText) findViewById(R.id.userPwdInput);
        btnLogIn = (Button) findViewById(R.id.btnLogIn);
        btnLogIn.setOnClickListener(this);

        signUp = (EditText) findViewById(R.id.signUp);
        signUp.setOnClickListener(this);

        cbSaveId = (CheckBox) findViewById(R.id.cbSaveId);
        cbAutoLogin = (CheckBox) findViewById(R.id.cbAutoLogin);
        // This listener is registered before getPref runs, so getPref's setChecked(true) on this
        // box also triggers onCheckedChanged.
        cbAutoLogin.setOnCheckedChangeListener(this);


        if(getIntent() != null){
            logout = getIntent().getBooleanExtra("logout", false);
        }

        // Must come after the views and the logout flag are set, because getPref writes into the
        // fields and may call performClick.
        getPref();
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;
        // Example: a press at 10,000 ms followed by one at 11,500 ms gives 1,500, which is within
        // 2,000, so the screen closes; a second press at 12,500 ms gives 2,500, so it shows the
        // toast and restarts the window. A negative interval also restarts it.
        if ( 0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime ) {
            super.onBackPressed();
        }
        else {
            backPressedTime = tempTime;
            Toast.makeText(getApplicationContext(), "한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            //Log in
            case R.id.btnLogIn:
                // Blocks repeat taps while the request is handled; every path that stays on this
                // screen enables the button again.
                btnLogIn.setEnabled(false);
                String id = idText.getText().toString();
                String pwd = pwdText.getText().toString();

                //아이디와 비밀번호가 입력되었을 시
                if(id.trim().length() > 0 && pwd.trim().length() > 0){
                    //Request to server
                    ContentValues cValue = new ContentValues();
                    cValue.put("id", id);
                    cValue.put("pwd", pwd);
                    cValue.put("AppVersion", AppVersion);

                    networkTask = new NetworkTask(EPIDEMICURL + "/user/login", cValue, getApplicationContext());
                    // If checkNetwork reports false, no reply is read and the user can try again.
                    if(!networkTask.checkNetwork()){
                        btnLogIn.setEnabled(true);
                        return;
                    }
                    jsonObject = networkTask.getJSON();

                    // The reply is read only after checkConnection confirms the exchange;
                    // otherwise the button is simply enabled again.
                    if(networkTask.checkConnection()){
                        try {
                            // getBoolean, getInt and getString throw JSONException when a key is
                            // missing or has the wrong type; the catch below enables the button
                            // again.
                            success = jsonObject.getBoolean("success");

                            //로그인 정보가 맞을 시
                            if(success){
                                // Runs only after a successful login, so preference changes from
                                // the checkboxes are saved only then.
                                setPref();

                                //메인화면으로 이동
                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

                                //서버에서 받아온 user status, age, sex, bloodType, epidemicId, email을 전달.
                                status = jsonObject.getInt("status");
                                age = jsonObject.getInt("age");
                                sex = jsonObject.getString("sex");
                                bloodType = jsonObject.getString("bloodType");
                                epidemicId = jsonObject.getString("epidemicId");
                                // An empty epidemicId is sent on as "-1" rather than as an empty
                                // string.
                                if("".equals(epidemicId)){
                                    epidemicId = "-1";
                                }
                                email = jsonObject.getString("email");

                                //유저의 정보를 Bundle에 담아서 전송
                                Bundle userBundle = new Bundle();
                                userBundle.putString("id", id);
                                userBundle.putInt("status", status);
                                userBundle.putInt("age", age);
                                userBundle.putString("sex", sex);
                                userBundle.putString("bloodType", bloodType);
                                userBundle.putString("epidemicId", epidemicId);
                                userBundle.putString("email", email);

                                intent.putExtra("userBundle", userBundle);
                                startActivity(intent);
                                // Finishing removes the login screen, so back from HomeActivity
                                // does not return here.
                                finish();
                            } else {
                                // On rejection the server's own "message" text is shown.
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                btnLogIn.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btnLogIn.setEnabled(true);
                        }
                    } else {
                        btnLogIn.setEnabled(true);
                    }
                } else{
                    Toast.makeText(getApplicationContext(), "아이디와 비밀번호를 입력하세요."
                            , Toast.LENGTH_SHORT).show();
                    btnLogIn.setEnabled(true);
                }
                break;
            case R.id.signUp:
                // The login screen stays open beneath the sign-up flow.
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Restores saved state: the id is filled when "save" is set, and both id and pwd when "auto"
     * is set. With "auto" set and logout false, performClick runs the whole login in onClick while
     * still inside onCreate.
     */
    private void getPref(){
        pref = getSharedPreferences("login",Activity.MODE_PRIVATE);

        if(pref.getBoolean("save",false)){
            cbSaveId.setChecked(pref.getBoolean("save",false));
            idText.setText(pref.getString("id",""));
        }
        if(pref.getBoolean("auto",false)){
            cbAutoLogin.setChecked(pref.getBoolean("auto",false));
            idText.setText(pref.getString("id",""));
            pwdText.setText(pref.getString("pwd",""));
            if(!logout)
                btnLogIn.performClick();
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void setPref(){
        // Always writes both flags. The id is written if either box is checked and pwd only with
        // auto login; an unchecked box does not remove values stored earlier.
        pref = getSharedPreferences("login", Activity.MODE_PRIVATE);
        this.editor = pref.edit();
        //editor values
        this.editor.putBoolean("save", cbSaveId.isChecked());
        if(cbSaveId.isChecked()){
            this.editor.putString("id", idText.getText().toString());
        }
        this.editor.putBoolean("auto", cbAutoLogin.isChecked());
        if(cbAutoLogin.isChecked()){
            this.editor.putString("id", idText.getText().toString());
            this.editor.putString("pwd", pwdText.getText().toString());
        }
        this.editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change to the auto-login box also checks the save-id box and stores the new "auto"
        // value at once. The save-id box has no listener, so its new state is stored only when
        // setPref runs.
        pref = getSharedPreferences("login", Activity.MODE_PRIVATE);
        this.editor = pref.edit();
        switch (buttonView.getId()){
            case R.id.cbAutoLogin:
                cbSaveId.setChecked(true);
                this.editor.putBoolean("auto", cbAutoLogin.isChecked());
                Log.d("auto",""+cbAutoLogin.isChecked());
                this.editor.apply();
                break;
        }
    }
}
