/*
 * Keeps one process-wide instance, created lazily under a class lock from the first non-null
 * context, holding the application context and a Gson instance.
 */
package com.calrolix.android.vetdrug.net;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Soap请求工具类
 */

public class SoapUtil {
    private static SoapUtil mInstance;
    private final Gson mGson = new Gson();
    private Context mContext;

    private SoapUtil(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Returns null until some call passes a non-null context.
     */
    public static SoapUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SoapUtil.class) {
                if (mInstance == null && context != null) {
                    mInstance = new SoapUtil(context);
                }
            }
        }
        return mInstance;
    }


    public void Submit(){

    }
}
