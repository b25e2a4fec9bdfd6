/*
 * Plain holder for one settings row: an icon and a title that SettingListAdapter sets and reads,
 * plus an int image set only by the second constructor or setImage.
 */
package kr.co.cyvaza.epidemic.Setting;

import android.graphics.drawable.Drawable;

public class SettingListItem {
    private Drawable iconDrawable;
    private String listTitle;
    private int image;

    public SettingListItem() { }

    public SettingListItem(String _listTitle, int _image) {
        listTitle = _listTitle;
        image = _image;
    }

    public void setIcon(Drawable icon) { iconDrawable = icon; }
    public void setListTitle(String _listTitle) { listTitle = _listTitle; }
    public void setImage(int _image) { image = _image; }

    public Drawable getIcon() { return iconDrawable; }
    public String getListTitle() { return listTitle; }
    public int getImage() { return image; }

}
