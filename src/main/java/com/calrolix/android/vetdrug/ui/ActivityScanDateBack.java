/*
 * Camera barcode scanner screen that turns a scan into a DrugBean and hands it back to the caller
 * through setResult before finishing. Scanner settings (flash, autofocus, chosen format indices,
 * camera id) are restored from saved state in onCreate and written back in onSaveInstanceState.
 * The camera starts in onResume and stops in onPause. handleResult sends URL-style codes down a
 * short path that keeps the text after the first "=", and sends comma-separated text to
 * dealResult. A rejected scan restarts the camera and gives a toast and spoken message.
 */
package com.calrolix.android.vetdrug.ui;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.calrolix.android.vetdrug.R;
import static com.calrolix.android.vetdrug.base.BaseActivity.isMessyCode;
import com.calrolix.android.vetdrug.domain.DrugBean;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ActivityScanDateBack extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";
    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Positions into ZXingScannerView.ALL_FORMATS rather than the formats themselves, so the list
     * fits in a Bundle as an integer array list.
     */
    private ArrayList<Integer> mSelectedIndices;
    private int mCameraId = -1;
    private int SoundId = 0;
    private TextView scan_num;

    private int type;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        if(state != null) {
            mFlash = state.getBoolean(FLASH_STATE, false);
            mAutoFocus = state.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = state.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = state.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }

        setContentView(R.layout.activity_scan_date_back);
        scan_num = findViewById(R.id.scan_num);

        setupToolbar();

        mScannerView = findViewById(R.id.content_frame);

        setupFormats();

        type = getIntent().getIntExtra("type",0);
    }

    private void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        // A null or empty selection means every format: with N entries in ALL_FORMATS the list
        // becomes 0..N-1.
        if(mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<>();
            for(int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        for(int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        if(mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开始扫码
        initScanerView();
    }

    private void initScanerView() {
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(mCameraId);  // Start camera on resume
        mScannerView.setAutoFocus(mAutoFocus);
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FLASH_STATE, mFlash);
        outState.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        outState.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
        outState.putInt(CAMERA_ID, mCameraId);
    }

    @Override
    public void onPause() {
        // Stopping before super releases the camera while the screen is hidden; onResume starts it
        // again.
        mScannerView.stopCamera();           // Stop camera on pause
        super.onPause();
    }


    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * 手动调用重启设置扫码
     */
    private void initScanerViewS(){
        // Stops and then starts the camera again so scanning continues after a rejected result,
        // re-registering this activity as the handler.
        mScannerView.stopCamera();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(mCameraId);  // Restart camera
        mScannerView.setAutoFocus(mAutoFocus);
    }


    @Override
    public void handleResult(Result result) {
        //提取出扫码的条形码
        String resultCode = result.getText();
        String[] str = resultCode.split(",");
        LogUtils.e("扫码结果" + resultCode);
        DrugBean drugBean = new DrugBean();
        drugBean.setChecked(true);
        if (resultCode!=null&&resultCode.startsWith("http")){
            String[] strs = resultCode.split("=");
            if (strs!=null && strs.length>1){
                String code = strs[1];

                ringtone();

                drugBean.setCode(code);
                Intent intent = new Intent(this,ActivityDateBack.class);
                intent.putExtra("scanResult",drugBean);
                // 0 has the same value as RESULT_CANCELED, so only the attached intent tells this
                // result apart from leaving via Up, which finishes without setting a result.
                setResult(0,intent);
                finish();
            }else {
                initScanerViewS();
                Toast.makeText(this, "非兽药溯源码", Toast.LENGTH_LONG).show();
                BaiduEncodeVoice.getInstance(this, mainHandler).speak("非兽药溯源码");
            }
        }else {
            // Text with at least one ASCII comma is parsed as is; otherwise it is split again on
            // the full-width comma "，" and parsed whatever the piece count.
            if (str!=null &&  str.length > 1) {
                dealResult(str,drugBean);
            }else if (str!=null){
                str = resultCode.split("，");
                dealResult(str,drugBean);
            }
        }


    }


    /**
     * Given to the speech helper; its handleMessage only defers to Handler, so messages it
     * receives do nothing further here.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 处理扫码
     *
     * @param str
     */
    private void dealResult(String[] str,DrugBean drugBean) {
        String s = null;
        boolean isMessy = false;
        // Fields map by position (code, name, permit code, company, phone); pieces after the fifth
        // are ignored, and the loop stops at the first piece isMessyCode flags, leaving later
        // fields unset.
        for (int i = 0; i < str.length; i++) {
            s = str[i];
            if (isMessyCode(s)) {
                isMessy = true;
                break;
            }
            LogUtils.e("信息条" + s);
            switch (i) {
                case 0:
                    // The stored code carries a three-character prefix, so the length test below
                    // needs a 24-character first field: 24 + 3 = 27.
                    drugBean.setCode("SYM"+s);
                    break;
                case 1:
                    drugBean.setName(s);
                    break;
                case 2:
                    drugBean.setPermitCode(s);
                    break;
                case 3:
                    drugBean.setCompany(s);
                    break;
                case 4:
                    drugBean.setPhone(s);
                    break;
            }

        }


        // With no code set the method returns with no feedback and no camera restart.
        if(!TextUtils.isEmpty(drugBean.getCode())){
            if (drugBean.getCode().length()==27){
                //如果有乱码
                if (isMessy) {
                    initScanerViewS();
                    Toast.makeText(this, "存在非法字符", Toast.LENGTH_LONG).show();
                    BaiduEncodeVoice.getInstance(this, mainHandler).speak("存在非法字符");
                    vibrate();
                    return;
                }  else {
                    ringtone();
                }

                Intent intent = new Intent(this,ActivityDateBack.class);
                intent.putExtra("scanResult",drugBean);
                // 123 marks a text-parsed result, unlike the 0 sent for URL-style codes.
                setResult(123,intent);
                finish();
            }else {
                initScanerViewS();
                Toast.makeText(this, "非兽药溯源码", Toast.LENGTH_LONG).show();
                BaiduEncodeVoice.getInstance(this, mainHandler).speak("非兽药溯源码");
                vibrate();
            }

        }
    }

    private void ringtone(){
        // Any failure to play the notification sound is swallowed so the result is still returned.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
