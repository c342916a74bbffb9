/*
 * Records a veterinarian's drug use. Drug trace codes arrive from a built-in scanner or from a
 * camera scan screen and are collected in the shared Parameter.scanlist. That list is mirrored
 * into datalist, which backs a checkable list. On submit, the form fields are validated, and the
 * checked codes are sent with them in a SOAP call run on a worker thread. If the device is
 * offline, the call fails, or the reply is empty or lacks 成功, the record is saved locally as a
 * TblVeterUseMed row instead. Parameter.scanlist is cleared after a successful submit and in
 * onDestroy.
 */
package com.calrolix.android.vetdrug.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.apkfuns.logutils.LogUtils;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.CommonAdapter;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.base.ViewHolder;
import com.calrolix.android.vetdrug.domain.DrugBean;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblVeterUseMed;
import com.calrolix.android.vetdrug.interfaces.GetString;
import com.calrolix.android.vetdrug.net.NetUtil;
import com.calrolix.android.vetdrug.util.Barcode2D;
import com.calrolix.android.vetdrug.util.IBarcodeResult;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.calrolix.android.vetdrug.util.SoundManage;
import com.calrolix.android.vetdrug.util.TimeUtil;
import com.calrolix.android.vetdrug.util.Utils;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/*
*兽医用药登记
* */
public class ActivityVterUesMedic extends BaseActivity implements View.OnClickListener, IBarcodeResult {
    private TextView mSpinner1;
    private TextView mSpinner2;
    private EditText mEtDisease;
    private EditText mEtAnimalTotal;
    private EditText mEtAnimalEar;
    private ImageView mItemCheck;
    private TextView mScanNum;
    private ListView mList;
    private TextView mTvAll;
    private TextView mTvSubmit;
    /**
     * Looked up from the same view id as mScanNum; this is the field the scan-count code writes
     * to.
     */
    private TextView scanNum;
    private RelativeLayout select_img;
    /**
     * Same view id as mItemCheck; this is the header icon that judgeAll toggles.
     */
    private ImageView select_all;
    private CommonAdapter<DrugBean> mAdapter;
    /**
     * Rows shown by the list, rebuilt with addAll from Parameter.scanlist. Both lists therefore
     * hold the same DrugBean objects, so checking a row also changes the bean in the shared list.
     */
    private List<DrugBean> datalist = new ArrayList<>();
    String seldata = "UTF-8";
    /**
     * Passed to startActivityForResult for the camera screen and matched again in
     * onActivityResult.
     */
    private int requestCode = 666;
    /**
     * Set by changeSelectAllState to whether every row is checked. While it is true, a tap on the
     * header unchecks every row; while it is false, the tap checks every row.
     */
    private boolean isAll = true;
    private String veter_id;
    private String veter_name;
    private String barCode;
    /**
     * Type labels read from R.array.immune_type; the first one is shown as the default.
     */
    private List<String> array;
    /**
     * Distinct codes of the checked rows, rebuilt on each submit.
     */
    List<String> select_list = new ArrayList<>();
    /**
     * Distinct ear tags parsed on submit; their count must match the entered animal count.
     */
    private List<String> animal_total = new ArrayList<>();
    /**
     * Species options; stays null when neither the login info nor the preference has any.
     */
    private List<String> animals_list;
    /**
     * Ear tag text after full-width semicolons are replaced, kept for the submit call.
     */
    private String end_dwrh;
    /**
     * Only created when isC600() is true; otherwise ScanBarcode does nothing.
     */
    private Barcode2D barcode2D;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_veter;
    }

    @Override
    protected void initView() {
        showRight("");
        Intent intent = getIntent();
        if (intent != null) {
            veter_id = intent.getStringExtra("veter_id");
            veter_name = intent.getStringExtra("veter_name");
        }
        setTitleText(veter_name);
        array = Utils.getArray(this, R.array.immune_type);
        // The login info is tried first and the stored "animals" preference is the fallback. For
        // example, "a,b" gives the options a and b, and a is shown as the default.
        String animals = Parameter.loginInfo.getAnimals();
        if (TextUtils.isEmpty(animals)) {
            animals = PreferencesUtils.getString(this, "animals");
        }
        if (!TextUtils.isEmpty(animals)) {
            animals_list = Arrays.asList(animals.split(","));
        }
        mSpinner1 = findViewById(R.id.spinner1);
        mSpinner2 = findViewById(R.id.spinner2);
        mEtDisease = findViewById(R.id.et_disease);
        mEtAnimalTotal = findViewById(R.id.et_animal_total);
        mEtAnimalEar = findViewById(R.id.et_animal_ear);
        mItemCheck = findViewById(R.id.item_check);
        mScanNum = findViewById(R.id.scanNum);
        mList = findViewById(R.id.list);
        mTvAll = findViewById(R.id.tv_all);
        mTvSubmit = findViewById(R.id.tv_submit);
        select_all = findViewById(R.id.item_check);
        select_img = findViewById(R.id.select_img);
        scanNum = findViewById(R.id.scanNum);
        if (array != null && array.size() > 0) {
            mSpinner1.setText(array.get(0));
        }
        if (animals_list != null && animals_list.size() > 0) {
            mSpinner2.setText(animals_list.get(0));
        }
        // On scanner devices, InitTask opens the scanner behind a progress dialog. The key
        // receiver is kept both in the inherited scanKeyReceiver field and in receiver.
        if (isC600()) {
            barcode2D = new Barcode2D(this);
            new InitTask().execute();
            scanKeyReceiver = receiver = new HomeKeyEventBroadCastReceiver();
        }
    }

    @Override
    protected void initData() {
        setAdapter();
    }

    @Override
    protected void initListner() {
        buttonRight.setOnClickListener(this);
        mSpinner1.setOnClickListener(this);
        mSpinner2.setOnClickListener(this);
        select_img.setOnClickListener(this);
        mTvAll.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
    }

    /**
     * Binds datalist to the list through a CommonAdapter whose rows show a code and a check icon.
     * Tapping a row's check area flips that bean's checked flag; changeSelectAllState then
     * recomputes the header state and redraws the list.
     */
    private void setAdapter() {
        mList.setAdapter(mAdapter = new CommonAdapter<DrugBean>(this,
                datalist, R.layout.item_scanlist) {


            @Override
            public void convert(ViewHolder holder, final DrugBean item) {

                TextView tv_code = holder.getView(R.id.name);
                ImageView item_check = holder.getView(R.id.item_check);
                RelativeLayout select_img = holder
                        .getView(R.id.select_img);

                // The row shows the code.
                if (!TextUtils.isEmpty(item.getCode())) {
                    tv_code.setText(item.getCode());
                }
                // The icon is set in both branches so that it always mirrors the bean's current
                // flag.
                if (item.isChecked()) {

                    item_check.setSelected(true);

                } else {
                    item_check.setSelected(false);

                }
                select_img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        boolean ischecked = item.isChecked();
                        item.setChecked(!ischecked);
                        // This also calls notifyDataSetChanged, which redraws this row's icon with
                        // the new flag.
                        changeSelectAllState();
                    }

                });

            }

        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        // The right button opens the built-in scanner on scanner devices. Otherwise it starts the
        // camera screen with type 3 when camera use is allowed, and the result comes back through
        // onActivityResult.
        switch (v.getId()) {
            case R.id.btn_right:
                if (isC600()) {
                    ScanBarcode();
                } else {
                    if (canUseCamera()) {
                        Intent intent = new Intent(this, ActivityScan.class);
                        intent.putExtra("type", 3);
                        startActivityForResult(intent, requestCode);
                    } else {
                        showToast("请到系统设置中开启APP的拍照权限");
                    }
                }
                break;

            case R.id.select_img:
                // Every row gets the opposite of isAll, and then isAll flips. For example, with
                // three checked rows isAll is true, so all three are unchecked and isAll becomes
                // false.
                for (int i = 0; i < datalist.size(); i++) {
                    DrugBean drugBean = datalist.get(i);
                    if (!isAll) {
                        drugBean.setChecked(true);
                    } else {
                        drugBean.setChecked(false);
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                isAll = !isAll;
                // judgeAll only runs when rows exist, so on an empty list the flag flips but the
                // header icon keeps its state.
                if (datalist.size() > 0) {
                    judgeAll();
                }
                break;
            case R.id.spinner1:
                initChoicePop(v, array, new GetString() {
                    @Override
                    public void getString(String str) {
                        mSpinner1.setText(str);
                    }
                });
                break;
            case R.id.spinner2:
                if (animals_list != null && animals_list.size() > 0) {
                    initChoicePop(v, animals_list, new GetString() {
                        @Override
                        public void getString(String str) {
                            mSpinner2.setText(str);
                        }
                    });
                } else {
                    showMsg("暂无畜种选择");
                }
                break;
            // Deletes every checked row from datalist, and removes it from the shared scan list by
            // code, then updates the count and the header icon.
            case R.id.tv_all:
                for (int i = 0; i < datalist.size(); i++) {
                    DrugBean drugBean = datalist.get(i);
                    String code = drugBean.getCode();
                    if (drugBean.isChecked()) {
                        datalist.remove(i);
                        // stay on this index, the next item has moved into it
                        i--;
                        // Removing the code from Parameter.scanlist as well keeps a later rebuild
                        // of datalist from bringing the row back.
                        for (int j = 0; j < Parameter.scanlist.size(); j++) {
                            if (code.equals(Parameter.scanlist.get(j).getCode())) {
                                Parameter.scanlist.remove(j);
                            }
                        }
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (Parameter.scanlist == null || Parameter.scanlist.size() == 0) {
                    scanNum.setText("扫码数量：" + 0);
                } else {
                    scanNum.setText("扫码数量：" + Parameter.scanlist.size());
                }
                changeSelectAllState();
                break;
            case R.id.tv_submit:
                // Checks run in form order and stop at the first failure with a toast.
                // animal_total is emptied first so that tags from an earlier attempt are not
                // reported as duplicates.
                if (animal_total != null) {
                    animal_total.clear();
                }
                String type_s = Utils.getText(mSpinner1);
                if (TextUtils.isEmpty(type_s)) {
                    showMsg("请选择类型");
                    return;
                }
                String animal_name = Utils.getText(mSpinner2);
                if (TextUtils.isEmpty(animal_name)) {
                    showMsg("请选择动物名称");
                    return;
                }
                // A disease name that Utils.filterChinese reduces to an empty string is rejected.
                String disease_s = Utils.filterChinese(Utils.getText(mEtDisease));
                if (TextUtils.isEmpty(disease_s)) {
                    showMsg("请输入正确的疫病名称");
                    return;
                }
                String animal_total_s = Utils.getText(mEtAnimalTotal);
                if (TextUtils.isEmpty(animal_total_s)) {
                    showMsg("请输入动物数量");
                    return;
                }
                String animal_ear = Utils.getText(mEtAnimalEar);
                // Full-width semicolons become ASCII ones so that either separator splits the
                // tags; for example, "A1；A2;A3" becomes "A1;A2;A3".
                if (animal_ear.contains("；")) {
                    end_dwrh = animal_ear.replace("；", ";");
                } else {
                    end_dwrh = animal_ear;
                }
                if (TextUtils.isEmpty(end_dwrh)) {
                    showMsg("请输入动物耳号");
                    return;
                }
                String[] split = end_dwrh.split(";");
                // Empty pieces are skipped, so "A1;;A2;" yields two tags. A tag that appears twice
                // stops the submit.
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        if (animal_total.contains(s)) {
                            showMsg("请检查是否有重复耳号");
                            return;
                        } else {
                            animal_total.add(s);
                        }
                    }
                }
                // The entered count must equal the number of distinct tags; for example, "A1;A2"
                // needs a count of 2.
                if (animal_total.size() != Integer.valueOf(animal_total_s)) {
                    showMsg("请保证动物数量跟耳号数量一致");
                    return;
                }

                // select_list is rebuilt from the checked rows with duplicate codes dropped, and
                // at least one code is required.
                if (select_list != null) {
                    select_list.clear();
                }
                for (DrugBean b : datalist) {
                    if (b.isChecked()) {
                        if (!select_list.contains(b.getCode())) {
                            select_list.add(b.getCode());
                        }
                    }
                }
                if (select_list.size() <= 0) {
                    showMsg("请选择兽药");
                    return;
                }
                // The tags are sent with normalised separators, and the codes are joined by
                // Utils.changeListToString.
                submitUseMedical(type_s, disease_s, animal_name, animal_total_s, end_dwrh, Utils.changeListToString(select_list));
                break;
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @SuppressLint("MissingPermission")
    void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    /**
     * Opens the scanner with this activity as both the context and the result callback, so reads
     * arrive in getBarcode.
     */
    private void ScanBarcode() {
        if (barcode2D != null) {
            barcode2D.open(this, this);
        }
    }

    /**
     * A read of the built-in scanner: code,name,permit code,company,phone with ASCII or
     * full-width commas.
     */
    @Override
    public void getBarcode(String barcode) {
        // The success sound plays before any check, so rejected reads also get it.
        SoundManage.PlaySound(this, SoundManage.SoundType.SUCCESS);
        barCode = barcode;
        // Reads that start with "http" are rejected before they are parsed.
        if (barCode.startsWith("http")) {
            Toast.makeText(this, "非兽药溯源码", Toast.LENGTH_LONG).show();
            BaiduEncodeVoice.getInstance(this, mainHandler).speak("非兽药溯源码");
            vibrate();
            return;
        }
        // The read is split on ASCII commas first. If that yields fewer than two parts, it is
        // split on full-width commas instead; for example, "X，Y" gives one ASCII part, so the
        // full-width split yields X and Y.
        String[] split = barCode.split(",");
        if (split.length < 2) {
            split = barCode.split("，");
        }
        DrugBean drugBean = new DrugBean();
        // New scans start checked, so they are included in a submit unless the user unchecks them.
        drugBean.setChecked(true);
        dealResult(split, drugBean);
    }

    /**
     * Fills the bean by position: code, name, permit code, company, phone. Any parts beyond the
     * fifth are ignored.
     */
    private void dealResult(String[] split, DrugBean drugBean) {
        boolean isMessy = false;
        boolean isExist = false;
        for (int i = 0; i < split.length; i++) {
            String msg = split[i];
            // At the first field isMessyCode flags, parsing stops; the fields already set stay on
            // the bean and the later ones stay unset.
            if (isMessyCode(msg)) {
                isMessy = true;
                break;
            }
            LogUtils.e("信息条" + msg);
            switch (i) {
                case 0:
                    drugBean.setCode(msg);
                    break;
                case 1:
                    drugBean.setName(msg);
                    break;
                case 2:
                    drugBean.setPermitCode(msg);
                    break;
                case 3:
                    drugBean.setCompany(msg);
                    break;
                case 4:
                    drugBean.setPhone(msg);
                    break;
            }
        }
        // A read without a code returns quietly, with no list refresh.
        if (TextUtils.isEmpty(drugBean.getCode())) {
            return;
        }
        // The code must be exactly 24 characters long. This check runs before the duplicate and
        // garbled-text checks, so a wrong length is reported first.
        if (drugBean.getCode().length() != 24) {
            Toast.makeText(this, "非兽药溯源码", Toast.LENGTH_LONG).show();
            BaiduEncodeVoice.getInstance(this, mainHandler).speak("非兽药溯源码");
            vibrate();
            return;
        }
        // Duplicates are found by comparing codes against the shared scan list.
        for (int j = 0; j < Parameter.scanlist.size(); j++) {
            if (Parameter.scanlist.get(j).getCode().equals(drugBean.getCode())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            // A garbled read that passed the length and duplicate checks is reported and not
            // stored.
            if (isMessy) {
                Toast.makeText(this, "存在非法字符", Toast.LENGTH_LONG).show();
                BaiduEncodeVoice.getInstance(this, mainHandler).speak("存在非法字符");
                vibrate();
            } else {
                Parameter.scanlist.add(drugBean);
                scanNum.setText("扫码数量：" + Parameter.scanlist.size());
                // Any exception from the notification tone is caught and ignored, so the code
                // stays stored.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                }

            }
        } else {
            vibrate();
            Toast.makeText(this, "重复扫描", Toast.LENGTH_LONG).show();
            BaiduEncodeVoice.getInstance(this, mainHandler).speak("重复扫描");
        }
        // This runs after a duplicate or garbled read too; in those cases it only rebuilds the
        // same rows and refreshes them.
        if (Parameter.scanlist.size() > 0) {
            datalist.clear();
            datalist.addAll(Parameter.scanlist);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            changeSelectAllState();
        }
    }

    /**
     * isAll becomes true only if no row is unchecked, so an empty list also counts as all
     * selected. The header icon and the list are then refreshed.
     */
    private void changeSelectAllState() {
        boolean flag = true;
        for (int i = 0; i < datalist.size(); i++) {
            if (!datalist.get(i).isChecked()) {
                flag = false;
            }
        }
        isAll = flag;
        judgeAll();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void judgeAll() {

        if (isAll) {
            select_all.setSelected(true);

        } else {
            select_all.setSelected(false);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. The list is refilled from whatever the scan screen left in
        // Parameter.scanlist, and when that list is empty the current rows are left as they are.
        if (requestCode == this.requestCode) {
            if (Parameter.scanlist.size() > 0) {
                datalist.clear();
                datalist.addAll(Parameter.scanlist);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                changeSelectAllState();

                scanNum.setText("扫码数量：" + datalist.size());
            }
        }
    }

    HomeKeyEventBroadCastReceiver receiver;

    /**
     * Listens for key broadcasts so that a hardware key can open the scanner.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only this action is handled; the key code comes from the Keycode extra, with 0 as
            // the default.
            if (action.equals("com.rscja.android.KEY_DOWN")) {
                int keyCode = intent.getIntExtra("Keycode", 0);
                intent.getBooleanExtra("Pressed", false);
                // Key code 280 or Enter opens the scanner.
                if (keyCode == 280 || keyCode == KeyEvent.KEYCODE_ENTER) {
                    ScanBarcode();
                }
            }
        }
    }

    /**
     * 提交兽医用药登记
     */
    private void submitUseMedical(final String lx, final String ybmc, final String dwmc,
                                  final String dwsl, final String dwrh, final String zsm) {
        // Builds a SOAP 1.1 request for the syyzcsy operation, using the company id and password
        // stored under COMID and PASSWORD and the veterinarian id from the intent.
        final String SERVICE_NS = "http://tempuri.org/";
        final String soapAction = SERVICE_NS + "syyzcsy";
        String qyid = PreferencesUtils.getString(ActivityVterUesMedic.this, "COMID");
        String qymm = PreferencesUtils.getString(ActivityVterUesMedic.this, "PASSWORD");
        // With no network, the record is cached right away and no request is built.
        if (NetUtil.checkNet(this)) {
            SoapObject soapObject = new SoapObject(SERVICE_NS, "syyzcsy");
            soapObject.addProperty("id", "YOUR_APP_ID");
            soapObject.addProperty("qyid", qyid);
            soapObject.addProperty("qymm", qymm);
            soapObject.addProperty("zsm", zsm);
            soapObject.addProperty("syid", veter_id);
            // 治疗 is sent as lx "1" and 免疫 as "2". Any other label sends no lx property.
            if (lx.equals("治疗")) {
                soapObject.addProperty("lx", "1");
            } else if (lx.equals("免疫")) {
                soapObject.addProperty("lx", "2");
            }
            soapObject.addProperty("ybmc", ybmc);
            soapObject.addProperty("dwmc", dwmc);
            soapObject.addProperty("dwsl", dwsl);
            soapObject.addProperty("dwrh", dwrh);
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialise the request the way .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.bodyOut = soapObject;
            final HttpTransportSE httpTransportSE = new HttpTransportSE("https://trace-service.example:8000/syzsfw.asmx");
            // The call runs on the inherited pool, off the UI thread; dialogs, views and list
            // changes are posted back with runOnUiThread.
            getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        httpTransportSE.call(soapAction, envelope);
                        SoapObject resultObject = (SoapObject) envelope.bodyIn;
                        // The reply text is read from the syyzcsyResult property as a primitive
                        // value.
                        SoapPrimitive msg = (SoapPrimitive) resultObject.getProperty("syyzcsyResult");
                        final String strResult = msg.toString();
                        LogUtils.e("strResult" + strResult);
                        // An empty reply, or any failure of the call, is cached without a dialog.
                        if (!TextUtils.isEmpty(strResult)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(ActivityVterUesMedic.this,
                                            SweetAlertDialog.NORMAL_TYPE);
                                    mSweetAlertDialog.getProgressHelper().setBarColor(Color
                                            .parseColor("#A5DC86"));
                                    mSweetAlertDialog.setTitleText("" + strResult);
                                    mSweetAlertDialog.setCancelable(true);
                                    BaiduEncodeVoice.getInstance(ActivityVterUesMedic.this, mainHandler).speak("" + strResult);
                                    // From API 17, the dialog is only shown while the activity is
                                    // not destroyed; older versions show it without that check.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    {
                                        if (!ActivityVterUesMedic.this.isDestroyed()) {
                                            mSweetAlertDialog.show();
                                        }
                                    } else {
                                        mSweetAlertDialog.show();
                                    }
                                    // A reply containing 成功 clears the form, datalist and the
                                    // shared scan list, and re-setting the adapter redraws the
                                    // empty list. Any other non-empty reply is shown and also
                                    // cached.
                                    if (strResult.contains("成功")) {
                                        mEtAnimalEar.setText("");
                                        mEtAnimalTotal.setText("");
                                        mEtDisease.setText("");
                                        datalist.clear();
                                        Parameter.scanlist.clear();
                                        mList.setAdapter(mAdapter);
                                    } else {
                                        commitFailData(lx, ybmc, dwmc, dwsl, dwrh, zsm);
                                    }
                                    scanNum.setText("扫码数量：" + Parameter.scanlist.size());
                                }
                            });
                        } else {
                            commitFailData(lx, ybmc, dwmc, dwsl, dwrh, zsm);
                        }
                    } catch (IOException | XmlPullParserException | RuntimeException e) {
                        e.printStackTrace();
                        commitFailData(lx, ybmc, dwmc, dwsl, dwrh, zsm);
                    }
                }
            });
        } else {
            commitFailData(lx, ybmc, dwmc, dwsl, dwrh, zsm);
        }
    }

    /**
     * Saves the record locally with the veterinarian id and the current time. The type is stored
     * as its label, not as the "1" or "2" code. The result is reported through runOnUiThread, so
     * this can be called from the worker thread or the UI thread.
     */
    private void commitFailData(String lx, String ybmc, String dwmc, String dwsl, String dwrh, String zsm) {
        TblVeterUseMed tblVeterUseMed = new TblVeterUseMed();
        tblVeterUseMed.setLx(lx);
        tblVeterUseMed.setYbmc(ybmc);
        tblVeterUseMed.setDwmc(dwmc);
        tblVeterUseMed.setDwsl(dwsl);
        tblVeterUseMed.setDwrh(dwrh);
        tblVeterUseMed.setZsm(zsm);
        tblVeterUseMed.setSyid(veter_id);
        tblVeterUseMed.setUpdatetime(TimeUtil.getNowTime());
        boolean success = tblVeterUseMed.save();
        if (success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("数据已缓存到本地");
                    BaiduEncodeVoice.getInstance(ActivityVterUesMedic.this,
                            mainHandler).speak("数据已缓存到本地");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("缓存失败");
                    BaiduEncodeVoice.getInstance(ActivityVterUesMedic.this,
                            mainHandler).speak("缓存失败");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared list here makes the next opening of this screen start with no
        // scanned codes.
        Parameter.scanlist.clear();
        super.onDestroy();
    }

    /**
     * Shows a spinner in onPreExecute, opens the scanner in doInBackground, and cancels the
     * spinner in onPostExecute.
     */
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            ScanBarcode();

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mypDialog.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mypDialog = new ProgressDialog(ActivityVterUesMedic.this);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setMessage("加载中...");
            mypDialog.setCanceledOnTouchOutside(false);
            mypDialog.show();
        }

    }
}
