/*
 * Shows the server's statistics map page in a WebView for the chosen disease and the device
 * position, and opens StatisticsDialog for details. A GpsInfo service is bound in onStart and
 * unbound in onStop. Its readings update the shared latitude and longitude fields, which, together
 * with id and disease, build every page URL. Selecting a spinner item reloads the page, and the
 * detail button passes the current disease and position to the dialog.
 */
package kr.co.cyvaza.epidemic.Statistics;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Spinner;

import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.javaFiles.GpsInfo;
import kr.co.cyvaza.epidemic.javaFiles.MyServiceConnection;

public class StatisticsMapfragment extends Fragment implements View.OnClickListener
{
    public static final String EPIDEMIC_URL = "https://statserver.example";

    // GPS variable
    private MyServiceConnection serviceConn;

    private FloatingActionButton btnShowDetail;
    private Bundle userBundle;
    private String id = null;
    private WebView wvStatisticsMap;
    private WebSettings webSettings;
    private Spinner spinner;
    private String disease;
    /**
     * Fallback coordinates, kept until a GPS reading replaces them.
     */
    private double latitude = 37.670175, longitude = 127.078826;

    @Override
    public void onStart() {

        // A new connection in each onStart pairs every bindService with the unbindService in
        // onStop.
        serviceConn = new MyServiceConnection();

        Intent intent = new Intent(getActivity().getApplicationContext(), GpsInfo.class);
        getActivity().bindService(intent, serviceConn, Service.BIND_AUTO_CREATE);

        // The runnable waits for the service connection. The coordinates are replaced only when
        // isGps reports a position; otherwise the previous values stay.
        serviceConn.executeAfterServiceConnected(new Runnable() {

            @Override
            public void run() {
                // do service connected
                if (serviceConn.isGps()) {
                    latitude = serviceConn.getGps().getLatitude();
                    longitude = serviceConn.getGps().getLongitude();
                }
            }
        });

        super.onStart();
    };

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unbindService(serviceConn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_map_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userBundle = getArguments();
        spinner = (Spinner)view.findViewById(R.id.diseaseSpinner);

        wvStatisticsMap = (WebView)view.findViewById(R.id.wvStatisticsMap);
        wvStatisticsMap.setWebViewClient(new WebViewClient());
        webSettings = wvStatisticsMap.getSettings();
        // JavaScript is enabled for the loaded page, and the plain WebViewClient makes links load
        // inside this WebView instead of being handed to another app.
        webSettings.setJavaScriptEnabled(true);

        btnShowDetail = (FloatingActionButton)view.findViewById(R.id.btnShowDetail);
        btnShowDetail.setOnClickListener(this);

        // The arguments must carry an id, which goes into every URL and, through the shared
        // bundle, into the dialog's title.
        id = userBundle.getString("id");

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The Spinner also fires this callback for its initial selection after layout, so
                // the page is reloaded once with a real disease name.
                disease = (String)parent.getItemAtPosition(position);
                startSearch();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // disease is still null here unless a selection has already happened, so string
        // concatenation writes the text null into diseaseNm for this first load.
        String url = EPIDEMIC_URL + "/statInform?id=" + id
                + "&diseaseNm=" + disease
                + "&latitude=" + latitude
                + "&longitude=" + longitude;
        wvStatisticsMap.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btnShowDetail:
                FragmentManager fm = getFragmentManager();
                StatisticsDialog statDialog = new StatisticsDialog();
                // The fragment's own arguments bundle is reused as the dialog's arguments. These
                // values therefore overwrite the ones from the previous click and travel with the
                // id already stored there.
                userBundle.putString("diseaseNm", disease);
                userBundle.putDouble("latitude", latitude);
                userBundle.putDouble("longitude", longitude);
                statDialog.setArguments(userBundle);
                statDialog.show(fm, "detail");
                break;
        }
    }

    public void startSearch() {
        searchPosition();

        String url = EPIDEMIC_URL + "/statInform?id=" + id
                + "&diseaseNm=" + disease
                + "&latitude=" + latitude
                + "&longitude=" + longitude;

        wvStatisticsMap.loadUrl(url);
    }

    public void searchPosition() {
        // This reads the GPS directly, without the isGps check used in onStart, so it expects the
        // service to be connected when a spinner item is selected.
        latitude = serviceConn.getGps().getLatitude();
        longitude = serviceConn.getGps().getLongitude();
    }
}
