/*
 * Shows one of two fixed string-resource texts, picked by the TYPE extra in initView; nothing
 * loads or listens after that.
 */
package com.calrolix.android.vetdrug.ui;

import android.widget.TextView;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;

/**
 * The service agreement (TYPE "1") or the privacy policy (TYPE "2").
 */
public class ActivityPrivacy extends BaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initView() {
        // Only the exact string "1" selects the agreement; any other value, including a missing
        // extra, shows the privacy policy.
        boolean agreement = "1".equals(getIntent().getStringExtra("TYPE"));
        setTitleText(getString(agreement ? R.string.service_agreement_title : R.string.privacy_policy_title));
        ((TextView) findViewById(R.id.tv_privacy)).setText(agreement ? R.string.service_agreement : R.string.privacy_policy);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListner() {
    }
}
