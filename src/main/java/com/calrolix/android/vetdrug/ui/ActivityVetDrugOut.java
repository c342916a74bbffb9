/*
 * Collects scanned veterinary-drug trace codes and submits them to a SOAP web service as an
 * outbound stock record. Codes arrive in one of two ways. On the device type checked by isC600
 * they come from the built-in 2D scanner through getBarcode and dealResult. Elsewhere they come
 * from the camera screen, which this activity reads back in onActivityResult. Accepted codes live
 * in the static Parameter.scanlist, and datalist is a copy of it that feeds the list view, where
 * rows can be checked, unchecked or deleted. Submitting sends the checked codes with an
 * outbound-type code on a pool thread, and results are posted back with runOnUiThread. A refusal,
 * an empty reply, an exception or no network stores the request locally as a TblStockOut row.
 */
package com.calrolix.android.vetdrug.ui;

import android.app.ProgressDialog;
import android.app.Service;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.calrolix.android.vetdrug.domain.VetDrugCommitFail;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockOut;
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.litepal.crud.DataSupport;

/**
 * The activity routes clicks for every control through onClick and receives decoded scanner text
 * through the IBarcodeResult callback getBarcode.
 */
public class ActivityVetDrugOut  extends BaseActivity implements View.OnClickListener, IBarcodeResult{

    private ListView lv_scan;
    private PopupWindow popupWindow;
    private View mPopupWindowView , mPopupWindowView1;
    private CardView sellect_all;
    private CardView submit;

    private TextView tv_submit;
    private TextView tv_all;
    private LinearLayout ll_type_value;
    private ImageView select_all;
    private PopupWindow popupWindow1;
    private RelativeLayout select_img;

    private CommonAdapter<DrugBean> mAdapter;
    /**
     * Rows shown by mAdapter. After each accepted scan or camera return it is rebuilt as a copy of
     * Parameter.scanlist, so both lists hold the same DrugBean objects in the same order.
     */
    private List<DrugBean> datalist=new ArrayList<>();
    /**
     * True when every row is checked, and it starts true. select_img flips it,
     * changeSelectAllState recomputes it, and judgeAll shows it on the header check image.
     */
    private boolean isAll=true;
    /**
     * Label picked in the type popup. It stays null until a pick is made, and submit then falls
     * back to the first entry of mList.
     */
    private String mType;
    /**
     * Numeric outbound-type code set by TransFormParam. It is sent as the xlx property and also
     * stored when a request is cached.
     */
    private String mTypeParam;
    private TextView spinner=null;
    List<String> mList=new ArrayList<>();
    private VetDrugCommitFail commitFailData;
    /**
     * Checked rows of the current submission. It is rebuilt on every submit, and updateList reads
     * it after a successful reply.
     */
    List<DrugBean> selectList=new ArrayList<>();
    private TextView scanNum;
    String seldata="UTF-8";
    /**
     * Last reply text. It is written on the pool thread and then read inside the UI runnable that
     * shows the dialog.
     */
    private String strResult="";
    private Barcode2D barcode2D;
    private StringBuffer mstringBuffer=new StringBuffer();
    HomeKeyEventBroadCastReceiver receiver;

    @Override
    protected void onResume() {
        super.onResume();
        // Parameter.scanlist is static and shared with other screens, so the count is re-read
        // every time this activity comes back to the front.
        scanNum.setText("扫码数量："+Parameter.scanlist.size());
    }

    @Override
    protected void initView() {
        lv_scan=findViewById(R.id.lv_scan);
        sellect_all=findViewById(R.id.sellect_all);
        submit=findViewById(R.id.submit);
        tv_submit=findViewById(R.id.tv_submit);
        tv_all=findViewById(R.id.tv_all);
        ll_type_value=findViewById(R.id.ll_type_value);
        spinner=findViewById(R.id.spinner);
        select_img=findViewById(R.id.select_img);
        select_all=findViewById(R.id.item_check);
        scanNum=findViewById(R.id.scanNum);
        // The first entry of the stock_out_kind array is shown as the default type, and submit
        // uses the same entry when nothing was picked.
        mList=Utils.getArray(this,R.array.stock_out_kind);
        spinner.setText(mList.get(0));
        // On the scanner device, the scanner is opened in the background by InitTask. The key
        // receiver is stored both locally and in the inherited scanKeyReceiver field.
        if(isC600()){
            barcode2D = new Barcode2D(this);
            new InitTask().execute();
            scanKeyReceiver = receiver = new HomeKeyEventBroadCastReceiver();
        }
    }

    @Override
    protected void initData() {
        setTitleText("兽药出库");
        showRight("");
        // setAdapter binds to lv_scan, so it depends on initView having looked the view up first.
        setAdapter();
    }

    @Override
    protected void initListner() {
        buttonRight.setOnClickListener(this);
        lv_scan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only positions backed by datalist open the detail screen, and the DrugBean is
                // passed under the "data" extra.
                if(datalist.size()>i){
                    DrugBean drugBean = datalist.get(i);
                    Intent intent=new Intent(ActivityVetDrugOut.this,ActivityScanListDetail.class);
                    intent.putExtra("data",drugBean);
                    startActivity(intent);
                }
            }
        });
        sellect_all.setOnClickListener(this);
        select_img.setOnClickListener(this);
        submit.setOnClickListener(this);
        ll_type_value.setOnClickListener(this);
        spinner.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.spinner:
                // The popup lists the mList labels, and the chosen label is both displayed and
                // kept in mType for the next submit.
                initChoicePop(v,mList, new GetString() {
                    @Override
                    public void getString(String s) {
                        spinner.setText(s);
                        mType = s;
                    }
                });
                break;
            case R.id.btn_right:
                // The scanner device scans in place and delivers its result to getBarcode. Other
                // devices need camera permission to open ActivityScan with type 2, and its result
                // is read in onActivityResult under requestCode 666.
                if(isC600()){
                    ActivityVetDrugOut.this.barcode2D.startScan(this);
                    return;
                }
                if(canUseCamera()){
                    Intent intent=new Intent(ActivityVetDrugOut.this,ActivityScan.class);
                    intent.putExtra("type",2);
                    startActivityForResult(intent,requestCode);
                }else{
                    showToast("请到系统设置中开启APP的拍照权限");
                    return;
                }
                break;
            case R.id.select_img:
                // The rows are set from isAll before it is flipped. For example, with 3 rows of
                // which 2 are checked, isAll is false, so all 3 become checked and isAll turns
                // true.
                for(int i=0;i<datalist.size();i++){
                    DrugBean drugBean=datalist.get(i);
                    if(!isAll){
                        drugBean.setChecked(true);
                    }else{
                        drugBean.setChecked(false);
                    }
                }
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                isAll=!isAll;
                // On an empty list, isAll still flips but the header image keeps its previous
                // state.
                if(datalist.size()>0){
                    judgeAll();
                }
                break;
            case R.id.sellect_all:
                // Deletes checked rows from datalist, and deletes entries with the same code from
                // the shared scanlist so the scan count drops as well.
                for(int i=0;i<datalist.size();i++){
                    DrugBean drugBean = datalist.get(i);
                    String code = drugBean.getCode();
                    if(drugBean.isChecked()){
                        datalist.remove(i);
                        for(int j=0;j<Parameter.scanlist.size();j++){
                            if(code.equals(Parameter.scanlist.get(j).getCode())){
                                Parameter.scanlist.remove(j);
                            }
                        }
                        // the next item has moved into this index
                        i--;
                    }
                }
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                scanNum.setText("扫码数量："+Parameter.scanlist.size());
                // With no rows left, changeSelectAllState finds no unchecked row and sets isAll to
                // true.
                changeSelectAllState();
                break;
            case R.id.submit:
                mstringBuffer.setLength(0);
                if(datalist.size()>0){
                    selectList.clear();
                    // A submit without a prior popup pick uses the first type label.
                    if(TextUtils.isEmpty(mType)){
                        mType=mList.get(0);
                    }
                    // The label is converted before the codes are collected, so mTypeParam matches
                    // the label when submitData reads it.
                    TransFormParam(mType);
                    for(int i=0;i<datalist.size();i++){
                        DrugBean drugBean=datalist.get(i);
                        if(drugBean.isChecked()){
                            selectList.add(drugBean);
                        }
                    }
                    if(selectList.size()>0){
                        // The button is greyed out until enAble runs. Every exit of submitData
                        // calls enAble: the early returns, the reply runnable, the catch block and
                        // the end of cacheData.
                        disAble();
                        StringBuffer sb = new StringBuffer();
                        for(int i=0;i<selectList.size();i++){
                            DrugBean drugBean = selectList.get(i);
                            String permitCode = drugBean.getPermitCode();
                            // Codes are joined with a trailing comma, so codes A and B give
                            // "A,B,". That string is sent as zsm and is also the duplicate key in
                            // cacheData.
                            sb.append(drugBean.getCode() + ",");
                            mstringBuffer.append(drugBean.toString());
                        }
                        submitData(sb.toString());
                    }else{
                        showToast("请先选择需要提交的码");
                        BaiduEncodeVoice.getInstance(this,mainHandler).speak("请先选择需要提交的码");
                    }
                }else{
                    showToast("请先扫码");
                    BaiduEncodeVoice.getInstance(this,mainHandler).speak("请先扫码");
                }
                break;
        }
    }

    /**
     * 改变全选状态
     */
    private void changeSelectAllState() {
        // Any unchecked row makes the result false, while an empty list leaves it true. The
        // adapter is refreshed because each row's check image reflects isChecked.
        boolean allChecked=true;
        for(int i=0;i<datalist.size();i++){
            DrugBean drugBean = datalist.get(i);
            boolean isSelect = drugBean.isChecked();
            if(!isSelect){
                allChecked=false;
            }
        }
        isAll=allChecked;
        judgeAll();
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors isAll onto the header check image, whose selected state draws it as checked.
     */
    private void judgeAll() {
        if(isAll){
            select_all.setSelected(true);
        }else{
            select_all.setSelected(false);
        }
    }

    /**
     *出库类型
     * @param string
     */
    private void TransFormParam(String string) {
        // A label that matches none of the cases leaves mTypeParam as it was: null on a first
        // submit, or the previous submit's code.
        switch (string){
            case "正常销售":
                mTypeParam="1";
                break;
            case "退回购店":
                mTypeParam="2";
                break;
            case "退回厂家":
                mTypeParam="3";
                break;
            case "正常损耗":
                mTypeParam="4";
                break;
            case "检测采样":
                mTypeParam="5";
                break;
            case "没收销毁":
                mTypeParam="6";
                break;
            case "错误冲销":
                mTypeParam="7";
                break;
        }
    }

    /**
     * 提交数据
     */
    private void submitData(final String codes) {
        // Missing credentials stop the submit with a toast and re-enable the button without
        // caching anything. With no network, the request is cached straight away and the service
        // is not called.
        String methodName = "syqyxs";
        final String NAMESPACE = "http://tempuri.org/";
        final String soapAction = NAMESPACE + methodName;
        final String qyid= PreferencesUtils.getString(this,"COMID");
        final String qymm= PreferencesUtils.getString(this,"PASSWORD");
        if(TextUtils.isEmpty(qyid)){
            showToast("企业id为空");
            enAble();
            return;
        }
        if(TextUtils.isEmpty(qymm)){
            showToast("企业密码为空");
            enAble();
            return;
        }
        if(NetUtil.checkNet(this)){
            // The request carries the company id, the password, the comma-joined codes, the type
            // code and a client id.
            final SoapObject request = new SoapObject("http://tempuri.org/", "syqyxs");
            request.addProperty("qyid",qyid);
            request.addProperty("qymm", qymm);
            request.addProperty("zsm",codes);
            request.addProperty("xlx",mTypeParam);
            request.addProperty("id", "YOUR_CLIENT_ID");

            // SOAP 1.1 envelope with ksoap2's dotNet flag set, which shapes the request for an
            // ASP.NET asmx service.
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.bodyOut = request;
            final HttpTransportSE httpTransportSE = new HttpTransportSE("https://service.example:8000/syzsfw.asmx");
            // The blocking HTTP call runs on a pool thread because Android does not allow network
            // access on the main thread.
            getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        httpTransportSE.call(soapAction, envelope);
                        SoapObject response = (SoapObject) envelope.bodyIn;

                        //获取信息
                        LogUtils.e("response："+response);
                        // The reply text is read from the syqyxsResult property of the response
                        // body.
                        SoapPrimitive object = (SoapPrimitive) response.getProperty("syqyxsResult");
                        strResult = object.toString();

                        // An empty reply is cached like a refusal, without a dialog.
                        if (!TextUtils.isEmpty(strResult)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enAble();
                                    SweetAlertDialog normalDialog = new SweetAlertDialog(ActivityVetDrugOut.this, SweetAlertDialog.NORMAL_TYPE);
                                    normalDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                    normalDialog.setTitleText(strResult+"");
                                    normalDialog.setCancelable(true);
                                    BaiduEncodeVoice.getInstance(ActivityVetDrugOut.this,mainHandler).speak(strResult+"");
                                    // Activity.isDestroyed exists only from API 17. On those
                                    // versions it keeps the dialog from being shown on a destroyed
                                    // activity, and older versions show it unconditionally.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                                        if(!ActivityVetDrugOut.this.isDestroyed()){
                                            normalDialog.show();
                                        }
                                    }else{
                                        normalDialog.show();
                                    }

                                    // A reply containing 成功 removes the submitted rows. Any other
                                    // non-empty reply is treated as a refusal and the request is
                                    // cached.
                                    if (strResult.contains("成功")) {
                                        updateList();
                                    }else{
                                        commitFailData(qyid, codes, strResult,qymm);
                                    }
                                    scanNum.setText("扫码数量："+ Parameter.scanlist.size());
                                }
                            });
                        }else{
                            commitFailData(qyid, codes, strResult,qymm);
                        }
                        LogUtils.e("转换成功"+response.toString()+"");
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enAble();
                            }
                        });
                        e.printStackTrace();
                        commitFailData(qyid, codes, strResult,qymm);
                    }
                }
            });
        }else{
            commitFailData(qyid,codes,strResult,qymm);
        }
    }

    /**
     * 成功后，更新列表
     */
    private void updateList() {
        // For each submitted code, the matching datalist row is removed. The Parameter.scanlist
        // entry at the same index is removed too, based on datalist being filled from scanlist in
        // the same order.
        for(int i=0;i<selectList.size();i++){
            DrugBean drugBean = selectList.get(i);
            String code = drugBean.getCode();
            for(int j=0;j<datalist.size();j++){
                String codei = datalist.get(j).getCode();
                if(code.equals(codei)){
                    datalist.remove(j);
                    if(Parameter.scanlist.size()>j){
                        Parameter.scanlist.remove(j);
                    }
                    if(mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                    changeSelectAllState();
                }
            }
        }
    }

    /**
     * Caching runs on a pool thread so the LitePal database work stays off the UI thread.
     */
    private void commitFailData(final String qyid, final String codes, String strResult, final String qymm) {
        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                cacheData(qyid, qymm, codes);
            }
        });
    }

    /**
     * 失败时，缓存到本地
     */
    private void cacheData(final String qyid, final String qymm, final String codes) {
        // A duplicate is an exact match on the joined code string, so "A,B," and "B,A," count as
        // different requests. In both cases the user hears that the data was cached.
        List<TblStockOut> all = DataSupport.findAll(TblStockOut.class);
        boolean isExist=false;
        if(all!=null && all.size()>0){
            for(int i=0;i<all.size();i++){
                TblStockOut tblStockOut = all.get(i);
                String zsm = tblStockOut.getZsm();
                if (zsm.equals(codes)){
                    isExist=true;
                    break;
                }
            }
        }
        //如果有，不保存，无，就保存
        if(!isExist){
            TblStockOut tblStockOut=new TblStockOut();
            tblStockOut.setQyid(qyid);
            tblStockOut.setQymm(qymm);
            tblStockOut.setXlx(mTypeParam + "");
            tblStockOut.setZsm(codes);
            // Each row is stamped with the time it was cached.
            tblStockOut.setUpdatetime(TimeUtil.getNowTime());
            boolean save = tblStockOut.save();
            if(save){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("数据已缓存到本地");
                        BaiduEncodeVoice.getInstance(ActivityVetDrugOut.this,mainHandler).speak("数据已缓存到本地");
                    }
                });
            }
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("数据已缓存到本地");
                    BaiduEncodeVoice.getInstance(ActivityVetDrugOut.this,mainHandler).speak("数据已缓存到本地");
                }
            });
        }
        // Runs after both branches, so the progress view is hidden and the button is re-enabled
        // whether or not a new row was saved.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //提交结束
                hideAVI();
                enAble();
            }
        });
    }

    private void setAdapter() {
        // Each row shows the code and a check image. Tapping the image area toggles that bean and
        // recomputes the header state, which also redraws the list.
        mAdapter = new CommonAdapter<DrugBean>(this,datalist,R.layout.item_scanlist) {
            @Override
            public void convert(ViewHolder holder, final DrugBean item) {
                TextView title= holder.getView(R.id.name);
                ImageView item_check= holder.getView(R.id.item_check);
                RelativeLayout select_img= holder.getView(R.id.select_img);
                // The row shows the code.
                if(!TextUtils.isEmpty(item.getCode())){
                    title.setText(item.getCode());
                }
                // The row's check image follows the bean's checked flag.
                if(item.isChecked()){
                    item_check.setSelected(true);
                }else{
                    item_check.setSelected(false);
                }
                select_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = item.isChecked();
                        item.setChecked(!checked);
                        changeSelectAllState();
                    }
                });
            }
        };

        lv_scan.setAdapter(mAdapter);
    }

    /**
     * Request code used to start ActivityScan and to recognise its result in onActivityResult.
     */
    private int requestCode=666;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes if the camera screen returns with an empty scanlist, so the rows already
        // shown stay as they were.
        if(requestCode==this.requestCode){
            if(Parameter.scanlist.size()>0){
                datalist.clear();
                datalist.addAll(Parameter.scanlist);
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                changeSelectAllState();
            }
        }
    }

    private void disAble() {
        submit.setEnabled(false);
        submit.setCardBackgroundColor(this.getResources().getColor(R.color.grey));
    }

    private void enAble() {
        submit.setEnabled(true);
        submit.setCardBackgroundColor(this.getResources().getColor(R.color.light_red));
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_vet_drug_out;
    }

    @Override
    protected void onDestroy() {
        // Stops the scanner. It also empties the shared scanlist, so the next visit to this screen
        // starts with no codes.
        if (barcode2D!=null) {
            barcode2D.stopScan(this);
        }
        Parameter.scanlist.clear();
        super.onDestroy();
    }


    /**
     * Listens for the scanner vendor's KEY_DOWN broadcast, which carries the key code and pressed
     * state as extras.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.rscja.android.KEY_DOWN")) {
                // A broadcast without the Keycode extra reads 0 and starts no scan.
                int keyCode=intent.getIntExtra("Keycode", 0);
                boolean isPhysical =intent.getBooleanExtra("Pressed", false);
                // Key code 280 or Enter from the vendor key broadcast start a scan, the same as F9
                // or Enter in onKeyDown.
                if ( keyCode == 280||keyCode==KeyEvent.KEYCODE_ENTER){
                    ActivityVetDrugOut.this.ScanBarcode();
                }
            }
        }
    }
    /**
     * Opens the scanner off the UI thread behind a non-cancellable spinner, then waits one second
     * before onPostExecute closes the dialog. The Boolean result is false on every path.
     */
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                open();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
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
            mypDialog=new ProgressDialog(ActivityVetDrugOut.this);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setMessage("加载中...");
            mypDialog.setCanceledOnTouchOutside(false);
            mypDialog.show();
        }
    }
    //扫描结果
    private String barCode;

    /**
     * 处理扫描结果
     */
    private void dealResult(String[] split, DrugBean drugBean) {
        // Fields are taken by position: code, name, permit code, company, then phone, and any
        // field after the fifth is ignored. A field flagged by isMessyCode stops parsing and marks
        // the scan as an error.
        boolean isSame=false;
        boolean isError=false;
        for (int i = 0; i < split.length; i++) {
            String message = split[i];
            if(isMessyCode(message)){
                isError=true;
                break;
            }
            LogUtils.e("信息条"+message);
            switch (i) {
                case 0:
                    drugBean.setCode(message);
                    break;
                case 1:
                    drugBean.setName(message);
                    break;
                case 2:
                    drugBean.setPermitCode(message);
                    break;
                case 3:
                    drugBean.setCompany(message);
                    break;
                case 4:
                    drugBean.setPhone(message);
                    break;
            }
        }
        // If the very first field is garbled, the code is never set, and the scan is dropped with
        // no message.
        if(!TextUtils.isEmpty(drugBean.getCode())){
            String code = drugBean.getCode();
            // Only 24-character codes are trace codes, so a 23-character first field is rejected
            // with a vibration. The duplicate check runs before the error check, so a garbled
            // repeat is reported as a repeat.
            if (code.length()==24){
                for(int k=0;k<Parameter.scanlist.size();k++){
                    String codei = Parameter.scanlist.get(k).getCode();
                    if(codei.equals(code)){
                        isSame=true;
                        break;
                    }
                }
                if(!isSame){
                    if(isError){
                        Toast.makeText(ActivityVetDrugOut.this, "存在非法字符", Toast.LENGTH_LONG).show();
                        BaiduEncodeVoice.getInstance(this,mainHandler).speak("存在非法字符");
                        vibrate();
                    }else{
                        Parameter.scanlist.add(drugBean);
                        scanNum.setText("扫码数量："+ Parameter.scanlist.size());
                        try {
                            // Sound failures are swallowed so that a missing notification tone
                            // cannot undo an accepted scan.
                            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
                            r.play();
                        } catch (Exception e) {
                        }
                    }
                }else{
                    vibrate();
                    Toast.makeText(ActivityVetDrugOut.this, "重复扫描", Toast.LENGTH_LONG).show();
                    BaiduEncodeVoice.getInstance(ActivityVetDrugOut.this,mainHandler).speak("重复扫描");
                }
                // The rows are rebuilt even after a duplicate or an error, which keeps datalist
                // equal to scanlist.
                if(Parameter.scanlist.size()>0){
                    datalist.clear();
                    datalist.addAll(Parameter.scanlist);
                    if(mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                    changeSelectAllState();
                }
            }else{
                Toast.makeText(ActivityVetDrugOut.this, "非兽药溯源码", Toast.LENGTH_LONG).show();
                BaiduEncodeVoice.getInstance(ActivityVetDrugOut.this,mainHandler).speak("非兽药溯源码");
                vibrate();
            }
        }
    }

    /**
     *扫码震动
     */
    void vibrate() {
        // Every scan vibrates for 100 ms, and rejected scans vibrate a second time.
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    @Override
    public void getBarcode(String s) {
        //处理扫码结果
        SoundManage.PlaySound(this, SoundManage.SoundType.SUCCESS);
        barCode = s;
        LogUtils.e("扫码结果"+ barCode);
        vibrate();
        DrugBean dbean = new DrugBean();
        if (!barCode.startsWith("http")) {
            String[] ss = barCode.split(",");
            int length1 = ss.length;
            // Text with ASCII commas is parsed directly and text without them is retried with
            // full-width commas.
            if (length1>1){
                dealResult(ss,dbean);
            }else {
                //中文
                dealResult(barCode.split("，"),dbean);
            }
            // The bean is marked checked after dealResult has run. When the scan was accepted,
            // this same object is already in scanlist and datalist, so its row shows as checked
            // the next time the list redraws.
            dbean.setChecked(true);
        }else{
            Toast.makeText(ActivityVetDrugOut.this, "非兽药溯源码", Toast.LENGTH_LONG).show();
            BaiduEncodeVoice.getInstance(ActivityVetDrugOut.this,mainHandler).speak("非兽药溯源码");
            vibrate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // F9 or Enter opens the scanner on the first press only, and repeated key events pass
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_F9 || keyCode==KeyEvent.KEYCODE_ENTER)
                &&event.getRepeatCount() == 0) {
            this.ScanBarcode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_F9 )
                &&event.getRepeatCount() == 0) {
            // barcode2D is only created on the scanner device, so on other devices the key release
            // is consumed without doing anything.
            if (barcode2D != null) {
                barcode2D.stopScan(this);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Called only from InitTask, which runs only when barcode2D has been created.
     */
    private void open() {
        barcode2D.open(ActivityVetDrugOut.this, this);
    }
    /**
     * Opens the scanner with this activity as the result callback, and does nothing where
     * barcode2D was never created.
     */
    private void ScanBarcode() {
        if(barcode2D!=null){
            barcode2D.open(this, this);
        }
    }

    private void showPopup() {
    }
}
