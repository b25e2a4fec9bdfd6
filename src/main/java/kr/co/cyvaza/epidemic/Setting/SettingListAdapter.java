/*
 * Adapter that holds SettingListItem entries in an ArrayList and binds each one's icon and title
 * into a setting_list_item row; addItem appends, and the ListView reads through getCount, getItem
 * and getView.
 */
package kr.co.cyvaza.epidemic.Setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.cyvaza.epidemic.R;

public class SettingListAdapter extends BaseAdapter {

    private ArrayList<SettingListItem> settingListItems = new ArrayList<SettingListItem>();

    public SettingListAdapter() {

    }

    @Override
    public int getCount() {
        return settingListItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // A row is inflated only when no recycled view is offered; a reused row has both its icon
        // and title overwritten, so no old content remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.setting_list_item, parent, false);
        }

        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.ivSettingListItem);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.tvSettingListItem);

        SettingListItem settingListItem = settingListItems.get(position);

        iconImageView.setImageDrawable(settingListItem.getIcon());
        titleTextView.setText(settingListItem.getListTitle());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return settingListItems.get(position);
    }

    /**
     * Appends to the end of the list, so rows appear in the order of the calls.
     */
    public void addItem(Drawable icon, String listTitle) {
        SettingListItem settingListItem = new SettingListItem();

        settingListItem.setIcon(icon);
        settingListItem.setListTitle(listTitle);

        settingListItems.add(settingListItem);
    }
}
