/*
 * Holds the helpers every test shares: resetting the process-wide state the app keeps in statics,
 * saving login preferences, switching the network off, pumping Robolectric's main looper while
 * background threads run, reading screen text, scanning through ActivityScan and calling the trace
 * service directly over SOAP. The wait helpers alternate idling the main looper in virtual time
 * with short real sleeps, so work posted from background threads reaches the main thread before a
 * condition is checked. stock and soap change the service's state from outside the app, so a test
 * can set which codes an enterprise holds before the app submits.
 */
package com.calrolix.android.vetdrug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.ui.ActivityScan;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

import java.lang.reflect.Field;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: a clean start, waiting for the app's background work, the service.
 */
public final class TestSupport {
    /**
     * Enterprise ids used as COMID and qyid; loggedIn picks the company name by comparing against
     * SELLER.
     */
    public static final String SELLER = "E001";
    public static final String FARM = "E002";

    private TestSupport() {
    }

    /**
     * Clears what the app keeps for the life of its process, as a fresh start would.
     */
    public static void freshStart() throws Exception {
        // Parameter fields are statics, so each is set back to an empty value; otherwise scans,
        // login data or an update date from an earlier test would carry over.
        Parameter.tryDays = -1;
        Parameter.isPay = "";
        Parameter.loginInfo = new Parameter.LoginInfo();
        Parameter.scanlist.clear();
        Parameter.cachecodeslist.clear();
        Parameter.updateDate = null;
        // Releases the speech engine and nulls BaiduEncodeVoice's private static instance by
        // reflection, so no voice object from an earlier test remains.
        SpeechSynthesizer.getInstance().release();
        Field voice = BaiduEncodeVoice.class.getDeclaredField("instance");
        voice.setAccessible(true);
        voice.set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Saved credentials of an enterprise, as a login leaves them.
     */
    public static void loggedIn(String comid, String type) {
        PreferencesUtils.putString(app(), "COMID", comid);
        // The same password that stock sends as qymm.
        PreferencesUtils.putString(app(), "PASSWORD", "123456");
        PreferencesUtils.putString(app(), "TYPE", type);
        PreferencesUtils.putString(app(), "COMNAME", SELLER.equals(comid) ? "绿源兽药经营部" : "康牧养殖场");
    }

    public static void networkOff() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main looper until the condition holds; fails after 15 seconds.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round idles 50 ms of looper time, checks, then sleeps 20 ms of real time so
        // background threads can post; after 15 s of real time the last check decides through
        // assertTrue.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /**
     * Lets background work that is expected to change nothing run out.
     */
    public static void settle() throws InterruptedException {
        // 25 rounds give 1.25 s of looper time and about 0.5 s of real sleep, with no condition to
        // stop early.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast's text counts, and it must match exactly; an older toast with this
        // text does not.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Intent waitForStarted(Activity from, Class<?> target) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Started intents are drained one at a time, and any that start another class are consumed
        // and dropped; the one-element array lets the lambda keep the match.
        waitUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    public static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every text shown under the view.
     */
    public static String screenText(View view) {
        // Depth-first; a view that is not VISIBLE hides its whole subtree, and each TextView's
        // text ends with a newline.
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text.append(screenText(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return text.toString();
    }

    /**
     * Puts the codes into (or takes them out of) the enterprise's stock at the service, whatever
     * their state was.
     */
    public static void stock(String comid, boolean in, List<String> codes) throws Exception {
        for (String code : codes) {
            // The service is called only when the code's current state differs, so a code already
            // in the wanted state is left alone.
            if (StandIns.trace.stockOf(comid).contains(code) != in) {
                // Stocking in calls syqyrk with glx, stocking out calls syqyxs with xlx; both send
                // kind 1.
                soap(in ? "syqyrk" : "syqyxs", "qyid", comid, "qymm", "123456", "zsm", code, in ? "glx" : "xlx", "1");
            }
        }
    }

    /**
     * What a scan of the drug's printed code gives: code, name, permit code, company, phone.
     */
    public static String printed(String code, String separator) {
        // Fields are joined in this order; the tests expect the scan screen to split them on
        // either an ASCII or a full-width comma.
        return String.join(separator, code, "阿莫西林可溶性粉", "兽药字(2020)010001", "中牧实业股份有限公司", "010-12345678");
    }

    public static Result scan(String text) {
        // Only the text and QR format are set; the result has no raw bytes or result points.
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    /**
     * Opens the camera screen from the scan button, scans the texts there and comes back.
     */
    public static void scanWithCamera(ActivityController<? extends BaseActivity> screen, int type, String... texts) {
        BaseActivity activity = screen.get();
        // The scan button must start ActivityScan for a result, with a type extra that matches.
        activity.buttonRight.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type, intent.getIntExtra("type", 0));
        // The caller is paused while the camera screen is up and resumed after the cancelled
        // result; that result carries no data, so scans reach the caller only through shared state
        // such as Parameter.scanlist.
        screen.pause();
        ActivityScan scanner = Robolectric.buildActivity(ActivityScan.class, intent).setup().get();
        for (String text : texts) {
            scanner.handleResult(scan(text));
        }
        scanner.finish();
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        screen.resume();
    }

    /**
     * One call of the trace service, as another client would make it; the result's text.
     */
    public static String soap(String method, String... params) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        // Every call sends the id property before the name-value pairs; params must come in pairs,
        // or params[i + 1] goes out of bounds.
        request.addProperty("id", "TEST");
        for (int i = 0; i < params.length; i += 2) {
            request.addProperty(params[i], params[i + 1]);
        }
        // SOAP 1.1 envelope; the action is the namespace followed by the method name, and the
        // reply is read from the property named after the method plus Result.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        new HttpTransportSE("https://soap.example:8000/syzsfw.asmx").call("http://tempuri.org/" + method, envelope);
        return ((SoapObject) envelope.bodyIn).getProperty(method + "Result").toString();
    }
}
