package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Stand-in for XRefreshView (not served): pulling the list down at its top refreshes, and
 * reaching the list's last row loads more, once for each number of rows.
 */
public class XRefreshView extends LinearLayout {
    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    private final int touchSlop;
    private final int refreshDistance;
    private XRefreshViewListener listener;
    private View header;
    private AbsListView list;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean loading;
    private int loadedAtCount = -1;
    private float downY;
    private boolean pulling;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setCustomHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /**
     * Only hides the header, whereas XRefreshView itself scrolls the header back out of view.
     */
    public void stopRefresh() {
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    public void stopLoadMore() {
        loading = false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AbsListView) {
            list = (AbsListView) child;
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (pullLoadEnable && !loading && listener != null && total > 0
                            && first + visible >= total && total != loadedAtCount) {
                        loading = true;
                        loadedAtCount = total;
                        listener.onLoadMore(false);
                    }
                }
            });
        }
    }

    private boolean atTop() {
        return list == null || !list.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pullRefreshEnable && atTop()
                && event.getY() - downY > touchSlop) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float offset = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                pulling = pulling || (pullRefreshEnable && atTop() && offset > touchSlop);
                if (pulling && listener != null) {
                    if (header != null) {
                        header.setVisibility(VISIBLE);
                    }
                    listener.onHeaderMove(Math.min(1.0, offset / refreshDistance), (int) offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && listener != null) {
                    listener.onRelease(offset);
                    if (offset >= refreshDistance) {
                        loadedAtCount = -1;
                        listener.onRefresh();
                        listener.onRefresh(true);
                    } else {
                        stopRefresh();
                    }
                }
                pulling = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
