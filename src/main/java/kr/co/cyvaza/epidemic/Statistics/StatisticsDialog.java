/*
 * Shows a dialog with the infection statistics for the user, disease and position passed in its
 * arguments. onViewCreated reads those arguments and starts a StatisticsLogTask. The task's
 * listener first shows a loading text, then passes the returned JSON to setDetail, which writes
 * four formula sections into a scrollable TextView, or shows a failure text if any value is
 * missing. The confirm button only dismisses the dialog.
 */
package kr.co.cyvaza.epidemic.Statistics;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.cyvaza.epidemic.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDialog extends DialogFragment implements View.OnClickListener {

    private Bundle userBundle;
    private String id, diseaseNm ;
    private double latitude, longitude;
    private TextView tvStatTitle, tvStatContent;
    private Button btnStatConfirm;

    private JSONObject statContent = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_dialog, container);
        // Removes the dialog's title bar; requestFeature must run before the dialog's content is
        // set, which is why it is called here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These keys match the ones StatisticsMapfragment puts into the bundle before it shows
        // this dialog; a missing coordinate reads as 0.0 from getDouble.
        userBundle = getArguments();
        id = userBundle.getString("id");
        diseaseNm = userBundle.getString("diseaseNm");
        latitude = userBundle.getDouble("latitude");
        longitude = userBundle.getDouble("longitude");

        tvStatTitle = (TextView) view.findViewById(R.id.tvStatTitle);
        tvStatTitle.setText(id + " 님의 지역 정보");

        tvStatContent = (TextView) view.findViewById(R.id.tvStatContent);
        // Lets the long multi-section text scroll inside the TextView.
        tvStatContent.setMovementMethod(new ScrollingMovementMethod());

        btnStatConfirm = (Button) view.findViewById(R.id.btnStatConfirm);
        btnStatConfirm.setText("확인");
        btnStatConfirm.setOnClickListener(this);

        getDetailInformation(id, diseaseNm, latitude, longitude);
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        // This is a fixed size in raw pixels, not scaled by screen density, and it is applied in
        // onResume, once the dialog window is showing.
        window.setLayout(1000,1500);
        window.setGravity(Gravity.CENTER);
    }

    private void getDetailInformation(String _id, String _diseaseNm, double _latitude, double _longitude) {
        StatisticsLogTask statisticsLogTask = new StatisticsLogTask();
        statisticsLogTask.setContext(getActivity().getApplicationContext());
        // preTask runs on the UI thread before the request and postTask runs there after it, so
        // both can change tvStatContent directly.
        statisticsLogTask.setLogTaskListener(new StatisticsLogTask.LogTaskListener() {
            @Override
            public void postTask(JSONObject result) {
                // A failed request (null) shows the same notice as an answer that lacks a field.
                statContent = result == null ? new JSONObject() : result;
                try {
                    setDetail(statContent, tvStatContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvStatContent.setText("통계 정보를 받아오지 못했습니다.");
                }
            }

            @Override
            public void preTask() {
                tvStatContent.setText("데이터를 받아오는 중 입니다.");
            }
        });
        // The argument order and types must match the indexes and casts in
        // StatisticsLogTask.doInBackground: the id, the disease name, then the two coordinates
        // autoboxed to Double.
        statisticsLogTask.execute(_id, _diseaseNm, _latitude, _longitude);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btnStatConfirm:
                dismiss();
                break;
        }
    }

    /**
     * Each value is read with getInt or getDouble, which throw JSONException when a key is missing
     * or not numeric. One absent field therefore stops the method before setText, and the caller
     * shows the failure text instead. Key names are case-sensitive and mix styles such as siPop
     * and sigungupop, so they must match the server's answer exactly.
     */
    private void setDetail(JSONObject jsonObject, TextView tview) throws JSONException {
        String detail = "";

        // Json decodeing
        String nowInfectNum = Integer.toString(jsonObject.getInt("nowinfectnum"));
        String sigunguPop = Integer.toString(jsonObject.getInt("sigungupop"));
        String nationInfect = Integer.toString(jsonObject.getInt("nationinfect"));
        String lastInfectNum = Integer.toString(jsonObject.getInt("lastinfectnum"));
        String siPop = Integer.toString(jsonObject.getInt("siPop"));
        String upInfectNum = Integer.toString(jsonObject.getInt("upInfectNum"));

        // making String
        String popLevel = "(" + nowInfectNum + " / " + sigunguPop + ") * 100 = " + Double.toString(jsonObject.getDouble("poplevel"));
        // The levels are not computed here. Each line shows the inputs as a formula, followed by
        // the server's value. For example, nowinfectnum 12, sigungupop 1000 and poplevel 1.2 give
        // "(12 / 1000) * 100 = 1.2".
        String infectLevel = "(" + nowInfectNum + " / " + nationInfect + ") * 100 = " + Double.toString(jsonObject.getDouble("infectlevel"));
        String increaseLevel = "(" + nowInfectNum + " / " + lastInfectNum + ") * 100 - 100 = " + Double.toString(jsonObject.getDouble("increaselevel"));
        String upperLevel = "((" + nowInfectNum + " * " + siPop + ")  /  (" + upInfectNum + " * " + sigunguPop + ") ) * 100 - 100 = " + Double.toString(jsonObject.getDouble("upperlevel"));


        // The sections are written in a different order from the strings built above: the
        // upper-region comparison comes first, then the previous month, then regional population,
        // then the national share.
        detail += "1. 감염지수 / 상위 지역 대비 (단위 : %)\n";
        detail += "\t사용 공식 : (("+"현재 지역의 감염자 수 * 상위 시(도)의 인구)"+" / "+"(상위 시(도)의 감염자 수 * 현재 지역의 인구)) * 100 - 100" + "\n";

        detail += "\t현재 지역의 감염자 수 : "+nowInfectNum+"\n";
        detail += "\t현재 지역의 인구 : "+sigunguPop+"\n";
        detail += "\t상위 시(도)의 감염자 수 : "+upInfectNum+"\n";
        detail += "\t상위 시(도)의 인구 : "+siPop+"\n";
        detail += "\t감염지수 / 상위 지역 대비 : "+upperLevel+"\n";
        detail += "\n";
        detail += "2. 감염지수 / 전 달 대비 (단위 : %)\n";
        detail += "\t사용 공식 : (이번 달  현재 지역 감염자 수 / 전 달 현재 지역 감염자 수) * 100 - 100\n";
        detail += "\t전 달 현재 지역 감염자 수 : "+lastInfectNum+"\n";
        detail += "\t이번 달 현재 지역 감염자 수 : "+nowInfectNum+"\n";
        detail += "\t변동지수 : "+increaseLevel+"\n";
        detail += "\n";
        detail += "3. 감염지수 / 지역 인구 대비 (단위 : %)\n";
        detail += "\t사용 공식 : (현재 지역 감염자 수 / 지역 총 인구 수) * 100\n";
        detail += "\t현재 지역 감염자 수 : "+nowInfectNum+"\n";
        detail += "\t지역 총 인구 수 : "+sigunguPop+"\n";
        detail += "\t인구지수 : "+popLevel+"\n";
        detail += "\n";
        detail += "4. 감염지수 / 전국 감염자 수 (단위 : %)\n";
        detail += "\t사용 공식 : (현재 지역 감염자 수 / 전국 감염자 수) * 100\n";
        detail += "\t현재 지역 감염자 수 : "+nowInfectNum+"\n";
        detail += "\t전국 감염자 수 : "+nationInfect+"\n";
        detail += "\t감염지수 : "+infectLevel+"\n";
        detail += "\n";

        tview.setText(detail);
    }
}
