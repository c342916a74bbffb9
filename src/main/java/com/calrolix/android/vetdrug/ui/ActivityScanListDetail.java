/*
 * Read-only detail screen that shows the code, name, permit code, phone and company of a DrugBean
 * passed in the "data" extra, on the layout BaseActivity loads from setLayoutId.
 */
package com.calrolix.android.vetdrug.ui;

import android.content.Intent;
import android.widget.TextView;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.domain.DrugBean;

public class ActivityScanListDetail extends BaseActivity {

    @Override
    protected void initView() {
        setTitleText("扫码详情");
        TextView tv_code = findViewById(R.id.tv_code);
        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_permition = findViewById(R.id.tv_permition);
        TextView tv_contact = findViewById(R.id.tv_contact);
        TextView tv_company = findViewById(R.id.tv_company);

        Intent intent = getIntent();
        // With no "data" extra the cast yields null and the text views keep their layout contents.
        DrugBean drugBean = (DrugBean) intent.getSerializableExtra("data");
        if (drugBean!=null){
            tv_code.setText(drugBean.getCode());
            tv_name.setText(drugBean.getName());
            tv_permition.setText(drugBean.getPermitCode());
            tv_contact.setText(drugBean.getPhone());
            tv_company.setText(drugBean.getCompany());
            getSourceData(drugBean.getCode());
        }

    }

    private void getSourceData(String data) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListner() {

    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_scan_list_detail;
    }
}
