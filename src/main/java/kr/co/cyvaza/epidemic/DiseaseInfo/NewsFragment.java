/*
 * Lists news articles about one disease and opens a tapped article in a browser. When a
 * "diseaseNm" argument is present, onViewCreated starts a background thread through parseNews.
 * That thread requests up to DISPLAY items via getNews, strips markup with removeTag, reformats
 * each date, fills newsListAdapter and then posts setAdapter to the UI thread. Without arguments,
 * the empty adapter is attached at once. onItemClick reads the NewsListItem back from the adapter
 * and launches only http or https links.
 */
package kr.co.cyvaza.epidemic.DiseaseInfo;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.javaFiles.NetworkTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener{
    public static final String EPIDEMIC_URL = "https://outbreak-info.example";
    /**
     * Number of articles requested, sent to the server as "displayNum".
     */
    private final int DISPLAY = 20;
    private ListView lvNews;
    private NewsListAdapter newsListAdapter;
    private JSONArray newsList;
    private Thread newsThread;

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.news_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        newsListAdapter = new NewsListAdapter();
        lvNews = (ListView)view.findViewById(R.id.lvNews);

        if(getArguments() != null) {
            // The fetch runs on its own thread, so the UI thread doesn't wait for the network. The
            // thread fills the adapter first and then hands it to the list on the UI thread.
            newsThread = parseNews(getArguments().getString("diseaseNm"), DISPLAY);
        } else {
            // With no disease name, the list gets the adapter while it is still empty.
            lvNews.setAdapter(newsListAdapter);
        }

        lvNews.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // getItemAtPosition returns the NewsListItem from NewsListAdapter.getItem, so the cast
        // holds.
        NewsListItem item = (NewsListItem)parent.getItemAtPosition(position);
        Uri uri = Uri.parse(item.getNewsURL());
        String scheme = uri.getScheme();
        // Links with no scheme, such as a relative "/news/1", or with any scheme other than http
        // or https are dropped without feedback.
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // CATEGORY_BROWSABLE limits the target to activities that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(intent);
    }

    /**
     * Returns the server's JSON, or null when checkNetwork returns false; parseNews then fails on
     * the null and ends with an empty list.
     */
    private JSONObject getNews(String diseaseNm, int displayNum) {
        ContentValues cValues = new ContentValues();
        cValues.put("diseaseNm", diseaseNm);
        cValues.put("displayNum", displayNum);
        NetworkTask ntNews = new NetworkTask(EPIDEMIC_URL + "/app/news", cValues, getActivity().getApplicationContext());

        if(ntNews.checkNetwork()){
            return ntNews.getJSON();
        }
        else{
            return null;
        }
    }

    private Thread parseNews(String diseaseNm, int displayNum) {
        Thread newsThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Cleared first, so a repeated fetch does not append to earlier results.
                    newsListAdapter.clearItems();

                    // A null response or a missing "news" array throws here, the outer catch skips
                    // the loop, and the adapter is still attached below with no items.
                    newsList = getNews(diseaseNm, displayNum).getJSONArray("news");
                    for (int i = 0; i < newsList.length(); i++) {
                        // Only JSONException is caught per item, so an item missing a field is
                        // skipped. A pubDate that fails to parse throws ParseException, which
                        // escapes to the outer catch and drops that item and every later one,
                        // while items added before it remain.
                        try {
                            JSONObject item = newsList.getJSONObject(i);
                            String newsTitle = removeTag(item.getString("title"));
                            String newsDescription = removeTag(item.getString("description"));

                            // pubDate arrives as e.g. "Mon, 01 Jan 2018 10:00:00 +0900"
                            String pubDate = item.getString("pubDate");
                            // Locale.US makes English day and month names such as "Mon" and "Jan"
                            // parse on any device locale.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
                            Date date = simpleDateFormat.parse(pubDate);
                            // Formats in the device's default time zone as year.month.day, then
                            // the time, then the Korean short weekday. An article stamped +0900
                            // keeps its original clock time only on a device set to +0900.
                            simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd, HH:mm:ss, EEE", Locale.KOREA);
                            String newsDate = simpleDateFormat.format(date);

                            String newsURL = item.getString("originallink");
                            newsListAdapter.addItem(newsTitle, newsDescription, newsDate, newsURL);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Views may only be changed on the UI thread, so setAdapter is posted to the
                // ListView. It runs even after an error, attaching whatever items were added.
                lvNews.post(new Runnable() {
                    @Override
                    public void run() {
                        lvNews.setAdapter(newsListAdapter);
                    }
                });
            }
        };
        newsThread.start();
        return newsThread;
    }

    /**
     * Turns <br> into a line break, removes the other tags, including ones with attributes or a
     * closing slash, then decodes entities.
     * &amp; is decoded last, so "&amp;lt;" ends up as "&lt;" rather than "<".
     */
    private String removeTag(String html){
        // For example, "<b>x</b>" becomes "x" and "<br/>" is removed with no line break, while
        // "<h1>" stays because the tag name pattern allows letters only.
        return html.replaceAll("<br>", "\n")
                .replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "")
                .replaceAll("&gt;", ">")
                .replaceAll("&lt;", "<")
                .replaceAll("&quot;", "\"")
                .replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", "&");
    }
}
