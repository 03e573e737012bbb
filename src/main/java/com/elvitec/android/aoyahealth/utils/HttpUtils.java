/*
 * Builds OkHttpUtils GET and POST requests by joining a base URL with a relative path and
 * attaching the auth headers. It also rewrites some absolute URLs onto the server named by the
 * app.server system property. server() reads that property on every call, so getBaseUrl, get, post
 * and serverUrl all follow changes to it at once.
 */
package com.elvitec.android.aoyahealth.utils;

import android.text.TextUtils;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.HttpUrl;

/**
 * 网络请求入口。接口地址 = 基础地址 + ApiConstants 中的相对路径，请求头取自 ApiConstants.getAuthHeaders()。
 * 基础地址由系统属性 app.server（后端的 origin，如 http://127.0.0.1:8090）设定，为 app.server + "/api"；
 * 未设定时为 ApiConstants.API_URL。
 */
public class HttpUtils {
    public static final String SERVER_PROPERTY = "app.server";

    private static String server() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        // Drops a single trailing slash so that joining with "/api" or a path does not produce
        // "//"; only one slash is removed.
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    public static String getBaseUrl() {
        String server = server();
        return server == null ? ApiConstants.API_URL : server + "/api";
    }

    /** GET，参数放在查询串中 */
    public static GetBuilder get(String path) {
        return OkHttpUtils.get().url(getBaseUrl() + path).headers(ApiConstants.getAuthHeaders());
    }

    /** POST 表单 */
    public static PostFormBuilder post(String path) {
        return OkHttpUtils.post().url(getBaseUrl() + path).headers(ApiConstants.getAuthHeaders());
    }

    public static PostFormBuilder request(String path) {
        return post(path);
    }

    /**
     * 把厂商的绝对地址（*.example 主机及 203.0.113.x）换到 app.server 上，路径与查询串不变；
     * 未设定 app.server 时原样返回。
     */
    public static String serverUrl(String url) {
        String server = server();
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (server == null || parsed == null
                || !(parsed.host().endsWith(".example") || parsed.host().startsWith("203.0.113."))) {
            return url;
        }
        String query = parsed.encodedQuery();
        String fragment = parsed.encodedFragment();
        // The original scheme, host and port are discarded, and only the encoded path, query and
        // fragment are appended to the server origin. For example, path /img/a.png with query v=2
        // becomes server + "/img/a.png?v=2".
        return server + parsed.encodedPath() + (query == null ? "" : "?" + query)
                + (fragment == null ? "" : "#" + fragment);
    }
}
