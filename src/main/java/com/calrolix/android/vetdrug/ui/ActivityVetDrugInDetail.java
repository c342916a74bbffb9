/*
 * Displays the stock-in parameter layout under the title "入库参数". It registers no listeners, and
 * its onClick switch matches no view ids, so taps have no effect.
 */
package com.calrolix.android.vetdrug.ui;

import android.view.View;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;

/**
 * 【兽药入库，控件】
 */

public class ActivityVetDrugInDetail extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitleText("入库参数");
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_vet_drug_in_detail;
    }

    @Override
    protected void initListner() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
