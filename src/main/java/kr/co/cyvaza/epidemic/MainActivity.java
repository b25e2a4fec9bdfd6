/*
 * Hosts one of four screens in the mainFragment container, chosen by the "select" int extra, which
 * holds the id of a menu view from the launching screen; any other value opens nothing. The
 * "userBundle" extra, when present, becomes the chosen fragment's arguments. Tapping the home icon
 * finishes the activity, and the static mainActivity field holds the most recently created
 * instance.
 */
package kr.co.cyvaza.epidemic;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import kr.co.cyvaza.epidemic.Contact.ContactMapFragment;
import kr.co.cyvaza.epidemic.DiseaseInfo.DiseaseInfoFragment;
import kr.co.cyvaza.epidemic.Setting.SettingFragment;
import kr.co.cyvaza.epidemic.Statistics.StatisticsMapfragment;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener{
    /**
     * Assigned in onCreate; nothing in this class resets it.
     */
    public static MainActivity mainActivity;
    private int status;
    private String id;
    private ImageView ivHome;

    private Bundle userBundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        mainActivity = this;



        // Without this extra userBundle stays null and the fragment receives null arguments,
        // although ContactMapFragment reads "id" from its arguments.
        if(getIntent().getBundleExtra("userBundle") != null){
            userBundle = getIntent().getBundleExtra("userBundle");
        }

        // The launching screen passes the id of the tapped menu icon
        switch (getIntent().getIntExtra("select", 0)){
            case R.id.ivDiseaseInfo:
                openFragment(R.id.mainFragment,new DiseaseInfoFragment(),userBundle);
                break;
            case R.id.ivRoute:
                openFragment(R.id.mainFragment,new ContactMapFragment(), userBundle);
                break;
            case R.id.ivStatis:
                openFragment(R.id.mainFragment,new StatisticsMapfragment(), userBundle);
                break;
            case R.id.ivSetting:
                openFragment(R.id.mainFragment,new SettingFragment(), userBundle);
                break;
        }


        ivHome = (ImageView)findViewById(R.id.ivHome);
        ivHome.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Adds the fragment when the container is empty and replaces the current one otherwise. The
     * transaction is committed asynchronously and is not put on the back stack, so Back leaves the
     * activity instead of returning to an earlier screen.
     */
    private void openFragment(int containerViewId, Fragment _fragment,Bundle bundle) {

        _fragment.setArguments(bundle);
        android.app.FragmentManager fm = getFragmentManager();
        Fragment currentFrag = fm.findFragmentById(containerViewId);
        FragmentTransaction ft = fm.beginTransaction();

        if(currentFrag==null)
            ft.add(containerViewId,_fragment);
        else
            ft.replace(containerViewId,_fragment);

        ft.commit();
    }
    /**
     * Same as the overload above but does not touch the fragment's arguments.
     */
    private void openFragment(int containerViewId, Fragment _fragment) {

        android.app.FragmentManager fm = getFragmentManager();
        Fragment currentFrag = fm.findFragmentById(containerViewId);
        FragmentTransaction ft = fm.beginTransaction();

        if(currentFrag==null)
            ft.add(containerViewId,_fragment);
        else
            ft.replace(containerViewId,_fragment);

        ft.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHome :
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Same pressed effect as ContactMapFragment.onTouch, except for 10px of right padding.
        ImageView iv = (ImageView)v;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            iv.setPadding(5,5,10,5);
            iv.setColorFilter(0xaa111111, PorterDuff.Mode.SRC_OVER);

        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
            iv.setPadding(0,0,0,0);
            iv.setColorFilter(0, PorterDuff.Mode.SRC_OVER);
        }


        // Returning false lets the click listener still handle the tap after this visual feedback.
        return false;
    }
}
