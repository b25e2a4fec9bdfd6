package kr.co.cyvaza.epidemic.Setting.SaveLocation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cyvaza.epidemic.R;

public class SaveLocationSettingActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    // widgets of the inflated layout
    private ImageView ivHome;
    private Spinner spSelectSaveTime;
    private Switch scSaveLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setting the inflated layout to the content view
        setContentView(R.layout.save_location_setting_activity);

        // initialize the widgets to their respective variables
        ivHome          = (ImageView) findViewById(R.id.ivHome);
        spSelectSaveTime      = (Spinner) findViewById(R.id.spSelectSaveTime);

        scSaveLocation  = (Switch) findViewById(R.id.scSaveLocation);
        scSaveLocation.setOnCheckedChangeListener(this);
    }

    // when any of the widget is clicked
    @Override
    public void onClick(View v) {
    }

    // when user wants to go back (e.g. pressing phones back button)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    public String getTimeStr(){
        long now = System.currentTimeMillis ();
        Date nowDate = new Date(now);
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        return sdf.format(nowDate);
    }

    // when the switch is toggled
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.scSaveLocation:
                if (isChecked) {
                    Toast.makeText(this, "Check!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Not Check!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
