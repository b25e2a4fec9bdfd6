/*
 * Shows, in a dialog, a four-column table of contact records parsed from JSON text that the caller
 * puts in the arguments under "contact", and uses "id" from the same arguments in the title.
 * onViewCreated parses that text and, only when its "success" flag is true, passes the
 * "contactList" array to setTable. setTable turns each entry into a ContactInfo via addRow, then
 * flattens the list into the contents matrix that feeds the table's data adapter. onResume fixes
 * the window size, and the confirm button only dismisses the dialog.
 */
package kr.co.cyvaza.epidemic.Contact;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.toolkit.SimpleTableDataAdapter;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import java.util.ArrayList;

import kr.co.cyvaza.epidemic.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactLogDialog extends DialogFragment implements View.OnClickListener{
    private Bundle userBundle;
    private JSONArray contactList;
    private String id, startTime, endTime;
    private TextView tvLogTitle;
    private Button btnLogConfirm;
    private TableLayout tblLog;
    private String[] headers;
    private ArrayList<ContactInfo> contacts;
    /**
     * Row-major display strings, one row per contact, in the column order time, epidemic name,
     * distance, infect factor; it stays null until setTable fills it.
     */
    private String contents[][];

    public ContactLogDialog() {
        // Header labels come from ContactInfo, so their order must match the four columns written
        // in setTable.
        headers=ContactInfo.headers;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_log_dialog,container);
        // Removes the dialog's title bar; a window feature has to be requested before content is
        // attached, which is why this sits in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contacts=new ArrayList<>();

        TableView<String[]> tb = (TableView<String[]>) view.findViewById(R.id.tableView);
        tb.setColumnCount(4);
        tb.setHeaderBackgroundColor(Color.parseColor("#dd2c24"));
        tb.setMinimumWidth(1600);
        // Weights 5, 5, 3, 3 split the width 16 ways, so time and name get 5/16 each and the two
        // numeric columns 3/16 each.
        tb.setColumnWeight(0,5);
        tb.setColumnWeight(1,5);
        tb.setColumnWeight(2,3);
        tb.setColumnWeight(3,3);
        tb.setHeaderAdapter(new SimpleTableHeaderAdapter(getActivity().getApplicationContext(), headers));
        if(getArguments() != null){
            userBundle = getArguments();
            id = userBundle.getString("id");

            try {

                // Text that is not a JSON object throws here and lands in the catch, leaving a
                // table with headers only.
                JSONObject json= new JSONObject(userBundle.getString("contact"));
                // getBoolean throws if "success" is absent, which also goes to the catch; a false
                // value leaves the table empty without setting a data adapter.
                if(json.getBoolean("success")){
                    contactList = json.getJSONArray("contactList");
                    setTable(contactList,contacts);
                    tb.setDataAdapter(new SimpleTableDataAdapter(getActivity().getApplicationContext(), contents));

                }

            } catch (JSONException e) {
                e.printStackTrace();
                contactList =null;
            }

        }
        tb.addDataClickListener(new TableDataClickListener<String[]>() {
            @Override
            public void onDataClicked(int rowIndex, String[] clickedData) {

            }
        });
        tvLogTitle = (TextView)view.findViewById(R.id.tvLogTitle);
        // Without arguments id is still null, and string concatenation then puts the text "null"
        // in the title.
        tvLogTitle.setText((id) + " 님의 접촉 리스트");
        btnLogConfirm = (Button)view.findViewById(R.id.btnLogConfirm);
        btnLogConfirm.setText("확인");
        btnLogConfirm.setOnClickListener(this);
    }

    @Override
    public void onResume() {

        super.onResume();

        Window window =getDialog().getWindow();

        // Fixed size of 1000 by 1500 pixels, applied in onResume once the dialog's window exists
        // and is showing.
        window.setLayout(1000,1500);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnLogConfirm:
                dismiss();
                break;
        }
    }

    /**
     * Works in two passes: every JSON entry first becomes a ContactInfo, then the list is copied
     * into contents. addRow appends exactly one row per entry even on failure, so
     * contactInfos.size() equals jarr.length() and the second loop stays in range; an array of 3
     * entries gives a 3 by 4 matrix.
     */
    private void setTable(JSONArray jarr,ArrayList<ContactInfo> contactInfos) {
        JSONObject js;
        try{
            for (int i=0;i<jarr.length(); i++) {
                js=jarr.getJSONObject(i);
                addRow(js,contactInfos);
            }

            contents = new String[contactInfos.size()][4];
            for(int i=0;i<jarr.length();i++){
                ContactInfo c = contactInfos.get(i);
                contents[i][0]=c.getTime();
                contents[i][1]=c.getEpidemicNm();
                // String.valueOf on a double gives text such as "12.5", or "3.0" for a whole
                // value.
                contents[i][2]=String.valueOf(c.getDistance());
                contents[i][3]=String.valueOf(c.getInfectFactor());

            }
        }catch (Exception e) {
            // If getJSONObject fails on an entry that is not an object, the first loop stops and
            // contents is never assigned.
            e.printStackTrace();
        }
    }

    private void addRow( JSONObject json, ArrayList<ContactInfo> contactInfos) {

        try {
            // A missing or mistyped field makes any of these getters throw, so a single bad entry
            // does not stop the remaining entries.
            ContactInfo row=new ContactInfo();
            row.setTime(json.getString("time"));
            row.setEpidemicNm(json.getString("epidemicNm"));
            row.setDistance(json.getDouble("distance"));
            row.setInfectFactor(json.getDouble("infectFactor"));
            contactInfos.add(row);

        } catch (Exception e) {
            // Malformed entries still get a placeholder row so row indices stay aligned
            ContactInfo fail=new ContactInfo();
            // The placeholder shows time "0", name "null" and zeros in both numeric columns.
            fail.setTime("0");
            fail.setEpidemicNm("null");
            fail.setDistance(0);
            fail.setInfectFactor(0);
            contactInfos.add(fail);
        }
    }

}
