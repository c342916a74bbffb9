/*
 * Builds a centered layout holding one text view with a fixed refreshing message, padded by 12 dp
 * on every side.
 */
package com.calrolix.android.vetdrug.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The pull-to-refresh header: a plain line of text.
 */
public class CustomGifHeader extends LinearLayout {
    public CustomGifHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Multiplying by density turns 12 dp into pixels, for example 24 px at density 2.0; the
        // cast drops any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText("正在刷新…");
        addView(text);
    }
}
