/*
 * Runs the sign-up form, which sends a new user's details to the server's user-create endpoint.
 * Input filters limit the characters and length each field accepts as the user types. On the
 * register tap, Register checks the fields in a fixed order and returns one ContentValues. It
 * holds either a failure message or every profile field, plus the "success" and "message" entries
 * that act as its result. onClick removes those two entries, sends the rest through NetworkTask
 * and closes the form when the JSON reply reports success.
 */
package kr.co.cyvaza.epidemic.Login;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.regex.Pattern;

import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.javaFiles.NetworkTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWriteActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etRegiId;
    private EditText etRegiPwd;
    private EditText etRegiPwdConfirm;
    private EditText etRegiAge;
    private RadioGroup rgRegiSex;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private RadioGroup rgRegiBloodType;
    private RadioButton rbA;
    private RadioButton rbB;
    private RadioButton rbO;
    private RadioButton rbAB;
    private Spinner spRegiEpNm;
    private EditText etRegiEmail;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_write_activity);

        etRegiId = (EditText) findViewById(R.id.etRegiID);
        // Filters run in array order: the id accepts letters and digits only, up to 10 characters.
        etRegiId.setFilters(new InputFilter[]{specialCharFilters, new InputFilter.LengthFilter(10)});
        etRegiPwd = (EditText) findViewById(R.id.etRegiPwd);
        // Password and confirmation accept at most 15 characters from the set allowed by
        // passwordFilters.
        etRegiPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15),passwordFilters});
        etRegiPwdConfirm = (EditText) findViewById(R.id.etRegiPwdConfirm);
        etRegiPwdConfirm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15),passwordFilters});
        etRegiAge = (EditText) findViewById(R.id.etRegiAge);
        // Digits only and at most 3 characters, so the age that Register parses ranges from 0 to
        // 999.
        etRegiAge.setFilters(new InputFilter[]{digitFilters, new InputFilter.LengthFilter(3)});
        rgRegiSex = (RadioGroup) findViewById(R.id.rgRegiSex);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        rgRegiBloodType = (RadioGroup) findViewById(R.id.rgRegiBloodType);
        rbA = (RadioButton) findViewById(R.id.rbA);
        rbB = (RadioButton) findViewById(R.id.rbB);
        rbO = (RadioButton) findViewById(R.id.rbO);
        rbAB = (RadioButton) findViewById(R.id.rbAB);
        spRegiEpNm = (Spinner) findViewById(R.id.spRegiEpNm);
        spRegiEpNm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The location-sending notice appears for every item except the first.
                if(position != 0){
                    Toast.makeText(RegisterWriteActivity.this.getApplicationContext(),
                            "감염질병을 선택하신 경우 5분마다 \r\n위치정보를 서버로 전송합니다.",
                            Toast.LENGTH_LONG ).show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        etRegiEmail = (EditText) findViewById(R.id.etRegiEmail);
        etRegiEmail.setFilters(new InputFilter[]{emailFilters, new InputFilter.LengthFilter(50)});
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
    }

    //Id filters especial character

    private InputFilter specialCharFilters = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            return ps.matcher(source).matches() ? null : "";
        }
    };
    //password filters only text & digit & 이 외 특수문자
    private InputFilter passwordFilters = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^[a-zA-Z0-9!@.#$%^&*?_~]+$");
            return ps.matcher(source).matches() ? null : "";
        }
    };

    //email filters. 숫자/문자/@/./_/-만 허용.
    private InputFilter emailFilters = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Accepted text is returned as the source itself rather than null; only digits,
            // letters, @, ., _ and - pass.
            return source.toString().matches("^[0-9a-zA-Z@\\.\\_\\-]+$")? source: "";
        }
    };

    //digit only filter
    private InputFilter digitFilters = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[0-9]+$");
            return ps.matcher(source).matches() ? null : "";
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btnRegister:
                // Disabled while validating and sending; each path that leaves the form open
                // enables it again.
                btnRegister.setEnabled(false);

                ContentValues valid = Register();
                String msg = valid.getAsString("message");
                // Register always puts "success", so this read has a value in both outcomes.
                if(!valid.getAsBoolean("success")){
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    btnRegister.setEnabled(true);
                }else{
                    // The two result entries are removed so that only the user fields are posted.
                    valid.remove("success");
                    valid.remove("message");
                    NetworkTask ntRegister = new NetworkTask("https://server.example/user/create", valid, this);

                    if(!ntRegister.checkNetwork()){
                        btnRegister.setEnabled(true);
                        // break leaves the switch, so nothing after the failed check runs.
                        break;
                    }

                    JSONObject result = ntRegister.getJSON();
                    if(!ntRegister.checkConnection()){
                        btnRegister.setEnabled(true);
                        break;
                    }
                    try {
                        // A rejection shows the server's message. A success shows Register's
                        // completion message, not the server's.
                        if(!result.getBoolean("success")){
                            msg = result.getString("message");
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                            btnRegister.setEnabled(true);
                        }else{
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                            btnRegister.setEnabled(true);
                            // Closing the form returns to the login screen, since RegisterActivity
                            // already finished itself.
                            finish();
                        }
                    } catch (JSONException e) {
                        Log.e(this.getClass().getSimpleName(), "connection error");
                        btnRegister.setEnabled(true);
                    }
                }
                break;
        }
    }

    /**
     * Checks stop at the first failure, in this order: id present, id at least 4 characters,
     * password present, password at least 8, password equals confirmation, age present, email
     * present. For example, id "ab" fails the second check. "success" stays false unless every
     * check passes.
     */
    private ContentValues Register(){
        ContentValues params = new ContentValues();
        params.put("success", false);

        //회원가입 유효성 검사.
        String msg ;
        if(!checkBlank(etRegiId.getText().toString())){
            msg = "아이디를 입력해주세요.";
            params.put("message", msg);
        } else if(etRegiId.getText().toString().length() < 4){
            msg = "아이디는 최소 4자리 이상 입력해주세요.";
            params.put("message", msg);
        }else if(!checkBlank(etRegiPwd.getText().toString())){
            msg = "비밀번호를 입력해주세요.";
            params.put("message", msg);
        } else if(etRegiPwd.getText().toString().length() < 8){
            msg = "비밀번호는 최소 8자리 이상 입력해주세요.";
            params.put("message", msg);
        }else if(!etRegiPwd.getText().toString().equals(etRegiPwdConfirm.getText().toString())){
            msg = "비밀번호와 확인이 같지 않습니다.";
            params.put("message", msg);
        }else if(!checkBlank(etRegiAge.getText().toString())){
            msg = "나이를 입력해주세요.";
            params.put("message", msg);
        }else if(!checkBlank(etRegiEmail.getText().toString())){
            msg = "이메일을 입력해주세요.";
            params.put("message", msg);
        } else{
            //입력된 값들 read
            String id = etRegiId.getText().toString();
            String pwd = etRegiPwd.getText().toString();
            // Safe to parse: the digit filter and the blank check leave only 1 to 3 digits.
            int age = Integer.parseInt(etRegiAge.getText().toString());
            String sex;
            // With no sex chosen the checked id matches no case, so the default gives "male".
            switch (rgRegiSex.getCheckedRadioButtonId()){
                case R.id.rbFemale:
                    sex = "female";
                    break;
                case R.id.rbMale:
                default:
                    sex = "male";
                    break;
            }
            String bloodType;
            // An unselected blood type likewise falls to the default "A".
            switch (rgRegiBloodType.getCheckedRadioButtonId()){
                case R.id.rbB:
                    bloodType = "B";
                    break;
                case R.id.rbO:
                    bloodType = "O";
                    break;
                case R.id.rbAB:
                    bloodType = "AB";
                    break;
                case R.id.rbA:
                default:
                    bloodType = "A";
                    break;
            }
            // The spinner's display text is sent as "epiNm".
            String epiNm = spRegiEpNm.getSelectedItem().toString();
            String email = etRegiEmail.getText().toString();
            msg = "회원가입이 완료되었습니다.";

            //입력된 값들 등록.
            params.put("id", id);
            params.put("pwd", pwd);
            params.put("sex", sex);
            params.put("age", age);
            params.put("bloodType", bloodType);
            params.put("epiNm", epiNm);
            params.put("email", email);
            params.put("message", msg);
            params.put("success", true);
        }
        return params;
    }

    //Editext의 공백 check
    private boolean checkBlank(String text){
        // Only plain spaces are removed, so text made only of tabs or newlines still counts as
        // filled.
        return !text.replace(" ","").equals("");
    }
}
