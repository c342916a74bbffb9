/*
 * Robolectric tests that set the device model, then drive the stock-in, stock-out, vet usage and
 * trace screens by handing text to the ScanEngine singleton instead of a camera. Each test starts
 * with freshStart and a stopped engine, and uses the trace codes listed for one drug name. read
 * feeds a text to the engine; pressScanKey, the right button and certain key events are the
 * triggers after which each screen must have started its next read. The checks cover the count
 * label, the shared Parameter.scanlist, toasts, the trace header and list rows.
 */
package com.calrolix.android.vetdrug;

import static com.calrolix.android.vetdrug.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.ui.ActivityDateBack;
import com.calrolix.android.vetdrug.ui.ActivityVetDrugIn;
import com.calrolix.android.vetdrug.ui.ActivityVetDrugOut;
import com.calrolix.android.vetdrug.ui.ActivityVterUesMedic;
import com.rscja.deviceapi.ScanEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import standin.StandIns;

/**
 * The C600 handheld: its built-in scanner, its scan keys and its key broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class C600Test {
    /**
     * Filled in setUp; the tests use the first two codes, so the list must hold at least two.
     */
    private List<String> codes;

    @Before
    public void setUp() throws Exception {
        freshStart();
        ShadowBuild.setModel("C600");
        // Stopping first leaves no read pending, so a successful first read proves the screen
        // itself started one when created.
        ScanEngine.getInstance().stopRead();
        codes = StandIns.trace.codesOf("磺胺间甲氧嘧啶钠");
    }

    /**
     * Shows the code to the scan window; fails unless the screen had started a read.
     */
    private static void read(String text) throws InterruptedException {
        waitUntil(() -> ScanEngine.getInstance().deliver(text));
        settle();
    }

    private static void pressScanKey() {
        // The key code travels in the Keycode extra of a broadcast, so only a screen that has
        // registered for this action reacts.
        app().sendBroadcast(new Intent("com.rscja.android.KEY_DOWN").putExtra("Keycode", 280));
    }

    private static void assertNoReadStarted() {
        // After an accepted read the screen must not read again until triggered, so delivering any
        // text has to be refused.
        assertFalse(ScanEngine.getInstance().deliver("x"));
    }

    @Test
    public void theStockInScreenReadsWithTheBuiltInScanner() throws Exception {
        // The first read call succeeds with no trigger, which shows stock-in starts reading as
        // soon as it is set up.
        loggedIn(SELLER, "05");
        ActivityVetDrugIn in = Robolectric.buildActivity(ActivityVetDrugIn.class).setup().get();
        read(printed(codes.get(0), ","));
        assertEquals("扫码数量：1", text(in, R.id.scanNum));
        assertNoReadStarted();

        // Each trigger below, whether the right button, F9 or the broadcast, must start a read, or
        // the following read call fails.
        in.buttonRight.performClick();
        read(printed(codes.get(0), ","));
        // The same code again gives the repeat refusal, checked against the shared list.
        waitForToast("重复扫描");
        in.onKeyDown(KeyEvent.KEYCODE_F9, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F9));
        read("http://example.com/?c=1");
        waitForToast("非兽药溯源码");
        pressScanKey();
        // A full-width comma separator is accepted too, and the second code joins the list
        // checked.
        read(printed(codes.get(1), "，"));
        assertEquals(2, Parameter.scanlist.size());
        assertTrue(Parameter.scanlist.get(1).isChecked());

        // a read of four fields, and a plain code that then shows in its row
        pressScanKey();
        // A four-field text without a phone is accepted, and so is a bare 24-digit code with no
        // commas; with the two earlier codes that makes a count of 4.
        read("123456789012345678901234,磺胺间甲氧嘧啶钠,兽药字,回盛生物科技有限公司");
        pressScanKey();
        read("123456789012345678909999");
        assertEquals("扫码数量：4", text(in, R.id.scanNum));
        ListView list = in.findViewById(R.id.lv_scan);
        // Row 3 is the fourth scan; for a bare code its name view shows the code itself.
        assertEquals("123456789012345678909999", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theStockOutScreenReadsOnTheScanKey() throws Exception {
        loggedIn(SELLER, "05");
        ActivityVetDrugOut out = Robolectric.buildActivity(ActivityVetDrugOut.class).setup().get();
        // Stock-out also reads as soon as it is created; here the scan-key broadcast and then
        // ENTER serve as triggers.
        read(printed(codes.get(0), ","));
        pressScanKey();
        read(printed(codes.get(1), ","));
        assertEquals("扫码数量：2", text(out, R.id.scanNum));
        out.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Dropping the first character of a valid code makes the scan refused as not a trace code.
        read(printed(codes.get(0).substring(1), ","));
        waitForToast("非兽药溯源码");
    }

    @Test
    public void theVetScreenReadsWithTheBuiltInScanner() throws Exception {
        // The vet screen gets a vet id and name as extras and, like stock-in, reads at once,
        // refuses repeats and refuses URL text.
        loggedIn(FARM, "01");
        Intent intent = new Intent(app(), ActivityVterUesMedic.class).putExtra("veter_id", "V001").putExtra("veter_name", "张兽医");
        ActivityVterUesMedic usage = Robolectric.buildActivity(ActivityVterUesMedic.class, intent).setup().get();
        read(printed(codes.get(0), ","));
        assertEquals("扫码数量：1", text(usage, R.id.scanNum));
        usage.buttonRight.performClick();
        read(printed(codes.get(0), ","));
        waitForToast("重复扫描");
        pressScanKey();
        read(printed(codes.get(1), "，"));
        assertEquals(2, Parameter.scanlist.size());
        pressScanKey();
        read("http://example.com/?c=1");
        waitForToast("非兽药溯源码");
    }

    @Test
    public void theTraceScreenReadsWithTheBuiltInScanner() throws Exception {
        loggedIn(SELLER, "05");
        ActivityDateBack trace = Robolectric.buildActivity(ActivityDateBack.class).setup().get();
        LinearLayout header = trace.findViewById(R.id.ll_header);
        read(printed(codes.get(0), ","));
        // A read on the trace screen fills the header; success is seen as the drug name appearing
        // in it, not as a count.
        waitUntil(() -> screenText(header).contains("磺胺间甲氧嘧啶钠"));

        // Clearing the header makes the next wait prove that the second read refilled it. Unlike
        // the scan screens, this screen accepts a URL that carries the code as a query parameter,
        // here triggered by a raw key code.
        header.removeAllViews();
        trace.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        read("http://trace.example/q?code=" + codes.get(1));
        waitUntil(() -> screenText(header).contains("磺胺间甲氧嘧啶钠"));

        pressScanKey();
        // Three characters cut from a code give the refusal. The last read after the right button
        // only has to be accepted by the engine, so nothing is asserted about it.
        read(printed(codes.get(0).substring(3), ","));
        waitForToast("非兽药溯源码");
        ((BaseActivity) trace).buttonRight.performClick();
        read(printed(codes.get(0), ","));
    }
}
