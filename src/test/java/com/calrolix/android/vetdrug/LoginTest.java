/*
 * Robolectric tests of the login flow and the screens around it: saved credentials, paid and
 * unpaid accounts, registration at first login, refused input, the trial check, the agreement and
 * policy pages, the pay screen, and the home menu for both enterprise types. Every test begins
 * with freshStart; several seed a login with loggedIn or write preferences directly before
 * building an activity. Results are read from started intents, toasts, dialogs, visible text and
 * the saved preferences.
 */
package com.calrolix.android.vetdrug;

import static com.calrolix.android.vetdrug.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.ui.ActivityLogin;
import com.calrolix.android.vetdrug.ui.ActivityPay;
import com.calrolix.android.vetdrug.ui.ActivityPrivacy;
import com.calrolix.android.vetdrug.ui.ActivitySetting;
import com.calrolix.android.vetdrug.ui.ActivityStock;
import com.calrolix.android.vetdrug.ui.ActivityStockIn;
import com.calrolix.android.vetdrug.ui.ActivityStockOut;
import com.calrolix.android.vetdrug.ui.ActivityVetDrugHome;
import com.calrolix.android.vetdrug.ui.ActivityVetDrugIn;
import com.calrolix.android.vetdrug.ui.ActivityVetDrugOut;
import com.calrolix.android.vetdrug.ui.ActivityVetLogin;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.vendor.billing.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set by startLogin; a test must call it before submit, or submit fails on a null field.
     */
    private ActivityLogin login;

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    private void startLogin() throws InterruptedException {
        login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        settle();
    }

    /**
     * Overwrites both inputs and the agreement tick on every call, so successive submits in one
     * test do not depend on each other.
     */
    private void submit(String account, String password, boolean agreed) {
        ((EditText) login.findViewById(R.id.et_input_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_input_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.tv_upper)).setChecked(agreed);
        login.findViewById(R.id.btn_account_login).performClick();
    }

    /**
     * Absent keys give null, which refusedLogins relies on to show that no COMID was saved.
     */
    private String pref(String key) {
        return PreferencesUtils.getString(app(), key);
    }

    @Test
    public void paidEnterpriseLogsInToTheHomeMenu() throws Exception {
        // The paid flag is set for SELLER and reset in finally, so a failed assertion cannot leave
        // the account paid for later tests.
        StandIns.vendor.setPaid(SELLER, true);
        try {
            startLogin();
            submit("seller", "123456", true);
            // A paid login opens the home menu with enterprise type 05 in the Type extra.
            assertEquals("05", waitForStarted(login, ActivityVetDrugHome.class).getStringExtra("Type"));
        } finally {
            StandIns.vendor.setPaid(SELLER, false);
        }
        // After success the login screen closes itself, and the account, password, type, company
        // id, name and area, and the agreement tick are all saved.
        assertTrue(login.isFinishing());
        assertEquals("seller", pref("USER_NAME"));
        assertEquals("123456", pref("PASSWORD"));
        assertEquals("05", pref("TYPE"));
        assertEquals(SELLER, pref("COMID"));
        assertEquals("绿源兽药经营部", pref("COMNAME"));
        assertEquals("河南省郑州市", pref("COMAREA"));
        assertTrue(PreferencesUtils.getBoolean(app(), "CHECKED"));
    }

    @Test
    public void unpaidLoginOffersThePurchase() throws Exception {
        // Without the paid flag the same credentials bring up a purchase dialog; confirming it
        // opens ActivityPay while the login screen stays open.
        startLogin();
        submit("seller", "123456", true);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前为非付费用户，是否前往购买权限？", dialog.getContentText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // USERID carries the user id U001, not the typed account name.
        assertEquals("U001", waitForStarted(login, ActivityPay.class).getStringExtra("USERID"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void anUnknownCompanyIsRegisteredAtItsFirstLogin() throws Exception {
        // FARM starts unregistered. The test waits for the dialog before checking, by which point
        // the company is registered and its animal list and type 01 are saved.
        assertFalse(StandIns.vendor.isRegistered(FARM));
        startLogin();
        submit("farm", "123456", true);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(StandIns.vendor.isRegistered(FARM));
        assertEquals("猪,牛,羊", pref("animals"));
        assertEquals("01", pref("TYPE"));
    }

    @Test
    public void refusedLogins() throws Exception {
        startLogin();
        // An unticked box is refused even with valid credentials. After that, an empty account, an
        // empty password and a wrong password each give their own toast.
        submit("seller", "123456", false);
        waitForToast("请阅读，并勾选服务协议和隐私政策");
        submit("", "123456", true);
        waitForToast("账号为空");
        submit("seller", "", true);
        waitForToast("密码为空");
        submit("seller", "wrong", true);
        waitForToast("用户名或密码错误");
        // The button stays enabled after every refusal so the user can retry, and no company id is
        // saved.
        assertTrue(login.findViewById(R.id.btn_account_login).isEnabled());
        assertNull(pref("COMID"));
    }

    @Test
    public void savedCredentialsFillTheFormAndTheEyeShowsThePassword() throws Exception {
        // Name, password and the CHECKED flag are stored before the screen starts, so the form is
        // filled from them at creation.
        PreferencesUtils.putString(app(), "USER_NAME", "seller");
        PreferencesUtils.putString(app(), "PASSWORD", "123456");
        PreferencesUtils.putBoolean(app(), "CHECKED", true);
        startLogin();
        EditText password = login.findViewById(R.id.et_input_password);
        assertEquals("seller", text(login, R.id.et_input_account));
        assertEquals("123456", password.getText().toString());
        // The password starts masked. Each tap on the eye toggles both the masking and the eye's
        // selected state, so two taps return to masked.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.iv_show_pass).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(login.findViewById(R.id.iv_show_pass).isSelected());
        login.findViewById(R.id.iv_show_pass).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void theTrialDialogStaysShutWhileTheLicenceServiceRefuses() throws Exception {
        loggedIn(SELLER, "05");
        startLogin();
        // the account was looked up once the trial days arrived, and no days were granted
        waitUntil(() -> "0".equals(Parameter.isPay));
        // An unpaid account with no trial days, shown as -1, must not bring up any dialog.
        assertEquals(-1, Parameter.tryDays);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementAndPrivacyPolicyOpenFromLoginAndSettings() throws Exception {
        startLogin();
        // The agreement link on the login screen sends TYPE "1" and the privacy link in settings
        // sends TYPE "2"; the captured intents are then reused to build ActivityPrivacy.
        login.findViewById(R.id.tv_service_agreement).performClick();
        Intent agreement = waitForStarted(login, ActivityPrivacy.class);
        assertEquals("1", agreement.getStringExtra("TYPE"));
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.tv_privacy_policy).performClick();
        Intent privacy = waitForStarted(setting, ActivityPrivacy.class);
        assertEquals("2", privacy.getStringExtra("TYPE"));

        // Building from the captured intents checks both ends of the TYPE contract against
        // ActivityPrivacy's test for "1".
        ActivityPrivacy shown = Robolectric.buildActivity(ActivityPrivacy.class, agreement).setup().get();
        assertEquals(app().getString(R.string.service_agreement), text(shown, R.id.tv_privacy));
        shown = Robolectric.buildActivity(ActivityPrivacy.class, privacy).setup().get();
        assertEquals(app().getString(R.string.privacy_policy), text(shown, R.id.tv_privacy));
    }

    @Test
    public void payingGoesThroughTheBillingService() throws Exception {
        // The first press is refused by the billing service and the screen stays; markPaid then
        // makes the second press succeed and finish it.
        Intent intent = new Intent(app(), ActivityPay.class).putExtra("USERID", "U777");
        ActivityPay pay = Robolectric.buildActivity(ActivityPay.class, intent).setup().get();
        assertTrue(text(pay, R.id.tv_pay_account).contains("U777"));
        pay.findViewById(R.id.btn_pay).performClick();
        waitForToast("支付未完成");
        assertFalse(pay.isFinishing());
        BillingClient.markPaid("U777");
        pay.findViewById(R.id.btn_pay).performClick();
        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
    }

    /**
     * A null argument leaves out the Type extra, so the home screen has to use the saved type.
     */
    private ActivityVetDrugHome home(String typeExtra) {
        Intent intent = new Intent(app(), ActivityVetDrugHome.class);
        if (typeExtra != null) {
            intent.putExtra("Type", typeExtra);
        }
        return Robolectric.buildActivity(ActivityVetDrugHome.class, intent).setup().get();
    }

    /**
     * Returns the class of the activity a card click started, or null when none was started or the
     * intent has no component. getNextStartedActivity consumes the intent, so each call sees only
     * its own click.
     */
    private Class<?> tap(ActivityVetDrugHome home, int card) {
        home.findViewById(card).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    /**
     * Turns a failed class lookup into a test failure rather than a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeMenuFollowsTheEnterpriseType() throws Exception {
        loggedIn(SELLER, "05");
        // updateDate carries a time part, and the version line shows only its date part in
        // brackets after the version name.
        Parameter.updateDate = "2024-05-01T10:00:00";
        ActivityVetDrugHome home = home("05");
        String shown = screenText(home.getWindow().getDecorView());
        assertTrue(shown.contains("绿源兽药经营部"));
        assertEquals("兽药出库", text(home, R.id.tv_out));
        assertEquals("出库查询", text(home, R.id.tv_out_check));
        assertEquals("版本 1.0  (2024-05-01)", text(home, R.id.tv_version));
        assertEquals(ActivityVetDrugIn.class, tap(home, R.id.cv_content));
        assertEquals(ActivityVetDrugOut.class, tap(home, R.id.cv_content2));
        assertEquals(ActivityStock.class, tap(home, R.id.cv_content3));
        assertEquals(ActivityStockIn.class, tap(home, R.id.cv_content5));
        // cv_content6 is clicked directly because the Type extra on its intent is also checked,
        // and tap would discard the intent.
        home.findViewById(R.id.cv_content6).performClick();
        Intent query = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityStockOut.class, classOf(query));
        assertEquals("05", query.getStringExtra("Type"));
        assertEquals(ActivitySetting.class, tap(home, R.id.cv_content7));

        // With the company name blank, the header falls back to the system title. Type 01 relabels
        // the out card for usage and sends it to the vet login.
        PreferencesUtils.putString(app(), "COMNAME", "");
        home = home("01");
        assertTrue(screenText(home.getWindow().getDecorView()).contains("兽药溯源系统"));
        assertEquals("兽药使用", text(home, R.id.tv_out));
        assertEquals("使用查询", text(home, R.id.tv_out_check));
        assertEquals(ActivityVetLogin.class, tap(home, R.id.cv_content2));
    }

    @Test
    public void homeMenuWithoutTypeExtraUsesTheStoredType() throws Exception {
        // Without the extra, the stored TYPE decides where cv_content2 leads; calling loggedIn
        // again switches the type within one test.
        loggedIn(FARM, "01");
        assertEquals(ActivityVetLogin.class, tap(home(null), R.id.cv_content2));
        loggedIn(SELLER, "05");
        assertEquals(ActivityVetDrugOut.class, tap(home(null), R.id.cv_content2));
    }

    @Test
    public void logoutClearsTheSavedLogin() throws Exception {
        // Logout on cv_content8 opens the login and finishes home. Password, type, area and name
        // become empty strings rather than being removed, while COMID is kept.
        loggedIn(SELLER, "05");
        PreferencesUtils.putString(app(), "COMAREA", "河南省郑州市");
        ActivityVetDrugHome home = home("05");
        assertEquals(ActivityLogin.class, tap(home, R.id.cv_content8));
        assertTrue(home.isFinishing());
        assertEquals("", pref("PASSWORD"));
        assertEquals("", pref("TYPE"));
        assertEquals("", pref("COMAREA"));
        assertEquals("", pref("COMNAME"));
        assertEquals(SELLER, pref("COMID"));
    }
}
