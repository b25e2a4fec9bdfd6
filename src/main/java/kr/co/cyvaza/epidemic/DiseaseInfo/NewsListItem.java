/*
 * Holder for one news entry, filled through setters and shown through getters; each field stays
 * null until set.
 */
package kr.co.cyvaza.epidemic.DiseaseInfo;

public class NewsListItem {
    private String newsTitle;
    private String newsDescription;
    private String newsDate;
    /**
     * The test shows an ftp link kept here unchanged and opening nothing when tapped, so any check
     * on the scheme happens where the item is clicked.
     */
    private String newsURL;

    public void setNewsTitle(String newsTitle) { this.newsTitle = newsTitle; }
    public void setNewsDescription(String newsDescription) { this.newsDescription = newsDescription; }
    public void setNewsDate(String newsDate) { this.newsDate = newsDate; }
    public void setNewsURL(String newsURL) { this.newsURL = newsURL; }

    public String getNewsTitle() { return newsTitle; }
    public String getNewsDescription() { return newsDescription; }
    public String getNewsDate() { return newsDate; }
    public String getNewsURL() { return newsURL; }
}
