/*
 * Shows a contact map in a WebView and lets the user pick a date range to look up contacts for the
 * current id. onStart binds the GpsInfo service, and once it is connected the map page is loaded
 * with the current latitude and longitude, or 0,0 when there is no fix. Picking a range first
 * uploads the locally stored locations for that range through GpsInfo.sendData and deletes them.
 * It then calls the page's getContact script and keeps the returned text in contact, which the log
 * button passes to ContactLogDialog. The arguments must hold "id", and the picker also reads
 * "status" and "epidemicId"; onStop releases the binding made in onStart.
 */
package kr.co.cyvaza.epidemic.Contact;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import java.util.List;

import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.javaFiles.DBHelper;
import kr.co.cyvaza.epidemic.javaFiles.GpsInfo;
import kr.co.cyvaza.epidemic.javaFiles.LocationForm;
import kr.co.cyvaza.epidemic.javaFiles.MyServiceConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactMapFragment extends Fragment implements View.OnClickListener, View.OnTouchListener{
    private MyServiceConnection serviceConn;

    private String id = null;
    private String startTime = null;
    private String endTime = null;

    private Bundle userBundle;

    private WebView wvContactMap;
    private WebSettings webSettings;

    private FloatingActionButton btnSearchLocation;
    private FloatingActionButton btnShowLog;

    /**
     * Raw text returned by getContact; it is null until a result parses as a JSON object with a
     * "message", and the log button refuses to open the dialog while it is null.
     */
    private String contact;
    private String contactMsg;

    private ProgressBar pbar;

    /**
     * Base address for both the map page and the /geo/log request in ContactLogTask.
     */
    public static final String EPIDEMIC_URL="https://contact-map.example";

    public ContactMapFragment(){

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_map_fragment, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be non-null here; the same Bundle later gets "contact" added and is
        // handed to the dialog, so the two fragments share one object.
        userBundle=getArguments();
        id = userBundle.getString("id");



        wvContactMap = (WebView) view.findViewById(R.id.wvContactMap);
        // Shows the progress bar while a page loads; pbar is assigned further down in this method,
        // before onStart can trigger any load.
        wvContactMap.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbar.setVisibility(View.GONE);
            }
        });
        webSettings= wvContactMap.getSettings();
        // evaluateJavascript and the map page's scripts need JavaScript enabled.
        webSettings.setJavaScriptEnabled(true);

        btnSearchLocation = (FloatingActionButton)view.findViewById(R.id.btnSearchLocation);
        btnSearchLocation.setOnClickListener(this);

        btnShowLog = (FloatingActionButton)view.findViewById(R.id.btnShowLog);
        btnShowLog.setOnClickListener(this);

        pbar = (ProgressBar)view.findViewById(R.id.pbContactWV);
        pbar.setVisibility(View.GONE);


    }

    @Override
    public void onStart() {
        // A new connection on each start, matched by unbindService in onStop.
        serviceConn=new MyServiceConnection();
        Intent intent = new Intent(getActivity().getApplicationContext(), GpsInfo.class);
        getActivity().bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        // bindService returns before the service is connected, so the map load is deferred to this
        // Runnable instead of running inline.
        serviceConn.executeAfterServiceConnected(new Runnable() {
            @Override
            public void run() {
                double latitude = 0.0;
                double longitude = 0.0;

                // Without a GPS fix both values stay 0.0, so the URL carries
                // latitude=0.0&longitude=0.0.
                if (serviceConn.isGps()) {
                    latitude = serviceConn.getGps().getLatitude();
                    longitude = serviceConn.getGps().getLongitude();
                }

                wvContactMap.loadUrl(EPIDEMIC_URL + "/geolocation?latitude=" + latitude + "&longitude=" + longitude);

            }
        });

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();


    }
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unbindService(serviceConn);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSearchLocation:
                showDateRangePicker();
                break;
            case R.id.btnShowLog:
                if(contact != null){
                    FragmentManager fm = getFragmentManager();
                    ContactLogDialog contactLogDialog = new ContactLogDialog();
                    // Overwrites any earlier "contact" in the shared Bundle, so the dialog always
                    // shows the latest search.
                    userBundle.putString("contact",contact);
                    contactLogDialog.setArguments(userBundle);
                    contactLogDialog.show(fm, "log");
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), "먼저 검색을 해주세요.", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touched view must be an ImageView for this cast. A press adds 5px padding and a dark
        // overlay, and releasing restores both; returning false lets click listeners still fire.
        ImageView iv = (ImageView)v;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            iv.setPadding(5,5,5,5);
            iv.setColorFilter(0xaa111111, PorterDuff.Mode.SRC_OVER);

        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
            iv.setPadding(0,0,0,0);
            iv.setColorFilter(0, PorterDuff.Mode.SRC_OVER);
        }

        return false;
    }

    private void showDateRangePicker() {
        SmoothDateRangePickerFragment smoothDateRangePickerFragment
                = SmoothDateRangePickerFragment.newInstance(
                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                               int yearStart, int monthStart,
                                               int dayStart, int yearEnd,
                                               int monthEnd, int dayEnd) {

                        // The picker's months are zero-based, hence the +1; monthStart 0 becomes
                        // "01" and dayStart 7 becomes "07".
                        String startDate = yearStart + "-" + String.format("%02d", monthStart + 1) + "-" + String.format("%02d", dayStart);
                        String endDate = yearEnd + "-" + String.format("%02d", monthEnd + 1) + "-" + String.format("%02d", dayEnd);

                        // The range covers whole days, from midnight on the start day to the last
                        // second of the end day.
                        startTime = startDate + " 00:00:00";
                        endTime = endDate + " 23:59:59";

                        // Upload locally stored locations for the range, then drop them from the local DB
                        DBHelper db=new DBHelper(getActivity().getApplicationContext(),"location.db",null,1);
                        // Rows stored for this id between the two timestamps.
                        List<LocationForm> locations = db.listByTime(id, startTime, endTime);

                        for(LocationForm locationForm :locations){
                            GpsInfo sendGPS = new GpsInfo();
                            // epidemicId must be a numeric string, since Integer.parseInt throws
                            // otherwise; its value plus one indexes epNm, so "0" picks epNm[1].
                            int status = userBundle.getInt("status");
                            String epiNms[] = getActivity().getApplicationContext().getResources().getStringArray(R.array.epNm);
                            String diseaseNm = epiNms[Integer.parseInt(userBundle.getString("epidemicId"))+1];
                            sendGPS.sendData(id,status,diseaseNm,locationForm,getActivity().getApplicationContext());
                            // Deletes the whole range for this id; with no stored locations the
                            // loop body never runs and nothing is deleted.
                            db.deleteByTime(id,startTime,endTime);
                        }
                        db.close();

                        // JSONObject.quote turns each value into an escaped, double-quoted
                        // literal, so the script call stays well formed even if a value contains
                        // quotes.
                        String param = JSONObject.quote(String.valueOf(id)) + ", " + JSONObject.quote(startTime) + ", " + JSONObject.quote(endTime);
                        // evaluateJavascript exists only from KitKat on; on older versions a
                        // search only does the upload, and contact keeps its old value.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            pbar.setVisibility(View.VISIBLE);
                            wvContactMap.evaluateJavascript("javascript:getContact(" + param + ");", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // value is the script result as JSON text; if it does not
                                    // parse as an object with a "message" string, contact is reset
                                    // to null so the log button asks for a new search.
                                    contact = value;
                                    try {
                                        JSONObject result = new JSONObject(value);
                                        contactMsg = result.getString("message");
                                        Toast.makeText(getActivity().getApplicationContext(), contactMsg, Toast.LENGTH_SHORT).show();
                                    }catch(JSONException e){
                                        contact = null;
                                    }
                                    pbar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
        // Same accent color as the log dialog's table header.
        smoothDateRangePickerFragment.setAccentColor(Color.parseColor("#dd2c24"));
        smoothDateRangePickerFragment.show(getFragmentManager(), "Datepickerdialog");
    }
}
