/*
 * Runs a camera barcode scanner that keeps going after each hit. handleResult passes each decoded
 * text to addScan, which parses it into a DrugBean and appends it, checked, to the static
 * Parameter.scanlist, or returns a refusal message. A refusal is toasted, spoken through the
 * speech engine on the main-thread handler and marked by a short vibration; an accepted scan
 * refreshes the count label. The camera runs only between onResume and onPause, and the list is
 * never cleared here.
 */
package com.calrolix.android.vetdrug.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.domain.DrugBean;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera scanning for stock-in (type 1), stock-out (type 2) and a vet's usage (type 3): each
 * valid code joins Parameter.scanlist checked and scanning goes on until the user goes back.
 */
public class ActivityScan extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private TextView scan_num;
    /**
     * Bound to the main looper, so anything the speech engine posts through it runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_date_back);
        scan_num = findViewById(R.id.scan_num);
        mScannerView = findViewById(R.id.content_frame);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The type defaults to 1 when the extra is missing; any value other than 1 or 2 gets the
        // usage title.
        int type = getIntent().getIntExtra("type", 1);
        toolbar.setTitle(type == 1 ? "入库扫码" : type == 2 ? "出库扫码" : "使用扫码");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        showCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This activity is registered as the result handler before the camera starts, so decoded
        // frames have a receiver from the first one.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        // The camera is released on every pause and reopened in onResume.
        mScannerView.stopCamera();
        super.onPause();
    }

    @Override
    public void handleResult(Result result) {
        String refusal = addScan(result.getText());
        if (refusal == null) {
            showCount();
        } else {
            Toast.makeText(this, refusal, Toast.LENGTH_LONG).show();
            BaiduEncodeVoice.getInstance(this, mainHandler).speak(refusal);
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
        }
        // The scanner hands over one result and then holds; resuming the preview on both the
        // accepted and the refused path is what keeps scanning going.
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Adds the scanned text (code,name,permit code,company,phone) to the scan list; the refusal
     * when it is no drug trace code, a repeat or garbled.
     */
    private String addScan(String text) {
        // A null text, or any text starting with http, is refused before any parsing.
        if (text == null || text.startsWith("http")) {
            return "非兽药溯源码";
        }
        // Both the ASCII comma and the full-width comma split fields, so "A,B，C" gives three
        // fields.
        String[] fields = text.split("[,，]");
        DrugBean bean = new DrugBean();
        boolean garbled = false;
        // Only the first five fields are used. A four-field text leaves the phone unset, and a
        // text without commas fills only the code.
        for (int i = 0; i < fields.length && i < 5; i++) {
            // The loop stops at the first garbled field, so that field and every later one stay
            // unset on the bean.
            if (BaseActivity.isMessyCode(fields[i])) {
                garbled = true;
                break;
            }
            switch (i) {
                case 0:
                    bean.setCode(fields[i]);
                    break;
                case 1:
                    bean.setName(fields[i]);
                    break;
                case 2:
                    bean.setPermitCode(fields[i]);
                    break;
                case 3:
                    bean.setCompany(fields[i]);
                    break;
                default:
                    bean.setPhone(fields[i]);
                    break;
            }
        }
        // The length is tested before the repeat and garbled checks. A garbled first field
        // therefore leaves the code null and yields the not-a-trace-code refusal, not the
        // illegal-character one.
        if (bean.getCode() == null || bean.getCode().length() != 24) {
            return "非兽药溯源码";
        }
        // Duplicates are found by comparing codes against every bean already in the shared list,
        // including scans left there from earlier visits.
        for (DrugBean scanned : Parameter.scanlist) {
            if (scanned.getCode().equals(bean.getCode())) {
                return "重复扫描";
            }
        }
        // A repeat wins over garbling: a known 24-character code followed by a garbled name is
        // reported as a repeat.
        if (garbled) {
            return "存在非法字符";
        }
        bean.setChecked(true);
        Parameter.scanlist.add(bean);
        return null;
    }

    private void showCount() {
        // The count is the size of the shared list, so it includes any scans already present when
        // the screen opened.
        scan_num.setText("扫码数量：" + Parameter.scanlist.size());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
