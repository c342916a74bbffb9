/*
 * Looks up the trace record of a scanned veterinary-drug code and shows it as a header block plus
 * a timeline. Codes arrive either from a built-in 2D scanner on C600 devices (hardware key or key
 * broadcast, delivered to getBarcode) or from the camera scan activity (delivered to
 * onActivityResult). Both paths end in loadData, which runs a SOAP call on a pool thread and
 * returns to the UI thread to parse the reply. The parsed rows go into mDatebacklist, initValues
 * turns them into TimeLineModel entries in mDataList, and the adapter is created on the first
 * reply and only notified after that. On C600 devices InitTask opens the scanner when the view is
 * set up.
 */
package com.calrolix.android.vetdrug.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.adapter.TimeLineAdapter;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.domain.DateBackBean;
import com.calrolix.android.vetdrug.domain.DrugBean;
import com.calrolix.android.vetdrug.interfaces.RecyclerItemClickListener;
import com.calrolix.android.vetdrug.net.NetUtil;
import com.calrolix.android.vetdrug.ui.model.OrderStatus;
import com.calrolix.android.vetdrug.ui.model.Orientation;
import com.calrolix.android.vetdrug.ui.model.TimeLineModel;
import com.calrolix.android.vetdrug.util.Barcode2D;
import com.calrolix.android.vetdrug.util.IBarcodeResult;
import com.calrolix.android.vetdrug.util.SoundManage;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implementing IBarcodeResult lets Barcode2D hand decoded text back through getBarcode, because
 * open and startScan are given this activity as the callback.
 */
public class ActivityDateBack extends BaseActivity implements View.OnClickListener, IBarcodeResult {
    private LinearLayout ll_header;
    private Spinner spTagType;
    private ArrayAdapter adapterTagType;

    private RecyclerView mRecyclerView;

    private TimeLineAdapter mTimeLineAdapter;
    /**
     * Backing list of the timeline adapter, cleared and refilled in place on each parsed reply so
     * that notifyDataSetChanged shows the new rows.
     */
    private List<TimeLineModel> mDataList = new ArrayList<>();

    private Barcode2D barcode2D;

    String seldata = "UTF-8";

    HomeKeyEventBroadCastReceiver receiver;

    private String barCode;
    /**
     * Tags the camera-scan request; onActivityResult compares against this.requestCode because its
     * own parameter has the same name and shadows the field.
     */
    private int requestCode = 7788;

    /**
     * Parsed trace rows in display order; initValues reads from this list to build mDataList.
     */
    private List<DateBackBean.DataBean> mDatebacklist = new ArrayList<>();

    @Override
    protected void initView() {
        ll_header = findViewById(R.id.ll_header);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        // On C600 devices the scanner is opened in the background and the key receiver is stored
        // in the inherited scanKeyReceiver field; on other devices the camera scan starts right
        // away.
        if (isC600()) {
            barcode2D = new Barcode2D(this);
            new InitTask().execute();
            scanKeyReceiver = receiver = new HomeKeyEventBroadCastReceiver();
        } else {
            //打开二维码扫描
            Intent intent = new Intent(this, ActivityScanDateBack.class);
            // Type 1 is passed to the scan activity, and its result comes back with requestCode to
            // onActivityResult.
            intent.putExtra("type", 1);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void initData() {
        setTitleText("扫码追溯");
        // Shows the right title button, which initListner wires to onClick to start another scan.
        showRight("");
    }

    @Override
    protected void initListner() {
        buttonRight.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // barcode2D is only created on the C600 path, so other devices skip the stop call.
        if (barcode2D != null) {
            barcode2D.stopScan(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {//开启摄像头扫描
            if (isC600()) {
                barcode2D.startScan(this);
            } else {
                // Without camera permission no scan activity is started, and the user is only told
                // to enable it in system settings.
                if (canUseCamera()) {
                    Intent intent = new Intent(this, ActivityScanDateBack.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, requestCode);
                } else {
                    showToast("请到系统设置中开启APP的拍照权限");
                }
            }
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_date_back;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the scan activity closes without a result; a query is only made for a
        // DrugBean under "scanResult" whose code is non-empty.
        if (requestCode == this.requestCode && data != null) {
            DrugBean resultData = (DrugBean) data.getSerializableExtra("scanResult");
            if (resultData != null) {
                String s = resultData.getCode();
                if (!TextUtils.isEmpty(s)) {
                    loadData(s);
                }
            }
        }
    }

    /**
     * Needs a network connection, checked first. Builds a SOAP 1.1 request for method bmcx with
     * the code as property cxm; dotNet is set so ksoap2 encodes the request in the form a .NET
     * ASMX service expects. The call blocks, so it runs on the pool thread, and every outcome
     * posts back to the UI thread to hide the loading indicator.
     */
    private void loadData(final String s) {
        if (NetUtil.checkNet(this)) {
            showAVI();
            SoapObject soapobject = new SoapObject("http://tempuri.org/", "bmcx");
            soapobject.addProperty("cxm", s);
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.bodyOut = soapobject;
            final HttpTransportSE httpTransportSE = new HttpTransportSE("https://trace.example:8000/smfw.asmx");
            getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        httpTransportSE.call("http://tempuri.org/bmcx", envelope);
                        SoapObject object = (SoapObject) envelope.bodyIn;
                        // A reply without a bmcxResult primitive throws here and lands in the
                        // catch block, which only hides the indicator.
                        SoapPrimitive sp = (SoapPrimitive) object.getProperty("bmcxResult");
                        final String strResult = sp.toString();
                        LogUtils.e("溯源信息" + strResult);
                        // An empty reply only hides the loading indicator.
                        if (!TextUtils.isEmpty(strResult)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideAVI();
                                    // A reply that contains the error marker skips all parsing,
                                    // but it can still be toasted and spoken below if it is short.
                                    if (!strResult.contains("错误")) {
                                        String[] results = strResult.split("<br />");
                                        int start = 0;//“追溯信息”所在行的下标
                                        int end = 0;
                                        mDatebacklist.clear();
                                        mDataList.clear();
                                        List<DateBackBean.DataBean> tempList = new ArrayList<>();
                                        for (int i = 0; i < results.length; i++) {
                                            if (results[i].contains("追溯信息")) {
                                                start = i;
                                            }

                                            // start only becomes positive once the marker line is
                                            // found after index 0, so a marker on the first line
                                            // yields no beans, and the whole reply is then shown
                                            // as header text.
                                            if (start > 0) {
                                                if (i < start) continue;
                                                // The row's last two characters (a shorter row
                                                // whole) are the fallback type; the header row itself
                                                // is also parsed and kept as the first entry.
                                                String type = results[i].substring(Math.max(0, results[i].length() - 2));
                                                String[] info = results[i].split(",");
                                                DateBackBean.DataBean bean = new DateBackBean.DataBean();
                                                for (int j = 0; j < info.length; j++) {
                                                    // Codes starting with SYM come from dealResult and
                                                    // are read as time, name and type columns; other
                                                    // codes (taken from URL scans) keep only the first
                                                    // column, as the name.
                                                    if (s.startsWith("SYM")) {
                                                        if (j == 0) {
                                                            bean.setTime(info[j]);
                                                        } else if (j == 1) {
                                                            //name
                                                            bean.setName(info[j]);
                                                        } else if (j == 2) {
                                                            bean.setType(info[j]);
                                                        }

                                                        // This check runs on every field, so the fallback
                                                        // can be set after column 0, and a third column read
                                                        // later at j==2 overwrites it. An explicit type
                                                        // therefore wins over the fallback.
                                                        if (TextUtils.isEmpty(bean.getType()) && i != start) {
                                                            bean.setType(type + "");
                                                        }
                                                    } else {
                                                        if (j == 0) {
                                                            bean.setName(info[j]);
                                                        }
                                                    }
                                                }
                                                tempList.add(bean);
                                            }
                                        }

                                        // For SYM codes the header bean stays first and the
                                        // remaining rows are reversed; tempList [H,r1,r2,r3]
                                        // becomes [H,r3,r2,r1].
                                        if(s.startsWith("SYM")){
                                            //扫描二维码需要逆序
                                            if(tempList.size() > 0){
                                                DateBackBean.DataBean bean = tempList.get(0);
                                                mDatebacklist.add(bean);
                                                for(int i = tempList.size()-1; i > 0; i--){
                                                    DateBackBean.DataBean item = tempList.get(i);
                                                    mDatebacklist.add(item);
                                                }
                                            }
                                        }else {
                                            mDatebacklist.addAll(tempList);
                                        }

                                        // Header lines are the ones before the marker line, from
                                        // index end (0) up to start exclusive, each inflated as
                                        // its own text row.
                                        ll_header.removeAllViews();
                                        // No marker found leaves start at 0, so every line of the
                                        // reply is shown as header text and the timeline stays
                                        // empty.
                                        if (start == 0) {
                                            start = results.length;
                                        }
                                        for (int i = end; i < start; i++) {
                                            String item = results[i];
                                            View view = View.inflate(ActivityDateBack.this, R.layout.item_content1, null);
                                            TextView tv_news = view.findViewById(R.id.tv_news);
                                            tv_news.setText(item);
                                            ll_header.addView(view);
                                        }
                                        initValues();
                                    }
                                    // Short replies under 50 characters are shown and spoken
                                    // whether they are errors or successes; longer replies are
                                    // only rendered.
                                    if (strResult != null && strResult.length() < 50) {
                                        showToast(strResult + "");
                                        BaiduEncodeVoice.getInstance(ActivityDateBack.this, mainHandler).speak(strResult + "");
                                    }
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideAVI();
                                }
                            });
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAVI();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            });
        } else {
            showToast("网络连接不可用");
            BaiduEncodeVoice.getInstance(ActivityDateBack.this, mainHandler).speak("网络连接不可用");
        }
    }

    /**
     * Appends one TimeLineModel per parsed bean to mDataList, which loadData has just cleared. A
     * type equal to "入库" gets INACTIVE; every other value, including "出库" and an empty type, gets
     * ACTIVE.
     */
    private void initValues() {
        for (int i = 0; i < mDatebacklist.size(); i++) {
            OrderStatus orderStatus = OrderStatus.ACTIVE;
            DateBackBean.DataBean item = mDatebacklist.get(i);
            if (!TextUtils.isEmpty(item.getType()) && item.getType().equals("入库")) {
                orderStatus = OrderStatus.INACTIVE;
            } else if (!TextUtils.isEmpty(item.getType()) && item.getType().equals("出库")) {
                orderStatus = OrderStatus.ACTIVE;
            }
            mDataList.add(new TimeLineModel(item.getTime(), item.getName(), item.getType(), orderStatus));
        }
        // The adapter is built once, on the first rendered reply; later replies reuse it and only
        // notify it.
        if(mTimeLineAdapter != null){
            mTimeLineAdapter.notifyDataSetChanged();
        }else {
            setData();
        }
    }

    private void setData() {
        // The adapter is given mDataList itself, and initValues changes that list in place before
        // calling notifyDataSetChanged.
        mTimeLineAdapter = new TimeLineAdapter(mDataList, Orientation.VERTICAL, false);
        mRecyclerView.setAdapter(mTimeLineAdapter);
        // Item clicks are accepted but do nothing.
        mTimeLineAdapter.setListener(new RecyclerItemClickListener() {
            @Override
            public void onClick(View v, int position) {
            }
        });
    }

    @Override
    public void getBarcode(String barCode) {
        SoundManage.PlaySound(this, SoundManage.SoundType.SUCCESS);
        this.barCode = barCode;
        Log.e("dev---", this.barCode);
        vibrate();
        DrugBean drugBean = new DrugBean();
        if (this.barCode != null && this.barCode.startsWith("http")) {
            String[] ss = this.barCode.split("=");
            // A URL without '=' splits into a single element and is rejected as not a drug trace
            // code.
            if (ss != null && ss.length > 1) {
                String s = ss[1];
                //启动响铃
                ringtone();
                loadData(s);
            } else {
                Toast.makeText(this, "非兽药溯源码", Toast.LENGTH_LONG).show();
                BaiduEncodeVoice.getInstance(ActivityDateBack.this, mainHandler).speak("非兽药溯源码");
            }
        } else {
            // Text without ASCII commas retries the split on the full-width comma.
            String[] results = this.barCode.split(",");
            if (results.length > 1) {
                dealResult(results, drugBean);
            } else {
                results = this.barCode.split("，");
                dealResult(results, drugBean);
            }
            // drugBean is local to this call, so this flag only affects the bean that dealResult
            // has already used.
            drugBean.setChecked(true);
        }
    }

    /**
     * Plays the default notification sound; any failure is swallowed so that the query still runs.
     */
    private void ringtone() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }
    }

    /**
     * Fields are mapped by position: 0 is the code (given the SYM prefix), 1 is the name, 2 is the
     * permit code, 3 is the company and 4 is the phone; any further fields are ignored. Parsing
     * stops at the first field that isMessyCode flags, so later fields stay unset. If the first
     * field is flagged, no code is set and nothing is reported.
     */
    private void dealResult(String[] results, DrugBean drugBean) {
        boolean flag = false;
        for (int i = 0; i < results.length; i++) {
            String item = results[i];
            if (isMessyCode(item)) {
                flag = true;
                break;
            }
            LogUtils.e("信息条" + item);
            switch (i) {
                case 0:
                    //code
                    drugBean.setCode("SYM" + item);
                    break;
                case 1:
                    //name
                    drugBean.setName(item);
                    break;
                case 2:
                    //permitCode
                    drugBean.setPermitCode(item);
                    break;
                case 3:
                    //company
                    drugBean.setCompany(item);
                    break;
                case 4:
                    //phone
                    drugBean.setPhone(item);
                    break;
            }
        }

        if(!TextUtils.isEmpty(drugBean.getCode())) {
            // The 27 includes the 3-character SYM prefix, so the raw first field must be 24
            // characters long.
            if(drugBean.getCode().length() == 27) {
                // The code field passed the check, but a later field was flagged. The scan is then
                // rejected instead of queried.
                if(flag){
                    Toast.makeText(this, "存在非法字符", Toast.LENGTH_LONG).show();
                    BaiduEncodeVoice.getInstance(ActivityDateBack.this, mainHandler).speak("存在非法字符");
                    vibrate();
                }else {
                    //启动响铃
                    ringtone();
                    loadData(drugBean.getCode());
                }
            }else {
                Toast.makeText(this, "非兽药溯源码", Toast.LENGTH_LONG).show();
                BaiduEncodeVoice.getInstance(ActivityDateBack.this, mainHandler).speak("非兽药溯源码");
                vibrate();
            }
        }
    }

    /**
     * Vibrates for 100 ms as feedback for a scan or a rejection.
     */
    void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
    }

    /**
     * Listens for the key-down broadcast and opens the scanner for keycode 280 or Enter; the
     * Pressed extra is read but does not affect the outcome.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.rscja.android.KEY_DOWN")) {
                int keycode = intent.getIntExtra("Keycode", 0);
                boolean pressed = intent.getBooleanExtra("Pressed", false);

                if (keycode == 280 || keycode == KeyEvent.KEYCODE_ENTER) { //左侧扫描按键广播
                    ScanBarcode();
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(
            int keyCode, KeyEvent event) {

        // Only the first event of a held key triggers a scan. Key 139 and Enter are consumed even
        // when barcode2D is null, so on non-C600 devices they do nothing.
        if ((keyCode == 139 || keyCode == KeyEvent.KEYCODE_ENTER)
                && event.getRepeatCount() == 0) {
            ScanBarcode();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Releasing key 139 stops scanning; releasing Enter falls through to the default handling.
        if (keyCode == 139 && event.getRepeatCount() == 0) {
            if (barcode2D != null) {
                barcode2D.stopScan(this);
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }


    private void open() {
        barcode2D.open(this, this);
    }


    /**
     * Opens the scanner with this activity as the result callback; it does nothing where barcode2D
     * was never created.
     */
    private void ScanBarcode() {
        if (barcode2D != null) {
            barcode2D.open(this, this);
        }
    }

    /**
     * Shows a spinner that cannot be dismissed by touching outside it, opens the scanner on the
     * background thread, waits one second, and then dismisses the spinner. The Boolean result is
     * always false and is not used.
     */
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                open();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // mypDialog is assigned in onPreExecute, which AsyncTask runs before doInBackground
            // and onPostExecute.
            mypDialog.cancel();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mypDialog = new ProgressDialog(ActivityDateBack.this);
            // 实例化
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // 设置进度条风格，风格为圆形，旋转的
            mypDialog.setMessage("加载中...");
            // 设置ProgressDialog 提示信息
            mypDialog.setCanceledOnTouchOutside(false);
            mypDialog.show();

        }


    }

}
