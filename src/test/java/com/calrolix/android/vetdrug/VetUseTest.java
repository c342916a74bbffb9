/*
 * Robolectric tests of the vet login and of the screen where a vet records drugs given to a farm's
 * animals. A login that succeeds starts the usage screen with the vet's id and name and saves the
 * credentials; usageScreen starts that screen directly with the same extras. Scanned drugs collect
 * in the static Parameter.scanlist, which the screen lists, counts, submits and clears. A submit
 * the server refuses, or that finds no network, is kept as a TblVeterUseMed row through LitePal.
 */
package com.calrolix.android.vetdrug;

import static com.calrolix.android.vetdrug.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblVeterUseMed;
import com.calrolix.android.vetdrug.ui.ActivityScan;
import com.calrolix.android.vetdrug.ui.ActivityVetLogin;
import com.calrolix.android.vetdrug.ui.ActivityVterUesMedic;
import com.calrolix.android.vetdrug.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class VetUseTest {
    private List<String> codes;

    @Before
    public void setUp() throws Exception {
        freshStart();
        loggedIn(FARM, "01");
        // Comma-separated choices for the animal spinner; the first, 猪, is preselected, and an
        // empty value leaves nothing to choose.
        PreferencesUtils.putString(app(), "animals", "猪,牛,羊");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        codes = StandIns.trace.codesOf("氟苯尼考注射液");
    }

    private ActivityVetLogin vetLogin(String phone, String password) throws InterruptedException {
        ActivityVetLogin login = Robolectric.buildActivity(ActivityVetLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_input_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_input_password)).setText(password);
        login.findViewById(R.id.btn_account_login).performClick();
        return login;
    }

    @Test
    public void aVetLogsInToTheUsageRecord() throws Exception {
        ActivityVetLogin login = vetLogin("13800000001", "123456");
        Intent intent = waitForStarted(login, ActivityVterUesMedic.class);
        assertEquals("V001", intent.getStringExtra("veter_id"));
        assertEquals("张兽医", intent.getStringExtra("veter_name"));
        // These are saved with CHECKED_VET set, which is why the new login screen below opens with
        // both fields filled in.
        assertEquals("13800000001", PreferencesUtils.getString(app(), "USER_NAME_VET"));
        assertEquals("123456", PreferencesUtils.getString(app(), "PASSWORD_VET"));
        assertTrue(PreferencesUtils.getBoolean(app(), "CHECKED_VET"));

        ActivityVetLogin again = Robolectric.buildActivity(ActivityVetLogin.class).setup().get();
        assertEquals("13800000001", text(again, R.id.et_input_account));
        assertEquals("123456", text(again, R.id.et_input_password));
    }

    @Test
    public void refusedVetLogins() throws Exception {
        // Each refusal gets its own screen: empty account, empty password, then a wrong password
        // that starts and saves nothing, and finally a right one with the network off.
        vetLogin("", "123456");
        waitForToast("账号为空");
        vetLogin("13800000001", "");
        waitForToast("密码为空");
        ActivityVetLogin wrong = vetLogin("13800000001", "000000");
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(PreferencesUtils.getString(app(), "USER_NAME_VET"));
        networkOff();
        vetLogin("13800000001", "123456");
        waitForToast("网络连接不可用");
    }

    private ActivityController<ActivityVterUesMedic> usageScreen() {
        Intent intent = new Intent(app(), ActivityVterUesMedic.class)
                .putExtra("veter_id", "V001").putExtra("veter_name", "张兽医");
        return Robolectric.buildActivity(ActivityVterUesMedic.class, intent).setup();
    }

    /**
     * Ear numbers are split on semicolons, and both the full-width ； and ; count, since two
     * numbers either way match a total of 2.
     */
    private void fill(Activity activity, String disease, String total, String ears) {
        ((EditText) activity.findViewById(R.id.et_disease)).setText(disease);
        ((EditText) activity.findViewById(R.id.et_animal_total)).setText(total);
        ((EditText) activity.findViewById(R.id.et_animal_ear)).setText(ears);
    }

    @Test
    public void aUsageRecordIsSubmitted() throws Exception {
        stock(FARM, true, codes.subList(0, 2));
        ActivityController<ActivityVterUesMedic> screen = usageScreen();
        ActivityVterUesMedic usage = screen.get();
        assertTrue(screenText(usage.getWindow().getDecorView()).contains("张兽医"));
        assertEquals("治疗", text(usage, R.id.spinner1));
        assertEquals("猪", text(usage, R.id.spinner2));
        usage.findViewById(R.id.spinner1).performClick();
        ListView kinds = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        // spinner1 opens a popup list of kinds, and item 1, 免疫, replaces the default 治疗.
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        assertEquals("免疫", text(usage, R.id.spinner1));

        scanWithCamera(screen, 3, printed(codes.get(0), ","), printed(codes.get(1), ","));
        assertEquals("扫码数量：2", text(usage, R.id.scanNum));
        // The disease 猪瘟abc is accepted and stored as 猪瘟, as the query at the end shows, while abc
        // alone is refused in the next test.
        fill(usage, "猪瘟abc", "2", "A1；A2");
        usage.findViewById(R.id.tv_submit).performClick();
        // The success dialog arrives asynchronously. By then the form and Parameter.scanlist are
        // cleared and the first code has left the farm's stock, so the next scan lists a single
        // row.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("提交成功", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertEquals("", text(usage, R.id.et_disease));
        assertEquals("", text(usage, R.id.et_animal_ear));
        assertEquals(0, Parameter.scanlist.size());
        assertFalse(StandIns.trace.stockOf(FARM).contains(codes.get(0)));
        scanWithCamera(screen, 3, printed(codes.get(2), ","));
        assertEquals(1, ((ListView) usage.findViewById(R.id.list)).getAdapter().getCount());
        // The farm's records over a wide date range come back through soap. The stored record
        // holds the vet, disease, animal and total, then both codes, all separated by semicolons.
        String records = soap("syyzcsyxx", "qyid", FARM, "qymm", "123456", "rq1", "2000-01-01 00:00:00", "rq2", "2100-01-01 00:00:00");
        assertTrue(records.contains(";张兽医;猪瘟;猪;2;" + codes.get(0) + ";" + codes.get(1)));
    }

    @Test
    public void submitChecksTheFormInOrder() throws Exception {
        ActivityController<ActivityVterUesMedic> screen = usageScreen();
        ActivityVterUesMedic usage = screen.get();
        scanWithCamera(screen, 3, printed(codes.get(2), ","));
        // The only scanned row is unchecked so that the last step reaches the check for a chosen
        // drug.
        Parameter.scanlist.get(0).setChecked(false);
        // Each row gives disease, total, ear numbers and the expected toast, and mends the fault
        // before it while adding the next, which fixes the order of the checks. With A1;A2; the
        // empty piece after the last ; is not counted, so two ears match 2 and only the drug check
        // is left.
        String[][] steps = {
                {"abc", "2", "A1;A2", "请输入正确的疫病名称"},
                {"猪瘟", "", "A1;A2", "请输入动物数量"},
                {"猪瘟", "2", "", "请输入动物耳号"},
                {"猪瘟", "2", "A1;A1", "请检查是否有重复耳号"},
                {"猪瘟", "3", "A1;A2", "请保证动物数量跟耳号数量一致"},
                {"猪瘟", "2", "A1;A2;", "请选择兽药"},
        };
        for (String[] step : steps) {
            fill(usage, step[0], step[1], step[2]);
            usage.findViewById(R.id.tv_submit).performClick();
            waitForToast(step[3]);
        }
        ((android.widget.TextView) usage.findViewById(R.id.spinner1)).setText("");
        usage.findViewById(R.id.tv_submit).performClick();
        waitForToast("请选择类型");

        PreferencesUtils.putString(app(), "animals", "");
        // With no animals configured, the spinner offers none, and submitting even this blank form
        // is refused as 请选择动物名称.
        ActivityVterUesMedic noAnimals = usageScreen().get();
        noAnimals.findViewById(R.id.spinner2).performClick();
        waitForToast("暂无畜种选择");
        noAnimals.findViewById(R.id.tv_submit).performClick();
        waitForToast("请选择动物名称");
    }

    @Test
    public void aRefusedOrOfflineRecordIsCached() throws Exception {
        // The code went out of the farm's stock with false, so the server refuses the record as
        // 不在库存中 and it is cached.
        stock(FARM, false, codes.subList(3, 4));
        ActivityController<ActivityVterUesMedic> screen = usageScreen();
        ActivityVterUesMedic usage = screen.get();
        scanWithCamera(screen, 3, printed(codes.get(3), ","));
        fill(usage, "口蹄疫", "1", "B7");
        usage.findViewById(R.id.tv_submit).performClick();
        waitForToast("数据已缓存到本地");
        assertTrue(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText().contains("不在库存中"));

        networkOff();
        usage.findViewById(R.id.tv_submit).performClick();
        // The refused submit left one row and kept the form filled, so the offline submit adds the
        // second, with the default kind 治疗 and animal 猪.
        waitUntil(() -> DataSupport.findAll(TblVeterUseMed.class).size() == 2);
        TblVeterUseMed row = DataSupport.findAll(TblVeterUseMed.class).get(1);
        assertEquals("治疗", row.getLx());
        assertEquals("口蹄疫", row.getYbmc());
        assertEquals("猪", row.getDwmc());
        assertEquals("B7", row.getDwrh());
        assertEquals(codes.get(3), row.getZsm());
        assertEquals("V001", row.getSyid());
    }

    @Test
    public void selectAllAndDeleteChecked() throws Exception {
        ActivityController<ActivityVterUesMedic> screen = usageScreen();
        ActivityVterUesMedic usage = screen.get();
        scanWithCamera(screen, 3, printed(codes.get(4), ","), printed(codes.get(5), ","));
        ListView list = usage.findViewById(R.id.list);
        // Tapping select_img leaves neither scanned row checked.
        usage.findViewById(R.id.select_img).performClick();
        assertFalse(Parameter.scanlist.get(0).isChecked() || Parameter.scanlist.get(1).isChecked());
        Parameter.scanlist.get(1).setChecked(true);
        // tv_all deletes the checked rows: with only row 1 checked, codes.get(4) remains and the
        // count reads 1.
        usage.findViewById(R.id.tv_all).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(codes.get(4), Parameter.scanlist.get(0).getCode());
        assertEquals("扫码数量：1", text(usage, R.id.scanNum));
    }
}
