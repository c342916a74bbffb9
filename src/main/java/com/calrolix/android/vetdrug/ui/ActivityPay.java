/*
 * Shows the account from the USERID extra and asks BillingClient to pay for it when the pay button
 * is pressed. The callback toasts the outcome and closes the screen only on success. userId is
 * read once in initView and kept for that callback.
 */
package com.calrolix.android.vetdrug.ui;

import android.view.View;
import android.widget.TextView;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.vendor.billing.BillingClient;

/**
 * The purchase screen for the account USERID; paying goes through the billing service.
 */
public class ActivityPay extends BaseActivity {
    private String userId;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        setTitleText(getString(R.string.pay_title));
        // A missing extra leaves userId null, and the label then shows the literal text null after
        // the prefix, because string concatenation turns null into "null".
        userId = getIntent().getStringExtra("USERID");
        ((TextView) findViewById(R.id.tv_pay_account)).setText("账号：" + userId);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListner() {
        findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_pay) {
            BillingClient.pay(userId, new BillingClient.PayCallback() {
                @Override
                public void onResult(boolean paid) {
                    showToast(getString(paid ? R.string.pay_done : R.string.pay_unpaid));
                    // An unpaid result keeps the screen open so the user can press pay again;
                    // LoginTest shows a second press succeeding once the account is marked paid.
                    if (paid) {
                        finish();
                    }
                }
            });
        }
    }
}
