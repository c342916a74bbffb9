package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Stand-in for okhttputils (not served): a POST of the params as form fields.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    public RequestCall build() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        return call(new Request.Builder().url(url).post(body.build()));
    }
}
