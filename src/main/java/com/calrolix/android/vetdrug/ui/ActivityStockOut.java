/*
 * Shows outbound or usage records for a date range, with the "Type" extra choosing which: "05"
 * selects the outbound query and row layout, and any other value selects usage. initView sets the
 * default range, builds the date picker and listeners, and calls loadData. loadData sends a SOAP
 * request on a pool thread. The worker parses the reply into InfoBean rows and posts them to
 * ImageHandler on the main thread, which replaces datalistOrigin and calls loadMore. loadMore
 * exposes the first (mPage+1)*mSize rows through datalist, the adapter's list. Date changes and
 * pull-down reset mPage to 0 and refetch, while load-more only raises mPage.
 */
package com.calrolix.android.vetdrug.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.apkfuns.logutils.LogUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.wang.avi.AVLoadingIndicatorView;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.CommonAdapter;
import com.calrolix.android.vetdrug.base.ViewHolder;
import com.calrolix.android.vetdrug.domain.InfoBean;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.calrolix.android.vetdrug.util.TimeUtil;
import com.calrolix.android.vetdrug.view.CustomGifHeader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 【出库查询】
 * 【使用查询】
 */
public class ActivityStockOut extends BaseActivity implements View.OnClickListener {
    private ListView lv_info;
    protected AVLoadingIndicatorView avi_base;

    private String dialog_title = "选择数据类别";
    /**
     * Says which field the picker is editing: 0 for the start date, 1 for the end date. onClick
     * sets it and the selection callback reads it; it is static, so it is shared by every
     * instance.
     */
    public static int curr_time;

    private CommonAdapter<InfoBean> mAdapter;
    /**
     * datalistOrigin holds the full parsed result. datalistAll is a scratch prefix of it. datalist
     * is the list given to the adapter, and loadMore refills it in place.
     */
    private List<InfoBean> datalist = new ArrayList<>();
    private List<InfoBean> datalistAll = new ArrayList<>();
    private List<InfoBean> datalistOrigin = new ArrayList<>();

    // TimePicker控件
    private Calendar startDate;
    private Calendar endDate;
    private TimePickerView pvTime;

    public static int curr_item;
    private TimePickerView.Builder builder;
    /**
     * Set in initTimePicker: year, month and day are today, and the "1" fields are the same date
     * one month earlier.
     */
    private Integer year, year1;
    private Integer month, month1;
    private Integer day, day1;

    private String type;

    public TextView et_date, et_end_date;
    public XRefreshView refreshView;

    // 模拟出页码
    private int mPage = 0;
    private int mSize = 30;

    /**
     * Message codes handled by ImageHandler: HIDELOADING hides the spinner, and MSG_UPDATE_IMAGE
     * delivers parsed rows.
     */
    private static final int HIDELOADING = 111;
    protected static final int MSG_UPDATE_IMAGE = 222233333;
    /**
     * Created during activity construction, so it handles messages on the main thread. Worker
     * results reach the UI only through it.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<>(this));

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The extra must be present, because it is compared with "05" below, in the adapter, in
        // the click handler and in loadData.
        type = getIntent().getStringExtra("Type");
        et_date = findViewById(R.id.et_date);
        et_end_date = findViewById(R.id.et_end_date);
        avi_base = findViewById(R.id.avi_base);
        // The start field gets getLastMonth() and the end field gets today. These must be set
        // before loadData, which reads both texts as the query range.
        et_date.setText(getLastMonth());
        et_end_date.setText(getTime(new Date()));
        lv_info = findViewById(R.id.lv_info);

        refreshView = findViewById(R.id.xrefresh_out);
        CustomGifHeader header = new CustomGifHeader(this);
        refreshView.setCustomHeaderView(header);

        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);

        refreshView.stopLoadMore();

        initTimePicker();
        initListener();

        // The range fields and picker are ready here. onResume calls loadData again each time the
        // screen comes back.
        loadData();

        if (type.equals("05")) {
            setTitleText("出库查询");
        } else {
            setTitleText("使用查询");
        }
        setAdapter();
    }

    /**
     * Configures a year-month-day picker shared by both date fields, with the range fixed between
     * startDate and today.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();//默认当前日期
        Calendar selectedDate2 = Calendar.getInstance();//默认当前日期
        // Calendar clamps the day when stepping back a month, so on March 31 this gives the last
        // day of February.
        selectedDate2.add(Calendar.MONTH, -1);

        year = selectedDate.get(Calendar.YEAR);
        year1 = selectedDate2.get(Calendar.YEAR);
        month = selectedDate.get(Calendar.MONTH);
        month1 = selectedDate2.get(Calendar.MONTH);
        day = selectedDate.get(Calendar.DAY_OF_MONTH);
        day1 = selectedDate2.get(Calendar.DAY_OF_MONTH);

        startDate = Calendar.getInstance();//起始日期
        // java.util.Calendar months are zero-based, so month 1 makes the earliest selectable date
        // 2013-02-01.
        startDate.set(2013, 1, 1);
        endDate = Calendar.getInstance();//终止日期
        endDate.set(year, month, day);

        //时间选择器
        builder = new TimePickerView.Builder(this, new TimePickerView
                .OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");
                String newdate = mdformat.format(date);

                // When TimeUtil.judgeDay accepts the new date against the other field, the field
                // is updated and the list reloads from page 0. Otherwise only the toast is shown
                // and both fields stay unchanged.
                if (curr_time == 0) {
                    if (et_end_date != null && et_date != null) {
                        if (TimeUtil.judgeDay(newdate, et_end_date.getText().toString())) {
                            if (!TextUtils.isEmpty(getTime(date))) {
                                et_date.setText(getTime(date));
                            }
                            mPage = 0;
                            loadData();
                        } else {
                            showToast("开始日期不能大于结束日期");
                        }
                    }

                } else if (curr_time == 1) {
                    if (et_date != null && et_end_date != null) {
                        if (TimeUtil.judgeDay(et_date.getText().toString(), newdate)) {
                            et_end_date.setText(getTime(date));
                            mPage = 0;
                            loadData();
                        } else {
                            showToast("开始日期不能大于结束日期");
                        }
                    }
                }
            }
        });

        // The six flags enable year, month and day and hide hours, minutes and seconds. The empty
        // labels drop unit suffixes.
        pvTime = builder.setType(new boolean[]{true, true, true, false, false,
                false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setBackgroundId(0x00FFFFFF)
                .setDecorView(null)
                .build();
    }

    /**
     * Binds datalist rows to item_info_stock_out. The same InfoBean fields carry different
     * meanings for the two types, so each type fills the views differently.
     */
    private void setAdapter() {
        mAdapter = new CommonAdapter<InfoBean>(this, datalist, R.layout.item_info_stock_out) {
            @Override
            public void convert(ViewHolder holder, InfoBean bean) {
                TextView first = holder.getView(R.id.first);//兽药名称
                TextView second = holder.getView(R.id.second);//生产商
                TextView third = holder.getView(R.id.third);//批号
                TextView fourth_left = holder.getView(R.id.fourth_left);//入库数量
                TextView fourth_right = holder.getView(R.id.fourth_right);//使用数量
                if (bean != null) {
                    // Outbound layout: drug name, maker, then date and stock-in count with shipped
                    // count. The batch line is hidden.
                    if (type.equals("05")) {
                        first.setText(bean.getName());
                        second.setText(bean.getFactory());
                        third.setVisibility(View.GONE);//隐藏批号
                        fourth_left.setText("日期:" + bean.getDate());
                        fourth_right.setText(bean.getStockinNum() + "  " + "出货:" + bean.getScanNum());
                    } else {//使用数量
                        // Usage layout: the factory field is the title. The second line reads
                        // scanNum as the animal, stockinNum as the quantity and name as the vet,
                        // with the date on the third line.
                        first.setText(bean.getFactory());
                        second.setText("动物:" + bean.getScanNum() + ",   数量:" + bean.getStockinNum() + ",    兽医:" + bean.getName());
                        third.setText("日期:" + bean.getDate());
                        fourth_left.setVisibility(View.GONE);
                        fourth_right.setVisibility(View.GONE);
                    }
                }
            }
        };
        lv_info.setAdapter(mAdapter);
    }

    private void initListener() {
        et_date.setOnClickListener(this);
        et_end_date.setOnClickListener(this);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onRefresh(boolean isPullDown) {
                // Pull-down returns to the first page and refetches the current date range.
                mPage = 0;
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Page count is a ceiling division of the full result by mSize, e.g. 65 rows with
                // mSize 30 gives 3 pages. When the zero-based mPage is on the last page, only the
                // footer is stopped and nothing more is shown.
                final int countPage = datalistOrigin.size() % mSize == 0 ? datalistOrigin.size() / mSize : datalistOrigin.size() / mSize + 1;
                if (mPage < countPage - 1) {
                    mPage += 1;
                    loadMore();
                } else {
                    refreshView.stopLoadMore();
                }
            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outbound rows whose stockinNum is "0" open nothing. Other rows pass their raw
                // record text to ActivityCodesList, with STOCKTYPE 2 marking outbound.
                if (type.equals("05")) {
                    if (datalist.size() > position) {
                        if (!datalist.get(position).getStockinNum().equals("0")) {
                            Intent intent1 = new Intent(ActivityStockOut.this, ActivityCodesList
                                    .class);
                            intent1.putExtra("RESULT_STRING", datalist.get(position)
                                    .getResultString());
                            intent1.putExtra("STOCKTYPE", 2);//赋值出库标识
                            intent1.putExtra("TYPE", type);//出库或者使用标识
                            startActivity(intent1);
                        }
                    }
                } else if (type.equals("01")) {
                    Intent intent1 = new Intent(ActivityStockOut.this, ActivityCodesList
                            .class);
                    intent1.putExtra("RESULT_STRING", datalist.get(position)
                            .getResultString());
                    intent1.putExtra("TYPE", type);//出库或者使用标识
                    startActivity(intent1);
                }
            }
        });
    }

    /**
     * Builds a SOAP call whose method name depends on type, then runs it on the pool thread. It
     * returns early, hiding the spinner, if the stored company id or password is empty.
     */
    private void loadData() {
        showAVI();
        String methodName;//函数名称
        if (type.equals("05")) {
            methodName = "syqyxsxx";//使用企业销售信息，出库信息
        } else {
            methodName = "syyzcsyxx";//使用兽医出售使用信息
        }
        /**
         * 获取方法地址
         */
        final String soapAction = "http://tempuri.org/" + methodName;
        // Property name for the company id in the SOAP body.
        String COMPS_KEY = "qyid";
        //企业id;
        String comid = PreferencesUtils.getString(this, "COMID");
        //企业密码
        String password = PreferencesUtils.getString(this, "PASSWORD");

        if (TextUtils.isEmpty(comid)) {
            showToast("企业id为空");
            hideAVI();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("企业密码为空");
            hideAVI();
            return;
        }

        // Dates are sent as whole days: the start gets 00:00:00 and the end gets 23:59:59, so
        // records on both end dates are included.
        SoapObject soapObject = new SoapObject("http://tempuri.org/", methodName);
        soapObject.addProperty(COMPS_KEY, comid);//企业识别码
        soapObject.addProperty("qymm", password);//企业密码
        soapObject.addProperty("rq1", et_date.getText().toString() + " " + "00:00:00");//开始时间
        soapObject.addProperty("rq2", et_end_date.getText().toString() + " " + "23:59:59");//结束时间
        soapObject.addProperty("id", "YOUR_MODULE_ID");//模块码

        final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope
                .VER11);

        // 设置与.NET提供的webservice保持较好的兼容性
        soapEnvelope.dotNet = true;
        soapEnvelope.bodyOut = soapObject;

        final HttpTransportSE httpTransportSE = new HttpTransportSE("https://vetdrug-service.example:8000/syzsfw.asmx");

        // The network call runs off the main thread. The worker never touches views or the shared
        // lists and reports only through handler messages.
        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    httpTransportSE.call(soapAction, soapEnvelope);
                    SoapObject response = (SoapObject) soapEnvelope.bodyIn;

                    // The reply element is the method name plus "Result", e.g. "syqyxsxxResult".
                    SoapObject soapResult = (SoapObject) response.getProperty(methodName + "Result");

                    String strResult = soapResult.toString();
                    LogUtils.e("strResult:::" + strResult);
                    // The spinner is hidden as soon as a reply arrives, before parsing.
                    handler.sendEmptyMessage(HIDELOADING);
                    List<InfoBean> rows = null;
                    // The first 15 characters and the last one of the result text are dropped
                    // before splitting. A result shorter than 15 characters leaves rows null, so
                    // the handler keeps the previous datalistOrigin. A result containing "无数据"
                    // gives an empty list, which clears the rows.
                    if (!TextUtils.isEmpty(strResult) && strResult.length() >= 15) {
                        String body = strResult.substring(15, strResult.length() - 1);
                        rows = new ArrayList<>();
                        if (!strResult.contains("无数据")) {
                            // Each piece after "string=" becomes one record. Its ";"-separated
                            // fields are mapped by position, so "a;b;c;d;e" fills date, name,
                            // factory, scanNum and stockinNum, leaves datebackcodes unset, and
                            // ignores any fields past the sixth.
                            String[] results = body.split("string=");
                            for (int i = 0; i < results.length; i++) {
                                InfoBean infoBean = new InfoBean();
                                String res = results[i];
                                // The whole record text is kept so a tapped row can hand it to
                                // ActivityCodesList.
                                infoBean.setResultString(res);
                                String[] datas = res.split(";");
                                for (int j = 0; j < datas.length; j++) {
                                    String data = datas[j];
                                    switch (j) {
                                        case 0://日期
                                            infoBean.setDate(data);
                                            break;
                                        case 1://动物数量或者兽药名称
                                            infoBean.setName(data);
                                            break;
                                        case 2:
                                            infoBean.setFactory(data);
                                            break;
                                        case 3://出货数量或者公司名称
                                            infoBean.setScanNum(data);
                                            break;
                                        case 4://入库数量或者兽医
                                            infoBean.setStockinNum(data);
                                            break;
                                        case 5:
                                            infoBean.setDatebackcodes(data);
                                            break;
                                    }
                                }

                                rows.add(infoBean);
                            }
                        }
                    }
                    // UI lists are only touched on the main thread. The worker fills its own
                    // list, and this message has the handler put it in datalistOrigin.
                    handler.obtainMessage(MSG_UPDATE_IMAGE, rows).sendToTarget();

                    LogUtils.e("转换成功" + response.toString());
                } catch (Exception e) {
                    // On any failure the spinner is hidden and an empty list is posted, so the
                    // screen shows no rows rather than stale ones.
                    handler.sendEmptyMessage(HIDELOADING);
                    handler.obtainMessage(MSG_UPDATE_IMAGE, new ArrayList<InfoBean>()).sendToTarget();
                    e.printStackTrace();
                }

            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches with the current dates. mPage is not reset here, so the same number of pages
        // stays visible after the reload.
        loadData();
    }

    @Override
    public void onClick(View v) {
        // curr_time is set right after show(). The selection callback runs only on a later user
        // choice, so it sees the right field.
        switch (v.getId()) {
            case R.id.et_date:
                pvTime.show();
                curr_time = 0;
                break;
            case R.id.et_end_date:
                pvTime.show();
                curr_time = 1;
                break;
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_stock_out;
    }

    @Override
    protected void initListner() {

    }

    /**
     * Rebuilds datalist as the first (mPage+1)*mSize rows of datalistOrigin. For example, 65 rows
     * with mPage 1 shows 60, and mPage 2 shows all 65. An empty origin empties the list.
     */
    private void loadMore() {
        if (datalist != null & datalistAll != null && datalistOrigin != null) {
            datalist.clear();
            datalistAll.clear();
            if (datalistOrigin.size() > 0) {
                for (int i = 0; i < datalistOrigin.size(); i++) {
                    InfoBean temp = datalistOrigin.get(i);
                    if (i < (mPage + 1) * mSize) {
                        datalistAll.add(temp);
                    }
                }
            }

            datalist.addAll(datalistAll);

            LogUtils.e("当前数量" + datalist.size());

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            refreshView.stopLoadMore();
        }
    }

    /**
     * Applies worker results and spinner changes on the main thread. As an inner class it updates
     * the activity's fields directly.
     */
    private class ImageHandler extends Handler {

        private int currentItem = 0;
        private WeakReference<Activity> weakReference;

        protected ImageHandler(WeakReference<Activity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message if the activity has already been collected.
            Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // Takes the worker's rows, if any, stops the pull-to-refresh header, then shows
                    // the page range for the current mPage.
                    if (msg.obj != null) {
                        datalistOrigin.clear();
                        datalistOrigin.addAll((List<InfoBean>) msg.obj);
                    }
                    refreshView.stopRefresh();
                    loadMore();
                    break;
                case HIDELOADING:
                    hideAVI();
                    break;
            }
        }

    }

    @Override
    public void showAVI() {
        if (avi_base != null) {
            avi_base.setVisibility(View.VISIBLE);
            avi_base.show();
        }
    }

    @Override
    public void hideAVI() {
        if (avi_base != null) {
            avi_base.setVisibility(View.GONE);
            avi_base.hide();
        }
    }
}
