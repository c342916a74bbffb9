/*
 * Robolectric tests for the query screens of a logged-in seller or farm: stock, stock-in,
 * stock-out or usage, the codes list and the code detail with its stock-out button. Each test
 * first shapes the service data with stock and soap calls, then builds an activity and polls its
 * ListView until the expected rows appear. The helpers list, item and find read the lv_info list
 * by position or drug name, pullDown fakes a refresh gesture, and scrollToEnd forces the list to
 * its end so the next page loads. setUp logs in SELLER with type "05" and keeps the codes of one
 * drug for the tests to index into.
 */
package com.calrolix.android.vetdrug;

import static com.calrolix.android.vetdrug.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.domain.InfoBean;
import com.calrolix.android.vetdrug.domain.StockBean;
import com.calrolix.android.vetdrug.domain.entitycache.TbcStock1;
import com.calrolix.android.vetdrug.ui.ActivityCodesList;
import com.calrolix.android.vetdrug.ui.ActivityDetail;
import com.calrolix.android.vetdrug.ui.ActivityStock;
import com.calrolix.android.vetdrug.ui.ActivityStockIn;
import com.calrolix.android.vetdrug.ui.ActivityStockOut;
import com.calrolix.android.vetdrug.util.ChineseCharacterUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {
    /**
     * Trace codes of one drug; tests pick disjoint index ranges from it so their stock changes do
     * not overlap.
     */
    private List<String> codes;

    @Before
    public void setUp() throws Exception {
        freshStart();
        loggedIn(SELLER, "05");
        codes = StandIns.trace.codesOf("恩诺沙星注射液");
    }

    private static ListView list(android.app.Activity activity) {
        return activity.findViewById(R.id.lv_info);
    }

    /**
     * The cast is unchecked, so the caller's chosen type is only verified when the result is used
     * as that type.
     */
    private static <T> T item(ListView list, int position) {
        @SuppressWarnings("unchecked") T item = (T) list.getAdapter().getItem(position);
        return item;
    }

    /**
     * Returns -1 if no row matches. Any row that is not a StockBean is cast to InfoBean, so a row
     * of another type throws.
     */
    private static int find(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String itemName = item instanceof StockBean ? ((StockBean) item).getName() : ((InfoBean) item).getName();
            if (name.equals(itemName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drags 450 px down within 99 ms, from y=50 to y=500, to trigger the refresh.
     */
    private static void pullDown(XRefreshView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_MOVE, 50, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, 50, 500, 0));
    }

    /**
     * Selects the last entry, then measures and lays out at a fixed 480x800 so the list actually
     * reaches its end; the paging tests then wait for the next page.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void stockListsTheDrugsInStockAndOpensTheirCodes() throws Exception {
        stock(SELLER, true, codes.subList(0, 3));
        ActivityStock stock = Robolectric.buildActivity(ActivityStock.class).setup().get();
        ListView list = list(stock);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Scrolls again on each poll because the drug may sit on a later page than the first.
        waitUntil(() -> {
            scrollToEnd(list);
            return find(list, "恩诺沙星注射液") >= 0;
        });
        int row = find(list, "恩诺沙星注射液");
        View shown = list.getAdapter().getView(row, null, list);
        assertEquals("齐鲁动物保健品有限公司", ((TextView) shown.findViewById(R.id.second)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.third)).getText().toString().contains("100ml:10g"));
        List<String> inStock = new ArrayList<>(codes);
        // Keeps only this drug's codes that the seller currently holds, which is the count the row
        // should show.
        inStock.retainAll(StandIns.trace.stockOf(SELLER));
        assertEquals("库存数量:" + inStock.size(), ((TextView) shown.findViewById(R.id.fourth_left)).getText().toString());
        // Every shown row has a matching TbcStock1 row in the local cache.
        assertEquals(list.getAdapter().getCount(), DataSupport.findAll(TbcStock1.class).size());
        // The per-row code counts add up to the seller's whole stock.
        assertEquals(StandIns.trace.stockOf(SELLER).size(), totalCodes(list));

        list.performItemClick(shown, row, row);
        Intent intent = shadowOf(stock).getNextStartedActivity();
        // STOCKTYPE is 0 from the stock screen; in these tests stock-in sends 1 and stock-out
        // sends 2.
        assertEquals(0, intent.getIntExtra("STOCKTYPE", -1));
        ActivityCodesList codesList = Robolectric.buildActivity(ActivityCodesList.class, intent).setup().get();
        assertEquals("恩诺沙星注射液", text(codesList, R.id.top_left));
        assertEquals("数量:" + inStock.size(), text(codesList, R.id.bottom_right));
        assertEquals(inStock.get(0), list(codesList).getAdapter().getItem(0));
    }

    /**
     * getCodes is a numeric string; parseInt throws if a row holds anything else.
     */
    private static int totalCodes(ListView list) {
        int total = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            total += Integer.parseInt(QueryTest.<StockBean>item(list, i).getCodes());
        }
        return total;
    }

    @Test
    public void stockSearchSortReloadAndPages() throws Exception {
        // Three drugs here plus the 28 names below make 31 drugs, one more than the first page of
        // 30.
        List<String> oneOfEach = new ArrayList<>();
        for (String name : new String[]{"恩诺沙星注射液", "阿苯达唑片", "氨苄西林钠"}) {
            oneOfEach.add(StandIns.trace.codesOf(name).get(0));
        }
        stock(SELLER, true, oneOfEach);
        List<String> more = new ArrayList<>();
        String[] names = {"替米考星预混剂", "黄芪多糖注射液", "头孢噻呋钠", "硫酸庆大霉素注射液", "磺胺间甲氧嘧啶钠", "地克珠利溶液",
                "泰乐菌素可溶性粉", "林可霉素注射液", "安乃近注射液", "维生素C注射液", "葡萄糖酸钙注射液", "盐酸左旋咪唑片",
                "板蓝根注射液", "双黄连口服液", "鱼腥草注射液", "青霉素钠", "链霉素", "土霉素片", "四环素片", "磺胺嘧啶钠注射液",
                "甲硝唑注射液", "氯化钠注射液", "碘甘油", "聚维酮碘溶液", "戊二醛溶液", "癸甲溴铵溶液", "复方磺胺嘧啶预混剂", "新霉素可溶性粉"};
        for (String name : names) {
            // Uses the second code of each drug, so it never touches the first codes used above.
            more.add(StandIns.trace.codesOf(name).get(1));
        }
        stock(SELLER, true, more);
        // This code is stocked with the false flag now and with true before the pull-down step, to
        // show that a refresh picks up the change.
        String late = StandIns.trace.codesOf("伊维菌素注射液").get(5);
        stock(SELLER, false, java.util.Collections.singletonList(late));
        ActivityController<ActivityStock> screen = Robolectric.buildActivity(ActivityStock.class).setup();
        ActivityStock stock = screen.get();
        ListView list = list(stock);
        waitUntil(() -> list.getAdapter().getCount() == 30);
        // The cache already holds more than the 30 rows shown, so the next page comes from data
        // already stored.
        int total = DataSupport.findAll(TbcStock1.class).size();
        assertTrue(total > 30);

        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getCount() == total);

        // sorted by name: pinyin initials in order
        stock.findViewById(R.id.btn_sort).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // The button with this id is the one that sorts by name in pinyin order; the loop below
        // checks that order.
        popup.getContentView().findViewById(R.id.sort_price_descending).performClick();
        assertTrue(popup.getContentView().findViewById(R.id.sort_price_descending).isSelected());
        String previous = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares only the uppercased pinyin of the first character. previous starts as "",
            // so the first row always passes and equal initials are allowed.
            String initial = ChineseCharacterUtil.convertHanzi2Pinyin(this.<StockBean>item(list, i).getName().substring(0, 1), false).toUpperCase();
            assertTrue(initial.compareTo(previous) >= 0);
            previous = initial;
        }

        // search, then tap the row found
        ((EditText) stock.findViewById(R.id.action_search)).setText("氨苄");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(stock).getNextStartedActivity();
        // The result string is semicolon-separated and starts with the drug name, as in the string
        // built by hand further down.
        assertTrue(intent.getStringExtra("RESULT_STRING").startsWith("氨苄西林钠;"));
        // back on the screen, all drugs show again and a tap opens the row tapped
        screen.pause().resume();
        waitUntil(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The intent must carry the tapped row's own result string, not one from the earlier
        // filtered list.
        assertEquals(QueryTest.<StockBean>item(list, 0).getResultString(), shadowOf(stock).getNextStartedActivity().getStringExtra("RESULT_STRING"));
        ((EditText) stock.findViewById(R.id.action_search)).setText("");
        waitUntil(() -> list.getAdapter().getCount() > 1);

        // pull down: a drug stocked in meanwhile shows
        stock(SELLER, true, java.util.Collections.singletonList(late));
        // The refresh reloads the cache, which now holds exactly one more row.
        pullDown(stock.refreshView);
        waitUntil(() -> DataSupport.findAll(TbcStock1.class).size() == total + 1);
    }

    /**
     * Opens a code's detail with the given STOCKTYPE and waits until its container has been filled
     * from the service.
     */
    private ActivityDetail detail(String code, int stockType) throws InterruptedException {
        Intent intent = new Intent(app(), ActivityDetail.class).putExtra("CODES", code).putExtra("STOCKTYPE", stockType);
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
        waitUntil(() -> text(detail, R.id.ll_container).length() > 0);
        return detail;
    }

    @Test
    public void aCodeInStockIsStockedOutFromItsDetail() throws Exception {
        stock(SELLER, true, codes.subList(3, 5));
        // Layout: name;maker;spec;count;comma-joined codes;, ending with a trailing field that
        // holds a space.
        String result = "恩诺沙星注射液;齐鲁动物保健品有限公司;100ml:10g;2;" + codes.get(3) + "," + codes.get(4) + "; ";
        Intent open = new Intent(app(), ActivityCodesList.class).putExtra("RESULT_STRING", result)
                .putExtra("STOCKTYPE", 0).putExtra("TYPE", "05");
        ActivityCodesList codesList = Robolectric.buildActivity(ActivityCodesList.class, open).setup().get();
        ListView list = list(codesList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Started for a result, so the same intent and the detail's result can be fed back to the
        // codes list.
        Intent intent = shadowOf(codesList).getNextStartedActivityForResult().intent;

        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
        waitUntil(() -> text(detail, R.id.ll_container).length() > 0);
        String shown = text(detail, R.id.ll_container);
        assertTrue(shown.contains("恩诺沙星注射液\n齐鲁动物保健品有限公司"));
        assertTrue(shown.contains("规格:  100ml:10g"));
        assertTrue(shown.contains("批号:  B20240102"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.submit).getVisibility());
        detail.findViewById(R.id.submit).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("出库成功，共1个追溯码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Result code 3 tells the codes list that a stock-out happened.
        assertEquals(3, shadowOf(detail).getResultCode());
        assertFalse(StandIns.trace.stockOf(SELLER).contains(codes.get(3)));

        // Feeding the result back removes the stocked-out code, taking the list from 2 rows to 1
        // and the count to 1.
        shadowOf(codesList).receiveResult(intent, 3, shadowOf(detail).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("数量:1", text(codesList, R.id.bottom_right));

        // back in stock, but stocked out from here in this run: no second stock-out card
        stock(SELLER, true, codes.subList(3, 4));
        assertEquals(View.GONE, detail(codes.get(3), 0).findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void theStockOutCardShowsOnlyForCodesInStockFromStockOrStockIn() throws Exception {
        stock(SELLER, true, codes.subList(5, 6));
        stock(SELLER, false, codes.subList(2, 3));
        // The button shows for a held code opened from stock-in (1), not from stock-out (2), and
        // not for a code stocked with the false flag even from stock (0).
        assertEquals(View.VISIBLE, detail(codes.get(5), 1).findViewById(R.id.submit).getVisibility());
        assertEquals(View.GONE, detail(codes.get(5), 2).findViewById(R.id.submit).getVisibility());
        assertEquals(View.GONE, detail(codes.get(2), 0).findViewById(R.id.submit).getVisibility());
    }

    /**
     * Today minus daysAgo as yyyy-MM-dd, in the default time zone, matching the dates the screens
     * show.
     */
    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * month is zero-based as in Calendar, so (2013, 2, 1) shows as 2013-03-01. Idling the main
     * looper lets the dialog's listener run before the caller checks the field.
     */
    private void pick(android.app.Activity activity, int field, int year, int month, int dayOfMonth) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, dayOfMonth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void stockInQueryListsBatchesInTheChosenRange() throws Exception {
        stock(SELLER, false, codes.subList(0, 2));
        // A direct stock-in service call for the first two codes, with glx "1".
        soap("syqyrk", "qyid", SELLER, "qymm", "123456", "zsm", codes.get(0) + "," + codes.get(1), "glx", "1");
        stock(SELLER, false, codes.subList(1, 2));
        ActivityStockIn in = Robolectric.buildActivity(ActivityStockIn.class).setup().get();
        // The default range runs from getLastMonth() to today.
        assertEquals(in.getLastMonth(), text(in, R.id.et_date));
        assertEquals(day(0), text(in, R.id.et_end_date));
        ListView list = list(in);
        waitUntil(() -> find(list, "恩诺沙星注射液") >= 0);
        int row = find(list, "恩诺沙星注射液");
        View shown = list.getAdapter().getView(row, null, list);
        assertEquals("齐鲁动物保健品有限公司", ((TextView) shown.findViewById(R.id.second)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.fourth_left)).getText().toString().startsWith("日期:" + day(0)));
        // One batch with two codes stocked in.
        assertEquals("1  入库:2", ((TextView) shown.findViewById(R.id.fourth_right)).getText().toString());
        list.performItemClick(shown, row, row);
        Intent intent = shadowOf(in).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("STOCKTYPE", -1));
        ActivityCodesList codesList = Robolectric.buildActivity(ActivityCodesList.class, intent).setup().get();
        assertEquals(1, list(codesList).getAdapter().getCount());
        assertEquals(codes.get(0), list(codesList).getAdapter().getItem(0));

        // End date two days back, then start one day back: start falls after end, so the start is
        // rejected with a toast and reset to last month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -2);
        pick(in, R.id.et_end_date, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        assertEquals(day(2), text(in, R.id.et_end_date));
        c.add(Calendar.DAY_OF_MONTH, 1);
        pick(in, R.id.et_date, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        waitForToast("开始日期不能大于结束日期");
        assertEquals(in.getLastMonth(), text(in, R.id.et_date));
        // The batch was stocked today, after the new end date, so it leaves the list.
        waitUntil(() -> find(list, "恩诺沙星注射液") < 0);

        // A 2013 range holds none of this test's batches, so the list empties.
        pick(in, R.id.et_date, 2013, 1, 1);
        pick(in, R.id.et_end_date, 2013, 2, 1);
        assertEquals("2013-03-01", text(in, R.id.et_end_date));
        waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void stockOutQueryForASeller() throws Exception {
        stock(SELLER, true, codes.subList(1, 2));
        stock(SELLER, false, codes.subList(1, 2));
        // Type "05" opens the seller's stock-out query; "01" below opens the farm's usage query.
        Intent open = new Intent(app(), ActivityStockOut.class).putExtra("Type", "05");
        ActivityStockOut out = Robolectric.buildActivity(ActivityStockOut.class, open).setup().get();
        assertTrue(screenText(out.getWindow().getDecorView()).contains("出库查询"));
        ListView list = list(out);
        waitUntil(() -> find(list, "恩诺沙星注射液") >= 0);
        int row = find(list, "恩诺沙星注射液");
        View shown = list.getAdapter().getView(row, null, list);
        assertEquals("1  出货:1", ((TextView) shown.findViewById(R.id.fourth_right)).getText().toString());
        list.performItemClick(shown, row, row);
        Intent intent = shadowOf(out).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("STOCKTYPE", -1));
        assertEquals("05", intent.getStringExtra("TYPE"));
    }

    @Test
    public void usageQueryForAFarm() throws Exception {
        loggedIn(FARM, "01");
        List<String> used = StandIns.trace.codesOf("伊维菌素注射液").subList(0, 2);
        stock(FARM, true, used);
        // A usage submission for the farm: vet V001, disease, animal, head count 2 and two ear
        // tags.
        assertEquals("提交成功", soap("syyzcsy", "qyid", FARM, "qymm", "123456", "zsm", used.get(0) + "," + used.get(1),
                "syid", "V001", "lx", "2", "ybmc", "蓝耳病", "dwmc", "羊", "dwsl", "2", "dwrh", "Y1;Y2"));
        Intent open = new Intent(app(), ActivityStockOut.class).putExtra("Type", "01");
        ActivityStockOut out = Robolectric.buildActivity(ActivityStockOut.class, open).setup().get();
        assertTrue(screenText(out.getWindow().getDecorView()).contains("使用查询"));
        ListView list = list(out);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        View shown = list.getAdapter().getView(0, null, list);
        assertEquals("蓝耳病", ((TextView) shown.findViewById(R.id.first)).getText().toString());
        // The row shows 张兽医 for the V001 sent above.
        assertEquals("动物:羊,   数量:2,    兽医:张兽医", ((TextView) shown.findViewById(R.id.second)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.third)).getText().toString().startsWith("日期:" + day(0)));

        list.performItemClick(shown, 0, 0);
        ActivityCodesList detail = Robolectric.buildActivity(ActivityCodesList.class, shadowOf(out).getNextStartedActivity()).setup().get();
        // The codes list shows the same animal, count and vet, with different spacing than the
        // row.
        assertEquals("动物:羊   数量:2   兽医:张兽医", text(detail, R.id.middle));
        assertEquals(2, list(detail).getAdapter().getCount());
        assertEquals(used.get(1), list(detail).getAdapter().getItem(1));
    }
}
