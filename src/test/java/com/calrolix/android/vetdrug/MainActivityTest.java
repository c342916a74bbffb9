/*
 * Robolectric tests that drive MainActivity from a fresh start. They check the home tiles and the
 * two services started at launch, the news list loaded from StandIns.trace, and opening a news
 * detail. They also cover pull-down reload with paged loading, offline start, the login and
 * payment gate on the vetdrug tile, and the text-to-speech lifecycle. Each test builds the
 * activity itself; most use startHome, which stores the ListView in the news field that item and
 * row then read.
 */
package com.calrolix.android.vetdrug;

import static com.calrolix.android.vetdrug.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calrolix.android.vetdrug.domain.NewsBean;
import com.calrolix.android.vetdrug.service.CheckService;
import com.calrolix.android.vetdrug.service.UploadService;
import com.calrolix.android.vetdrug.ui.ActivityLogin;
import com.calrolix.android.vetdrug.ui.ActivityNewsDetail;
import com.calrolix.android.vetdrug.ui.ActivityVetDrugHome;
import com.calrolix.android.vetdrug.ui.MainActivity;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set only by startHome, so item, row and any read of the list are valid only after startHome
     * has run in the same test.
     */
    private ListView news;

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    private MainActivity startHome() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        news = activity.findViewById(R.id.listview);
        // The adapter always reports two entries beyond the news items, which is why tests
        // subtract 2 from getCount; more than two therefore means at least one news item has
        // arrived.
        waitUntil(() -> news.getAdapter().getCount() > 2);
        return activity;
    }

    private NewsBean item(int position) {
        // Adds one because adapter position 0 is not a news item, so item(0) is the first news
        // entry.
        return (NewsBean) news.getAdapter().getItem(position + 1);
    }

    private View row(int position) {
        // Passing a null convertView builds a fresh row on each call, so every assertion sees a
        // newly bound view rather than a recycled one.
        return news.getAdapter().getView(position + 1, null, news);
    }

    @Test
    public void startsWithHomeTilesAndNewsFromTheService() throws Exception {
        MainActivity activity = startHome();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vetdrug).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dateback).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.regist).getVisibility());
        // getNextStartedService pops services in the order they were started, so these two asserts
        // also require UploadService to be started before CheckService.
        assertEquals(UploadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(CheckService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // list 1 comes first; the first item of list 2 is flagged; dates are cut to the day
        assertEquals("兽药二维码追溯系统全面启用", item(0).getTitle());
        // The service date carries a time part; the row shows only the yyyy-MM-dd day.
        assertEquals("2024-05-06", ((android.widget.TextView) row(0).findViewById(R.id.date)).getText().toString());
        assertEquals(2, item(0).getPics().size());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.cover).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.cover).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_duty).getVisibility());
        assertEquals("兽药经营企业扫码入库操作指南", item(3).getTitle());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.tv_duty).getVisibility());
        assertEquals(View.GONE, row(4).findViewById(R.id.tv_duty).getVisibility());
        assertEquals("http://www.news.example/web/xwtp/tp104.jpg", item(4).getPics().get(0));
    }

    @Test
    public void tappingNewsOpensItsDetail() throws Exception {
        MainActivity activity = startHome();
        // Adapter position 1 is the first news item, the same one row(0) renders.
        news.performItemClick(row(0), 1, 1);
        Intent intent = waitForStarted(activity, ActivityNewsDetail.class);
        ActivityNewsDetail detail = Robolectric.buildActivity(ActivityNewsDetail.class, intent).setup().get();
        String shown = screenText(detail.getWindow().getDecorView());
        assertTrue(shown.contains("兽药二维码追溯系统全面启用"));
        assertTrue(shown.contains("省农业农村厅"));
        assertTrue(shown.contains("须扫码入库、出库"));
    }

    @Test
    public void pullDownReloadsAndALongListLoadsPageByPage() throws Exception {
        MainActivity activity = startHome();
        // News items only, without the two extra entries.
        int before = news.getAdapter().getCount() - 2;
        // Adds 40 more items to list "2" on the service side; the screen shows none of them until
        // it reloads.
        for (int i = 0; i < 40; i++) {
            StandIns.trace.addNews("2", "2024-01-01 08:00:00", "通知" + i, "内容", "单位", "");
        }
        long now = SystemClock.uptimeMillis();
        // Drags 500 px downward, from y=100 to y=600, which is enough to trigger the refresh.
        activity.refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        activity.refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        activity.refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 600, 0));
        // A reload shows a first page of 30 items.
        waitUntil(() -> news.getAdapter().getCount() - 2 == 30);
        // Because the count was below 30 before, reaching 30 shows that the pull actually fetched
        // the new items.
        assertTrue(before < 30);

        // Selecting the last entry and then measuring and laying out at a fixed 480x800 brings the
        // list to its end, which starts loading the next page.
        news.setSelection(news.getAdapter().getCount() - 1);
        news.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        news.layout(0, 0, 480, 800);
        waitUntil(() -> news.getAdapter().getCount() - 2 > 30);
        // The second page adds up to 30 more, but only before+40 items exist; for example,
        // before=5 gives min(60, 45) = 45.
        assertEquals(Math.min(60, before + 40), news.getAdapter().getCount() - 2);
    }

    @Test
    public void withoutNetworkTheNewsAreNotFetched() throws Exception {
        networkOff();
        // Built directly instead of through startHome, whose wait for more than two entries would
        // never be met offline.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("网络连接不可用");
        settle();
        // Only the two extra entries remain, so no news was added.
        assertEquals(2, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void vetDrugTileGoesThroughTheAccountGate() throws Exception {
        MainActivity activity = startHome();
        // nothing saved: log in first
        activity.findViewById(R.id.vetdrug).performClick();
        waitForStarted(activity, ActivityLogin.class);

        // saved, unpaid and no trial days: log in again
        loggedIn(SELLER, "05");
        activity.findViewById(R.id.vetdrug).performClick();
        waitForStarted(activity, ActivityLogin.class);

        // paid: the home menu with the saved type
        StandIns.vendor.setPaid(SELLER, true);
        try {
            activity.findViewById(R.id.vetdrug).performClick();
            assertEquals("05", waitForStarted(activity, ActivityVetDrugHome.class).getStringExtra("Type"));
        } finally {
            StandIns.vendor.setPaid(SELLER, false);
        }

        // With the account paid the gate would otherwise open the menu; offline, the click should
        // only show the toast.
        networkOff();
        activity.findViewById(R.id.vetdrug).performClick();
        waitForToast("网络连接不可用");
        // No activity was queued by the offline click.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void speechIsReadyAfterStartAndGoneAfterDestroy() throws Exception {
        // Spoken before any MainActivity exists, this creates no TextToSpeech instance, so speech
        // depends on the activity starting.
        BaiduEncodeVoice.getInstance(app(), null).speak("未初始化");
        settle();
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        BaiduEncodeVoice.getInstance(app(), null).speak("请先扫码");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("请先扫码", shadowOf(tts).getLastSpokenText());

        // Destroying the activity shuts the engine down, and a later speak no longer reaches it,
        // so the last spoken text stays unchanged.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
        BaiduEncodeVoice.getInstance(app(), null).speak("已释放");
        assertEquals("请先扫码", shadowOf(tts).getLastSpokenText());
    }
}
