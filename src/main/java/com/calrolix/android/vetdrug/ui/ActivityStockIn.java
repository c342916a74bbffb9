/*
 * Shows a paged list of stock-in records for the stored company between two picked dates, fetched
 * from a SOAP web service. loadData validates the stored credentials, sends the request on a
 * worker thread and parses the reply into InfoBean rows. ImageHandler receives the rows on the
 * main thread and replaces datalistOrigin. loadMore then copies the first (mPage + 1) * mSize of
 * them into the list the adapter shows. Picking a date, pulling down to refresh and resuming the
 * screen all reset or reload through loadData; pulling up advances mPage over the data already
 * held.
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
 * Screen for querying stock-in records by date range; clicking a row with a non-zero stock-in
 * count opens ActivityCodesList for that row.
 */
public class ActivityStockIn extends BaseActivity implements View.OnClickListener {
    /**
     * Start date text in the picker's day format; loadData reads it to build the request's lower
     * bound.
     */
    public TextView et_date;
    /**
     * End date text; loadData reads it to build the request's upper bound, and the picker checks
     * new dates against it.
     */
    public TextView et_end_date;
    private ListView lv_info;
    private String dialog_title = "选择数据类别";
    private TimePickerView pvTime;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * 选择类型
     */
    public static int curr_time = 0;
    /**
     * Today's year, month and day, used to cap the picker's selectable range at today.
     */
    private Integer year;
    /**
     * The same fields taken from a calendar moved one month back.
     */
    private Integer year1;
    private Integer month;
    private Integer month1;
    private Integer day;
    private Integer day1;
    /**
     * Kept after initTimePicker so the built picker and its selection callback stay together.
     */
    private TimePickerView.Builder builder;
    /**
     * 下拉刷新
     */
    public XRefreshView refreshView;
    /**
     * 数据
     */
    private List<InfoBean> datalist = new ArrayList<>();
    /**
     * Scratch list that loadMore refills with the visible slice before copying it into datalist.
     */
    private List<InfoBean> datalistAll = new ArrayList<>();
    /**
     * 最初始数据
     */
    private List<InfoBean> datalistOrigin = new ArrayList<>();

    /**
     * Bound to datalist, not to datalistOrigin, so only the slice chosen by loadMore is shown.
     */
    private CommonAdapter<InfoBean> mAdapter;
    /**
     * 分页属性
     */
    private int mPage = 0;
    /**
     * Page size; with 65 records the pages hold 30, 60 and then all 65 rows.
     */
    private int mSize = 30;
    public static int curr_item = 0;
    /**
     * Loading indicator toggled by showAVI and hideAVI, which check for null because they can run
     * before the view lookup.
     */
    protected AVLoadingIndicatorView avi_base;


    @Override
    protected int setLayoutId() {
        return R.layout.activity_stock_in;
    }


    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        et_date = findViewById(R.id.et_date);
        et_end_date = findViewById(R.id.et_end_date);
        avi_base = findViewById(R.id.avi_base);
        // The range opens from the value given by getLastMonth up to today's date given by
        // getTime.
        et_date.setText(getLastMonth());
        et_end_date.setText(getTime(new Date()));
        lv_info = findViewById(R.id.lv_info);
        refreshView = findViewById(R.id.xrefresh_in);
        CustomGifHeader header = new CustomGifHeader(this);
        refreshView.setCustomHeaderView(header);
        // Both pull directions are enabled, and the load-more footer is stopped at once so it is
        // not left running on start.
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.stopLoadMore();
        initTimePicker();
        initListener();
        // The first query runs here with the default range; the adapter is attached afterwards,
        // which works because the reply is only applied later through the handler.
        loadData();
        setTitleText("入库查询");
        setAdapter();
    }

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        // Two calendars are read: one for today and one moved back a month.
        Calendar selectedDate = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        // lastMonth is one month back from today.
        lastMonth.add(Calendar.MONTH, -1);
        year = selectedDate.get(Calendar.YEAR);
        year1 = lastMonth.get(Calendar.YEAR);
        month = selectedDate.get(Calendar.MONTH);
        month1 = lastMonth.get(Calendar.MONTH);
        day = selectedDate.get(Calendar.DAY_OF_MONTH);
        day1 = lastMonth.get(Calendar.DAY_OF_MONTH);
        Calendar defaultDate = Calendar.getInstance();
        startDate = Calendar.getInstance();
        startDate.set(2013, 1, 1);
        endDate = Calendar.getInstance();
        // The picker's upper limit is today, so no later date can be picked.
        endDate.set(year, month, day);
        //时间选择器
        builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked date is formatted as year-month-day so it can be compared with the
                // text already in the other field.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String time = sdf.format(date);
                // curr_time, set by onClick, tells which field the picker was opened for: 0 for
                // the start date, 1 for the end date.
                if (curr_time == 0) {
                    if (et_end_date != null && et_date != null) {
                        // The new start is accepted only when TimeUtil.judgeDay returns true for
                        // (new start, current end); otherwise the field stays as it was and a
                        // toast is shown.
                        boolean b = TimeUtil.judgeDay(time, et_end_date.getText().toString());
                        if (b) {
                            if (!TextUtils.isEmpty(getTime(date))) {
                                et_date.setText(getTime(date));
                            }
                            // A changed range starts again from the first page before reloading.
                            mPage = 0;
                            loadData();
                        } else {
                            showToast("开始日期不能大于结束日期");
                        }
                    }
                } else if (curr_time == 1) {
                    if (et_date != null && et_end_date != null) {
                        // The same check is made for the end date, with the current start and the
                        // new end passed in that order.
                        boolean b1 = TimeUtil.judgeDay(et_date.getText().toString(), time);
                        if (b1) {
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
        pvTime = builder.setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setLabel("", "", "", "", "", "") //设置空字符串以隐藏单位提示   hide label
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(defaultDate)
                .setRangDate(startDate, endDate)
                .setBackgroundId(0xFFFFFF) //设置外部遮罩颜色
                .setDecorView(null)
                .build();
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // Each row shows name and factory, with "-" when either is empty, plus the date, stock-in
        // count and scan count; the third text view is hidden.
        mAdapter = new CommonAdapter<InfoBean>(this, datalist, R.layout.item_info_stock_out) {

            @Override
            public void convert(ViewHolder holder, InfoBean infoBean) {
                TextView first = holder.getView(R.id.first);
                TextView second = holder.getView(R.id.second);
                TextView third = holder.getView(R.id.third);
                TextView fourth_left = holder.getView(R.id.fourth_left);
                TextView fourth_right = holder.getView(R.id.fourth_right);
                if (infoBean != null) {
                    if (!TextUtils.isEmpty(infoBean.getName())) {
                        first.setText(infoBean.getName());
                    } else {
                        first.setText("-");
                    }
                    if (!TextUtils.isEmpty(infoBean.getFactory())) {
                        second.setText(infoBean.getFactory());
                    } else {
                        second.setText("-");
                    }
                    third.setVisibility(View.GONE);
                    fourth_left.setText("日期:" + infoBean.getDate());
                    // Shows the stock-in count first, then the labelled scan count.
                    fourth_right.setText(infoBean.getStockinNum() + "  入库:" + infoBean.getScanNum());
                }
            }
        };
        lv_info.setAdapter(mAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume queries the service again with the current range but keeps mPage, so the
        // number of rows shown is kept.
        loadData();
    }

    /**
     * 设置监听
     */
    private void initListener() {
        et_date.setOnClickListener(this);
        et_end_date.setOnClickListener(this);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }

            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down refresh goes back to page 0 and queries the service again.
                mPage = 0;
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                int i;
                // Counts pages with ceiling division: 65 rows and mSize 30 give 65 / 30 = 2 plus 1
                // for the 5 leftover rows, so 3 pages; 60 rows give exactly 2.
                if (datalistOrigin.size() % mSize == 0) {
                    i = datalistOrigin.size() / mSize;
                } else {
                    i = datalistOrigin.size() / mSize + 1;
                }
                // mPage is zero-based and only advanced while it is below the last page. On the
                // last page, the footer is simply stopped.
                if (mPage < i - 1) {
                    mPage++;
                    loadMore();
                } else {
                    refreshView.stopLoadMore();
                }
            }
        });
        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with a stock-in count that is non-empty and not "0" open the detail
                // screen; the size check guards against a position beyond the current slice.
                if (datalist.size() > position && !TextUtils.isEmpty(datalist.get(position).getStockinNum())
                        && !datalist.get(position).getStockinNum().equals("0")) {
                    Intent intent = new Intent(ActivityStockIn.this, ActivityCodesList.class);
                    // Passes the row's raw reply segment, from which ActivityCodesList can read
                    // all fields.
                    intent.putExtra("RESULT_STRING", datalist.get(position).getResultString());
                    intent.putExtra("STOCKTYPE", 1);
                    intent.putExtra("TYPE", "05");
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void initListner() {

    }

    @Override
    protected void initData() {

    }

    /**
     * 加载数据
     */
    private void loadData() {
        showAVI();
        String method = "syqyrkxx";
        final String soapAction = "http://tempuri.org/" + method;
        // Company id and password come from shared preferences; if either is empty, a toast is
        // shown, the indicator and refresh header are stopped, and no request is sent.
        String comid = PreferencesUtils.getString(this, "COMID");
        String password = PreferencesUtils.getString(this, "PASSWORD");
        if (TextUtils.isEmpty(comid)) {
            showToast("企业id为空");
            hideAVI();
            refreshView.stopRefresh();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("企业密码为空");
            hideAVI();
            refreshView.stopRefresh();
            return;
        }
        SoapObject soapObject = new SoapObject("http://tempuri.org/", method);
        //添加 参数
        soapObject.addProperty("qyid", comid);
        soapObject.addProperty("qymm", password);
        // Time-of-day suffixes widen the range to whole days: the start from midnight and the end
        // up to 23:59:59, so records on the end day are included.
        soapObject.addProperty("rq1", et_date.getText().toString() + " 00:00:00");
        soapObject.addProperty("rq2", et_end_date.getText().toString() + " 23:59:59");
        soapObject.addProperty("id", "YOUR_APP_ID");
        final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is set to the .NET encoding style before the request is made.
        soapEnvelope.dotNet = true;
        soapEnvelope.bodyOut = soapObject;
        final HttpTransportSE transport = new HttpTransportSE("https://service.example:8000/syzsfw.asmx");
        // The network call runs on the pool thread; all list and view changes are posted back
        // through handler.
        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    transport.call(soapAction, soapEnvelope);
                    //获取soap返回的信息
                    SoapObject object = (SoapObject) soapEnvelope.bodyIn;
                    SoapObject result = (SoapObject) object.getProperty("syqyrkxxResult");
                    String s = result.toString();
                    // The indicator is hidden before parsing, so it is already off by the time the
                    // rows arrive.
                    handler.sendEmptyMessage(HIDELOADING);
                    List<InfoBean> rows = null;
                    // A reply under 15 characters leaves rows null, and the handler then keeps the
                    // earlier datalistOrigin instead of clearing it.
                    if (!TextUtils.isEmpty(s) && s.length() >= 15) {
                        // Drops the first 15 characters and the last one before splitting.
                        String substring = s.substring(15, s.length() - 1);
                        // The worker fills its own list; MSG_UPDATE_IMAGE_IN below hands it to the
                        // main thread, which alone changes datalistOrigin.
                        rows = new ArrayList<>();
                        // A reply containing the no-data marker gives an empty, non-null list,
                        // which clears the shown records.
                        if (!s.contains("无数据")) {
                            // Records are separated by "string=", and each piece becomes one
                            // InfoBean.
                            String[] split = substring.split("string=");
                            for (int i = 0; i < split.length; i++) {
                                InfoBean infoBean = new InfoBean();
                                String s_info = split[i];
                                // Fields within a record are separated by ";"; positions 0 to 5
                                // fill date, name, factory, scan count, stock-in count and back
                                // codes. Extra fields are ignored, and missing ones stay unset.
                                String[] split1 = s_info.split(";");
                                infoBean.setResultString(s_info);
                                for (int j = 0; j < split1.length; j++) {
                                    String s_info_in = split1[j];
                                    if (j == 0) {
                                        infoBean.setDate(s_info_in);
                                    } else if (j == 1) {
                                        infoBean.setName(s_info_in);
                                    } else if (j == 2) {
                                        infoBean.setFactory(s_info_in);
                                    } else if (j == 3) {
                                        infoBean.setScanNum(s_info_in);
                                    } else if (j == 4) {
                                        infoBean.setStockinNum(s_info_in);
                                    } else if (j == 5) {
                                        infoBean.setDatebackcodes(s_info_in);
                                    }
                                }
                                rows.add(infoBean);
                            }
                        }
                    }
                    LogUtils.e("转换成功" + object.toString());
                    // The rows list is handed to the main thread as the message object.
                    handler.obtainMessage(MSG_UPDATE_IMAGE_IN, rows).sendToTarget();
                } catch (Exception e) {
                    handler.sendEmptyMessage(HIDELOADING);
                    // On any failure, an empty list is posted, so the screen shows no records
                    // instead of the previous result.
                    handler.obtainMessage(MSG_UPDATE_IMAGE_IN, new ArrayList<InfoBean>()).sendToTarget();
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The picker is preset to the field's current date, and curr_time records which field the
        // callback should update.
        switch (v.getId()) {
            case R.id.et_date:
                //开始时间
                pvTime.setDate(getCalendar(et_date.getText().toString()));
                pvTime.show();
                curr_time = 0;
                break;
            case R.id.et_end_date:
                pvTime.setDate(getCalendar(et_end_date.getText().toString()));
                pvTime.show();
                curr_time = 1;
                break;
        }
    }


    /**
     * 加载更多
     */
    private void loadMore() {
        // Rebuilds the visible slice from datalistOrigin, so the same code works both after a
        // fresh load and after a page step.
        if (datalist == null || datalistAll == null || datalistOrigin == null) {
            return;
        }
        datalist.clear();
        datalistAll.clear();
        if (datalistOrigin.size() > 0) {
            for (int i = 0; i < datalistOrigin.size(); i++) {
                InfoBean infoBean = datalistOrigin.get(i);
                // Keeps every record with index below (mPage + 1) * mSize: with mPage 1 and mSize
                // 30, indices 0 to 59.
                if (i < (mPage + 1) * mSize) {
                    datalistAll.add(infoBean);
                }
            }
        }
        // datalist is cleared and refilled in place instead of being replaced, because the adapter
        // holds this same list.
        datalist.addAll(datalistAll);
        LogUtils.e("当前数量" + datalist.size());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Stops the load-more footer after each rebuild, including when it was reached from a
        // refresh.
        refreshView.stopLoadMore();
    }

    /**
     * Message codes: HIDELOADING turns off the indicator, and MSG_UPDATE_IMAGE_IN carries a parsed
     * row list.
     */
    protected static final int MSG_UPDATE_IMAGE_IN = 1222222;
    private static final int HIDELOADING = 111;
    /**
     * Messages sent from the worker thread are handled on the main thread through this handler.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<Activity>(this));

    /**
     * Changes the record lists and views only on the main thread, and ignores messages once the
     * weakly held activity is gone.
     */
    private class ImageHandler extends Handler {

        protected ImageHandler(WeakReference<Activity> wr) {
            weakReference = wr;
        }

        private WeakReference<Activity> weakReference;
        private int currentItem = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HIDELOADING:
                    hideAVI();
                    break;
                case MSG_UPDATE_IMAGE_IN:
                    //加载当前时间段的内容
                    if (msg.obj != null) {
                        // A non-null list replaces all earlier records; a null one leaves them
                        // unchanged.
                        datalistOrigin.clear();
                        datalistOrigin.addAll((List<InfoBean>) msg.obj);
                    }
                    // Ends the pull-down header, then shows the first (mPage + 1) pages of the new
                    // data.
                    refreshView.stopRefresh();
                    loadMore();
                    break;
            }
        }
    }

    @Override
    public void showAVI() {
        // The view is made visible as well as started, since hideAVI sets it to GONE.
        if (avi_base != null) {
            avi_base.setVisibility(View.VISIBLE);
            avi_base.show();
        }

    }

    @Override
    public void hideAVI() {
        // Both hides the indicator and removes it from the layout.
        if (avi_base != null) {
            avi_base.setVisibility(View.GONE);
            avi_base.hide();
        }

    }


}
