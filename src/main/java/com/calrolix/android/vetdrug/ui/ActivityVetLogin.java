/*
 * Runs the vet login screen: it fills the account and password from saved preferences, reacts to
 * edits of both fields, and logs in through a SOAP call on a background pool. initData reads the
 * saved name, password and CHECKED_VET flag, fills the fields and installs two text watchers that
 * clear or restore the password as the user types. The login button checks the network, shows a
 * loading indicator and posts the SOAP request; on success it saves the credentials with
 * CHECKED_VET set to true and opens ActivityVterUesMedic with the id and name parsed from the
 * reply. The password watcher and ImageHandler share oldsize, so that shortening a remembered
 * password clears the whole field 100 ms later.
 */
package com.calrolix.android.vetdrug.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.domain.AccountBean;
import com.calrolix.android.vetdrug.domain.HttpBean;
import com.calrolix.android.vetdrug.domain.Params;
import com.calrolix.android.vetdrug.domain.RegistBean;
import com.calrolix.android.vetdrug.interfaces.OkResponseInterface;
import com.calrolix.android.vetdrug.net.NetUtil;
import com.calrolix.android.vetdrug.net.OkhttpUtil;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.calrolix.android.vetdrug.util.Utils;

import java.lang.ref.WeakReference;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * @function:兽医用户登录界面
 */

public class ActivityVetLogin extends BaseActivity implements View.OnClickListener  {

    private Button btnAccLogin;

    private TextView title;
    /**
     * oldsize is the password length seen at the last watcher pass and newsize is the current
     * length; comparing them detects a deletion.
     */
    private int oldsize=0,newsize = 0;
    private EditText etAccount;
    private EditText etPassword;
    private ImageView ivShowPass;
    /**
     * Flipped by the eye icon; true shows the password as plain text.
     */
    private boolean isShowPwd = false;
    private boolean isRember = false;
    private AccountBean responseBase;
    private RegistBean registBean;
    /**
     * Bound to the thread that constructs the activity, so its messages are handled on the UI
     * thread.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<>(this));
    private TextView tv_acc;
    private TextView tv_psw;

    @Override
    protected void initView() {
        btnAccLogin = findViewById(R.id.btn_account_login);
        title = findViewById(R.id.title);
        etAccount = findViewById(R.id.et_input_account);
        etPassword = findViewById(R.id.et_input_password);
        ivShowPass = findViewById(R.id.iv_show_pass);
        tv_acc = findViewById(R.id.tv_acc);
        tv_psw = findViewById(R.id.tv_psw);
        tv_acc.setText("用户名:");
        tv_psw.setText("密码:");
        setTitleText("兽医登录");
    }

    @Override
    protected void initData() {
        showAccPsw(etAccount,etPassword);
        textChanged(etAccount,etPassword,ivShowPass);
    }

    private void showAccPsw(EditText etAccount, EditText etPassword) {
        // Three outcomes: with no saved name the account field is emptied; with a name but no
        // password, or with the remember flag off, only the name is filled; with name, password
        // and flag all set, both fields are filled and the password is masked.
        String user_name = PreferencesUtils.getString(this, "USER_NAME_VET");
        String password = PreferencesUtils.getString(this, "PASSWORD_VET");
        boolean checked = PreferencesUtils.getBoolean(this, "CHECKED_VET");
        if (TextUtils.isEmpty(user_name)){
            etAccount.setText("");
        }else {
            if (TextUtils.isEmpty(password)) {
                etAccount.setText(user_name);
                etPassword.setText("");
            }else {
                // Both strings are already known to be non-empty here, so only checked chooses the
                // branch.
                if (!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(password) && checked){
                    etAccount.setText(user_name);
                    etPassword.setText(password);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else if (!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(password)  && !checked){
                    etAccount.setText(user_name);
                    etPassword.setText("");
                }
            }
        }
    }


    @Override
    protected void initListner(){
        btnAccLogin.setOnClickListener(this);
        ivShowPass.setOnClickListener(this);
    }

    /**
     * @function:对帐号和密码输入框的监听
     */
    private void textChanged(final EditText etAccount, final EditText etPassword, final ImageView ivShowPass) {
        // These values are read once, and both watchers compare against this snapshot, so
        // credentials saved later by login do not change their behaviour.
        final String user_name = PreferencesUtils.getString(this, "USER_NAME_VET");
        final String password = PreferencesUtils.getString(this, "PASSWORD_VET");
        final boolean checked = PreferencesUtils.getBoolean(this, "CHECKED_VET");
        // Seeded with the prefilled length, so the first deletion is detected; a saved 8-character
        // password gives oldsize 8.
        oldsize = Utils.getText(etPassword).length();
        /**
         * @function:密码隐藏显示
         */
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every account edit rewrites the password field. Only the exact saved name with
                // the flag set restores the saved password and hides the eye icon; any other text
                // empties the password and shows the icon. Each setText here also fires the
                // password watcher.
                if (!TextUtils.isEmpty(user_name)) {
                    if (user_name.equals(s.toString()) && checked) {
                        etPassword.setText(password);
                        ivShowPass.setVisibility(View.GONE);
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        etPassword.setText("");
                        ivShowPass.setVisibility(View.VISIBLE);
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                } else {
                    etPassword.setText("");
                    ivShowPass.setVisibility(View.VISIBLE);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when a password is saved, the field is non-empty, it differs from the
                // saved one, and the account still equals the saved name.
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(s.toString())) {
                    if (!password.equals(s.toString())) {
                        if (user_name.equals(etAccount.getText().toString().trim())) {
                            newsize = s.toString().length();
                            // With oldsize 8, deleting one character gives newsize 7, so message 0
                            // is posted and the whole field is cleared; typing a ninth character
                            // does not post it.
                            if (newsize < oldsize) {
                                /**
                                 * @function:删减已记住的密码时清空密码
                                 */
                                handler.sendEmptyMessageDelayed(0, 100);
                            }
                            // The baseline moves on every pass, so each edit is compared with the
                            // one before it.
                            oldsize = newsize;
                            // Keeps the masking in line with the eye icon's selected state after
                            // the text changes.
                            if (ivShowPass.isSelected()) {
                                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            } else {
                                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            }
                        }
                    }
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_account_login:
                // The indicator is shown only after the network check passes; without a connection
                // the user gets a toast and nothing is sent.
                if (NetUtil.checkNet(this)){
                    showAVI();
                    login(etAccount,etPassword,ivShowPass);
                }else {
                    showToast("网络连接不可用");
                }
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_show_pass:
                // The selected state set here is also read by the password watcher when it
                // reapplies masking.
                isShowPwd= ! isShowPwd;
                ivShowPass.setSelected(isShowPwd);
                if (isShowPwd) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.cb_rem_psw:
                isRember = !isRember;
                break;
        }
    }

    private void login(EditText etAccount, EditText etPassword, ImageView  ivShowPass) {
        // Trimmed text is validated and sent. Each empty case returns early, re-enables the button
        // and hides the indicator that onClick showed.
        String username = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            btnAccLogin.setEnabled(true);
            showToast("账号为空");
            hideAVI();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            btnAccLogin.setEnabled(true);
            showToast("密码为空");
            hideAVI();
            return;
        }
        //指定webservice的命名空间和调用的方法名
        final String METHOD_NAME = "syrydl";
        final String soapAction = "http://tempuri.org/" + METHOD_NAME;
        // The request element is the namespace plus syrydl, and soapAction joins the same two
        // strings; the parameters are id, dh (account) and mm (password).
        SoapObject soapObject = new SoapObject("http://tempuri.org/", METHOD_NAME);
        //设置需调用WebService接口需要传入的参数
        soapObject.addProperty("id", "YOUR_COMPANY_ID");
        soapObject.addProperty("dh", username);
        soapObject.addProperty("mm", password);
//声明序列化SOAP消息的信封
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // Turns on ksoap2's .NET compatibility mode for serialising the envelope.
        envelope.dotNet = true;//指明webservice由.net开发
        envelope.bodyOut = soapObject;
        final HttpTransportSE httpTransportSE = new HttpTransportSE("https://soap-service.example:8000/syzsfw.asmx");

        // Android does not allow network calls on the main thread, so the call runs on the pool
        // and every UI change goes through runOnUiThread.
        getNormalPool().execute(new Runnable() {
            // The parsed reply values are kept here until they are put into the Intent.
            private String veter_id ;
            private String veter_name ;
            @Override
            public void run() {
                try {
                    httpTransportSE.call(soapAction, envelope); //调用完成开始解析结果
                    SoapObject resultSoapObject = (SoapObject) envelope.bodyIn;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The indicator is hidden as soon as a reply arrives, before parsing,
                            // so the branches below do not hide it again.
                            hideAVI();
                        }
                    });
                    SoapObject object = (SoapObject) resultSoapObject.getProperty("syrydlResult");
                    //获取返回的结果
                    String returnResult = object.toString();
                    // The result is read as semicolon-separated key=value items: the value of the
                    // first is the vet id and that of the second is the name, and any others are
                    // ignored. For "a=12;b=abc", veter_id is "12" and veter_name is "abc".
                    String[] split = returnResult.split(";");
                    for (int i = 0; i < split.length; i++) {
                        if (i == 0) {
                            // An item with no "=" throws ArrayIndexOutOfBoundsException, which the
                            // catch below reports as a wrong username or password.
                            veter_id = split[i].split("=")[1];
                            // The failure marker ends the run before anything is saved or started.
                            if (veter_id.equals("登录失败")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("用户名或密码错误");
                                        btnAccLogin.setEnabled(true);
                                    }
                                });
                                return;
                            }
                        } else if (i == 1) {
                            veter_name = split[i].split("=")[1];
                        }
                    }
                    // Writes the values that showAccPsw and textChanged read the next time this
                    // screen opens.
                    PreferencesUtils.putBoolean(ActivityVetLogin.this,"CHECKED_VET",true);
                    PreferencesUtils.putString(ActivityVetLogin.this,"USER_NAME_VET",etAccount.getText().toString().trim());
                    PreferencesUtils.putString(ActivityVetLogin.this,"PASSWORD_VET",etPassword.getText().toString().trim());
                    Intent intent = new Intent(ActivityVetLogin.this,ActivityVterUesMedic.class);
                    intent.putExtra("veter_id",veter_id);
                    intent.putExtra("veter_name",veter_name);
                    startActivity(intent);
                    LogUtils.e("转换成功" +resultSoapObject);
                } catch (Exception e) {
                    LogUtils.e("兽医登录e:" + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAVI();
                            showToast("用户名或密码错误");
                            btnAccLogin.setEnabled(true);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up an account by company id. Code "200" posts message 1 after 100 ms, and any other
     * code registers the user with the current field contents.
     */
    private void getUserInfo(String companyid){
        Params params = Params.createParams();
        params.add("companyid", companyid);
        OkhttpUtil.getInstance(this).doGet(" https://web-service.example/vetdrug/user_findAccount",params, new OkResponseInterface() {
            @Override
            public void onSuccess(HttpBean response, int id) {
                // A null response returns without re-enabling the button.
                if (response == null)
                    return;
                responseBase = mGson.fromJson(response.response,AccountBean.class);
                if (responseBase != null) {
                    if (responseBase.getCode().equals("200")){
                        handler.sendEmptyMessageDelayed(1,100);
                    }else {
                        registUser(Utils.getText(etAccount),Utils.getText(etPassword));
                    }
                }
            }
            @Override
            public void onError(Exception e) {
                System.out.println();
                btnAccLogin.setEnabled(true);
            }
        });
    }
    /**
     * Depends on Parameter.loginInfo already being set, since three of its getters are called
     * directly. A non-200 code shows a toast and re-enables the button.
     */
    private void registUser(String username,String password){
        Params params = Params.createParams();
        params.add("account",username);
        params.add("password",password);
        params.add("companyid",Parameter.loginInfo.getComid());
        params.add("companyname",Parameter.loginInfo.getComName());
        params.add("companyarea",Parameter.loginInfo.getArea());
        OkhttpUtil.getInstance(this).doGet(" https://web-service.example/vetdrug/user_RegistUser",params, new OkResponseInterface() {
            @Override
            public void onSuccess(HttpBean response, int id) {
                if (response == null)
                    return;
                registBean = mGson.fromJson(response.response,RegistBean.class);
                if (registBean != null) {
                    if (registBean.getCode().equals("200")){
                        handler.sendEmptyMessageDelayed(1,100);
                    }else {
                        showToast("注册失败");
                        btnAccLogin.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                System.out.println();
                btnAccLogin.setEnabled(true);
            }
        });
    }

    /**
     * Being a non-static inner class, it reaches the activity's fields directly; the weak
     * reference is used only to stop work once the activity has been collected.
     */
    private class ImageHandler extends Handler {
        private int currentItem = 0;
        protected ImageHandler(WeakReference<ActivityVetLogin> wr) {
            weakReference = wr;
        }
        private WeakReference<ActivityVetLogin> weakReference;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityVetLogin activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Only message 0 changes state: it empties the password and resets oldsize. Clearing
            // fires the password watcher, but an empty text fails its first check.
            if (msg.what == 0) {
                etPassword.setText("");
                oldsize = 0;
            }
        }
    }
    @Override
    protected int setLayoutId() {
        return R.layout.activity_login_vet;
    }
}
