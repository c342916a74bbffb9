/*
 * Home screen: a pull-to-refresh news list under a header of shortcut tiles, plus startup work. At
 * start it builds its lists and adapter, fetches news over SOAP on a worker thread, checks for an
 * app update and the trial-day count over HTTP, asks for missing permissions, starts speech
 * synthesis in the background and launches two services. Parsed news goes into datalistOrigin
 * while holding the activity's lock. A message to ImageHandler on the main thread then calls
 * loadMore, which copies the first (mPage + 1) * mSize entries into the list the adapter shows.
 * The drug tile checks stored credentials and then the account's pay state before choosing which
 * screen to open.
 */
package com.calrolix.android.vetdrug.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.andview.refreshview.XRefreshView;
import com.apkfuns.logutils.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.base.CommonAdapter;
import com.calrolix.android.vetdrug.base.Parameter;
import com.calrolix.android.vetdrug.base.ViewHolder;
import com.calrolix.android.vetdrug.domain.AccountBean;
import com.calrolix.android.vetdrug.domain.HttpBean;
import com.calrolix.android.vetdrug.domain.NewsBean;
import com.calrolix.android.vetdrug.domain.Params;
import com.calrolix.android.vetdrug.domain.TryBean;
import com.calrolix.android.vetdrug.interfaces.OkResponseInterface;
import com.calrolix.android.vetdrug.net.NetUtil;
import com.calrolix.android.vetdrug.net.OkhttpUtil;
import com.calrolix.android.vetdrug.service.CheckService;
import com.calrolix.android.vetdrug.service.UploadService;
import com.calrolix.android.vetdrug.util.PackageUtils;
import com.calrolix.android.vetdrug.util.PreferencesUtils;
import com.calrolix.android.vetdrug.util.VersionUpDate;
import com.calrolix.android.vetdrug.util.control.BaiduEncodeVoice;
import com.calrolix.android.vetdrug.util.control.listener.MySpeechSynthesizerListener;
import com.calrolix.android.vetdrug.view.CustomGifHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The overridden hooks (setLayoutId, initView, initData, initListner) come from BaseActivity. So
 * do the helpers used below, such as mGson, getNormalPool, mainHandler, showAVI, hideAVI,
 * showToast and pushActivity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_vetdrug;
    private ListView listView;
    public XRefreshView refreshView;
    private List<NewsBean> newsBeanList;
    private CommonAdapter<NewsBean> mAdapter;
    /**
     * The adapter is bound to this list object, so loadMore refills it in place rather than
     * replacing it.
     */
    private List<NewsBean> datalist;
    /**
     * Scratch list that loadMore fills with the visible window before copying it into datalist.
     */
    private List<NewsBean> datalistAll;
    /**
     * Full parsed result of the last successful fetch; paging only ever reads from it.
     */
    private List<NewsBean> datalistOrigin;
    /**
     * Per-type buckets rebuilt on every fetch; type 1 entries are placed before type 2 entries in
     * datalistOrigin.
     */
    private List<NewsBean> newsBeanListType1 = new ArrayList<>();
    private List<NewsBean> newsBeanListType2 = new ArrayList<>();
    /**
     * Zero-based page index with 30 rows per page: page 0 shows up to 30 entries, page 1 up to 60.
     */
    private int mPage = 0;
    private int mSize = 30;
    protected static final int MSG_UPDATE_IMAGE = 1;
    /**
     * Created while the activity is built on the main thread, so its messages run there; the
     * activity is held only weakly.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<MainActivity>(this));
    private LinearLayout ll_help;
    private ImageView iv_setting;
    private int days = -1;
    private LinearLayout ll_regist;
    private LinearLayout ll_check;
    private int versionCode;
    private LinearLayout ll_dateback;
    private TryBean responseBase;
    private AccountBean account;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        hideTitleBar();
        // Pull-down refresh and pull-up load are both enabled, with a custom animated header;
        // stopLoadMore resets the footer state.
        refreshView = findViewById(R.id.xrefresh);
        CustomGifHeader header = new CustomGifHeader(this);
        refreshView.setCustomHeaderView(header);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.stopLoadMore();
        listView = findViewById(R.id.listview);

        View headerview = LayoutInflater.from(this).inflate(R.layout.home_header, null, false);
        View footerview = LayoutInflater.from(this).inflate(R.layout.home_footer, null, false);

        // The header occupies list position 0, which is why the item click listener subtracts one
        // to index datalist.
        listView.addHeaderView(headerview);
        listView.addFooterView(footerview);

        ll_vetdrug = headerview.findViewById(R.id.vetdrug);
        ll_check = headerview.findViewById(R.id.check);
        ll_regist = headerview.findViewById(R.id.regist);
        ll_help = headerview.findViewById(R.id.help);
        ll_dateback = headerview.findViewById(R.id.dateback);

        // These two tiles stay hidden; their click cases only show a toast.
        ll_check.setVisibility(View.GONE);
        ll_regist.setVisibility(View.GONE);

    }

    @Override
    protected void initData() {
        // The lists must exist before setAdapter runs, because the adapter keeps a reference to
        // datalist.
        newsBeanList = new ArrayList<>();
        datalist = new ArrayList<>();
        datalistAll = new ArrayList<>();
        datalistOrigin = new ArrayList<>();
        setAdapter();
        // Returns at once; the rows appear later, when the worker thread posts to the handler.
        getNews("");
        initVersionUpDate();
        getTryDate();
        initPermission();

        // Speech synthesis is set up on a pool thread so it does not block the main thread;
        // onDestroy releases it.
        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                //在这里做百度编码初始化，开启线程
                BaiduEncodeVoice.getInstance(MainActivity.this, mainHandler).setSpeechFinishInterface(new MySpeechSynthesizerListener());
                BaiduEncodeVoice.getInstance(MainActivity.this, mainHandler).initEncode();
            }
        });
        // Both services are started each time initData runs.
        startUploadData();
        startCheckCache();

    }

    private void startCheckCache() {
        Intent intent = new Intent(this, CheckService.class);
        startService(intent);
    }

    private void startUploadData() {
        Intent intent = new Intent(this, UploadService.class);
        startService(intent);
    }

    /**
     * Collects only the permissions not yet granted and requests them in one call with request
     * code 123; nothing is requested when all are granted.
     */
    private void initPermission() {
        String permissions[] = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE,
        };
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.

            }
        }
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }


    /**
     * Fetches the trial-day count and stores it in Parameter.tryDays, which getAccount later reads
     * to decide whether an unpaid account may open the drug home screen.
     */
    private void getTryDate() {
        String url = " https://applet.vendor.example/vetdrug/user_getUseDateTest";
        LogUtils.e("升级" + url);
        Params params = Params.createParams();
        OkhttpUtil.getInstance(this).doGet(url, params, new OkResponseInterface() {
            @Override
            public void onSuccess(HttpBean resultBase, int taskId) {

                if (resultBase == null) {
                    return;
                }
                // A null or unparsable response leaves Parameter.tryDays unchanged.
                responseBase = mGson.fromJson(resultBase.response, TryBean.class);

                if (responseBase != null) {
                    Parameter.tryDays = responseBase.getData().getDays();
                }
            }

            @Override
            public void onError(Exception error) {
                System.out.println();
            }
        });
    }

    private void initVersionUpDate() {

        // The installed version code, compared with the server's version number below.
        versionCode = PackageUtils.getVersionCode(this);

        String url2 = "https://update.vendor.example/MISService/wsUpgrade.asmx/GetUpdateInfo";
        LogUtils.e("升级" + url2);
        Params params = Params.createParams();
        params.add("appName", "VetDrug");
        params.add("appDir", "/");

        OkhttpUtil.getInstance(this).doGet(url2, params, new OkResponseInterface() {
            @Override
            public void onSuccess(HttpBean resultBase, int taskId) {
                // The response is parsed into the VersionUpDate singleton, and the three values
                // are then read back from it.
                VersionUpDate.getInstance().getVersionInfo(resultBase.response);
                String appVersion = VersionUpDate.getInstance().getAppVersion();
                String rtnMessage = VersionUpDate.getInstance().getRtnMessage();
                String appName = VersionUpDate.getInstance().getAppName();
                // Only a non-empty value without a dot is treated as an integer build number. For
                // example, server "12" against installed 11 starts the download dialog, while
                // "1.2" is ignored.
                if (!TextUtils.isEmpty(appVersion) && !appVersion.contains(".")) {
                    //有版本更新
                    if (Integer.parseInt(appVersion) > versionCode) {
                        String url = "https://update.vendor.example/MISService/UpdateAppInfo/VetDrug/VetDrug.apk";
                        // Shows a download-only update dialog for the fixed APK address, using the
                        // server message as its content and also as the notification text.
                        DownloadBuilder builder = AllenVersionChecker
                                .getInstance()
                                .downloadOnly(
                                        UIData.create().setDownloadUrl(url).setTitle("版本更新").setContent(rtnMessage)
                                );
                        builder.setNotificationBuilder(NotificationBuilder.create()
                                .setRingtone(true)
                                .setTicker("custom_ticker")
                                .setContentTitle("版本更新")
                                .setContentText(rtnMessage));
                        builder.setForceRedownload(false);
                        builder.executeMission(MainActivity.this);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                System.out.println();
            }
        });
    }

    private void setAdapter() {
        // convert binds one NewsBean to one recycled row of item_newslist.
        listView.setAdapter(mAdapter = new CommonAdapter<NewsBean>(MainActivity.this, datalist, R.layout.item_newslist) {
            @Override
            public void convert(ViewHolder helper, NewsBean item) {
                SimpleDraweeView cover = helper.getView(R.id.cover);
                TextView title = helper.getView(R.id.title);
                TextView date = helper.getView(R.id.date);
                TextView duty = helper.getView(R.id.tv_duty);

                // The open flag is set only on the first type-2 entry, so tv_duty is visible on
                // that row alone.
                if (item.isOpen()) {
                    duty.setVisibility(View.VISIBLE);
                } else {
                    duty.setVisibility(View.GONE);
                }

                // Only the first picture becomes the cover; entries without pictures hide the
                // image view.
                if (item.getPics() == null || item.getPics().size() <= 0) {
                    cover.setVisibility(View.GONE);
                } else {
                    cover.setVisibility(View.VISIBLE);
                    String uri = item.getPics().get(0);
                    cover.setImageURI(Uri.parse(uri));
                }

                title.setText(item.getTitle());
                // The date is cleared first so that a reused row shows no stale date when the
                // checks below fail.
                date.setText("");

                if (!TextUtils.isEmpty(item.getDate())) {
                    // Dates of 11 characters or fewer are not shown. A longer value shows only its
                    // text before the first space, so a 19-character value with a space after the
                    // tenth character shows its first ten characters.
                    if (item.getDate().length() > 11) {
                        String[] split = item.getDate().split(" ");
                        if (split != null && split.length > 0) {
                            date.setText(split[0]);
                        }
                    }
                }
            }

        });
    }

    /**
     * Calls the SOAP method on a pool thread, parses the returned text into NewsBean entries and
     * hands off to the main thread. Without a network it only shows a toast and stops the refresh
     * indicator, so loadMore is not called.
     */
    private void getNews(String num) {
        if (NetUtil.checkNet(MainActivity.this)) {
            // Loading indicator; hideAVI in loadMore hides it on both the success and the failure
            // path.
            showAVI();

            String namespace = "http://tempuri.org/";
            // 方法名
            String method = "xinxi";
            // 获取SOAPObject对象
            SoapObject soapRequest = new SoapObject(namespace, method);

            soapRequest.addProperty("dh", "YOUR_DH_ID");

            // 获取SoapSerializationEnvelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

            // The envelope uses SOAP 1.1 with .NET-style encoding; the request is built here but
            // sent only inside the worker.
            soapEnvelope.dotNet = true;
            soapEnvelope.bodyOut = soapRequest;

            // 获取HttpTransportSE
            HttpTransportSE httpTransportSE = new HttpTransportSE("https://news.example:8000/sjfw.asmx");

            getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The SOAP action is the namespace followed by the method name.
                        httpTransportSE.call(namespace + method, soapEnvelope);

                        SoapObject bodyIn = (SoapObject) soapEnvelope.bodyIn;

                        // 获取值
                        SoapObject result = (SoapObject) bodyIn.getProperty("xinxiResult");
                        if (result != null) {
                            String datas = result.toString();
                            // Trims a fixed eight characters from the front and one from the end
                            // of the result text before splitting.
                            datas = datas.substring(8, result.toString().length() - 1);

                            if (!TextUtils.isEmpty(datas)) {
                                // Element 0 is the text before the first marker and is skipped, so
                                // records start at index 1.
                                String[] split = datas.split("string=");
                                // 如果集合数据原始数据，则先进行清空
                                // Loads take turns with each other and with loadMore on these lists.
                                synchronized (MainActivity.this) {
                                    // Clearing first makes a refresh replace the previous entries
                                    // instead of appending to them.
                                    datalistOrigin.clear();
                                    newsBeanListType1.clear();
                                    newsBeanListType2.clear();
                                    for (int c = 1; c < split.length; c++) {
                                        NewsBean news = new NewsBean();
                                        // The first character is the record type; the message
                                        // starts at index 2, skipping the character at index 1.
                                        String type = split[c].substring(0, 1);
                                        String msg = split[c].substring(2);
                                        // Pipe-separated fields in order: date, title, content,
                                        // unit, pictures. Fields past the fifth are ignored.
                                        String[] datasplit = msg.split("\\|");
                                        for (int s = 0; s < datasplit.length; s++) {
                                            String item = datasplit[s];
                                            if (s == 0) {
                                                news.setDate(item);
                                            } else if (s == 1) {
                                                news.setTitle(item);
                                            } else if (s == 2) {
                                                news.setContent(item);
                                            } else if (s == 3) {
                                                news.setUnit(item);
                                            } else if (s == 4) {
                                                List<String> pics = new ArrayList<>();
                                                // Picture fields of four characters or fewer give no
                                                // pictures. For example, "11;12;abc" loses its last
                                                // three characters, becoming "11;12;", which splits
                                                // into "11" and "12" (trailing empty piece dropped)
                                                // and yields two URLs ending tp11.jpg and tp12.jpg.
                                                if (item.length() > 4) {
                                                    item = item.substring(0, item.length() - 3);
                                                    String[] split1 = item.split(";");
                                                    for (int n = 0; n < split1.length; n++) {
                                                        pics.add("http://www.news.example/web/xwtp/tp" + split1[n] + ".jpg");
                                                    }
                                                    news.setPics(pics);
                                                }
                                            }
                                        }

                                        // Records whose type is neither "1" nor "2" are parsed but
                                        // discarded.
                                        if ("1".equals(type)) {
                                            newsBeanListType1.add(news);
                                        } else if ("2".equals(type)) {
                                            newsBeanListType2.add(news);
                                        }

                                    }
                                    // Marks only the first type-2 entry as open; an empty type-2
                                    // list marks nothing.
                                    for (int i = 0; i < newsBeanListType2.size(); i++) {
                                        if (i == 0) {
                                            newsBeanListType2.get(0).setOpen(true);
                                        }
                                    }

                                    datalistOrigin.addAll(newsBeanListType1);
                                    datalistOrigin.addAll(newsBeanListType2);

                                }
                                // Posts to the main-thread handler, which stops the refresh and
                                // rebuilds the visible list.
                                handler.sendEmptyMessage(MSG_UPDATE_IMAGE);

                            }
                        }
                        LogUtils.e("转换成功" + bodyIn.toString());
                    } catch (Exception e) {
                        // Sent on failure as well, so the refresh indicator stops and loadMore
                        // rebuilds from whatever datalistOrigin currently holds.
                        handler.sendEmptyMessage(MSG_UPDATE_IMAGE);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            showToast("网络连接不可用");
            refreshView.stopRefresh();
        }

    }


    /**
     * Inner handler that turns the worker's completion message into UI work on the main thread.
     */
    private class ImageHandler extends Handler {


        protected ImageHandler(WeakReference<MainActivity> wr) {
            weakReference = wr;
        }

        private WeakReference<MainActivity> weakReference;
        private int currentItem = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Does nothing once the activity has been garbage collected.
            MainActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            if (msg.what == MSG_UPDATE_IMAGE) {
                // Ends the pull-down animation before repopulating the list.
                refreshView.stopRefresh();
                loadMore();
            }
        }
    }

    @Override
    protected void initListner() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is the header, so position i maps to datalist index i - 1. The size
                // check also excludes the footer at the last position.
                if (i > 0) {
                    if (datalist.size() > i - 1) {
                        NewsBean newsBean = datalist.get(i - 1);
                        Intent intent = new Intent(MainActivity.this, ActivityNewsDetail.class);
                        intent.putExtra("data", newsBean);
                        startActivity(intent);
                    }
                }
            }
        });
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down refresh returns to the first page and fetches again from the
                // service.
                mPage = 0;
                getNews("");
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Loading more makes no network call; it only widens the window over the cached
                // datalistOrigin. With 75 entries, mPage 2 allows 90 rows, so all 75 show.
                mPage++;
                loadMore();
            }

            @Override
            public void onRelease(float direction) {

            }
        });
        ll_vetdrug.setOnClickListener(this);
        ll_check.setOnClickListener(this);
        ll_regist.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        ll_dateback.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine started in initData before the activity goes away.
        BaiduEncodeVoice.getInstance(this, mainHandler).release();
        super.onDestroy();
    }

    /**
     * Synchronized on the activity, the same lock as the parsing block in getNews, so a copy
     * cannot interleave with a rebuild of datalistOrigin.
     */
    private synchronized void loadMore() {
        hideAVI();
        if ((datalist != null & datalistAll != null) && datalistOrigin != null) {
            datalist.clear();
            datalistAll.clear();

            if (datalistOrigin.size() > 0) {
                for (int i = 0; i < datalistOrigin.size(); i++) {
                    NewsBean newsBean = datalistOrigin.get(i);
                    // Keeps entries with index below (mPage + 1) * mSize, taken from the front of
                    // datalistOrigin.
                    if (i < (mPage + 1) * mSize) {
                        datalistAll.add(newsBean);
                    }
                }
            }
            datalist.addAll(datalistAll);
            LogUtils.e("当前数量" + datalist.size());
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Ends the footer's load-more state whether or not new rows were added.
            refreshView.stopLoadMore();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vetdrug:
                if (NetUtil.checkNet(this)) {
                    // All three stored values must be non-empty to skip the login screen and check
                    // the account online.
                    String comid = PreferencesUtils.getString(this, "COMID");
                    String password = PreferencesUtils.getString(this, "PASSWORD");
                    String type = PreferencesUtils.getString(this, "TYPE");
                    LogUtils.e("type" + type);
                    if (TextUtils.isEmpty(comid) || TextUtils.isEmpty(password) || TextUtils.isEmpty(type)) {
                        pushActivity(ActivityLogin.class);
                    } else {
                        checkCount(comid);
                    }
                } else {
                    showToast("网络连接不可用");
                }
                break;
            case R.id.check:
                showToast("该功能即将开放");
                break;
            case R.id.regist:
                showToast("该功能即将开放");
                break;
            case R.id.help:
                if (NetUtil.checkNet(this)) {
                    pushActivity(ActivityHelp.class);
                } else {
                    showToast("网络连接不可用");
                }
                break;
            case R.id.dateback:
                pushActivity(ActivityDateBack.class);
                break;
            default:
                break;
        }

    }

    /**
     * Delegates directly to getAccount; the result arrives asynchronously.
     */
    private void checkCount(String comid) {
        getAccount(comid);
    }

    /**
     * Looks up the account for the stored company id and opens the drug home screen or the login
     * screen, depending on the response code, the pay flag and the trial days.
     */
    private void getAccount(String comid) {
        String url = " https://applet.vendor.example/vetdrug/user_findAccount";
        Params params = Params.createParams();
        params.add("companyid", comid);
        OkhttpUtil.getInstance(this).doGet(url, params, new OkResponseInterface() {
            @Override
            public void onSuccess(HttpBean resultBase, int taskId) {
                if (resultBase == null) {
                    return;
                }
                try {
                    // If parsing throws, account keeps whatever an earlier call stored, which may
                    // be null.
                    account = mGson.fromJson(resultBase.response, AccountBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (account != null) {
                    //查看登录情况
                    if (account.getCode().equals("200")) {
                        //是否付费
                        String isPay = account.getData().getIsPay();
                        if (!TextUtils.isEmpty(isPay)) {
                            // Parameter.isPay is updated only with a non-empty value, so an empty
                            // flag keeps the previous one.
                            Parameter.isPay = isPay;
                        }
                        LogUtils.e("isPay:" + isPay);
                        // A paid account ("1") opens the drug home screen and passes the stored
                        // TYPE as the "Type" extra.
                        if (!TextUtils.isEmpty(isPay) && "1".equals(isPay)) {
                            String type = PreferencesUtils.getString(MainActivity.this, "TYPE");
                            Intent intent = new Intent(MainActivity.this, ActivityVetDrugHome.class);
                            intent.putExtra("Type", type);
                            startActivity(intent);
                        } else {
                            // An unpaid account opens the drug home screen without the extra while
                            // the trial count is zero or more; a negative count sends the user to
                            // login.
                            if (Parameter.tryDays >= 0) {
                                pushActivity(ActivityVetDrugHome.class);
                            } else {
                                pushActivity(ActivityLogin.class);
                            }
                        }
                    } else {
                        pushActivity(ActivityLogin.class);
                    }
                } else {
                    pushActivity(ActivityLogin.class);
                }
            }

            @Override
            public void onError(Exception error) {
                System.out.println();
            }
        });
    }
}
