/*
 * Runs the veterinary-drug stock-in screen: traceability codes are scanned, listed with
 * checkboxes, and the checked ones are sent together in one SOAP call. Scans come either through
 * getBarcode from the Barcode2D reader (used when isC600() is true and triggered by keys or a key
 * broadcast) or from ActivityScan through onActivityResult. Both paths feed the static
 * Parameter.scanlist, and datalist mirrors it as the adapter's backing list. Submitting reads the
 * company id and password from preferences, joins the checked codes with commas and calls syqyrk
 * on a pool thread. A reply containing 成功 removes the sent codes; any other reply, an empty reply,
 * an exception or having no network stores the request as a TblStockIn row through LitePal
 * instead.
 */
package com.calrolix.android.vetdrug.ui;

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
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.calrolix.android.vetdrug.domain.VetDrugFormat;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockIn;
import com.calrolix.android.vetdrug.interfaces.GetString;
import com.calrolix.android.vetdrug.net.NetUtil;
import com.calrolix.android.vetdrug.util.Barcode2D;
import com.calrolix.android.vetdrug.util.IBarcodeResult;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.calrolix.android.vetdrug.util.SoundManage;
import com.calrolix.android.vetdrug.util.TimeUtil;
import com.calrolix.android.vetdrug.util.Utils;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.litepal.crud.DataSupport;

/**
 * 入库
 */

public class ActivityVetDrugIn extends BaseActivity implements View.OnClickListener, IBarcodeResult {

    private PopupWindow popupWindow, popupWindow1, popupWindow2;
    private View mPopupWindowView, mPopupWindowView1, mPopupWindowView2;
    private ArrayAdapter adapterTagType;
    private EditText et_format;
    private TextView scanNum;
    private Spinner spTagType;
    private ImageView select_all;
    private RelativeLayout select_img;
    private CardView sellect_all, submit;
    private TextView tv_submit, tv_all;
    /**
     * Written by the network thread in submitData and then read by the runnables that thread posts
     * to the UI thread.
     */
    private String strResult;

    /**
     * Matched in onActivityResult so that only the camera scan screen's return refreshes the list.
     */
    private int requestCode = 666;
    private String format_content, barCode;
    private String sp_content;
    /**
     * Chosen stock-in kind label; submitData and cacheData map it to the glx value, so it must be
     * set before either runs.
     */
    private String sp_content2;

    /**
     * Backing list of mAdapter, rebuilt as a copy of Parameter.scanlist after scans; it must be
     * changed in place and never reassigned, or the adapter would keep showing the old list.
     */
    private List<DrugBean> datalist = new ArrayList<>();
    private ListView lv_scan;
    private CommonAdapter<DrugBean> mAdapter;
    private List<DrugBean> mDatalist;
    /**
     * True when every row is checked (also true on an empty list); drives the header checkbox
     * through judgeAll.
     */
    private boolean isAll = true;
    /**
     * Checked beans captured at submit time; updateList later removes exactly these codes after a
     * successful reply.
     */
    List<DrugBean> selectList = new ArrayList<>();
    private TextView spinner2 = null;
    List<String> mList2 = new ArrayList<>();
    String seldata = "UTF-8";
    private StringBuffer mstringBuffer = new StringBuffer();
    VetDrugFormat format;

    HomeKeyEventBroadCastReceiver receiver;
    /**
     * Stays null unless isC600() is true; every use except open() checks for null first.
     */
    private Barcode2D barcode2D;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_vet_drug_in;
    }

    /**
     * Binds the list, cards and counters, loads the stock-in kinds and shows the first one as the
     * default. On isC600() devices it also creates the reader, opens it through InitTask and
     * assigns a HomeKeyEventBroadCastReceiver to both receiver and scanKeyReceiver.
     */
    @Override
    protected void initView() {
        lv_scan = findViewById(R.id.lv_scan);
        sellect_all = findViewById(R.id.sellect_all);
        submit = findViewById(R.id.submit);
        tv_submit = findViewById(R.id.tv_submit);
        tv_all = findViewById(R.id.tv_all);
        LayoutInflater.from(this).inflate(R.layout.activity_vet_drug_in_detail, null, false);
        spinner2 = findViewById(R.id.spinner2);
        scanNum = findViewById(R.id.scanNum);
        select_img = findViewById(R.id.select_img);
        select_all = findViewById(R.id.item_check);

        mList2 = Utils.getArray(this, R.array.stock_in_kind);
        // Assumes the stock_in_kind array is non-empty; submit falls back to this same first entry
        // when the user never opened the chooser.
        spinner2.setText(mList2.get(0));
        if (isC600()) {
            barcode2D = new Barcode2D(this);
            // barcode2D must be assigned on the line above, because InitTask calls open(), which
            // uses it without a null check.
            new InitTask().execute();
            scanKeyReceiver = receiver = new HomeKeyEventBroadCastReceiver();
        }
    }

    @Override
    protected void initData() {

        setTitleText("兽药入库");
        showRight("");
        setAdapter();
        // Reads the VetDrugFormat passed in the "data" extra; this is null when the extra is
        // absent.
        format = (VetDrugFormat) getIntent().getSerializableExtra("data");

    }

    @Override
    protected void onResume() {
        // Refreshes the counter from the shared list, which another activity can change while this
        // one is in the background.
        super.onResume();
        scanNum.setText("扫码数量：" + Parameter.scanlist.size());
    }

    @Override
    protected void initListner() {
        buttonRight.setOnClickListener(this);
        lv_scan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check means a click on a position beyond the current list does nothing
                // instead of throwing.
                if (datalist.size() > position) {
                    DrugBean bean = datalist.get(position);
                    Intent intent = new Intent(ActivityVetDrugIn.this, ActivityScanListDetail.class);
                    intent.putExtra("data", bean);
                    startActivity(intent);
                }
            }
        });
        select_img.setOnClickListener(this);


        submit.setOnClickListener(this);
        sellect_all.setOnClickListener(this);
        spinner2.setOnClickListener(this);

    }


    /**
     * Handles every tap: btn_right starts a scan, select_img toggles all checkboxes, sellect_all
     * removes the checked rows, spinner2 picks the stock-in kind, and submit sends the checked
     * codes.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                // Uses the built-in reader when present; otherwise it opens ActivityScan with type
                // 1 and waits for its result under requestCode.
                if (isC600()) {
                    barcode2D.startScan(this);
                } else {
                    if (canUseCamera()) {
                        Intent intent = new Intent(this, ActivityScan.class);
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, requestCode);
                    } else {
                        showToast("请到系统设置中开启APP的拍照权限");
                    }
                }
                break;

            case R.id.select_img:
                // Sets every row to the opposite of isAll. For example, with isAll true a tap
                // unchecks all rows and flips isAll to false, and the next tap checks them all
                // again.
                for (int i = 0; i < datalist.size(); i++) {
                    DrugBean bean = datalist.get(i);
                    if (!isAll) {
                        bean.setChecked(true);
                    } else {
                        bean.setChecked(false);
                    }

                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                isAll = !isAll;
                if (datalist.size() > 0) {
                    judgeAll();
                }
                break;

            case R.id.sellect_all:
                // Removes each checked row. The i-- after a removal keeps the loop from skipping
                // the element that slides into index i, and matching codes are dropped from
                // Parameter.scanlist so the counter and later rebuilds agree.
                for (int i = 0; i < datalist.size(); i++) {
                    DrugBean bean = datalist.get(i);
                    String code = bean.getCode();
                    if (bean.isChecked()) {

                        datalist.remove(i);
                        i--;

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
                scanNum.setText("扫码数量：" + Parameter.scanlist.size());
                changeSelectAllState();
                break;


            case R.id.spinner2:
                // The picked label goes into sp_content2, which later decides whether glx is sent
                // as 1 or 2.
                initChoicePop(view, mList2, new GetString() {
                    @Override
                    public void getString(String s) {
                        spinner2.setText(s);
                        sp_content2 = s;
                    }
                });
                break;

            case R.id.submit:

                mstringBuffer.setLength(0);
                // Uses the first kind when the chooser was never used, so submitData always has a
                // label to compare against.
                if (TextUtils.isEmpty(sp_content2)) {
                    sp_content2 = mList2.get(0);
                }

                final String companyId = PreferencesUtils.getString(ActivityVetDrugIn.this, "COMID");
                final String password = PreferencesUtils.getString(ActivityVetDrugIn.this, "PASSWORD");

                // Both checks return before disAble, so the button is never left disabled when
                // credentials are missing.
                if (TextUtils.isEmpty(companyId)) {
                    showToast("企业id为空");
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    showToast("企业密码为空");
                    return;
                }
                // From here on, every exit path calls enAble again, either directly or through
                // cacheData or the reply handler.
                disAble();
                showAVI();

                if (datalist.size() > 0) {
                    selectList.clear();
                    // Collects the checked beans into selectList, which updateList later relies on
                    // to know which codes were accepted.
                    for (int i = 0; i < datalist.size(); i++) {
                        DrugBean bean = datalist.get(i);
                        if (bean.isChecked()) {
                            selectList.add(bean);
                        }
                    }
                    if (selectList.size() <= 0) {
                        showToast("请先选择需要提交的码");
                        BaiduEncodeVoice.getInstance(this, mainHandler).speak("请先选择需要提交的码");
                        hideAVI();
                        enAble();
                        return;
                    } else {
                        StringBuffer stringBuffer = new StringBuffer();
                        // Joins the codes with a trailing comma; for example, codes A and B give
                        // "A,B,". The same string becomes zsm and the cache key in cacheData.
                        for (int i = 0; i < selectList.size(); i++) {
                            DrugBean bean = selectList.get(i);
                            bean.getPermitCode();
                            stringBuffer.append(bean.getCode());
                            stringBuffer.append(",");
                            mstringBuffer.append(bean.toString());
                        }
                        submitData(stringBuffer.toString(), companyId, password);
                    }

                } else {
                    showToast("请先扫码");
                    BaiduEncodeVoice.getInstance(this, mainHandler).speak("请先扫码");
                    hideAVI();
                    enAble();
                    return;
                }


                break;
        }
    }

    /**
     * Greys out and disables the submit card so a second tap cannot start another request while
     * one is pending.
     */
    private void disAble() {
        submit.setEnabled(false);
        submit.setCardBackgroundColor(getResources().getColor(R.color.grey));

    }

    private void enAble() {
        submit.setEnabled(true);
        submit.setCardBackgroundColor(getResources().getColor(R.color.light_red));

    }

    private void setAdapter() {
        // The adapter holds a reference to datalist, so the rest of the class edits that list and
        // then calls notifyDataSetChanged to redraw.
        mAdapter = new CommonAdapter<DrugBean>(this, datalist, R.layout.item_scanlist) {
            @Override
            public void convert(ViewHolder holder, DrugBean item) {
                TextView name = holder.getView(R.id.name);
                ImageView select_all = holder.getView(R.id.item_check);
                RelativeLayout select_img = holder.getView(R.id.select_img);
                // The row shows the code.
                if (!TextUtils.isEmpty(item.getCode())) {
                    name.setText(item.getCode());
                }

                // Row views are recycled, so the selected state is set in both branches to clear a
                // value left over from another item.
                if (item.isChecked()) {
                    select_all.setSelected(true);
                } else {
                    select_all.setSelected(false);
                }

                // Tapping a row's checkbox flips that bean only; changeSelectAllState then
                // recomputes isAll and redraws the list.
                select_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelect = item.isChecked();
                        item.setChecked(!isSelect);
                        changeSelectAllState();
                    }
                });
            }
        };

        lv_scan.setAdapter(mAdapter);
    }

    /**
     * Sets isAll to true only if every row is checked. For example, with three rows and two
     * checked, isAll becomes false; an empty list leaves it true.
     */
    private void changeSelectAllState() {
        boolean allChecked = true;
        for (int i = 0; i < datalist.size(); i++) {
            if (!datalist.get(i).isChecked()) {
                allChecked = false;
            }
        }
        isAll = allChecked;
        judgeAll();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Mirrors isAll onto the header checkbox image through its selected state.
     */
    private void judgeAll() {
        if (isAll) {
            select_all.setSelected(true);
        } else {
            select_all.setSelected(false);
        }

    }

    /**
     * Sends the joined codes with the company id (qyid) and password (qymm) when the network is
     * up; every failure path ends in commitFailData, which caches the request locally.
     */
    private void submitData(final String stringBuffer, final String qyid, final String qymm) {
        if (NetUtil.checkNet(this)) {
            String methodName = "syqyrk";
            String nameSpace = "http://tempuri.org/";
            String soapAction = nameSpace + methodName;
            SoapObject soapObject = new SoapObject(nameSpace, methodName);
            soapObject.addProperty("id", "YOUR_SERVICE_ID");
            soapObject.addProperty("qyid", "" + qyid);
            soapObject.addProperty("qymm", "" + qymm);
            soapObject.addProperty("zsm", stringBuffer);
            // 正常购入 maps to glx 1 and 退货入库 maps to glx 2; any other label sends no glx property.
            if (sp_content2.equals("正常购入")) {
                soapObject.addProperty("glx", "1");
            } else if (sp_content2.equals("退货入库")) {
                soapObject.addProperty("glx", "2");
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // dotNet makes ksoap2 use the SOAP 1.1 encoding style that ASP.NET web services
            // expect.
            envelope.dotNet = true;
            envelope.bodyOut = soapObject;
            final HttpTransportSE httpTransportSE = new HttpTransportSE("https://vetdrug-service.example:8000/syzsfw.asmx");
            // The call blocks on network I/O, so it runs on the pool thread, and all UI work is
            // posted back with runOnUiThread.
            getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        httpTransportSE.call(soapAction, envelope);
                        SoapObject object = (SoapObject) envelope.bodyIn;
                        // The casts assume the reply body holds a primitive syqyrkResult; any
                        // other shape throws and is handled in the catch below.
                        SoapPrimitive result = (SoapPrimitive) object.getProperty("syqyrkResult");
                        strResult = result.toString();


                        // A non-empty reply is shown in a dialog and spoken on the UI thread; only
                        // text containing 成功 counts as accepted.
                        if (!TextUtils.isEmpty(strResult)) {
                            //入库时入库失败需要缓存在本地
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideAVI();
                                    final SweetAlertDialog pDialog1 = new SweetAlertDialog(ActivityVetDrugIn.this, SweetAlertDialog.NORMAL_TYPE);
                                    LogUtils.e("入库：" + strResult);
                                    pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                    pDialog1.setTitleText("" + strResult);
                                    pDialog1.setCancelable(true);
                                    BaiduEncodeVoice.getInstance(ActivityVetDrugIn.this, mainHandler).speak("" + strResult);
                                    // isDestroyed exists only from API 17, so older devices show
                                    // the dialog without the check; on newer ones the check avoids
                                    // showing it on a finished activity.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        if (!isDestroyed()) {
                                            pDialog1.show();
                                        }
                                    } else {
                                        pDialog1.show();
                                    }


                                    if (strResult.contains("成功")) {
                                        updateList();
                                    } else {

                                        commitFailData(qyid, stringBuffer, strResult, qymm);

                                    }
                                    enAble();
                                    scanNum.setText("扫码数量：" + Parameter.scanlist.size());

                                }
                            });
                        } else {
                            // An empty reply gets no dialog; cacheData alone hides the progress
                            // indicator and re-enables the button.
                            commitFailData(qyid, stringBuffer, strResult, qymm);

                        }

                    } catch (Exception e) {
                        // The UI is restored right away, and cacheData restores it a second time
                        // after it saves the request.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAVI();
                                enAble();

                            }
                        });
                        e.printStackTrace();
                        commitFailData(qyid, stringBuffer, strResult, qymm);

                    }

                }
            });


        } else {
            // With no network, the request goes straight to the local cache.
            commitFailData(qyid, stringBuffer, strResult, qymm);
        }
    }


    /**
     * Moves the cache work onto the pool because cacheData queries and writes the LitePal
     * database.
     */
    private void commitFailData(final String qyid, final String stringBuffer, final String strResult, final String qymm) {
        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                cacheData(qyid, stringBuffer, qymm);
            }
        });
    }

    /**
     * Runs on a pool thread. It saves a TblStockIn row unless a row with the same zsm already
     * exists; either way it reports the data as cached and then re-enables submit.
     */
    private void cacheData(String qyid, String zsm, String qymm) {
        //缓存提交失败的入库数据到本地库表
        boolean isExist = false;
        //判断本条码是否存在
        List<TblStockIn> tblStockAll = DataSupport.findAll(TblStockIn.class);
        if (tblStockAll != null && tblStockAll.size() > 0) {
            for (int i = 0; i < tblStockAll.size(); i++) {
                TblStockIn tblStock = tblStockAll.get(i);
                // The match is on the exact joined string. For example, submitting "A,B," twice
                // offline stores one row, but "B,A," would store a second one.
                if (tblStock.getZsm().equals(zsm)) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            TblStockIn tblStock = new TblStockIn();
            tblStock.setQyid("" + qyid);
            tblStock.setQymm("" + qymm);
            tblStock.setZsm("" + zsm);
            // Same glx mapping as submitData, so a cached row matches the request that failed.
            if (sp_content2.equals("正常购入")) {
                tblStock.setGlx("1");
            } else if (sp_content2.equals("退货入库")) {
                tblStock.setGlx("2");
            }
            tblStock.setUpdatetime(TimeUtil.getNowTime());
            // save returns false when the insert fails; in that case no toast is shown, although
            // the button is still re-enabled below.
            boolean is_save = tblStock.save();
            if (is_save) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("数据已缓存到本地");
                        BaiduEncodeVoice.getInstance(ActivityVetDrugIn.this, mainHandler).speak("数据已缓存到本地");

                    }
                });
            }
        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("数据已缓存到本地");
                    BaiduEncodeVoice.getInstance(ActivityVetDrugIn.this, mainHandler).speak("数据已缓存到本地");

                }
            });
        }


        // Runs on every path through this method, so submit is always usable again after a failure
        // has been cached.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAVI();
                enAble();
            }
        });
    }


    /**
     * For each sent code it removes the matching rows from datalist and the entry at the same
     * index from Parameter.scanlist. This relies on the two lists lining up entry for entry, as
     * they do after each addAll rebuild.
     */
    private void updateList() {
        for (int i = 0; i < selectList.size(); i++) {
            DrugBean bean = selectList.get(i);
            String code = bean.getCode();

            for (int j = 0; j < datalist.size(); j++) {
                String code1 = datalist.get(j).getCode();
                if (code.equals(code1)) {
                    datalist.remove(j);
                    if (Parameter.scanlist.size() >= j + 1) {
                        Parameter.scanlist.remove(j);
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        changeSelectAllState();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled scan also refreshes the list from
        // whatever Parameter.scanlist holds.
        if (requestCode == this.requestCode) {
            // An empty shared list leaves datalist as it was.
            if (Parameter.scanlist.size() > 0) {
                datalist.clear();
                datalist.addAll(Parameter.scanlist);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                changeSelectAllState();
            }
        }
    }

    @Override
    protected void onDestroy() {

        if (barcode2D != null) {
            barcode2D.stopScan(this);

        }
        // Parameter.scanlist is static and outlives this activity; clearing it stops codes from
        // carrying over into the next stock-in session.
        Parameter.scanlist.clear();

        super.onDestroy();
    }

    /**
     * Callback from Barcode2D. The success sound and vibration play before the text is checked, so
     * a rejected code still gets this feedback before the error feedback.
     */
    @Override
    public void getBarcode(String s) {
        SoundManage.PlaySound(this, SoundManage.SoundType.SUCCESS);
        barCode = s;
        LogUtils.e("扫码结果" + barCode);
        vibrate();
        DrugBean bean = new DrugBean();
        //排除网址类的非兽药溯源码
        if (!barCode.startsWith("http")) {
            // For example, "24-char code,name,permit" splits into three parts. If no ASCII comma
            // is present, it splits on the full-width "，" instead; a bare code gives a one-element
            // array either way.
            String[] split = barCode.split(",");
            if (split.length > 1) {
                dealResult(split, bean);
            } else {
                split = barCode.split("，");
                dealResult(split, bean);
            }
            // Marks the same bean object that dealResult may already have added to the shared
            // list, so new scans start out checked.
            bean.setChecked(true);
        } else {
            Toast.makeText(ActivityVetDrugIn.this, "非兽药溯源码", Toast.LENGTH_LONG).show();
            BaiduEncodeVoice.getInstance(this, mainHandler).speak("非兽药溯源码");

            vibrate();
        }
    }

    /**
     * Fills the bean by field position: 0 code, 1 name, 2 permit code, 3 company and 4 phone; any
     * later fields are ignored. It then adds the bean to the shared list if the code is valid and
     * new.
     */
    private void dealResult(String[] split, DrugBean bean) {
        boolean isError = false;
        for (int i = 0; i < split.length; i++) {
            String message = split[i];
            //遇到乱码时停止解析并标记错误
            if (isMessyCode(message)) {
                isError = true;
                break;
            } else {
                LogUtils.e("信息条" + message);
                switch (i) {
                    case 0:
                        bean.setCode(message);
                        break;
                    case 1:
                        bean.setName(message);
                        break;
                    case 2:
                        bean.setPermitCode(message);
                        break;
                    case 3:
                        bean.setCompany(message);
                        break;
                    case 4:
                        bean.setPhone(message);
                        break;
                }
            }
        }

        // A bean with no code (for example, when the first field was garbled) is dropped without
        // any feedback.
        if (!TextUtils.isEmpty(bean.getCode())) {

            // Traceability codes must be exactly 24 characters; any other length is rejected as
            // not a drug code.
            if (bean.getCode().length() != 24) {
                Toast.makeText(ActivityVetDrugIn.this, "非兽药溯源码", Toast.LENGTH_LONG).show();
                BaiduEncodeVoice.getInstance(this, mainHandler).speak("非兽药溯源码");

                vibrate();
            } else {

                // Duplicates are detected by code against the shared list, so a code also scanned
                // through ActivityScan is recognized.
                boolean isSame = false;
                for (int j = 0; j < Parameter.scanlist.size(); j++) {
                    if (Parameter.scanlist.get(j).getCode().equals(bean.getCode())) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    // A garbled later field rejects the whole scan, even when the code itself was
                    // parsed and is 24 characters long.
                    if (!isError) {
                        Parameter.scanlist.add(bean);
                        scanNum.setText("扫码数量：" + Parameter.scanlist.size());
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        } catch (Exception ex) {
                        }
                    } else {
                        Toast.makeText(ActivityVetDrugIn.this, "存在非法字符", Toast.LENGTH_LONG).show();
                        BaiduEncodeVoice.getInstance(this, mainHandler).speak("存在非法字符");

                        vibrate();
                    }


                } else {
                    vibrate();

                    Toast.makeText(ActivityVetDrugIn.this, "重复扫描", Toast.LENGTH_LONG).show();
                    BaiduEncodeVoice.getInstance(this, mainHandler).speak("重复扫描");

                }


                // Rebuilds the displayed list even after a duplicate or an error, which keeps
                // datalist in step with the shared list.
                if (Parameter.scanlist.size() > 0) {
                    datalist.clear();
                    datalist.addAll(Parameter.scanlist);


                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    changeSelectAllState();
                }
            }


        }


    }


    /**
     * Vibrates for 100 ms as feedback for every scan outcome.
     */
    void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    /**
     * Opens the reader with this activity as both context and result callback; it does nothing on
     * devices without barcode2D.
     */
    private void ScanBarcode() {
        if (barcode2D != null) {
            barcode2D.open(this, this);
        }
    }

    /**
     * The first press of F9 or Enter opens the reader. The key is consumed even when barcode2D is
     * null, while repeats fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_F9) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (event.getRepeatCount() == 0) {
                ScanBarcode();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing F9 stops the scan; Enter has no release handling, so a scan started by Enter
        // keeps running.
        if ((keyCode == KeyEvent.KEYCODE_F9)) {
            if (event.getRepeatCount() == 0) {
                if (barcode2D != null) {
                    barcode2D.stopScan(this);

                }
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Turns the KEY_DOWN broadcast into a scan when its Keycode extra is 280 or Enter.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction can return null, and this comparison expects a non-null action.
            if (action.equals("com.rscja.android.KEY_DOWN")) {
                int keyCode = intent.getIntExtra("Keycode", 0);
                intent.getBooleanExtra("Pressed", false);
                if (keyCode == 280 || keyCode == KeyEvent.KEYCODE_ENTER) {
                    ScanBarcode();
                }
            }

        }
    }

    /**
     * Requires barcode2D to be non-null; it is called only from InitTask, which initView starts
     * after creating the reader.
     */
    private void open() {
        barcode2D.open(this, this);
    }

    /**
     * Opens the reader in the background behind a spinner dialog that cannot be dismissed by
     * touching outside it. The Boolean result is always false and onPostExecute only closes the
     * dialog.
     */
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                open();
                // Keeps the loading dialog up for at least one second after open returns.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // mypDialog is created in onPreExecute, which AsyncTask always runs before this
            // method.
            mypDialog.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mypDialog = new ProgressDialog(ActivityVetDrugIn.this);
            //设置进度条风格，风格为圆形，旋转的
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            //设置ProgressDialog 提示信息
            mypDialog.setMessage("加载中...");
            //设置ProgressDialog 点击外部不可取消
            mypDialog.setCanceledOnTouchOutside(false);
            //让ProgressDialog显示
            mypDialog.show();

        }

    }

}
