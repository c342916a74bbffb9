/*
 * Settings screen with rows for uploading locally cached stock records, opening a question screen,
 * showing the service agreement or privacy policy, and checking for an app update. The upload row
 * looks at the stock-in and stock-out tables and starts UploadService only when either holds rows.
 * The update row sends a GET request, lets the VersionUpDate singleton parse the reply, and
 * compares the returned version with the installed version code before starting a download dialog
 * through AllenVersionChecker.
 */
package com.calrolix.android.vetdrug.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.apkfuns.logutils.LogUtils;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.domain.HttpBean;
import com.calrolix.android.vetdrug.domain.Params;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockIn;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockOut;
import com.calrolix.android.vetdrug.interfaces.OkResponseInterface;
import com.calrolix.android.vetdrug.net.OkhttpUtil;
import com.calrolix.android.vetdrug.service.UploadService;
import com.calrolix.android.vetdrug.util.APKVersionCodeUtils;
import com.calrolix.android.vetdrug.util.PackageUtils;
import com.calrolix.android.vetdrug.util.VersionUpDate;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ActivitySetting extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_upload, rl_QA;
    private TextView version;
    private RelativeLayout rl_version;

    @Override
    protected void initView() {
        setTitleText("设置");
        rl_upload = findViewById(R.id.rl_upload);
        rl_QA = findViewById(R.id.rl_QA);
        version = findViewById(R.id.tv_version);
        rl_version = findViewById(R.id.rl_version);
    }

    @Override
    protected void initData() {
        // Shows the version name, while the update check compares the numeric version code.
        version.setText("版本更新   V "+APKVersionCodeUtils.getVerName(this));
    }

    @Override
    protected void initListner() {
        rl_upload.setOnClickListener(this);
        rl_version.setOnClickListener(this);
        rl_QA.setOnClickListener(this);
        findViewById(R.id.tv_service_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySetting.this, ActivityPrivacy.class);
                // Both document links open ActivityPrivacy and differ only in this string extra:
                // "1" for the service agreement and "2" for the privacy policy.
                intent.putExtra("TYPE", "1");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySetting.this, ActivityPrivacy.class);
                intent.putExtra("TYPE", "2");
                startActivity(intent);
            }
        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_upload:
                // Every row of both tables is loaded only to test for emptiness; one stock-out row
                // and no stock-in rows still start the upload.
                List<TblStockIn> tblStockIns = DataSupport.findAll(TblStockIn.class);
                List<TblStockOut> tblStockOuts = DataSupport.findAll(TblStockOut.class);
                if ((tblStockIns != null && tblStockIns.size() > 0) ||
                        (tblStockOuts != null && tblStockOuts.size() > 0)) {
                    Intent intent = new Intent(this, UploadService.class);
                    startService(intent);
                    showToast("已上传本地缓存数据");
                    BaiduEncodeVoice.getInstance(this, mainHandler).speak("已上传本地缓存数据");
                } else {
                    showToast("暂无本地缓存数据");
                    BaiduEncodeVoice.getInstance(this, mainHandler).speak("暂无本地缓存数据");
                }
                break;
            case R.id.rl_QA:
                pushActivity(ActivityQuestion.class);
                break;
            case R.id.rl_version:
                initVersionUpDate();
                break;
        }
    }

    /**
     * 版本更新
     */
    private void initVersionUpDate() {
        // Read before the request so the callback can compare against it once the reply arrives.
        int verCode = PackageUtils.getVersionCode(this);
        String url = "https://update.example/UpgradeService/wsUpgrade.asmx";
        String method = "/GetUpdateInfo";
        LogUtils.e("升级" + url + method);
        Params params = Params.createParams();
        params.add("appName", "VetDrug");
        params.add("appDir", "/");
        OkhttpUtil.getInstance(this).doGet(url + method, params,
                new OkResponseInterface() {
                    @Override
                    public void onSuccess(HttpBean body, int id) {
                        String response = body.response;
                        // The reply is handed to getVersionInfo first, and the three getters are
                        // called only after it.
                        VersionUpDate.getInstance().getVersionInfo(response);
                        String appVersion = VersionUpDate.getInstance().getAppVersion();
                        String rtnMessage = VersionUpDate.getInstance().getRtnMessage();
                        String appName = VersionUpDate.getInstance().getAppName();
                        if (!TextUtils.isEmpty(appVersion)) {
                            // Dotted versions such as "1.2" skip the comparison and give no
                            // message; a plain number is parsed, so "12" against installed 11
                            // starts a download and "11" shows the up-to-date toast. Text that is
                            // not a number makes parseInt throw NumberFormatException.
                            if (!appVersion.contains(".")) {
                                int newcode = Integer.parseInt(appVersion);
                                if (newcode > verCode) {
                                    // downloadOnly builds the dialog from a fixed package URL,
                                    // with the server's rtnMessage as its body, and the
                                    // notification repeats the same text.
                                    DownloadBuilder builder = AllenVersionChecker.getInstance()
                                            .downloadOnly(
                                                    UIData.create().setDownloadUrl("https://update.example/UpgradeService/UpdateAppInfo/VetDrug/VetDrug.apk")
                                                            .setTitle("版本更新").setContent(rtnMessage)
                                            );
                                    NotificationBuilder nbuilder = NotificationBuilder.create()
                                            .setRingtone(true)
                                            .setTicker("custom_ticker")
                                            .setContentTitle("版本更新")
                                            .setContentText(rtnMessage);
                                    builder.setNotificationBuilder(nbuilder);
                                    // false lets the library reuse a package it has already
                                    // downloaded instead of fetching it again.
                                    builder.setForceRedownload(false);
                                    builder.executeMission(ActivitySetting.this);
                                } else {
                                    showToast("当前已经是最新版本啦");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        System.out.println();
                    }

                });
    }
}
