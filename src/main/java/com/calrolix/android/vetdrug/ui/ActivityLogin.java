/*
 * Drives the login screen: on start it restores the saved account and password, then fetches the
 * remaining trial days and, after that, the company's pay status so it can show a trial-days
 * dialog. Pressing login sends the account and password to a SOAP service on a worker pool. It
 * parses the semicolon-separated reply into the shared Parameter.loginInfo and saves credentials
 * and company fields to preferences. It then looks up the company account over HTTP, registering
 * it and looking it up again when the code is not "200". When the lookup succeeds it posts a
 * message to ImageHandler, which calls checkCount to open the home screen or offer payment. The
 * login button stays disabled through this chain until a failure branch or the payment dialog
 * enables it again.
 */
package com.calrolix.android.vetdrug.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.apkfuns.logutils.LogUtils;
import com.wang.avi.AVLoadingIndicatorView;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.domain.AccountBean;
import com.calrolix.android.vetdrug.domain.HttpBean;
import com.calrolix.android.vetdrug.domain.Params;
import com.calrolix.android.vetdrug.domain.RegistBean;
import com.calrolix.android.vetdrug.domain.TryBean;
import com.calrolix.android.vetdrug.interfaces.OkResponseInterface;
import com.calrolix.android.vetdrug.net.NetUtil;
import com.calrolix.android.vetdrug.net.OkhttpUtil;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.calrolix.android.vetdrug.util.Utils;

import java.lang.ref.WeakReference;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Login activity; it also acts as the click listener for the login button and the show-password
 * icon.
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener {
    private Button mLogin;
    private CheckBox mAgreement;
    private EditText mAccount;
    private EditText mPassword;
    private TextView title;
    private ImageView mShowPass;
    private TextView mVersion;
    private RelativeLayout rl_loading;

    /**
     * Parsed replies of the HTTP calls; responseBase keeps the latest account lookup, which
     * checkCount reads later.
     */
    private TryBean tryBean;
    private RegistBean registBean;
    private AccountBean responseBase;
    private AccountBean account;

    private int versionCode;
    private String version;//版本
    private String url;
    private String type;
    private String loginType;
    /**
     * Fifth value of the SOAP login reply, kept only when it is not "anyType{}".
     */
    private String animals;// 品种
    /**
     * Previous and current password lengths, compared by the password watcher to detect a
     * deletion.
     */
    private int oldsize = 0;
    private int newsize = 0;
    private AVLoadingIndicatorView avliv;

    /**
     * Receives delayed messages: 0 clears the password field, 1 runs checkCount after a successful
     * lookup.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<ActivityLogin>(this));

    @Override
    protected void initView() {
        hideTitleBar();
        mLogin = findViewById(R.id.btn_account_login);
        title = findViewById(R.id.title);
        mAccount = findViewById(R.id.et_input_account);
        mPassword = findViewById(R.id.et_input_password);
        mShowPass = findViewById(R.id.iv_show_pass);
        mAgreement = findViewById(R.id.tv_upper);//服务协议和隐私政策
    }

    @Override
    protected void initData() {
        // Starts the trial-days request, which in turn requests the pay status, so the trial
        // dialog can appear without any user action.
        getTryDate();
        // The fields are filled before textChanged adds its watchers, so restoring the saved
        // values does not trigger the watcher logic.
        showAccPsw(mAccount, mPassword);
        textChanged(mAccount, mPassword, mShowPass);
        //服务协议和隐私政策
        findViewById(R.id.tv_service_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityLogin.this, ActivityPrivacy.class);
                // ActivityPrivacy receives TYPE "1" from the service agreement link and "2" from
                // the privacy policy link.
                intent.putExtra("TYPE", "1");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityLogin.this, ActivityPrivacy.class);
                intent.putExtra("TYPE", "2");
                startActivity(intent);
            }
        });
    }

    /**
     * isShowPwd follows the eye icon's selected state; isRember is flipped by the cb_rem_psw click
     * case.
     */
    private boolean isShowPwd = false;
    private boolean isShowPwdV = false;
    private boolean isRember = false;

    /**
     * 展示用户名密码
     */
    private void showAccPsw(EditText edt1, EditText edt2) {
        String user_name = PreferencesUtils.getString(ActivityLogin.this, "USER_NAME");
        String password = PreferencesUtils.getString(ActivityLogin.this, "PASSWORD");
        boolean aBoolean = PreferencesUtils.getBoolean(ActivityLogin.this, "CHECKED");
        if (TextUtils.isEmpty(user_name)) {
            edt1.setText("");
        } else if (TextUtils.isEmpty(password)) {
            edt1.setText(user_name);
            edt2.setText("");
        } else if (!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(password) && aBoolean) {
            edt1.setText(user_name);
            edt2.setText(password);
            edt2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(password) && !aBoolean) {
            edt1.setText(user_name);
            edt2.setText("");
        }
    }

    /**
     * 获取付费状态
     *
     * @param companyID 公司ID
     */
    private void getAccountPay(String companyID) {
        Params params = Params.createParams();
        params.add("companyid", companyID);
        OkhttpUtil.getInstance(ActivityLogin.this).doGet(" https://service.example/vetdrug/user_findAccount", params, new OkResponseInterface() {
            @Override
            public void onSuccess(HttpBean httpBean, int flag) {
                if (httpBean == null) {
                    return;
                }
                try {
                    // A parse exception is only printed, so account keeps its earlier value, which
                    // is null before any successful parse.
                    account = mGson.fromJson(httpBean.response, AccountBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (account != null) {
                    // On code "200" with an empty isPay, the previous Parameter.isPay is left
                    // unchanged.
                    if (account.getCode().equals("200")) {
                        String isPay = account.getData().getIsPay();
                        if (!TextUtils.isEmpty(isPay)) {
                            Parameter.isPay = isPay;
                        }
                    } else {
                        Parameter.isPay = "-1";
                    }
                } else {
                    Parameter.isPay = "-1";
                }
                showTryDays();
            }

            @Override
            public void onError(Exception error) {
                Parameter.isPay = "-1";
                showTryDays();
                System.out.println();
            }
        });
    }

    /**
     * 显示试用弹窗
     */
    private void showTryDays() {
        // The dialog appears only while trial days are zero or more and the account is not marked
        // paid. For example, tryDays 3 with isPay "-1" shows the title with 3 remaining days.
        if (Parameter.tryDays >= 0 && !Parameter.isPay.equals("1")) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            sweetAlertDialog.setTitleText("试用天数还剩：" + Parameter.tryDays + " 天");
            sweetAlertDialog.setCancelable(true);
            // isDestroyed exists only from API 17 on; the check avoids showing a dialog on an
            // activity closed before the asynchronous reply arrived.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!isDestroyed()) {
                    sweetAlertDialog.show();
                }
            } else {
                sweetAlertDialog.show();
            }
        }
    }

    /**
     * 剩余天数
     */
    private void getTryDate() {
        LogUtils.e("升级" + " https://service.example/vetdrug/user_getUseDateTest");
        Params params = Params.createParams();
        OkhttpUtil.getInstance(ActivityLogin.this).doGet(" https://service.example/vetdrug/user_getUseDateTest", params, new OkResponseInterface() {
            @Override
            public void onSuccess(HttpBean httpBean, int flag) {
                if (httpBean == null) {
                    return;
                }
                tryBean = mGson.fromJson(httpBean.response, TryBean.class);
                if (tryBean != null) {
                    Parameter.tryDays = tryBean.getData().getDays();
                    getAccountPay(PreferencesUtils.getString(ActivityLogin.this, "COMID"));
                }
            }

            @Override
            public void onError(Exception error) {
                System.out.println();
            }
        });
    }

    @Override
    protected void initListner() {
        // Only the login button and the eye icon are registered here.
        mLogin.setOnClickListener(this);
        mShowPass.setOnClickListener(this);
    }


    /**
     * 输入框输入变化
     */
    private void textChanged(final EditText mAccount, final EditText mPassword, final ImageView mShowPass) {
        String user_name = PreferencesUtils.getString(ActivityLogin.this, "USER_NAME");
        String password = PreferencesUtils.getString(ActivityLogin.this, "PASSWORD");
        boolean aBoolean = PreferencesUtils.getBoolean(ActivityLogin.this, "CHECKED");
        oldsize = Utils.getText(mPassword).length();

        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing exactly the remembered name, with CHECKED set, refills the saved password
                // and hides the eye icon so it cannot be revealed. Any other name clears the
                // password and shows the icon again. Each setText here also fires the password
                // watcher.
                if (!TextUtils.isEmpty(user_name)) {
                    if (user_name.equals(s.toString()) && aBoolean) {
                        mPassword.setText(password);
                        mShowPass.setVisibility(View.GONE);
                        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        mPassword.setText("");
                        mShowPass.setVisibility(View.VISIBLE);
                        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                } else {
                    mPassword.setText("");
                    mShowPass.setVisibility(View.VISIBLE);
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only while the user edits a restored password: a saved password exists, the
                // field is non-empty and different from it, and the account equals the saved name.
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(s.toString()) && !password.equals(s.toString()) && user_name.equals(mAccount.getText().toString().trim())) {
                    newsize = s.toString().length();
                    // A shorter text means a deletion, and the whole field is then cleared 100 ms
                    // later. For example, with saved "abc123" (oldsize 6), one backspace gives
                    // "abc12" (length 5), so message 0 is sent.
                    if (newsize < oldsize) {
                        handler.sendEmptyMessageDelayed(0, 100);
                    }
                    oldsize = newsize;
                    // Reapplies the masking that matches the eye icon, since the watcher runs
                    // after each change.
                    if (mShowPass.isSelected()) {
                        mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Login needs the agreement box checked and a network connection. The button is
            // disabled and the loading view shown before login, so repeated taps are ignored until
            // a failure branch enables it again.
            case R.id.btn_account_login:
                if (mAgreement.isChecked()) {
                    if (NetUtil.checkNet(ActivityLogin.this)) {
                        mLogin.setEnabled(false);
                        showAVI();
                        login(mAccount, mPassword, mShowPass);
                    } else {
                        showToast("网络连接不可用");
                    }
                } else {
                    showToast("请阅读，并勾选服务协议和隐私政策");
                }
                break;
            case R.id.cb_rem_psw:
                isRember = !isRember;
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_show_pass:
                // Each tap flips visibility: a selected icon shows plain text and an unselected
                // one masks it.
                isShowPwd = !isShowPwd;
                mShowPass.setSelected(isShowPwd);
                if (isShowPwd) {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
        }
    }

    /**
     * Validates the trimmed input on the UI thread, builds a SOAP 1.1 request and runs the call on
     * the worker pool. Every UI change from the worker is posted with runOnUiThread.
     */
    private void login(final EditText mAccount, final EditText mPassword, final ImageView mShowPass) {
        final String account = mAccount.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();

        // Clears the shared login info before the call, so company data from an earlier attempt
        // cannot satisfy the success check below.
        InitLoginInfo();

        // Empty input stops the attempt and undoes the disabled button and loading view set by
        // onClick.
        if (TextUtils.isEmpty(account)) {
            mLogin.setEnabled(true);
            showToast("账号为空");
            hideAVI();
            return;
        } else if (TextUtils.isEmpty(password)) {
            mLogin.setEnabled(true);
            showToast("密码为空");
            hideAVI();
            return;
        }

        //命名空间
        String nameSpace = "http://tempuri.org/";
        // 需要调用的方法(接口)
        String methodName = "syqydl";
        // SOAP Action
        String soapAction = nameSpace + methodName;
        // 指定WebService的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        // 设置调用WebService接口需要传入的参数
        rpc.addProperty("id", "YOUR_APP_ID");
        // The entered account and password are sent as the bh and mm properties of the syqydl
        // call.
        rpc.addProperty("bh", account);
        rpc.addProperty("mm", password);

        // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 encode the request in the style expected by .NET services.
        envelope.dotNet = true;
        envelope.bodyOut = rpc;

        final HttpTransportSE httpTransportSE = new HttpTransportSE("https://soap.example:8000/syzsfw.asmx");
        // The blocking SOAP call runs on the pool and not on the main thread. Any exception
        // inside, including a failed cast of the reply, ends in the catch below, which shows an
        // error toast.
        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    httpTransportSE.call(soapAction, envelope);
                    SoapObject result1 = (SoapObject) envelope.bodyIn;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading view is hidden as soon as a reply arrives, before it is
                            // parsed.
                            hideAVI();
                        }
                    });

                    String result = ((SoapObject) result1.getProperty("syqydlResult")).toString();
                    LogUtils.e("result:" + result);
                    // A reply of 8 characters or fewer counts as failure; the button is enabled
                    // again without a toast.
                    if (TextUtils.isEmpty(result) || result.length() <= 8) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLogin.setEnabled(true);
                            }
                        });
                    } else {
                        // Drops the first 8 characters and the last one. For a 30-character reply
                        // this keeps indices 8 to 28, 21 characters.
                        String result2 = result.substring(8, result.length() - 1);
                        if (!TextUtils.isEmpty(result2) && result2.contains(";")) {
                            // Each segment is read as key=value, and its position alone decides
                            // the target: 0 company id, 1 company name, 2 area, 3 type, 4 animals.
                            // Segments after the fifth are ignored. Empty segments still advance
                            // the index, and a segment without a value after "=" is skipped. For
                            // example, "a=1;b=X;c=Y" sets id 1, name X and area Y.
                            String[] strings = result2.split(";");
                            for (int i = 0; i < strings.length; i++) {
                                String s1 = strings[i];
                                if (!TextUtils.isEmpty(s1)) {
                                    String[] strings1 = s1.split("=");
                                    if (strings1 != null && strings1.length > 1) {
                                        switch (i) {
                                            case 0:
                                                // A first segment that contains 错误 leaves the
                                                // company id empty, so the success check fails.
                                                if (!TextUtils.isEmpty(s1) && s1.contains("错误")) {
                                                    Parameter.loginInfo.setComid("");
                                                } else {
                                                    Parameter.loginInfo.setComid(strings1[1]);
                                                }
                                                break;
                                            case 1:
                                                Parameter.loginInfo.setComName(strings1[1]);
                                                break;
                                            case 2:
                                                Parameter.loginInfo.setArea(strings1[1]);
                                                break;
                                            case 3:
                                                type = strings1[1];
                                                break;
                                            case 4:
                                                if (!strings1[1].equals("anyType{}")) {
                                                    animals = strings1[1];
                                                    Parameter.loginInfo.setAnimals(animals);
                                                }
                                                break;
                                        }
                                    }
                                }
                            }

                            // Login counts as successful only when the company id, area and name
                            // are all non-empty.
                            boolean isSuccess = !TextUtils.isEmpty(Parameter.loginInfo.getComid()) && !TextUtils.isEmpty(Parameter.loginInfo.getArea()) && !TextUtils.isEmpty(Parameter.loginInfo.getComName());
                            if (isSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                        mShowPass.setSelected(false);
                                    }
                                });
                                // Saves the credentials with CHECKED true, so showAccPsw restores
                                // both on the next launch. COMID saved below is what getTryDate
                                // later uses for the pay lookup.
                                PreferencesUtils.putString(ActivityLogin.this, "USER_NAME", mAccount.getText().toString().trim());
                                PreferencesUtils.putString(ActivityLogin.this, "TYPE", type);
                                PreferencesUtils.putString(ActivityLogin.this, "PASSWORD", mPassword.getText().toString().trim());
                                PreferencesUtils.putBoolean(ActivityLogin.this, "CHECKED", true);

                                PreferencesUtils.putString(ActivityLogin.this, "COMID", Parameter.loginInfo.getComid());
                                PreferencesUtils.putString(ActivityLogin.this, "COMNAME", Parameter.loginInfo.getComName());
                                PreferencesUtils.putString(ActivityLogin.this, "COMAREA", Parameter.loginInfo.getArea());
                                PreferencesUtils.putString(ActivityLogin.this, "animals", Parameter.loginInfo.getAnimals());
                                // Looks up the company account; this is called from the worker
                                // thread.
                                getUserInfo(Parameter.loginInfo.getComid());
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("用户名或密码错误");
                                        mLogin.setEnabled(true);
                                    }
                                });

                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLogin.setEnabled(true);
                                }
                            });
                        }
                        LogUtils.e("转换成功" + result1.toString());
                    }
                    LogUtils.e("转换成功" + result1);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAVI();
                            showToast("用户名或密码错误");
                            mLogin.setEnabled(true);
                        }
                    });
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 查询账号，不存在时注册
     */

    private void getUserInfo(String comid) {
        Params params = Params.createParams();
        params.add("companyid", comid);
        OkhttpUtil.getInstance(ActivityLogin.this).doGet(" https://service.example/vetdrug/user_findAccount", params, new OkResponseInterface() {
            @Override
            public void onSuccess(HttpBean httpBean, int flag) {
                if (httpBean == null) {
                    return;
                }
                responseBase = mGson.fromJson(httpBean.response, AccountBean.class);
                if (responseBase != null) {
                    if (!responseBase.getCode().equals("200")) {
                        // 注册
                        registUser(Utils.getText(mAccount), Utils.getText(mPassword));
                    } else {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                System.out.println();
                mLogin.setEnabled(true);
            }
        });
    }

    /**
     * 注册用户
     */
    private void registUser(String account, String password) {
        Params params = Params.createParams();
        params.add("account", account);
        params.add("password", password);
        params.add("companyid", Parameter.loginInfo.getComid());
        params.add("companyname", Parameter.loginInfo.getComName());
        params.add("companyarea", Parameter.loginInfo.getArea());
        OkhttpUtil.getInstance(ActivityLogin.this).doGet(" https://service.example/vetdrug/user_RegistUser", params, new OkResponseInterface() {
            @Override
            public void onSuccess(HttpBean httpBean, int flag) {
                if (httpBean == null) {
                    return;
                }
                registBean = mGson.fromJson(httpBean.response, RegistBean.class);
                if (registBean != null) {
                    if (registBean.getCode().equals("200")) {
                        getUserInfo(Parameter.loginInfo.getComid());
                    } else {
                        showToast("注册失败");
                        mLogin.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                System.out.println();
                mLogin.setEnabled(true);
            }
        });
    }

    /**
     * Chooses the next screen from the latest lookup. A paid account (isPay "1") opens the home
     * screen. An unpaid account also opens it while tryDays is zero or more. Otherwise it asks
     * whether to go to payment. For example, isPay "0" with tryDays -1 shows the dialog.
     */
    private void checkCount() {
        AccountBean.DataBean userBean = responseBase.getData();
        if (userBean != null) {
            String isPay = userBean.getIsPay();
            if (!TextUtils.isEmpty(isPay) && "1".equals(isPay)) {
                showToast("登录成功");
                // The home screen receives the type value parsed from the fourth reply segment.
                Intent intent = new Intent(ActivityLogin.this, ActivityVetDrugHome.class);
                intent.putExtra("Type", type);
                startActivity(intent);
                finish();
            } else {
                if (Parameter.tryDays >= 0) {
                    Intent intent = new Intent(ActivityLogin.this, ActivityVetDrugHome.class);
                    intent.putExtra("Type", type);
                    startActivity(intent);
                    showToast("登录成功");
                    finish();
                } else {
                    SweetAlertDialog warningAlert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    warningAlert.setTitleText("温馨提示")
                            .setContentText("当前为非付费用户，是否前往购买权限？")
                            .setConfirmText("是")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    mLogin.setEnabled(true);

                                    sweetAlertDialog.dismissWithAnimation();
                                    Intent intent = new Intent(ActivityLogin.this, ActivityPay.class);
                                    // The payment screen gets the user id from this lookup's data.
                                    intent.putExtra("USERID", userBean.getUid());
                                    startActivity(intent);
                                }
                            })
                            .setCancelText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    mLogin.setEnabled(true);

                                }
                            }).show();
                    // Registered after show; enables login again on any dismissal, including back
                    // or outside taps.
                    warningAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mLogin.setEnabled(true);
                        }
                    });
                }
            }

        }
    }

    /**
     * 初始化参数
     */
    private void InitLoginInfo() {
        Parameter.loginInfo.setArea("");
        Parameter.loginInfo.setComName("");
        Parameter.loginInfo.setComid("");
        Parameter.loginInfo.setAnimals("");
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Handles both delayed messages on the UI thread. The activity is fetched through the weak
     * reference and the message is dropped once it is gone.
     */
    private class ImageHandler extends Handler {
        /**
         * These values match the what codes sent with sendEmptyMessageDelayed: 0 from the password
         * watcher and 1 from getUserInfo.
         */
        protected final int MSG_CHECK_REGIST = 1;
        protected final int MSG_DELETE_INIT = 0;

        /**
         * 使用弱引用持有Activity
         */
        private WeakReference<ActivityLogin> weakReference;
        private int currentItem = 0;

        protected ImageHandler(WeakReference<ActivityLogin> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityLogin activity = weakReference.get();
            if (activity == null) {
                //Activity已经回收，无需再处理UI了
                return;
            }

            switch (msg.what) {
                case MSG_DELETE_INIT:
                    activity.mPassword.setText("");
                    // Resets the length tracker, so typing from an empty field is not taken as a
                    // deletion.
                    oldsize = 0;
                    break;
                case MSG_CHECK_REGIST:
                    // checkCount runs only while a company id from the last login is present.
                    if (!TextUtils.isEmpty(Parameter.loginInfo.getComid())) {
                        checkCount();
                    }
                    break;
            }
        }

    }

}
