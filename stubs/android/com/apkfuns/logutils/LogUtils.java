package com.apkfuns.logutils;

import android.util.Log;

/**
 * Stand-in for the LogUtils library (not served): writes to android.util.Log.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }
}
