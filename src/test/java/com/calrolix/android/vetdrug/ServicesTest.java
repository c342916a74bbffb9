/*
 * Covers the app's background parts: the update check run from MainActivity and the settings
 * screen, the cache upload and cache cleanup services, the help video screen and the HTTP helper
 * OkhttpUtil. Update tests publish a newer version through StandIns.update and put the baseline
 * version back in a finally block, since another test expects the app to find no update. Cache
 * tests fill the LitePal tables directly, start a service with Robolectric, then wait until each
 * table shrinks to the rows the service must keep. The HTTP test replays queued MockWebServer
 * replies in order and checks the request each helper method builds.
 */
package com.calrolix.android.vetdrug;

import static com.calrolix.android.vetdrug.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.VideoView;

import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.domain.HttpBean;
import com.calrolix.android.vetdrug.domain.Params;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockIn;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockOut;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblVeterUseMed;
import com.calrolix.android.vetdrug.interfaces.OkResponseInterface;
import com.calrolix.android.vetdrug.net.OkhttpUtil;
import com.calrolix.android.vetdrug.service.CheckService;
import com.calrolix.android.vetdrug.service.UploadService;
import com.calrolix.android.vetdrug.ui.ActivityHelp;
import com.calrolix.android.vetdrug.ui.ActivityQuestion;
import com.calrolix.android.vetdrug.ui.ActivitySetting;
import com.calrolix.android.vetdrug.ui.ActivityVetDrugHome;
import com.calrolix.android.vetdrug.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * No login here; the test that needs one calls loggedIn itself.
     */
    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /**
     * The current time moved back by the given number of months, in the same pattern the cache
     * rows use for updatetime; monthsAgo(0) is now.
     */
    private static String monthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndDownloaded() throws Exception {
        // Version 2 is newer than the baseline, so starting MainActivity shows the update dialog.
        StandIns.update.publish(2, "新增扫码提示音", "2024-06-01T08:00:00");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Put back before the assertions so even a failure leaves the baseline for later
            // tests; the dialog already shown keeps its text.
            StandIns.update.publish(1, "修复已知问题，提升扫码速度", "2024-05-01T10:00:00");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        assertEquals("新增扫码提示音", shadowOf(dialog).getMessage().toString());
        // Accepting must enqueue exactly one DownloadManager request for the APK; the main looper
        // is idled first so the click's work runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://update.vendor.example/MISService/UpdateAppInfo/VetDrug/VetDrug.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // Parameter.updateDate keeps the published timestamp string as given.
        assertEquals("2024-06-01T08:00:00", Parameter.updateDate);
    }

    @Test
    public void theHomeMenuShowsTheReleaseDateAndSettingsSayWhenUpToDate() throws Exception {
        // With the baseline version no dialog appears, but the check still fills
        // Parameter.updateDate, which the home screen uses for the date after the version.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> Parameter.updateDate != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ActivityVetDrugHome home = Robolectric.buildActivity(ActivityVetDrugHome.class,
                new Intent(app(), ActivityVetDrugHome.class).putExtra("Type", "05")).setup().get();
        // Only the date part of the published timestamp, its first ten characters, is shown.
        assertEquals("版本 1.0  (2024-05-01)", text(home, R.id.tv_version));

        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        assertEquals("版本更新   V 1.0", text(setting, R.id.tv_version));
        // The same check from settings toasts while up to date, and shows the dialog with the new
        // notes once version 3 is published.
        setting.findViewById(R.id.rl_version).performClick();
        waitForToast("当前已经是最新版本啦");
        StandIns.update.publish(3, "优化查询", "2024-07-01T08:00:00");
        try {
            setting.findViewById(R.id.rl_version).performClick();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            StandIns.update.publish(1, "修复已知问题，提升扫码速度", "2024-05-01T10:00:00");
        }
        assertEquals("优化查询", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsUploadTheCacheOnlyWhenThereIsOne() throws Exception {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // With every cache table empty the click only toasts and starts no service.
        setting.findViewById(R.id.rl_upload).performClick();
        waitForToast("暂无本地缓存数据");
        assertNull(shadowOf(app()).getNextStartedService());

        // One saved stock-out row is enough for the click to start UploadService.
        TblStockOut row = new TblStockOut();
        row.setZsm("x,");
        row.setUpdatetime(monthsAgo(0));
        assertTrue(row.save());
        setting.findViewById(R.id.rl_upload).performClick();
        waitForToast("已上传本地缓存数据");
        assertEquals(UploadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // rl_QA opens the question list.
        setting.findViewById(R.id.rl_QA).performClick();
        assertEquals(ActivityQuestion.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadSendsEachCachedRowAndKeepsTheRefusedOnes() throws Exception {
        loggedIn(FARM, "01");
        List<String> codes = StandIns.trace.codesOf("替米考星预混剂");
        List<String> used = StandIns.trace.codesOf("黄芪多糖注射液");
        // Sets the service state so the first row of each table is accepted: codes.get(0) out of
        // SELLER's stock for the stock-in, codes.get(1) and used.get(0) in FARM's stock for the
        // stock-out and the use.
        stock(SELLER, false, codes.subList(0, 1));
        stock(FARM, true, codes.subList(1, 2));
        stock(FARM, true, used.subList(0, 1));
        // each table: a row that is accepted, and one with the same timestamp that is refused and kept
        for (String zsm : new String[]{codes.get(0) + ",", "000000000000000000000000,"}) {
            TblStockIn in = new TblStockIn();
            in.setQyid(SELLER);
            in.setQymm("123456");
            in.setZsm(zsm);
            in.setGlx("1");
            in.setUpdatetime("2026-01-01 10:00:00");
            in.save();
        }
        // These rows carry no enterprise id, yet codes.get(1) is expected to leave the stock of
        // FARM, the enterprise logged in here.
        for (String zsm : new String[]{codes.get(1) + ",", used.get(1) + ","}) {
            TblStockOut out = new TblStockOut();
            out.setZsm(zsm);
            out.setXlx("2");
            out.setUpdatetime("2026-01-01 10:00:00");
            out.save();
        }
        // Use rows hold the bare code, without the trailing comma the stock rows carry.
        for (String zsm : new String[]{used.get(0), codes.get(0)}) {
            TblVeterUseMed use = new TblVeterUseMed();
            use.setZsm(zsm);
            use.setSyid("V001");
            use.setLx("免疫");
            use.setYbmc("猪瘟");
            use.setDwmc("猪");
            use.setDwsl("1");
            use.setDwrh("P1");
            use.setUpdatetime("2026-01-01 10:00:00");
            use.save();
        }

        // Offline the upload changes nothing: both stock-in rows stay and the code is not stocked
        // in.
        networkOff();
        Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        settle();
        assertEquals(2, DataSupport.findAll(TblStockIn.class).size());
        assertFalse(StandIns.trace.stockOf(SELLER).contains(codes.get(0)));

        // A connected mobile network counts as online for the upload; startId 2 starts a second
        // run.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(UploadService.class).create().startCommand(0, 2);
        // Each table keeps only its refused row, and the accepted codes have changed stock at the
        // service.
        waitUntil(() -> DataSupport.findAll(TblStockIn.class).size() == 1 && DataSupport.findAll(TblStockOut.class).size() == 1
                && DataSupport.findAll(TblVeterUseMed.class).size() == 1);
        assertEquals("000000000000000000000000,", DataSupport.findAll(TblStockIn.class).get(0).getZsm());
        assertEquals(used.get(1) + ",", DataSupport.findAll(TblStockOut.class).get(0).getZsm());
        assertEquals(codes.get(0), DataSupport.findAll(TblVeterUseMed.class).get(0).getZsm());
        assertTrue(StandIns.trace.stockOf(SELLER).contains(codes.get(0)));
        assertFalse(StandIns.trace.stockOf(FARM).contains(codes.get(1)));
        assertFalse(StandIns.trace.stockOf(FARM).contains(used.get(0)));
    }

    @Test
    public void checkServiceDropsRowsOlderThanAMonth() throws Exception {
        // Each table gets one row two months old and one from now; zsm repeats the timestamp so
        // the rows can be told apart.
        for (String time : new String[]{monthsAgo(2), monthsAgo(0)}) {
            TblStockIn in = new TblStockIn();
            in.setZsm(time);
            in.setUpdatetime(time);
            in.save();
            TblStockOut out = new TblStockOut();
            out.setZsm(time);
            out.setUpdatetime(time);
            out.save();
        }
        Robolectric.buildService(CheckService.class).create().startCommand(0, 1);
        waitUntil(() -> DataSupport.findAll(TblStockIn.class).size() == 1 && DataSupport.findAll(TblStockOut.class).size() == 1);
        // Only the date part is compared, since monthsAgo(0) is computed again here and its
        // seconds can differ from the saved row.
        assertEquals(monthsAgo(0).substring(0, 10), DataSupport.findAll(TblStockIn.class).get(0).getUpdatetime().substring(0, 10));
        assertEquals(monthsAgo(0).substring(0, 10), DataSupport.findAll(TblStockOut.class).get(0).getUpdatetime().substring(0, 10));
    }

    /**
     * The URI set on the help screen's VideoView; null while none has been set.
     */
    private String videoOf(ActivityHelp help) {
        return shadowOf((VideoView) help.findViewById(R.id.videoView)).getVideoURIString();
    }

    @Test
    public void helpPlaysTheVideoOnWifiAndAsksOtherwise() throws Exception {
        // The network at start is not Wi-Fi, so the screen asks before playing over mobile data
        // and sets no video until confirmed.
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前使用流量，是否继续播放？", ask.getContentText());
        assertNull(videoOf(help));
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("http://media.example/help/video.mp4", videoOf(help));

        // Cancelling the question finishes the screen instead of playing.
        help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(help.isFinishing());

        // unregist_right opens ActivityQuestion, whose list holds one entry per item of
        // R.array.questions.
        help.unregist_right.performClick();
        Intent questions = shadowOf(help).getNextStartedActivity();
        ActivityQuestion question = Robolectric.buildActivity(ActivityQuestion.class, questions).setup().get();
        ListView list = question.findViewById(R.id.lv_question);
        assertEquals(app().getResources().getStringArray(R.array.questions).length, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).contains("非兽药溯源码"));

        // On Wi-Fi no dialog is shown and the video is set at once; ShadowDialog.reset clears the
        // earlier dialogs so the null check concerns this screen alone.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowDialog.reset();
        ActivityController<ActivityHelp> shown = Robolectric.buildActivity(ActivityHelp.class).setup();
        assertEquals("http://media.example/help/video.mp4", videoOf(shown.get()));
        assertNull(ShadowDialog.getLatestDialog());
        // covered and shown again, the video opens again
        shown.pause().resume();
        assertEquals(ShadowVideoView.RESUME, shadowOf((VideoView) shown.get().findViewById(R.id.videoView)).getCurrentVideoState());
    }

    /**
     * Records what OkhttpUtil hands back: the reply and its id on success, or the exception on
     * failure; id stays -1 until onSuccess runs.
     */
    private static class Listener implements OkResponseInterface {
        HttpBean result;
        int id = -1;
        Exception error;

        @Override
        public void onSuccess(HttpBean result, int id) {
            this.result = result;
            this.id = id;
        }

        @Override
        public void onError(Exception ex) {
            error = ex;
        }
    }

    @Test
    public void theHttpHelperSendsItsParamsAndHandsBackTheReply() throws Exception {
        // Queued replies are consumed in request order: reply0 to reply4 for the five helper
        // calls, then a 500 for the last call.
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setBody("reply" + i));
        }
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        try {
            OkhttpUtil http = OkhttpUtil.getInstance(app());
            // The null value is kept as a key in the form and query encodings, which send empty=,
            // while the JSON body drops it.
            Params params = Params.createParams().add("name", "阿莫西林").add("empty", null);

            Listener json = new Listener();
            // doPost wraps the params in a JSON object under the key params.
            http.doPost(server.url("/json").toString(), params, json);
            RecordedRequest request = server.takeRequest();
            assertEquals("{\"params\":{\"name\":\"阿莫西林\"}}", request.getBody().readUtf8());
            waitUntil(() -> json.result != null);
            assertEquals("reply0", json.result.response);

            Listener form = new Listener();
            // doPosts sends a UTF-8 URL-encoded form body.
            http.doPosts(server.url("/form").toString(), params, form);
            request = server.takeRequest();
            assertEquals("name=%E9%98%BF%E8%8E%AB%E8%A5%BF%E6%9E%97&empty=", request.getBody().readUtf8());
            waitUntil(() -> form.result != null);

            Listener header = new Listener();
            // doPostsHeader sends a form body with an empty SOAPAction header.
            http.doPostsHeader(server.url("/header").toString(), params, header);
            request = server.takeRequest();
            assertEquals("", request.getHeader("SOAPAction"));
            assertTrue(request.getBody().readUtf8().startsWith("name="));
            waitUntil(() -> header.result != null);

            Listener tagged = new Listener();
            // domPost posts JSON and hands the id passed in back on the result, here 7 together
            // with the fourth reply.
            http.domPost(server.url("/dom").toString(), params, 7, tagged);
            request = server.takeRequest();
            assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
            waitUntil(() -> tagged.result != null);
            assertEquals(7, tagged.result.id);
            assertEquals("reply3", tagged.result.response);

            Listener get = new Listener();
            // The leading space in the URL is tolerated, and the params become the query string.
            http.doGet(" " + server.url("/get"), params, get);
            assertEquals("/get?name=%E9%98%BF%E8%8E%AB%E8%A5%BF%E6%9E%97&empty=", server.takeRequest().getPath());
            waitUntil(() -> get.result != null);

            Listener failed = new Listener();
            // A 500 reply reaches onError and the result stays null.
            http.doPosts(server.url("/fail").toString(), params, failed);
            waitUntil(() -> failed.error != null);
            assertNull(failed.result);
        } finally {
            server.shutdown();
        }
    }
}
