/*
 * Robolectric tests of the drug trace screen: a code scanned through its camera screen fills a
 * header and a timeline of stock movements. Refused scans, unknown codes and a lost network keep
 * what was shown. openTrace fills the shared trace field, which every helper reads, so it runs
 * first. scanned feeds one scan to the scanner the screen started, and passes its result back only
 * if the scanner finishes.
 */
package com.calrolix.android.vetdrug;

import static com.calrolix.android.vetdrug.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolix.android.vetdrug.domain.DrugBean;
import com.calrolix.android.vetdrug.ui.ActivityDateBack;
import com.calrolix.android.vetdrug.ui.ActivityScanDateBack;
import com.calrolix.android.vetdrug.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    private List<String> codes;
    private ActivityDateBack trace;

    @Before
    public void setUp() throws Exception {
        freshStart();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        codes = StandIns.trace.codesOf("盐酸多西环素可溶性粉");
    }

    private void openTrace() {
        trace = Robolectric.buildActivity(ActivityDateBack.class).setup().get();
    }

    /**
     * The camera screen the trace screen opened: scans the text there and hands back its result.
     */
    private ActivityScanDateBack scanned(String text) {
        // The trace screen must already have started the scanner, either on opening or through
        // buttonRight; otherwise this is null and the next line throws.
        Intent intent = shadowOf(trace).getNextStartedActivityForResult().intent;
        assertEquals(ActivityScanDateBack.class.getName(), intent.getComponent().getClassName());
        ActivityScanDateBack scanner = Robolectric.buildActivity(ActivityScanDateBack.class, intent).setup().get();
        scanner.handleResult(scan(text));
        // A refused scan leaves the scanner open and nothing goes back; an accepted one is played
        // back to the trace screen with the scanner's result code and intent.
        if (scanner.isFinishing()) {
            shadowOf(trace).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        }
        return scanner;
    }

    private String header() {
        return screenText(trace.findViewById(R.id.ll_header));
    }

    /**
     * Binds a detached holder of type 0 at the position, so any row can be read, and returns date,
     * title, type, and inactive for a grey marker, else active.
     */
    private String[] event(int position) {
        RecyclerView list = trace.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        int marker = ((ColorDrawable) holder.itemView.findViewById(R.id.timeline_marker).getBackground()).getColor();
        return new String[]{
                ((TextView) holder.itemView.findViewById(R.id.text_timeline_date)).getText().toString(),
                ((TextView) holder.itemView.findViewById(R.id.text_timeline_title)).getText().toString(),
                ((TextView) holder.itemView.findViewById(R.id.text_timeline_type)).getText().toString(),
                marker == ContextCompat.getColor(app(), R.color.grey) ? "inactive" : "active"};
    }

    /**
     * No adapter is set until the first result arrives, and that counts as no rows.
     */
    private int events() {
        RecyclerView list = trace.findViewById(R.id.recyclerView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void aScannedCodeShowsItsDrugAndItsWayNewestFirst() throws Exception {
        // One code goes into the seller with true, out with false, then into the farm. Newest
        // first under the heading row, that puts the farm's 入库 in row 1, the seller's 出库 in row 2
        // and its 入库 in row 3.
        stock(SELLER, true, codes.subList(0, 1));
        stock(SELLER, false, codes.subList(0, 1));
        stock(FARM, true, codes.subList(0, 1));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.dateback).performClick();
        assertNotNull(waitForStarted(home, ActivityDateBack.class));

        // Robolectric does not launch started activities, so the trace screen is built here
        // directly.
        openTrace();
        // A full-width comma as separator is still accepted, and the DrugBean handed back carries
        // the code with SYM in front.
        ActivityScanDateBack scanner = scanned(printed(codes.get(0), "，"));
        assertEquals("SYM" + codes.get(0), ((DrugBean) shadowOf(scanner).getResultIntent().getSerializableExtra("scanResult")).getCode());
        waitUntil(() -> events() == 4);
        assertTrue(header().contains("兽药名称：盐酸多西环素可溶性粉"));
        assertFalse(header().contains("追溯信息"));
        assertEquals("追溯信息", event(0)[0]);
        assertEquals("康牧养殖场", event(1)[1]);
        assertEquals("入库", event(1)[2]);
        assertEquals("inactive", event(1)[3]);
        assertEquals("绿源兽药经营部", event(2)[1]);
        assertEquals("出库", event(2)[2]);
        assertEquals("active", event(2)[3]);
        assertEquals("入库", event(3)[2]);

        // a link scan passes the code after "=", and replaces what was shown
        trace.buttonRight.performClick();
        // codes.get(1) was never stocked, so its trace has one row; the header still names the
        // same drug.
        scanned("http://trace.example/q?code=" + codes.get(1));
        waitUntil(() -> events() == 1);
        assertTrue(header().contains("兽药名称：盐酸多西环素可溶性粉"));
    }

    @Test
    public void rejectedScansAndUnknownCodesLeaveTheTraceAsItWas() throws Exception {
        stock(SELLER, true, codes.subList(2, 3));
        openTrace();
        scanned(printed(codes.get(2), ","));
        waitUntil(() -> events() == 2);
        String shown = header();

        trace.buttonRight.performClick();
        // Built by hand so that one scanner stays open across the refused scans below.
        Intent intent = shadowOf(trace).getNextStartedActivityForResult().intent;
        ActivityScanDateBack scanner = Robolectric.buildActivity(ActivityScanDateBack.class, intent).setup().get();
        scanner.handleResult(scan(printed(codes.get(2).substring(2), ",")));
        waitForToast("非兽药溯源码");
        scanner.handleResult(scan("http://trace.example/q"));
        waitForToast("非兽药溯源码");
        assertFalse(scanner.isFinishing());
        // A U+FFFD in a field is refused as 存在非法字符. The four-field scan after it finishes the
        // scanner, but its result is never delivered to the trace screen.
        scanner.handleResult(scan(codes.get(2) + ",多西环素\uFFFD,兽药字,公司,电话"));
        waitForToast("存在非法字符");
        assertFalse(scanner.isFinishing());
        scanner.handleResult(scan(codes.get(2) + ",盐酸多西环素可溶性粉,兽药字,公司"));
        assertTrue(scanner.isFinishing());

        trace.buttonRight.performClick();
        // Twenty-four nines, never stocked, give 追溯码错误 and leave the header and both rows
        // unchanged.
        scanned(printed("999999999999999999999999", ","));
        waitForToast("追溯码错误，未查询到追溯信息");
        assertEquals(shown, header());
        assertEquals(2, events());

        networkOff();
        trace.buttonRight.performClick();
        scanned(printed(codes.get(2), ","));
        waitForToast("网络连接不可用");
        assertEquals(shown, header());
    }
}
