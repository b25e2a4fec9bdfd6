/*
 * Shows four text sections about one disease, fetched as JSON from a server. Once the view exists,
 * onViewCreated makes each TextView scrollable and, if arguments were supplied, passes the
 * "diseaseNm" argument to getInfo, which fills jsonInfo through NetworkTask. It then calls
 * showInfo, which copies four string fields into the views. getInfo must run before showInfo,
 * because showInfo only reads the jsonInfo that getInfo left behind.
 */
package kr.co.cyvaza.epidemic.DiseaseInfo;

import android.app.Fragment;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.javaFiles.NetworkTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseDetailFragment extends Fragment {

    /**
     * Response of the last getInfo call; it stays null if the network check in getInfo fails.
     */
    private JSONObject jsonInfo;
    private NetworkTask networkTask;
    private TextView tvDInformation;
    private TextView tvTherapy;
    private TextView tvPrevention;
    private TextView tvSymptom;
    private static final String EPIDEMICURL_LOCATION = "https://detail.outbreak-info.example";

    public DiseaseDetailFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.diseasedetail_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvDInformation = (TextView)view.findViewById(R.id.tvDInformation);
        // ScrollingMovementMethod lets text longer than the view be scrolled inside the TextView
        // instead of being cut off.
        tvDInformation.setMovementMethod(new ScrollingMovementMethod());
        tvTherapy = (TextView)view.findViewById(R.id.tvTherapy);
        tvTherapy.setMovementMethod(new ScrollingMovementMethod());
        tvPrevention = (TextView)view.findViewById(R.id.tvPrevention);
        tvPrevention.setMovementMethod(new ScrollingMovementMethod());
        tvSymptom = (TextView)view.findViewById(R.id.tvSymptom);
        tvSymptom.setMovementMethod(new ScrollingMovementMethod());

        if(getArguments() != null){
            try {
                getInfo(EPIDEMICURL_LOCATION, getArguments().getString("diseaseNm"));
                showInfo();
            } catch(Exception e){
                // Any failure here, including a missing JSON key or a null jsonInfo, is only
                // printed, and the views keep whatever text they had.
                e.printStackTrace();
            }
        }
    }

    private void getInfo(String url, String codenm) throws JSONException{
        ContentValues cValue = new ContentValues();
        cValue.put("diseaseNm", codenm);

        // The disease name is posted as "diseaseNm" to EPIDEMICURL_LOCATION plus
        // "/app/diseaseinfo".
        networkTask = new NetworkTask(EPIDEMICURL_LOCATION + "/app/diseaseinfo", cValue, getActivity().getApplicationContext());

        if(networkTask.checkNetwork()) {
            jsonInfo = networkTask.getJSON();
            networkTask.checkConnection();
        }
    }

    /**
     * getString throws JSONException at the first missing key, so views set before that key show
     * the new text and the later ones are left unchanged.
     */
    private void showInfo() throws JSONException{
        tvDInformation.setText(jsonInfo.getString("information"));
        tvTherapy.setText(jsonInfo.getString("therapy"));
        tvPrevention.setText(jsonInfo.getString("prevention"));
        tvSymptom.setText(jsonInfo.getString("symptom"));
    }
}
