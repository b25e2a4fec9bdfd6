/*
 * Opens the main screen on the disease menu with an empty user bundle and checks what the details
 * and news fragments show for several spinner positions. The default time zone is set to
 * Asia/Seoul before each test and restored afterwards, so the formatted news date is the same on
 * any machine.
 */
package kr.co.cyvaza.epidemic.DiseaseInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.cyvaza.epidemic.MainActivity;
import kr.co.cyvaza.epidemic.R;
import kr.co.cyvaza.epidemic.StandIn;

/** Disease details and news, opened from the disease menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseInfoTest {
    /**
     * Captured when the test instance is made, before setup changes it, so restoreZone can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity main;

    @Before
    public void openDiseaseInfo() throws Exception {
        StandIn.start();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("select", R.id.ivDiseaseInfo)
                .putExtra("userBundle", new Bundle())).setup().get();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Picks the disease at the spinner position and taps the button: the child fragment it shows. */
    private Fragment show(int position, int button) {
        ((Spinner) main.findViewById(R.id.spDisease)).setSelection(position);
        main.findViewById(button).performClick();
        // mainFragment holds the DiseaseInfoFragment, and its child manager holds the details or
        // news shown.
        Fragment info = main.getFragmentManager().findFragmentById(R.id.mainFragment);
        // The child commit runs later, so it is forced now before the lookup.
        info.getChildFragmentManager().executePendingTransactions();
        return info.getChildFragmentManager().findFragmentById(R.id.diseaseInfoContainer);
    }

    /** Shows the news of the disease at the position: the list gets its rows once the fetch, off the UI thread, ends. */
    private ListView news(int position) throws InterruptedException {
        ListView news = (ListView) show(position, R.id.btnDiseaseNews).getView().findViewById(R.id.lvNews);
        // Right after the tap the adapter is still null, which shows the fetch did not finish on
        // this thread.
        assertNull(news.getAdapter());
        // Waits on a condition rather than a fixed time, since the fetch ends off the UI thread.
        StandIn.idleUntil(() -> news.getAdapter() != null);
        return news;
    }

    @Test
    public void detailsOfThePickedDiseaseComeFromTheServer() {
        show(3, R.id.btnDiseaseDetail);
        assertEquals("홍역 바이러스에 의한 전염성이 매우 높은 급성 발진성 감염병입니다.", text(R.id.tvDInformation));
        assertEquals("특이적인 치료제가 없어 대증 치료를 합니다.", text(R.id.tvTherapy));
        assertEquals("MMR 예방접종을 두 번 받습니다.", text(R.id.tvPrevention));
        assertEquals("고열, 기침, 콧물, 결막염, 온몸의 발진", text(R.id.tvSymptom));
    }

    @Test
    public void aDiseaseTheServerDoesNotKnowLeavesTheDetailsEmpty() {
        // The details fragment goes straight into mainFragment with its own disease name rather
        // than one picked from the spinner.
        DiseaseDetailFragment detail = new DiseaseDetailFragment();
        Bundle unknown = new Bundle();
        unknown.putString("diseaseNm", "페스트");
        detail.setArguments(unknown);
        // commitNow builds the view at once, so the texts can be read straight away.
        main.getFragmentManager().beginTransaction().replace(R.id.mainFragment, detail).commitNow();
        // A name the server does not know leaves the fields empty instead of failing.
        assertEquals("", text(R.id.tvDInformation));
        assertEquals("", text(R.id.tvSymptom));
    }

    @Test
    public void newsListCleansTheTextsFormatsTheDateAndOpensWebLinks() throws Exception {
        ListView news = news(0);
        // Position 0 yields two news rows.
        assertEquals(2, news.getAdapter().getCount());
        NewsListItem first = (NewsListItem) news.getAdapter().getItem(0);
        // Quote marks come back as plain characters, showing that the titles are cleaned.
        assertEquals("메르스 의심환자 \"음성\" 판정", first.getNewsTitle());
        assertEquals("보건당국은 중동을 다녀온 의심환자가 검사 결과 음성으로 확인됐다고 밝혔다.", first.getNewsDescription());
        // The news date is rewritten into the app's own dotted form with time and weekday.
        assertEquals("2018.09.12, 09:30:00, 수", first.getNewsDate());
        // The '&' shows that entities in descriptions become plain characters.
        assertEquals("접촉자 21명이 자택에 격리됐다 & 매일 증상을 확인한다.",
                ((NewsListItem) news.getAdapter().getItem(1)).getNewsDescription());

        // Tapping row 1 must start a browsable ACTION_VIEW intent carrying that item's link.
        shadowOf(news).performItemClick(1);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://news.example/mers/1", link.getDataString());
    }

    @Test
    public void aNewsLinkOfAnotherSchemeOpensNothing() throws Exception {
        ListView news = news(4);
        // Confirms first that row 1 holds a non-web link, so the empty result below comes from the
        // scheme.
        assertEquals("ftp://news.example/flu/1", ((NewsListItem) news.getAdapter().getItem(1)).getNewsURL());
        shadowOf(news).performItemClick(1);
        // No activity is started for it.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
