/*
 * Drives the stock-in and stock-out screens through Robolectric: codes are scanned on ActivityScan
 * with scanWithCamera, land in the shared Parameter.scanlist, show as rows of lv_scan, and are
 * submitted to the trace service, whose stock each test reads back through StandIns.trace. Every
 * test starts from freshStart, logged in as SELLER with camera permission granted, so the scan
 * button opens the camera screen. Replies come from background work, so tests pump the main looper
 * until a SweetAlertDialog or a toast appears before asserting. Refused or offline submits are
 * expected to land in the LitePal cache tables instead.
 */
package com.calrolix.android.vetdrug;

import static com.calrolix.android.vetdrug.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.domain.DrugBean;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockIn;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockOut;
import com.calrolix.android.vetdrug.ui.ActivityScan;
import com.calrolix.android.vetdrug.ui.ActivityScanListDetail;
import com.calrolix.android.vetdrug.ui.ActivityVetDrugIn;
import com.calrolix.android.vetdrug.ui.ActivityVetDrugOut;
import com.calrolix.android.vetdrug.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ScanSubmitTest {
    /**
     * Trace codes of one drug, read in setUp; tests use different indexes of it, and stock() first
     * sets each used code to the stock state the test needs.
     */
    private List<String> codes;

    @Before
    public void setUp() throws Exception {
        // Clears the static scan list, login info and speech singletons an earlier test may have
        // left.
        freshStart();
        loggedIn(SELLER, "05");
        // Without this grant the scan button only toasts instead of opening ActivityScan, as
        // withoutCameraPermissionTheScannerDoesNotOpen shows.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        codes = StandIns.trace.codesOf("阿莫西林可溶性粉");
    }

    /**
     * Rows currently held by the lv_scan adapter; tests compare it with the scan-count label.
     */
    private int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.lv_scan)).getAdapter().getCount();
    }

    /**
     * Opens the spinner's drop-down, found as the latest PopupWindow, and clicks every entry whose
     * text equals kind; the closing assertion checks that the spinner now shows that kind.
     */
    private void chooseKind(Activity activity, int spinner, String kind) {
        activity.findViewById(spinner).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (kind.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertEquals(kind, text(activity, spinner));
    }

    /**
     * Submit replies arrive after background work, so this pumps the main looper until the newest
     * dialog is a SweetAlertDialog and returns it.
     */
    private SweetAlertDialog waitForReply() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void scannedCodesAreStockedIn() throws Exception {
        // Takes both codes out of SELLER's stock first, so the stock-in is accepted whatever
        // earlier tests left.
        stock(SELLER, false, codes.subList(0, 2));
        ActivityController<ActivityVetDrugIn> screen = Robolectric.buildActivity(ActivityVetDrugIn.class).setup();
        ActivityVetDrugIn in = screen.get();
        // One printed text uses an ASCII comma and the other a full-width comma; both must become
        // rows.
        scanWithCamera(screen, 1, printed(codes.get(0), ","), printed(codes.get(1), "，"));
        assertEquals(2, rows(in));
        assertEquals("扫码数量：2", text(in, R.id.scanNum));

        in.findViewById(R.id.submit).performClick();
        assertTrue(waitForReply().getTitleText().contains("入库成功"));
        // A successful submit empties the list, puts both codes in SELLER's stock and enables the
        // submit button again.
        assertEquals(0, rows(in));
        assertTrue(StandIns.trace.stockOf(SELLER).containsAll(codes.subList(0, 2)));
        assertTrue(in.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void theCameraScreenKeepsOnlyNewValidCodes() throws Exception {
        // Type 1 is the extra the stock-in screen passes, as scanWithCamera checks.
        ActivityScan scanner = Robolectric.buildActivity(ActivityScan.class, new Intent().putExtra("type", 1)).setup().get();
        scanner.handleResult(scan(printed(codes.get(0), ",")));
        assertEquals("扫码数量：1", text(scanner, R.id.scan_num));
        // A link that carries the code, and a code with its first character cut off, are both
        // refused with the same toast.
        scanner.handleResult(scan("http://example.com/?code=" + codes.get(1)));
        waitForToast("非兽药溯源码");
        scanner.handleResult(scan(printed(codes.get(1).substring(1), ",")));
        waitForToast("非兽药溯源码");
        // The same code with the other comma counts as a duplicate, so duplicates are found by
        // code and not by the whole text.
        scanner.handleResult(scan(printed(codes.get(0), "，")));
        waitForToast("重复扫描");
        // A U+FFFD replacement character in the name field is refused even though the code itself
        // is new.
        scanner.handleResult(scan(codes.get(2) + ",阿莫西林\uFFFD,兽药字,公司,电话"));
        waitForToast("存在非法字符");
        assertEquals("扫码数量：1", text(scanner, R.id.scan_num));
        // Only the first scan was kept; its third field becomes the permit code and a new row
        // starts checked.
        DrugBean bean = Parameter.scanlist.get(0);
        assertEquals(codes.get(0), bean.getCode());
        assertEquals("兽药字(2020)010001", bean.getPermitCode());
        assertTrue(bean.isChecked());
    }

    @Test
    public void withoutCameraPermissionTheScannerDoesNotOpen() throws Exception {
        // Denying here overrides the grant made in setUp.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        ActivityVetDrugIn in = Robolectric.buildActivity(ActivityVetDrugIn.class).setup().get();
        in.buttonRight.performClick();
        waitForToast("请到系统设置中开启APP的拍照权限");
        // No activity was started for a result, so the camera screen never opened.
        assertNull(shadowOf(in).getNextStartedActivityForResult());
    }

    @Test
    public void selectClearAndDeleteRows() throws Exception {
        ActivityController<ActivityVetDrugIn> screen = Robolectric.buildActivity(ActivityVetDrugIn.class).setup();
        ActivityVetDrugIn in = screen.get();
        // New rows start checked, so the first item_check in the view tree is selected after three
        // scans.
        scanWithCamera(screen, 1, printed(codes.get(0), ","), printed(codes.get(1), ","), printed(codes.get(2), ","));
        assertTrue(in.findViewById(R.id.item_check).isSelected());
        // select_img toggles every row; here all three become unchecked.
        in.findViewById(R.id.select_img).performClick();
        assertFalse(Parameter.scanlist.get(0).isChecked());
        assertFalse(in.findViewById(R.id.item_check).isSelected());
        // With rows present but none checked, the submit is refused and the button stays enabled.
        in.findViewById(R.id.submit).performClick();
        waitForToast("请先选择需要提交的码");
        assertTrue(in.findViewById(R.id.submit).isEnabled());

        // Only the second row is checked, so sellect_all removes just that row: three rows become
        // two and the count label follows.
        Parameter.scanlist.get(1).setChecked(true);
        in.findViewById(R.id.sellect_all).performClick();
        assertEquals(2, rows(in));
        assertEquals("扫码数量：2", text(in, R.id.scanNum));
        // Both remaining rows are unchecked, so select_img checks them all; the next sellect_all
        // then removes every row and empties Parameter.scanlist.
        in.findViewById(R.id.select_img).performClick();
        assertTrue(Parameter.scanlist.get(0).isChecked() && Parameter.scanlist.get(1).isChecked());
        in.findViewById(R.id.sellect_all).performClick();
        assertEquals(0, rows(in));
        assertEquals(0, Parameter.scanlist.size());
    }

    @Test
    public void submitRefusals() throws Exception {
        ActivityVetDrugIn in = Robolectric.buildActivity(ActivityVetDrugIn.class).setup().get();
        // The toasts show the check order: with an empty list and full credentials the empty-list
        // toast comes; blanking PASSWORD alone switches it to the password toast, and blanking
        // COMID as well switches it to the id toast, so the id is checked first, then the
        // password, then the list.
        in.findViewById(R.id.submit).performClick();
        waitForToast("请先扫码");
        assertTrue(in.findViewById(R.id.submit).isEnabled());
        com.calrolix.android.vetdrug.util.PreferencesUtils.putString(app(), "PASSWORD", "");
        in.findViewById(R.id.submit).performClick();
        waitForToast("企业密码为空");
        com.calrolix.android.vetdrug.util.PreferencesUtils.putString(app(), "COMID", "");
        in.findViewById(R.id.submit).performClick();
        waitForToast("企业id为空");
        assertTrue(in.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void aRefusedStockInIsCachedOnceWithTheKindPicked() throws Exception {
        // Puts the code into SELLER's stock so the service refuses the stock-in as already held.
        stock(SELLER, true, codes.subList(3, 4));
        ActivityController<ActivityVetDrugIn> screen = Robolectric.buildActivity(ActivityVetDrugIn.class).setup();
        ActivityVetDrugIn in = screen.get();
        scanWithCamera(screen, 1, printed(codes.get(3), ","));
        // The kind picked here is stored as glx, checked on the cached row below.
        chooseKind(in, R.id.spinner2, "退货入库");
        in.findViewById(R.id.submit).performClick();
        assertTrue(waitForReply().getTitleText().contains("已在库存中"));
        waitForToast("数据已缓存到本地");
        // The refused row stays in the list after it is cached.
        assertEquals(1, rows(in));

        // Submitting the same row again offline must not add a second cached row: one row remains,
        // with the code plus a trailing comma, glx "2" for the kind picked and SELLER as qyid.
        networkOff();
        in.findViewById(R.id.submit).performClick();
        settle();
        waitForToast("数据已缓存到本地");
        List<TblStockIn> cached = DataSupport.findAll(TblStockIn.class);
        assertEquals(1, cached.size());
        assertEquals(codes.get(3) + ",", cached.get(0).getZsm());
        assertEquals("2", cached.get(0).getGlx());
        assertEquals(SELLER, cached.get(0).getQyid());
        assertTrue(in.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void scannedCodesAreStockedOutWithTheKindPicked() throws Exception {
        // Both codes start in SELLER's stock so the stock-outs can remove them.
        stock(SELLER, true, codes.subList(4, 6));
        ActivityController<ActivityVetDrugOut> screen = Robolectric.buildActivity(ActivityVetDrugOut.class).setup();
        ActivityVetDrugOut out = screen.get();
        // Type 2 marks the camera screen opened from the stock-out screen.
        scanWithCamera(screen, 2, printed(codes.get(4), ","));
        chooseKind(out, R.id.spinner, "退回厂家");
        out.findViewById(R.id.submit).performClick();
        assertTrue(waitForReply().getTitleText().contains("出库成功"));
        assertFalse(StandIns.trace.stockOf(SELLER).contains(codes.get(4)));
        assertEquals(0, rows(out));

        // Offline the second stock-out is cached; the kind picked before the first submit is still
        // selected, so the cached xlx is "3", and the code stays in stock at the service.
        networkOff();
        scanWithCamera(screen, 2, printed(codes.get(5), ","));
        out.findViewById(R.id.submit).performClick();
        waitForToast("数据已缓存到本地");
        List<TblStockOut> cached = DataSupport.findAll(TblStockOut.class);
        assertEquals(1, cached.size());
        assertEquals("3", cached.get(0).getXlx());
        assertTrue(StandIns.trace.stockOf(SELLER).contains(codes.get(5)));
    }

    @Test
    public void aScannedRowShowsItsDetail() throws Exception {
        ActivityController<ActivityVetDrugIn> screen = Robolectric.buildActivity(ActivityVetDrugIn.class).setup();
        ActivityVetDrugIn in = screen.get();
        scanWithCamera(screen, 1, printed(codes.get(0), ","));
        ListView list = in.findViewById(R.id.lv_scan);
        // Clicking the row starts ActivityScanListDetail; the started intent is replayed to build
        // that screen, which shows each of the five printed fields.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(in).getNextStartedActivity();
        ActivityScanListDetail detail = Robolectric.buildActivity(ActivityScanListDetail.class, intent).setup().get();
        assertEquals(codes.get(0), text(detail, R.id.tv_code));
        assertEquals("阿莫西林可溶性粉", text(detail, R.id.tv_name));
        assertEquals("兽药字(2020)010001", text(detail, R.id.tv_permition));
        assertEquals("010-12345678", text(detail, R.id.tv_contact));
        assertEquals("中牧实业股份有限公司", text(detail, R.id.tv_company));
    }

    @Test
    public void refusalsAreSpokenOnceMainActivityInitialisedSpeech() throws Exception {
        // The TextToSpeech instance comes from MainActivity, so the test waits for it before
        // causing any refusal.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ActivityVetDrugIn in = Robolectric.buildActivity(ActivityVetDrugIn.class).setup().get();
        // The empty-list refusal is spoken through that instance as well as toasted.
        in.findViewById(R.id.submit).performClick();
        assertEquals("请先扫码", shadowOf(tts).getLastSpokenText());
    }
}
