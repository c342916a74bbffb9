/*
 * Small static helpers for view text, string-array resources, keeping only Chinese characters, and
 * comma joining.
 */
package com.calrolix.android.vetdrug.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {
    /**
     * The view's text, trimmed.
     */
    public static String getText(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * Wrapping the list in a new ArrayList makes it modifiable, unlike the fixed-size list that
     * Arrays.asList returns.
     */
    public static List<String> getArray(Context context, int arrayId) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayId)));
    }

    /**
     * Only the Chinese characters of the text.
     */
    public static String filterChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // U+4E00 to U+9FA5 covers the common CJK ideographs. Everything else is removed, so
        // "abc兽药1" becomes "兽药".
        return text.replaceAll("[^\\u4e00-\\u9fa5]", "");
    }

    /**
     * The items joined by commas.
     */
    public static String changeListToString(List<String> list) {
        return TextUtils.join(",", list);
    }
}
