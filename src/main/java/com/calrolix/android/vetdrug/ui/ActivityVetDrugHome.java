/*
 * Home menu of the drug-tracing app. The user type comes from the "Type" extra or the stored TYPE
 * preference, and it relabels the outbound or usage cards and picks the target screens. The title
 * comes from the stored company name. The footer shows the app version and the date part of
 * Parameter.updateDate. Card taps open the matching screens, and logout clears stored login data
 * and returns to ActivityLogin.
 */
package com.calrolix.android.vetdrug.ui;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.util.APKVersionCodeUtils;
import com.calrolix.android.vetdrug.util.PreferencesUtils;

public class ActivityVetDrugHome extends BaseActivity implements View.OnClickListener{
    private CardView cv_content,cv_content2,cv_content3,cv_content5,cv_content6,cv_content7,cv_content8;
    /**
     * Launch intent, kept so onDestroy can drop the reference.
     */
    private Intent intent;
    private String type;
    private TextView mVersion;
    
    private TextView tv_out, tv_out_check;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        intent = getIntent();
        // A launch without the "Type" extra (the trial path) falls back to the stored TYPE.
        if (intent != null && intent.getStringExtra("Type") != null) {
            type = intent.getStringExtra("Type");
        } else {
            type = PreferencesUtils.getString(this, "TYPE");
        }
        hideBackBtn();
        // Falls back to the default system title when no company name is stored.
        String title = PreferencesUtils.getString(this, "COMNAME");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        } else {
            setTitleText("兽药溯源系统");
        }
        cv_content = findViewById(R.id.cv_content);//使用
        cv_content2 = findViewById(R.id.cv_content2);//出库（使用查询）
        cv_content3 = findViewById(R.id.cv_content3);//库存
        cv_content5 = findViewById(R.id.cv_content5);//入库
        cv_content6 = findViewById(R.id.cv_content6);//出库查询
        cv_content7 = findViewById(R.id.cv_content7);//密码修改
        cv_content8 = findViewById(R.id.cv_content8);//退出登录

        mVersion = findViewById(R.id.tv_version);

        tv_out = findViewById(R.id.tv_out);
        tv_out_check = findViewById(R.id.tv_out_check);
        
        // "05" labels the cards for outbound. Any other non-empty type labels them for usage, and
        // an empty type keeps the layout's own text.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("05")) {
                tv_out.setText("兽药出库");
                tv_out_check.setText("出库查询");
            } else {
                tv_out.setText("兽药使用");
                tv_out_check.setText("使用查询");
            }
        }

        // Only the text before the first "T" is shown. A value without "T" leaves the parentheses
        // empty.
        String d = Parameter.updateDate;
        String date = "";
        if (!TextUtils.isEmpty(d)) {
            if (d.contains("T")) {
                date = d.split("T")[0];
            }
        }
        mVersion.setText("版本 " + APKVersionCodeUtils.getVerName
                (this) + "  (" + date + ")");
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_vet_drug_home;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (intent != null) {
            intent = null;
        }
    }

    @Override
    protected void initListner() {
        // Wires every card and the base class's unregist_right view to onClick.
        cv_content.setOnClickListener(this);
        cv_content2.setOnClickListener(this);
        cv_content3.setOnClickListener(this);
        cv_content5.setOnClickListener(this);
        cv_content6.setOnClickListener(this);
        cv_content7.setOnClickListener(this);
        cv_content8.setOnClickListener(this);
        unregist_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_content://进入使用，入库扫码
                pushActivity(ActivityVetDrugIn.class);
                break;
            case R.id.cv_content2://出库&使用
                // Type "05" opens the outbound scanner. Any other type goes to ActivityVetLogin
                // first.
                if (type.equals("05")) {
                    pushActivity(ActivityVetDrugOut.class);
                } else {
                    pushActivity(ActivityVetLogin.class);
                }
                break;
            case R.id.cv_content3://查询库存，出库牲畜，使用牲畜
                pushActivity(ActivityStock.class);//库存
                break;
            case R.id.cv_content5://入库
                pushActivity(ActivityStockIn.class);//入库扫码
                break;
            case R.id.cv_content6://出库查询&使用查询
                // Forwards the resolved type so ActivityStockOut runs the matching query and
                // layout.
                Intent intent = new Intent(this, ActivityStockOut.class);
                intent.putExtra("Type", type);
                startActivity(intent);
                break;
            case R.id.cv_content7://密码修改
                pushActivity(ActivitySetting.class);
                break;
            case R.id.cv_content8://退出登录
                //清空密码和账号
                PreferencesUtils.putString(this, "PASSWORD", "");
                PreferencesUtils.putString(this, "TYPE", "");
                PreferencesUtils.putString(this, "COMAREA", "");
                PreferencesUtils.putString(this, "COMNAME", "");
                pushActivity(ActivityLogin.class);
                finish();
                break;
        }
    }
}
