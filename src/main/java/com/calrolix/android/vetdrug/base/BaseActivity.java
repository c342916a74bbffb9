/*
 * Base screen that wraps each subclass layout in a shared shell. onCreate sets activity_base,
 * looks up the title bar, back button, right button, right text and loading indicator, and
 * inflates the subclass layout into base_content before calling the three init hooks. If a
 * subclass sets scanKeyReceiver, it is registered for the hardware key broadcast in onResume and
 * unregistered in onPause. The rest are helpers shared by screens: toasts, the spinner, a
 * drop-down choice list, the shared thread pool, camera and device checks, yyyy-MM-dd date
 * handling, and a check for characters that are not letters, digits or Chinese.
 */
package com.calrolix.android.vetdrug.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.interfaces.GetString;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parent of the screens: a title bar (back, title, scan button, right text), a loading indicator
 * and the screen's own layout below them. onCreate calls initView, initData and initListner in
 * that order.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public Gson mGson = new Gson();
    /**
     * Bound to the main looper, so code running on pool threads can post UI updates through it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Button buttonRight;
    public TextView unregist_right;
    private View titleBar;
    private View backBtn;
    private TextView titleText;
    private AVLoadingIndicatorView baseAvi;
    /**
     * The C600's scan-key receiver; registered while the screen is up.
     */
    protected BroadcastReceiver scanKeyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        titleBar = findViewById(R.id.title_bar);
        backBtn = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.tv_title);
        buttonRight = findViewById(R.id.btn_right);
        unregist_right = findViewById(R.id.unregist_right);
        baseAvi = findViewById(R.id.base_avi);
        backBtn.setOnClickListener(this);
        // The subclass layout must exist before initView runs, because subclasses look up their
        // views there; attaching it to base_content keeps the title bar above it.
        LayoutInflater.from(this).inflate(setLayoutId(), findViewById(R.id.base_content), true);
        // The hooks run once, in this order, after the shell and content are in place; a scan-key
        // receiver has to be assigned by now, because onResume follows onCreate.
        initView();
        initData();
        initListner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only if a subclass assigned it before this point.
        if (scanKeyReceiver != null) {
            IntentFilter filter = new IntentFilter("com.rscja.android.KEY_DOWN");
            // From API 33 on, registration takes an export flag, and RECEIVER_EXPORTED lets a key
            // broadcast sent from outside the app reach the receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(scanKeyReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(scanKeyReceiver, filter);
            }
        }
    }

    @Override
    protected void onPause() {
        if (scanKeyReceiver != null) {
            // This must be the same receiver object that onResume registered; unregistering one
            // that was never registered throws IllegalArgumentException, so the field should not
            // be set or replaced while the screen is resumed.
            unregisterReceiver(scanKeyReceiver);
        }
        super.onPause();
    }

    protected abstract int setLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListner();

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void hideBackBtn() {
        backBtn.setVisibility(View.GONE);
    }

    /**
     * Shows the scan button with the given text; an empty text keeps its word 扫码.
     */
    public void showRight(String text) {
        if (!TextUtils.isEmpty(text)) buttonRight.setText(text);
        buttonRight.setVisibility(View.VISIBLE);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showAVI() {
        baseAvi.setVisibility(View.VISIBLE);
        baseAvi.show();
    }

    public void hideAVI() {
        baseAvi.setVisibility(View.GONE);
        baseAvi.hide();
    }

    public void pushActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Every caller gets the same process-wide pool.
     */
    public ThreadManager.ThreadPoolProxy getNormalPool() {
        return ThreadManager.getNormalPool();
    }

    /**
     * True on the C600 handheld, which has a built-in scanner.
     */
    public boolean isC600() {
        // The model check is a substring test, so any model name containing C600 counts.
        return Build.MODEL != null && Build.MODEL.contains("C600");
    }

    /**
     * Only checks whether the permission is granted; it does not request it.
     */
    public boolean canUseCamera() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A list of choices under the view; the tapped one goes to getString.
     */
    public void initChoicePop(View anchor, final List<String> items, final GetString getString) {
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        // Uses the anchor's width once the anchor has been laid out and wraps the content
        // otherwise; the last argument makes the popup focusable, so it takes touches and the back
        // key.
        final PopupWindow popupWindow = new PopupWindow(listView, anchor.getWidth() > 0 ? anchor.getWidth()
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getString.getString(items.get(position));
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    /*是否乱码
     **/
    public static boolean isMessyCode(String instr){
        try {
            // Every alternative can match the empty string, so replaceAll strips runs of
            // whitespace (\s already covers tab, CR and LF) and leaves every other character.
            Pattern p = Pattern.compile("\\s*|\t*|\r*|\n*");
            Matcher m = p.matcher(instr);
            String after = m.replaceAll(""); //(\\p{P}),用于匹配标点
            // Punctuation of Unicode class P, such as commas and full stops, is removed before the
            // per-character check.
            String temp = after.replaceAll("\\p{P}", "");
            char[] ch = temp.trim().toCharArray();
            int length = (ch != null) ? ch.length : 0;
            // Returns true at the first character that is neither a letter or digit nor in the
            // range 4e00 to 9fa5; for example "a+b" gives true because '+' is a math symbol rather
            // than punctuation, while "abc, 123" gives false.
            for (int i = 0; i < length; i++) {
                char c = ch[i];
                if (!(c+"").contains("?")) {  //不存在乱码
                    if (Character.isLetterOrDigit(c)) {   // 判断是不是数字和字母
                        continue;
                    }
                    String str = c + "";
                    if (!str.matches("[\u4e00-\u9fa5]+")) { //判断是不是中文
                        return true;
                    }
                } else { //存在乱码
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getLastMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day, so starting from the 31st of a month that follows a 30-day
        // month gives the 30th.
        calendar.add(Calendar.MONTH, -1);
        return getTime(calendar.getTime());
    }

    public String getTime(Date date) {
        // A new formatter is made on each call, using the default locale and time zone;
        // SimpleDateFormat is not thread-safe, so no instance is shared.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * The yyyy-MM-dd date as a Calendar; today when it cannot be read.
     */
    public Calendar getCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time that getInstance set.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; subclasses that override onClick must call super
        // or handle btn_back themselves.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
