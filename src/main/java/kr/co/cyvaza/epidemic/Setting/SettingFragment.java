/*
 * Shows a three-entry settings list and opens the matching screen when an entry is tapped.
 * onViewCreated keeps the fragment arguments as the user bundle, fills a SettingListAdapter and
 * registers this fragment as the click listener; onItemClick looks up the tapped SettingListItem
 * and switches on its title.
 */
package kr.co.cyvaza.epidemic.Setting;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import kr.co.cyvaza.epidemic.Home.HomeActivity;
import kr.co.cyvaza.epidemic.Login.LoginActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.Setting.MyInfo.MyInfoActivity;
import kr.co.cyvaza.epidemic.Setting.SaveLocation.SaveLocationSettingActivity;

public class SettingFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Bundle userBundle;
    private String id;
    private int status;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, userBundle stays null, id is null and status is -1, and the first two
        // entries then pass that null bundle on.
        if(getArguments() != null) {
            userBundle = getArguments();
            id = userBundle.getString("id");
            status = userBundle.getInt("status");
        } else {
            id = null; status = -1;
        }

        SettingListAdapter adapter = new SettingListAdapter();

        ListView listView = (ListView) view.findViewById(R.id.lvSetting);
        listView.setAdapter(adapter);

        // Rows appear in the order added; these titles must match the case labels in onItemClick
        // exactly, since taps are routed by title, not by position.
        adapter.addItem(ContextCompat.getDrawable(getActivity(), R.drawable.user), "내 정보");
        adapter.addItem(ContextCompat.getDrawable(getActivity(), R.drawable.location), "위치 정보 저장");
        adapter.addItem(ContextCompat.getDrawable(getActivity(), R.drawable.exit), "로그 아웃");

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        SettingListItem item = (SettingListItem) parent.getItemAtPosition(position);

        String titleStr = item.getListTitle();

        switch (titleStr) {
            case "내 정보":
                // The intent is built from the application context, and the slide animation is
                // applied through the host activity right after the start.
                Intent intentMyInfo = new Intent(getActivity().getApplicationContext(), MyInfoActivity.class);
                intentMyInfo.putExtra("userBundle", userBundle);
                startActivity(intentMyInfo);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                break;
            case "위치 정보 저장":
                Intent intentSaveLocation = new Intent(getActivity().getApplicationContext(), SaveLocationSettingActivity.class);
                intentSaveLocation.putExtra("userBundle", userBundle);
                startActivity(intentSaveLocation);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                break;
            case "로그 아웃":
                // Logging out starts LoginActivity with "logout" set, then finishes the static
                // HomeActivity and the host activity.
                Intent intentLogin = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                intentLogin.putExtra("logout", true);
                startActivity(intentLogin);
                HomeActivity.homeActivity.finish();
                getActivity().finish();
                break;
        }
    }
}
