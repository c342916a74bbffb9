/*
 * Shows a list of trace codes parsed from a semicolon-separated RESULT_STRING intent extra, with
 * header fields placed in surrounding text views. initData reads the TYPE extra into type_fac,
 * fills the header and codelist, and builds the adapter; initListner then enables item clicks only
 * when type_fac is "05". Tapping a code opens ActivityDetail for a result, and a reply with result
 * code 3 removes the returned code from the list and refreshes it.
 */
package com.calrolix.android.vetdrug.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.CommonAdapter;
import com.calrolix.android.vetdrug.base.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityCodesList extends BaseActivity {

    private ListView lv_info;
    List<String> codelist = new ArrayList<>();

    private CommonAdapter<String> mAdapter;

    private String code;

    private String type_fac;

    /**
     * Passed to ActivityDetail as STOCKTYPE: 1 for stock types 0 and 1, 2 for stock type 2, and
     * left at 0 for any other value.
     */
    private int isShowButton = 0;

    private TextView mTopLeft;
    private TextView mBottomLeft;
    private TextView mTopRight;
    private TextView mBottomRight;
    private TextView mMiddle;
    private CardView mCvContent;
    private ListView mLvInfo;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_codes_list;
    }

    @Override
    protected void initView() {
        lv_info = findViewById(R.id.lv_info);
        mTopLeft = findViewById(R.id.top_left);
        mTopRight = findViewById(R.id.top_right);
        mMiddle = findViewById(R.id.middle);
        mBottomLeft = findViewById(R.id.bottom_left);
        mBottomRight = findViewById(R.id.bottom_right);
        mCvContent = findViewById(R.id.cv_content);
        mLvInfo = findViewById(R.id.lv_info);
    }

    @Override
    protected void initListner() {
        // type_fac is only assigned in initData, so this needs initData to have run before it.
        if (type_fac.equals("05")) {
            lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (codelist.size() > i) {
                        Intent intent = new Intent(ActivityCodesList.this, ActivityDetail.class);
                        code = codelist.get(i);
                        intent.putExtra("CODES", codelist.get(i));
                        intent.putExtra("STOCKTYPE", isShowButton);
                        startActivityForResult(intent, 1);
                    }
                }
            });

        }
    }

    @Override
    protected void initData() {
        // The list is cleared first so a repeated call does not append the same codes twice.
        if (codelist != null) codelist.clear();
        type_fac = getIntent().getStringExtra("TYPE");
        if (type_fac.equals("05")) {
            setTitleText("\u8ffd\u6eaf\u7801\u5217\u8868");
            mMiddle.setVisibility(View.GONE);


            String result = getIntent().getStringExtra("RESULT_STRING");
            int stocktype = getIntent().getIntExtra("STOCKTYPE", 0);
            if (stocktype == 0) {
                isShowButton = 1;
            } else if (stocktype == 1) {
                isShowButton = 1;
            } else if (stocktype == 2) {
                isShowButton = 2;
            }
            if (!TextUtils.isEmpty(result)) {

                String[] ccs = result.split(";");
                // For stock types 1 and 2 the header starts at index 1: with a;b;c;d;e;x,y,z the
                // views show b, c and e, and index 5 gives the codes x, y and z, so the count
                // reads 3; index 3 is not shown.
                if (stocktype == 1 || stocktype == 2) {
                    if (ccs.length >= 5) {

                        mTopLeft.setText(ccs[1]);
                        mBottomLeft.setText(ccs[2]);
                        mTopRight.setText(ccs[4]);
                        if (ccs.length >= 6) {
                            String codeField = ccs[5];
                            String[] codes = codeField.split(",");
                            // Codes are added as split, so duplicates and empty entries between
                            // adjacent commas are kept.
                            codelist.addAll(Arrays.asList(codes));
                        }
                        mBottomRight.setText("\u6570\u91cf:" + codelist.size());
                        LogUtils.e("codelist:" + codelist.toString());
                    }
                } else {
                    // Other stock types start at index 0: a;b;c;d;x,y shows a, b and d, and index
                    // 4 gives the codes x and y; with exactly four fields the list stays empty and
                    // the count reads 0.
                    if (ccs.length >= 4) {

                        mTopLeft.setText(ccs[0]);
                        mBottomLeft.setText(ccs[1]);

                        mTopRight.setText(ccs[3]);
                        String codeField = "";
                        if (ccs.length >= 5) {
                            codeField = ccs[4];

                            String[] codes = codeField.split(",");
                            codelist.addAll(Arrays.asList(codes));
                        }
                        mBottomRight.setText("\u6570\u91cf:" + codelist.size());

                    }

                }

            }
        } else if (type_fac.equals("01")) {
            setTitleText("\u4f7f\u7528\u8be6\u60c5");
            if (codelist != null) codelist.clear();
            String result = getIntent().getStringExtra("RESULT_STRING");
            LogUtils.e("stringExtra:" + result);

            // With a;b;c;d;e;x;y;x the header uses indices 0 to 4 and the list gets x and y, since
            // repeats, empty strings and single spaces are skipped.
            String[] ccs = result.split(";");
            if (ccs != null && ccs.length >= 5) {
                mTopLeft.setText(ccs[2]);
                mMiddle.setText("\u52a8\u7269:" + ccs[3] + "   \u6570\u91cf:" + ccs[4] + "   \u517d\u533b:" + ccs[1]);
                mBottomLeft.setText("\u65e5\u671f:" + ccs[0]);
                // fields from index 5 on are the trace codes
                for (int i = 0; i < ccs.length; i++) {
                    if (i >= 5) {
                        String code = ccs[i];
                        if (!codelist.contains(code) && !TextUtils.isEmpty(code) && !code.equals(" "))
                            codelist.add(code);
                    }
                }
            }

        }
        // An empty list leaves the ListView without an adapter and shows a toast instead.
        if (codelist != null && codelist.size() > 0) {
            setAdapter();
        } else {
            Toast.makeText(this, "\u6682\u65e0\u8be6\u60c5\u4fe1\u606f\u5c55\u793a", Toast.LENGTH_LONG).show();
        }

    }

    private void setAdapter() {
        // A new adapter is built over codelist each time, so the view reflects the list's current
        // contents after a removal.
        mAdapter = new CommonAdapter<String>(this, codelist, R.layout.item_codes_list) {
            @Override
            public void convert(ViewHolder holder, String code) {
                TextView tv_unit = holder.getView(R.id.tv_unit);
                tv_unit.setText(code);
            }
        };
        lv_info.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the ActivityDetail reply with result code 3 is handled; its Code extra is removed
        // with a single remove call, so just one occurrence goes when a code was listed twice.
        if (1 == requestCode && resultCode == 3) {
            Bundle bundle = data.getExtras();
            String resultString = bundle.getString("Code");
            if (codelist.contains(resultString)) {
                codelist.remove(resultString);
            }
            if (codelist != null && codelist.size() > 0) {
                setAdapter();
                // Only the "05" screen shows the count here, matching initData, where the "01"
                // branch never sets this view.
                if (type_fac.equals("05"))
                    mBottomRight.setText("\u6570\u91cf:" + codelist.size());
            } else {
                lv_info.setAdapter(null);
                mBottomRight.setText("\u6570\u91cf: 0");
                Toast.makeText(this, "\u6682\u65e0\u8be6\u60c5\u4fe1\u606f\u5c55\u793a", Toast.LENGTH_LONG).show();
            }

        }

    }
}
