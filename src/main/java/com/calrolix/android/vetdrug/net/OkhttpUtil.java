/*
 * Sends HTTP requests through the OkHttpUtils library and passes each outcome to an
 * OkResponseInterface listener. One lazily created instance holds a Gson for serializing Params,
 * along with the application context. Two methods send the whole Params object as a JSON string
 * body, two build a form body from the entries of params.getHashMp(), and one adds those entries
 * as GET query parameters. Each success reaches the listener as a new HttpBean built from an id
 * and the raw response text, and each failure as the library's exception.
 */
package com.calrolix.android.vetdrug.net;

import android.content.Context;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.calrolix.android.vetdrug.domain.HttpBean;
import com.calrolix.android.vetdrug.domain.Params;
import com.calrolix.android.vetdrug.interfaces.OkResponseInterface;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

/**
 * OkhttpUtils Http请求工具类
 */

public class OkhttpUtil {
    /**
     * Shared single instance; it stays null until getInstance is called with a non-null context.
     */
    private static OkhttpUtil mInstance;
    private final Gson mGson = new Gson();
    private Context mContext;

    /**
     * Keeps the application context instead of the one passed in, so a passed Activity is not
     * retained; a null context leaves mContext null.
     */
    private OkhttpUtil(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check under the class lock stops two threads from both creating one. If every call
     * so far has passed a null context, nothing is created and null is returned, so some caller
     * must supply a context before the result can be used.
     */
    public static OkhttpUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (OkhttpUtil.class) {
                if (mInstance == null && context != null) {
                    mInstance = new OkhttpUtil(context);
                }
            }
        }
        return mInstance;
    }

    //以JSON字符串为请求体的post请求方法。
    public void doPost(String url, final Params params, final OkResponseInterface listener) {
        // The body is Gson's serialization of the whole Params object, not just its map, sent as a
        // string with a form-urlencoded Content-Type header. The url is neither trimmed nor
        // checked, and params is dereferenced here outside any try, so a null params throws to the
        // caller.
        LogUtils.e("url:-->" + url);
        LogUtils.e("Params:-->" + params.getParams());
        //定义请求的Header
        OkHttpUtils.postString().
                url(url).
                addHeader("Content-Type", "application/x-www-form-urlencoded").
                content(mGson.toJson(params)).
                build().
                execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e("onError :--->" + e.toString());
                        listener.onError(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e("onResponse :--->" + response);
                        // The library's request id serves both as the HttpBean's first argument
                        // and as the id passed to onSuccess.
                        listener.onSuccess(new HttpBean(id, response), id);
                    }
                });
    }

    //用okhttp的post(多表单提交的)
    public void doPosts(String url, final Params params, final OkResponseInterface listener) {
        // Builds a form-encoded POST from the params map. A null or empty url sends nothing and
        // never calls the listener; an exception thrown while building or starting the request is
        // only printed, so the listener is not told either.
        try {
            if (!TextUtils.isEmpty(url)) {
                // The trim comes after the emptiness check, so a url made only of spaces passes
                // the check and then becomes empty.
                url = url.trim();
                LogUtils.e("url:-->" + url);
                LogUtils.e("Params:-->" + params.getParams());
                PostFormBuilder postFormBuilder = OkHttpUtils.post()
                        .url(url);
                Iterator<Map.Entry<String, Object>> iterator = params.getHashMp().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    Object key = next.getKey();
                    Object value = next.getValue();
                    // Null values are sent as empty strings so every key in the map still appears
                    // in the form; for example, a map of a to 1 and b to null gives the fields a=1
                    // and b with an empty value.
                    if (value != null) {
                        postFormBuilder.addParams(key.toString(), value.toString());
                    } else {
                        postFormBuilder.addParams(key.toString(), "");
                    }
                }
                postFormBuilder.build()
                        .execute(new StringCallback() {
                            @Override
                            public void onBefore(Request request, int id) {

                            }

                            @Override
                            public void onAfter(int id) {
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.e("onError :--->" + e.toString());
                                listener.onError(e);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.e("onResponse :--->" + response);
                                listener.onSuccess(new HttpBean(id, response), id);
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Sends the same form POST as doPosts, with the same url checks and silent failure, but adds
     * Content-Type and SOAPAction headers before the request is built.
     */
    public void doPostsHeader(String url, final Params params, final OkResponseInterface listener) {
        try {
            if (!TextUtils.isEmpty(url)) {
                url = url.trim();
                LogUtils.e("url:-->" + url);
                LogUtils.e("Params:-->" + params.getParams());
                PostFormBuilder postFormBuilder = OkHttpUtils.post()
                        .url(url);
                Iterator<Map.Entry<String, Object>> iterator = params.getHashMp().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    Object key = next.getKey();
                    Object value = next.getValue();
                    if (value != null) {
                        postFormBuilder.addParams(key.toString(), value.toString());
                    } else {
                        postFormBuilder.addParams(key.toString(), "");
                    }
                }
                // The headers are set on this builder after the form fields and before build, so
                // they apply to this request only.
                postFormBuilder.addHeader("Content-Type","application/json");
                postFormBuilder.addHeader("SOAPAction","");
                postFormBuilder.build()
                        .execute(new StringCallback() {
                            @Override
                            public void onBefore(Request request, int id) {

                            }

                            @Override
                            public void onAfter(int id) {
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.e("onError :--->" + e.toString());
                                listener.onError(e);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.e("onResponse :--->" + response);
                                listener.onSuccess(new HttpBean(id, response), id);
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /*
      Get请求
     */
    public void doGet(String url, Params params, final OkResponseInterface responseInterface) {
        // Sends the params map as query parameters of a GET request, with the same url checks,
        // null-to-empty handling and printed-only exceptions as doPosts.
        try {
            if (!TextUtils.isEmpty(url)) {
                url = url.trim();
                LogUtils.e("url:-->" + url);
                LogUtils.e("Params:-->" + params.getParams());
                GetBuilder getBuilder = OkHttpUtils.get().url(url);
                Iterator<Map.Entry<String, Object>> iterator = params.getHashMp().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    Object key = next.getKey();
                    Object value = next.getValue();
                    if (value != null) {
                        getBuilder.addParams(key.toString(), value.toString());
                    } else {
                        getBuilder.addParams(key.toString(), "");
                    }
                }
                getBuilder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Unlike in the POST methods, the listener is called before the log line,
                        // and no onBefore or onAfter is overridden here.
                        responseInterface.onError(e);
                        LogUtils.e(e.toString());
                    }



                    @Override
                    public void onResponse(String response, int id) {
                        responseInterface.onSuccess(new HttpBean(id, response), id);
                        LogUtils.e(response);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
   domPost请求
     */
    public void domPost(String url, final Params params, final int tag, final OkResponseInterface listener) {
        // Posts the Gson serialization of the whole Params object as a UTF-8 JSON body. The url is
        // not checked or trimmed, and nothing here is wrapped in try, so a null params throws to
        // the caller.
        LogUtils.e("url:-->" + url);
        LogUtils.e("Params:-->" + params.getParams());
        OkHttpUtils.postString().
                url(url).
                content(mGson.toJson(params)).
                mediaType(MediaType.parse("application/json; charset=utf-8")).
                build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e("onError :--->" + e.toString());
                        listener.onError(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e("onResponse :--->" + response);
                        // The HttpBean carries the caller's tag instead of the request id, so a
                        // listener can tell calls apart by the tag it chose, while onSuccess still
                        // receives the library's id.
                        listener.onSuccess(new HttpBean(tag, response), id);
                    }
                });

    }
}
