/*
 * Shows the details of one trace code and lets the user mark it as stocked out. initData reads the
 * code and the stock type from the launching Intent, then clears the button flag if the code is
 * already in the shared cache list. loadData then sends the zsmxx SOAP request on a pooled worker
 * thread. Its semicolon-separated reply decides whether the stock-out button appears and fills the
 * text view. The button sends zsmck for the same code; a reply containing the success text caches
 * the code and finishes with result code 3. Worker threads hide the loading indicator by posting
 * to ImageHandler.
 */
package com.calrolix.android.vetdrug.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;

import java.lang.ref.WeakReference;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ActivityDetail extends BaseActivity {
    private String code;
    private TextView ll_container;
    private CardView submit;
    /**
     * Created with the activity, so it is bound to the main thread's looper; HIDELOADING messages
     * posted from pool threads therefore run hideAVI on the UI thread.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<Activity>(this));
    private static final int HIDELOADING = 111;
    protected static final int MSG_UPDATE_IMAGE_IN = 1222222;

    @Override
    protected void initView() {
        setTitleText("追溯码详情");
        ll_container = findViewById(R.id.ll_container);
        submit = findViewById(R.id.submit);

    }

    /**
     * STOCKTYPE 为 0 或 1 时显示出库按钮，为 2 时不显示。
     */
    private int isShowButton = 0;

    @Override
    protected void initData() {
        code = getIntent().getStringExtra("CODES");
        // A missing extra defaults to 0, which maps to isShowButton 1. A value other than 0, 1 or
        // 2 leaves the field at its initial 0, so the button is never shown.
        int stockType = getIntent().getIntExtra("STOCKTYPE", 0);
        if (stockType == 0) {
            isShowButton = 1;
        } else if (stockType == 1) {
            isShowButton = 1;
        } else if (stockType == 2) {
            isShowButton = 2;
        }
        //如果是在缓存中，则不显示出库按钮。
        ifCache();

        loadData(code);
    }

    /**
     * Scans every entry of the shared Parameter.cachecodeslist and skips null or empty ones. Any
     * entry equal to code forces isShowButton to 0, and duplicates have the same effect as a
     * single match.
     */
    private void ifCache() {
        for (String value : Parameter.cachecodeslist) {
            if (!TextUtils.isEmpty(value)) {
                if (value.equals(code)) {
                    isShowButton = 0;
                }
            }
        }
    }

    /**
     * Asks the zsmxx service for the details of zsm. If either stored credential is empty it only
     * shows a toast, hides the loading indicator and returns.
     */
    private void loadData(String zsm) {
        showAVI();
        String nameSpace = "http://tempuri.org/";
        String methodName = "zsmxx";
        String url = "https://soap.example:8000/syzsfw.asmx";
        String soapAction = nameSpace + methodName;
        String qyid = PreferencesUtils.getString(ActivityDetail.this, "COMID");
        String qymm = PreferencesUtils.getString(ActivityDetail.this, "PASSWORD");
        if (TextUtils.isEmpty(qyid)) {
            showToast("企业id为空");
            hideAVI();
            return;
        }
        if (TextUtils.isEmpty(qymm)) {
            showToast("企业密码为空");
            hideAVI();
            return;
        }
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        rpc.addProperty("qyid", qyid);
        rpc.addProperty("qymm", qymm);
        rpc.addProperty("zsm", zsm);
        rpc.addProperty("id", "YOUR_APP_ID");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.bodyOut = rpc;
        final HttpTransportSE httpTransportSE = new HttpTransportSE(url);
        // The SOAP call blocks on the network, so it runs on the pool rather than the main thread.
        // The envelope, soapAction and methodName are effectively final locals captured here.
        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    httpTransportSE.call(soapAction, envelope);
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // Reads the property named methodName plus "Result". A missing property, a
                    // non-primitive value or a failed call throws into the catch, which still
                    // hides the loading indicator.
                    SoapPrimitive detail = (SoapPrimitive) result.getProperty(methodName + "Result");
                    final String s = detail.toString();

                    // Loading is hidden before parsing, whether the reply is empty or not. An
                    // empty reply changes neither the button nor the text.
                    handler.sendEmptyMessage(HIDELOADING);
                    if (!TextUtils.isEmpty(s)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only field 0 controls the button. For a reply "1;…" the button
                                // shows only when isShowButton is 1, and "0" always hides it. Any
                                // other value leaves the visibility from the layout unchanged.
                                // getString renders fields 2 and later.
                                String[] values = s.split(";");
                                for (int i = 0; i < values.length; i++) {
                                    String v = values[i];
                                    if (i == 0) {
                                        if (!TextUtils.isEmpty(v)) {
                                            if (v.equals("0")) {
                                                //已出库
                                                submit.setVisibility(View.GONE);
                                            } else if (v.equals("1")) {
                                                //未出库
                                                if (isShowButton == 1) {
                                                    submit.setVisibility(View.VISIBLE);
                                                }

                                            }
                                        }
                                    }
                                }

                                String value = getString(values);
                                ll_container.setText(value);
                            }
                        });
                    }
                    // Runs on the worker thread right after the UI work is posted, so it may log
                    // before the text view is updated.
                    LogUtils.e("转换成功" + result.toString());

                } catch (Exception e) {
                    handler.sendEmptyMessage(HIDELOADING);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initListner() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockOut();
            }
        });

    }

    /**
     * Builds the same request and credential checks as loadData, but it calls zsmck with the code
     * field instead of a parameter.
     */
    private void StockOut() {
        showAVI();
        String nameSpace = "http://tempuri.org/";
        String methodName = "zsmck";
        String url = "https://soap.example:8000/syzsfw.asmx";
        String soapAction = nameSpace + methodName;
        String qyid = PreferencesUtils.getString(ActivityDetail.this, "COMID");
        String qymm = PreferencesUtils.getString(ActivityDetail.this, "PASSWORD");
        if (TextUtils.isEmpty(qyid)) {
            showToast("企业id为空");
            hideAVI();
            return;
        }
        if (TextUtils.isEmpty(qymm)) {
            showToast("企业密码为空");
            hideAVI();
            return;
        }
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        rpc.addProperty("qyid", qyid);
        rpc.addProperty("qymm", qymm);
        rpc.addProperty("zsm", code);
        rpc.addProperty("id", "YOUR_APP_ID");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.bodyOut = rpc;
        final HttpTransportSE httpTransportSE = new HttpTransportSE(url);
        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    httpTransportSE.call(soapAction, envelope);
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    SoapPrimitive detail = (SoapPrimitive) result.getProperty(methodName + "Result");
                    final String s = detail.toString();
                    // Posted before the reply is examined, so the indicator closes on success,
                    // failure text and empty replies alike.
                    handler.sendEmptyMessage(HIDELOADING);
                    if (!TextUtils.isEmpty(s)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("" + s);
                                // The server message is both shown and spoken whatever it says, so
                                // failure text reaches the user too.
                                BaiduEncodeVoice.getInstance(ActivityDetail.this, mainHandler).speak("" + s);
                                // Only a reply containing the success text hides the button and
                                // adds the code to the shared cache list. That makes later detail
                                // screens for the same code hide the button via ifCache. It then
                                // returns the code to the caller with result code 3 and closes.
                                if (s.contains("成功")) {
                                    submit.setVisibility(View.GONE);
                                    Parameter.cachecodeslist.add(code);
                                    Intent intent = new Intent();
                                    intent.putExtra("Code", code);
                                    setResult(3, intent);//设置返回码，带回已出库的码
                                    finish();
                                }
                            }
                        });
                    }
                    LogUtils.e("转换成功" + result.toString());

                } catch (Exception e) {
                    handler.sendEmptyMessage(HIDELOADING);
                    e.printStackTrace();
                }
            }
        });
    }

    private class ImageHandler extends Handler {

        // 使用弱引用避免Handler泄露
        private WeakReference<Activity> weakReference;
        private int currentItem = 0;

        protected ImageHandler(WeakReference<Activity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets the activity be collected while messages are still queued.
            // Once it has been collected, the message is dropped without touching the UI.
            Activity activity = weakReference.get();
            if (activity == null) {
                //Activity已经回收，无需再处理UI了
                return;
            }
            if (msg.what == HIDELOADING) {
                // Calls the enclosing activity's hideAVI directly. The weakly held reference is
                // used only as the liveness check above.
                hideAVI();
            }


        }
    }

    /**
     * Returns "" for a null or empty array. Fields 0 and 1 are skipped, 2 and 3 are written bare,
     * 4 to 10 get labels, and every later field is written bare. Each field ends with a newline,
     * so a 12-field reply yields 10 lines.
     */
    private String getString(String[] values) {
        StringBuffer buffer = new StringBuffer();
        if (values == null || values.length <= 0) {
            return "";
        }

        // 前两项不显示
        for (int i = 0; i < values.length; i++) {

            if (i == 2) {
                buffer.append(values[i] + "\n");
            } else if (i == 3) {
                buffer.append(values[i] + "\n");
            } else if (i == 4) {
                buffer.append("规格:  " + values[i] + "\n");
            } else if (i == 5) {
                buffer.append("包装级别:    " + values[i] + "\n");
            } else if (i == 6) {
                buffer.append("生产日期:    " + values[i] + "\n");
            } else if (i == 7) {
                buffer.append("失效日期:    " + values[i] + "\n");
            } else if (i == 8) {
                buffer.append("批号:  " + values[i] + "\n");
            } else if (i == 9) {
                buffer.append("药品类型:    " + values[i] + "\n");
            } else if (i == 10) {
                buffer.append("查询码:    " + values[i] + "\n");
            } else if (i > 10) {
                buffer.append(values[i] + "\n");
            }
        }
        return buffer.toString();

    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_detail;
    }
}
