/*
 * Home screen with four image buttons, each opening MainActivity with the clicked view's id.
 * onCreate reads the "userBundle" extra and, when it is present, starts the GpsInfo service with
 * it, and onDestroy stops that service. The same bundle is forwarded with every button click.
 * onTouch gives the buttons a pressed look without consuming the event, so onClick still fires.
 * Back must be pressed twice within two seconds to leave.
 */
package kr.co.cyvaza.epidemic.Home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import kr.co.cyvaza.epidemic.MainActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.javaFiles.GpsInfo;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set to the newest instance in onCreate and never cleared in this class.
     */
    public static HomeActivity homeActivity;

    private ImageView btnStatis;
    private ImageView btnRoute;
    private ImageView btnSetting;
    private ImageView btnDiseaseInfo;

    private int status;
    private String id;

    private Bundle userBundle;

    /**
     * Maximum gap in milliseconds between two back presses for the second one to close the screen.
     */
    private final long FINSH_INTERVAL_TIME = 2000;
    /**
     * Zero makes the first gap equal to the current epoch time, far above the limit, so the first
     * press only shows the toast.
     */
    private long backPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);

        homeActivity = HomeActivity.this;

        // May be null; then id and status keep their defaults, no GpsInfo service is started, and
        // clicks forward the null bundle.
        userBundle = getIntent().getBundleExtra("userBundle");

        if (userBundle != null) {
            id = userBundle.getString("id");
            status = userBundle.getInt("status");

            Intent intent = new Intent(this, GpsInfo.class);
            intent.putExtra("userBundle", userBundle);
            startService(intent);
        }

        btnStatis = (ImageView)findViewById(R.id.ivStatis);
        btnRoute = (ImageView)findViewById(R.id.ivRoute);
        btnSetting = (ImageView)findViewById(R.id.ivSetting);
        btnDiseaseInfo = (ImageView)findViewById(R.id.ivDiseaseInfo);

        btnStatis.setOnClickListener(this);
        btnStatis.setOnTouchListener(this);

        btnRoute.setOnClickListener(this);
        btnRoute.setOnTouchListener(this);

        btnSetting.setOnClickListener(this);
        btnSetting.setOnTouchListener(this);

        btnDiseaseInfo.setOnClickListener(this);
        btnDiseaseInfo.setOnTouchListener(this);

        Log.d("home", "create");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("home", "start");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("home", "resume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("home", "pause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("home", "stop");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("userBundle", userBundle);
        // MainActivity receives the clicked ImageView's resource id, such as R.id.ivRoute, under
        // "select".
        intent.putExtra("select", v.getId());
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView iv = (ImageView) v;

        if (event.getAction() == MotionEvent.ACTION_DOWN){
            // The pressed look comes from 5 px of padding, which shrinks the image, and a
            // translucent dark color drawn over it.
            iv.setPadding(5, 5, 5, 5);
            iv.setColorFilter(Color.parseColor("#AA111111"), android.graphics.PorterDuff.Mode.SRC_OVER);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP){
            iv.setPadding(0, 0, 0, 0);
            iv.setColorFilter(Color.parseColor("#00000000"), android.graphics.PorterDuff.Mode.SRC_OVER);
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still
        // calls onClick.
        return false;
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        // For example, a first press at t stores t. A second press at t+1500 gives 1500 and closes
        // the screen, while one at t+2500 gives 2500 and starts the wait again with a new toast. A
        // negative gap, from the clock moving back, also starts it again.
        if (0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime)
            super.onBackPressed();
        else {
            backPressedTime = tempTime;
            Toast.makeText(getApplicationContext(), "한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        Intent intent = new Intent(this, GpsInfo.class);
        // Stops the service started in onCreate; if none was started, there is nothing to stop.
        stopService(intent);

        Log.d("home", "destroy");
    }
}
