/*
 * Shows stock records fetched from a SOAP service in a paged, searchable, sortable list, and opens
 * a detail screen for a tapped row. Each onResume calls loadData. It sends the stored company id
 * and password on a pool thread, parses the reply into StockBean rows and passes them to
 * cacheData, which rewrites the local TbcStock1 table. The handler then, on the UI thread, reloads
 * that table through sortData and updateData into datalistOrigin. loadMore copies the first (mPage
 * + 1) * mSize entries into datalist, the list behind the adapter. Pull-down refetches, pull-up
 * widens the window by one page, typed text filters the adapter and the sort popup reorders the
 * cached rows.
 */
package com.calrolix.android.vetdrug.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.apkfuns.logutils.LogUtils;
import com.wang.avi.AVLoadingIndicatorView;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.adapter.StockAdapter;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.domain.StockBean;
import com.calrolix.android.vetdrug.domain.entitycache.TbcStock1;
import com.calrolix.android.vetdrug.interfaces.FilterListInterface;
import com.calrolix.android.vetdrug.util.ChineseCharacterUtil;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.calrolix.android.vetdrug.view.CustomGifHeader;
import com.calrolix.android.vetdrug.view.DropdownCheckView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.litepal.crud.DataSupport;

/**
 * @description 库存查询
 */

public class ActivityStock extends BaseActivity implements FilterListInterface {
    /**
     * HIDELOADING and MSG_UPDATE_IMAGE_STOCK are the two message codes ImageHandler acts on; they
     * must stay distinct for its switch to compile.
     */
    private static final int HIDELOADING = 111;
    protected static final int MSG_UPDATE_IMAGE_STOCK = 111111;
    private ListView lv_info;
    /**
     * Rows bound to the adapter; loadMore clears and refills this same list object rather than
     * replacing it, so the list handed to StockAdapter stays the one being shown.
     */
    private List<StockBean> datalist = new ArrayList<>();
    /**
     * Scratch list that loadMore fills with the visible window before copying it into datalist.
     */
    private List<StockBean> datalistAll = new ArrayList<>();
    /**
     * Every row from the last cache write or database read; the visible window and the page count
     * in onLoadMore are both computed from its size.
     */
    private List<StockBean> datalistOrigin = new ArrayList<>();
    private StockAdapter mAdapter;
    private EditText et_search;
    protected AVLoadingIndicatorView avi_base;
    public XRefreshView refreshView;
    /**
     * Zero-based page index; with mSize of 30, page 2 shows up to 90 rows.
     */
    private int mPage = 0;
    private int mSize = 30;
    /**
     * Last filtered list reported through onFilterCallBack; null until a filter result arrives for
     * the current adapter.
     */
    List<StockBean> filter_taskList;
    private TextView btn_sort;
    private PopupWindow popupWindow;
    private View mPopupWindowView;
    //弹出框的垂直偏移
    private static final int P_LEFT_OFFSET = 0;
    private DropdownCheckView sort_none;
    private DropdownCheckView sort_price_descending;
    /**
     * Sort order last chosen, as passed to sortData.
     */
    private int currOrder = 0;
    /**
     * Carries results from the network thread back to the UI thread; the activity is reached
     * through a weak reference checked in handleMessage.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<>(this));

    @Override
    protected int setLayoutId() {
        return R.layout.activity_stock_dateback;
    }

    @Override
    protected void initView() {
        setTitleText("库存查询");
        lv_info = findViewById(R.id.lv_info);
        et_search = findViewById(R.id.action_search);
        refreshView = findViewById(R.id.xrefresh);
        btn_sort = findViewById(R.id.btn_sort);
        avi_base = findViewById(R.id.avi_base);
        // Custom header for pull-down refresh; pull-up load-more is enabled but stopped at once so
        // it stays idle until the user pulls.
        CustomGifHeader header = new CustomGifHeader(this);
        refreshView.setCustomHeaderView(header);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.stopLoadMore();
        initListener();
    }

    @Override
    protected void initData() {
        // The popup must exist before onClick or the handler reaches initSelectState, which
        // dismisses it.
        initPopupWindow();
    }

    @Override
    protected void initListner() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after){

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before,int count){
                if (mAdapter != null) {
                    // Filtering goes through the adapter's Filter; the filtered list comes back
                    // through onFilterCallBack and is used by item clicks.
                    mAdapter.getFilter().filter(et_search.getText().toString());
                }
            }

            @Override
            public void afterTextChanged (Editable s){

            }
        });
    }

    private void initListener() {
        btn_sort.setOnClickListener(this);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onRefresh(boolean isPullDown) {
                // Pull-down goes back to the first page and fetches from the service again; the
                // list is rebuilt once cacheData posts its message.
                mPage = 0;
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                //防止页号超出界限
                int count = datalistOrigin.size() % mSize == 0 ? datalistOrigin.size() / mSize : datalistOrigin.size() / mSize + 1;
                // mPage is zero-based, so it stops at the last page, count - 1.
                if (mPage < count - 1) {
                    // With 65 rows, count is 3, so pages 0 to 2 are reachable and page 2 already
                    // shows all 65; further pulls only stop the loader.
                    mPage = mPage + 1;
                    loadMore();
                } else {
                    refreshView.stopLoadMore();
                }
            }

            @Override
            public void onRelease(float yOffset) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the row's raw response item, stock type 0 and type code
                // "05"; if the position fits neither list it still opens, without RESULT_STRING.
                Intent intent = new Intent(ActivityStock.this, ActivityCodesList.class);
                // When a search filter is active, positions refer to the filtered list, so that
                // list is tried first; a new adapter drops the last filter result.
                if (filter_taskList != null && filter_taskList.size() > position) {
                    intent.putExtra("RESULT_STRING", filter_taskList.get(position).getResultString());
                } else if (datalist.size() > position) {
                    intent.putExtra("RESULT_STRING", datalist.get(position).getResultString());
                }
                intent.putExtra("STOCKTYPE", 0);
                intent.putExtra("TYPE", "05");
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化下拉列表
     */
    private void initPopupWindow() {
        initPopupWindowView();
        popupWindow = new PopupWindow(mPopupWindowView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable with a background drawable so a touch outside or the back key closes it;
        // update applies these settings to the window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popupWindow.setAnimationStyle(R.style.FadeInOutPopupAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void initPopupWindowView() {
        // Inflated without a parent so the popup's WRAP_CONTENT size governs it; the "none" option
        // starts out selected.
        mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.dropdown_sort_product, null);
        sort_none = mPopupWindowView.findViewById(R.id.sort_none);
        sort_none.setSelected(true);
        sort_price_descending = mPopupWindowView.findViewById(R.id.sort_price_descending);
        sort_none.setOnClickListener(this);
        sort_price_descending.setOnClickListener(this);
    }

    /**
     * Applies a sort choice: back to page 0, reload in the chosen order, then mark only the target
     * option and close the popup. It must run on the UI thread, since sortData reads the database
     * and rebinds the list in the same call.
     */
    private void initSelectState(DropdownCheckView target, int order) {
        mPage = 0;
        currOrder = order;
        sortData(currOrder);
        sort_none.setSelected(false);
        sort_price_descending.setSelected(false);
        target.setSelected(true);
        popupWindow.dismiss();
    }

    /**
     * 排序
     *
     * @param sortType
     */
    private void sortData(int sortType) {
        // Only 0 and 3 are passed within this class: 0 keeps the table's stored order, and 3 sorts
        // by tname, the uppercase pinyin initial written in cacheData. Each branch hands the rows
        // to updateData.
        switch (sortType) {
            case 0:
                updateData(DataSupport.findAll(TbcStock1.class));
                break;
            case 1:
                //日期升序
                updateData(DataSupport.order("tdate asc").find(TbcStock1.class));
                System.out.println();
                break;
            case 2:
                //日期降序
                updateData(DataSupport.order("tdate desc").find(TbcStock1.class));
                System.out.println();
                break;
            case 3:
                //名称升序
                updateData(DataSupport.order("tname asc").find(TbcStock1.class));
                System.out.println();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds datalistOrigin from database rows, copying the same six fields cacheData wrote,
     * then shows the current page through loadMore. A null list changes nothing; synchronized with
     * cacheData, which runs on the pool thread.
     */
    private synchronized void updateData(List<TbcStock1> list) {
        if (list != null) {
            datalistOrigin.clear();
            for (int i = 0; i < list.size(); i++) {
                TbcStock1 tbcstock = list.get(i);
                StockBean ent = new StockBean();
                ent.setFactory(tbcstock.getFactory());
                ent.setFormat(tbcstock.getFormat());
                ent.setName(tbcstock.getName());
                ent.setStocknum(tbcstock.getStocknum());
                ent.setCodes(tbcstock.getCodes());
                ent.setResultString(tbcstock.getResultString());
                datalistOrigin.add(ent);
            }
            loadMore();
        }
    }

    private void setAdapter() {
        // A new adapter is bound to datalist on each resume; filter_taskList is cleared because
        // positions from an earlier filter no longer match.
        mAdapter = new StockAdapter(this, datalist);
        filter_taskList = null;
        lv_info.setAdapter(mAdapter);
        mAdapter.setFilterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadData only starts the request, so the adapter is set before rows arrive; they show
        // once the handler reloads them from the cache.
        loadData();
        setAdapter();
    }

    /**
     * 加载库存信息
     */
    private void loadData() {
        showAVI();
        final String url = "https://vetdrug-service.example:8000/syzsfw.asmx";//访问的url
        final String NAMESPACE = "http://tempuri.org/"; //命名空间

        String methodName = "syqykcxx";//接口名称
        String soapAction = NAMESPACE + methodName;//接口全地址
        final SoapObject request = new SoapObject(NAMESPACE, methodName);
        // Credentials come from preferences; an empty value aborts before any thread is started.
        String comId = PreferencesUtils.getString(this, "COMID");
        String password = PreferencesUtils.getString(this, "PASSWORD");
        // Without a stored company id or password no request is sent.
        if (TextUtils.isEmpty(comId)) {
            showToast("企业id为空");
            hideAVI();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("企业密码为空");
            hideAVI();
            return;
        }
        request.addProperty("qyid", comId);
        request.addProperty("qymm", password);
        request.addProperty("id", "YOUR_APP_ID");

        // SOAP 1.1 envelope with the .NET flag set, which ksoap2 uses when encoding the request
        // parameters.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;//.NET 服务
        envelope.bodyOut = request;//发送请求信息
        final HttpTransportSE httpTransportSE = new HttpTransportSE(url);
        // The blocking HTTP call runs on a pool thread from BaseActivity; all UI work goes back
        // through handler.
        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    httpTransportSE.call(soapAction, envelope);//调用
                    SoapObject response = (SoapObject) envelope.bodyIn;
                    // The spinner is hidden as soon as a reply arrives, before parsing; any
                    // exception, such as a missing result property or a failed cast, also hides it
                    // through the catch.
                    handler.sendEmptyMessage(HIDELOADING);
                    String responseSB = ((SoapObject) response.getProperty("syqykcxxResult")).toString();
                    if (!TextUtils.isEmpty(responseSB)) {

                        if (responseSB.length() > 15) {
                            // Drops the first 15 characters and the last one of the result's text
                            // form; a result of 15 characters or fewer is ignored.
                            String s = responseSB.substring(15, responseSB.length() - 1);
                            final List<StockBean> tempList = new ArrayList<>();
                            // Any occurrence of "null" in the text skips parsing and caching, so
                            // the old cache and list stay as they were.
                            if (!s.contains("null")) {
                                // Each piece after splitting on "string=" becomes one row, with
                                // semicolon-separated fields in the order name, factory, format,
                                // codes, stock count. For example, "A;B;C;D;5" gives name A and
                                // stock count 5; extra fields are ignored and missing ones stay
                                // unset.
                                String[] split = s.split("string=");
                                for (int i = 0; i < split.length; i++) {
                                    StockBean beanTemp = new StockBean();
                                    String tempString = split[i];
                                    LogUtils.e("item:" + tempString);
                                    String[] split1 = tempString.split(";");
                                    // The whole item text is kept and later sent to the detail
                                    // screen as RESULT_STRING.
                                    beanTemp.setResultString(tempString);
                                    for (int j = 0; j < split1.length; j++) {
                                        String s1 = split1[j];
                                        if (j == 0) {
                                            beanTemp.setName(s1);
                                        } else if (j == 1) {
                                            beanTemp.setFactory(s1);
                                        } else if (j == 2) {
                                            beanTemp.setFormat(s1);
                                        } else if (j == 3) {
                                            beanTemp.setCodes(s1);
                                        } else if (j == 4) {
                                            beanTemp.setStocknum(s1);
                                        }
                                    }
                                    tempList.add(beanTemp);
                                }
                                //缓存
                                cacheData(tempList);
                            }
                        }
                    }
                    LogUtils.e("转换成功" + response.toString());
                } catch (Exception e) {
                    handler.sendEmptyMessage(HIDELOADING);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFilterCallBack(List<? extends StockBean> tasklist) {
        // Unchecked cast of the adapter's filtered StockBean list, which item clicks then index
        // into.
        filter_taskList = (List<StockBean>) tasklist;
    }

    /**
     * Runs on the pool thread: replaces the whole TbcStock1 table with tempList, then hands the UI
     * update to the handler, because the list view may only be touched on the main thread. It and
     * the main thread's updateData and loadMore take turns on datalistOrigin.
     */
    private synchronized void cacheData(List<StockBean> tempList) {
        if (tempList != null) {
            datalistOrigin.clear();
            // All cached rows are deleted before the new ones are saved, so the table holds only
            // the latest response.
            DataSupport.deleteAll(TbcStock1.class);
            for (int i = 0; i < tempList.size(); i++) {
                StockBean stockEntity = tempList.get(i);
                TbcStock1 tbcStock = new TbcStock1();
                tbcStock.setFactory(stockEntity.getFactory());
                tbcStock.setFormat(stockEntity.getFormat());
                tbcStock.setName(stockEntity.getName());
                tbcStock.setStocknum(stockEntity.getStocknum());
                tbcStock.setCodes(stockEntity.getCodes());
                tbcStock.setResultString(stockEntity.getResultString());
                // tname holds the uppercased pinyin of the name's first character and is the key
                // for sort order 3; names of one character or none get no tname.
                if (!TextUtils.isEmpty(stockEntity.getName()) && stockEntity.getName().length() > 1) {
                    String temp = stockEntity.getName().substring(0, 1);
                    String pinyin = ChineseCharacterUtil.convertHanzi2Pinyin(temp, false);
                    tbcStock.setTname(pinyin.toUpperCase());
                }
                tbcStock.save();
                System.out.println();
            }
            // datalistOrigin takes the fresh beans here, and the handler then replaces them with
            // the rows read back from the table.
            datalistOrigin.addAll(tempList);
            handler.sendEmptyMessage(MSG_UPDATE_IMAGE_STOCK);
        }
    }

    /**
     * 加载更多
     */
    private synchronized void loadMore() {
        // Rebuilds the visible window from scratch rather than appending, so the same method also
        // serves refresh and re-sort.
        if (datalist != null & datalistAll != null && datalistOrigin != null) {
            datalist.clear();
            datalistAll.clear();
            if (datalistOrigin.size() > 0) {
                for (int i = 0; i < datalistOrigin.size(); i++) {
                    StockBean stockEntity = datalistOrigin.get(i);
                    // Keeps indices below (mPage + 1) * mSize: page 0 keeps 30 rows, page 1 keeps
                    // 60.
                    if (i < (mPage + 1) * mSize) {
                        datalistAll.add(stockEntity);
                    }
                }
            }
            datalist.addAll(datalistAll);
            LogUtils.e("当前数量" + datalist.size());
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Ends the pull-up animation started by onLoadMore.
            refreshView.stopLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sort:
                if (!popupWindow.isShowing()) {
                    // Toggles the popup under the button, shifted left by half the button's layout
                    // width.
                    popupWindow.showAsDropDown(btn_sort, -btn_sort.getLayoutParams().width / 2, P_LEFT_OFFSET);
                } else {
                    popupWindow.dismiss();
                }
                break;
            case R.id.sort_none:
                initSelectState(sort_none, 0);
                break;
            case R.id.sort_price_descending:
                // The second option maps to order 3, the ascending tname sort.
                initSelectState(sort_price_descending, 3);
                break;
        }

    }

    /**
     * Processes messages on the looper of the thread that created the activity, and does nothing
     * once the weak reference has been cleared.
     */
    private class ImageHandler extends Handler {
        private int currentItem = 0;

        private WeakReference<Activity> weakReference;

        protected ImageHandler(WeakReference<Activity> wr) {
            weakReference = wr;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Activity activity = weakReference.get();
            if (activity == null) {
                //Activity已经回收，无需再处理UI了
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE_STOCK:
                    // New data was cached: re-read the table in default order, which also resets
                    // the page and the sort selection, then end the refresh animation.
                    initSelectState(sort_none, 0);
                    refreshView.stopRefresh();
                    loadMore();
                    break;
                case HIDELOADING:
                    // Sent before parsing and on failure, so the spinner and the refresh stop even
                    // when nothing gets cached.
                    hideAVI();
                    refreshView.stopRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showAVI() {
        // avi_base is assigned in initView; the null check covers calls made before that.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
