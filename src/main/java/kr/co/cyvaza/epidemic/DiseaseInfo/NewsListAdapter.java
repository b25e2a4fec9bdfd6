/*
 * Backs the news ListView with an in-memory list of NewsListItem objects. NewsFragment fills it
 * through clearItems and addItem and then attaches it. getView binds an item's title, description
 * and date into a row, and getItem hands the whole item, URL included, to the click handler.
 */
package kr.co.cyvaza.epidemic.DiseaseInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.cyvaza.epidemic.R;

public class NewsListAdapter extends BaseAdapter{
    /**
     * Neither addItem nor clearItems calls notifyDataSetChanged, so a list already showing this
     * adapter won't refresh; NewsFragment fills it before calling setAdapter.
     */
    private ArrayList<NewsListItem> newsListItems = new ArrayList<>();

    public NewsListAdapter(){}

    @Override
    public int getCount() {
        return newsListItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Reuses the recycled row when the list supplies one and inflates news_list_item only
        // otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.news_list_item, parent, false);
        }

        TextView tvNewsTitle = (TextView) convertView.findViewById(R.id.tvNewsTitle);
        TextView tvNewsDescription = (TextView) convertView.findViewById(R.id.tvNewsDescription);
        TextView tvNewsDate = (TextView) convertView.findViewById(R.id.tvNewsDate);
        final NewsListItem newsListItem = newsListItems.get(position);
        tvNewsTitle.setText(newsListItem.getNewsTitle());
        tvNewsDescription.setText(newsListItem.getNewsDescription());
        tvNewsDate.setText(newsListItem.getNewsDate());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return newsListItems.get(position);
    }

    /**
     * The URL is stored for the click handler but never shown in the row.
     */
    public void addItem(String newsTitle, String newsDescription, String newsDate, String newsURL){
        NewsListItem item = new NewsListItem();
        item.setNewsTitle(newsTitle);
        item.setNewsDescription(newsDescription);
        item.setNewsDate(newsDate);
        item.setNewsURL(newsURL);

        newsListItems.add(item);
    }

    public void clearItems(){
        newsListItems.clear();
    }
}
