/*
 * Runs the first sign-up step, showing the terms of service and privacy policy from raw resources
 * in scrollable text views. Tapping next opens RegisterWriteActivity only when both agreement
 * boxes are checked; otherwise a toast is shown. The screen then finishes, so back from the form
 * skips this step. readTxt loads each raw file fully into memory and decodes it as UTF-8.
 */
package kr.co.cyvaza.epidemic.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.cyvaza.epidemic.R;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener{

    private CheckBox cbServiceAgree;
    private TextView tvServiceAgree;
    private CheckBox cbPrivacyAgree;
    private TextView tvPrivacyAgree;
    private Button btnNextRegi;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        cbServiceAgree = (CheckBox) findViewById(R.id.cbServiceAgree);
        tvServiceAgree = (TextView) findViewById(R.id.tvServiceAgree);
        // Lets the long agreement text scroll inside its TextView.
        tvServiceAgree.setMovementMethod(new ScrollingMovementMethod());
        tvServiceAgree.setText(readTxt(R.raw.term_of_service));

        cbPrivacyAgree = (CheckBox) findViewById(R.id.cbPrivacyAgree);
        tvPrivacyAgree = (TextView) findViewById(R.id.tvPrivacyAgree);
        tvPrivacyAgree.setMovementMethod(new ScrollingMovementMethod());
        tvPrivacyAgree.setText(readTxt(R.raw.privacy_policy));

        btnNextRegi = (Button) findViewById(R.id.btnNextRegi);
        btnNextRegi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            //이용약관/개인정보보호방침에 모두 동의 했을 시 다음 페이지로 이동
            case R.id.btnNextRegi:
                // Both boxes must be checked; if either one is unchecked the user stays here.
                if(cbServiceAgree.isChecked() && cbPrivacyAgree.isChecked()){
                    Intent intent = new Intent(getApplicationContext(), RegisterWriteActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "모든 이용약관에 동의하셔야 합니다."
                            , Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    //회원이용약관/개인정보보호방침의 텍스트 읽기 (res/raw/term_of_service, res/raw/privacy_policy)
    private String readTxt(int rawFile){
        String data = null;

        //res/raw 폴더에서 해당 파일을 가져옴.
        InputStream inputStream = getResources().openRawResource(rawFile);

        //ByteArray로 파일 내용을 읽음
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        //파일의 내용을 읽음
        int i;
        try{
            // Reads one byte per call until read returns -1 at the end of the stream.
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }

            //data에 txt 파일의 내용을 저장한 후 해당 스트림을 닫음.
            data = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            // The stream is closed only on this success path.
            inputStream.close();
        } catch (IOException e){
            e.printStackTrace();
        }

        return data;
    }
}
