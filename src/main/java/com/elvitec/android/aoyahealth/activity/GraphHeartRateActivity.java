/*
 * Loads the logged-in user's heart-rate chart page into a WebView, using
 * HttpUtils.serverUrl(HEART_RATE_URL) followed directly by the user id as the URL.
 */
package com.elvitec.android.aoyahealth.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.HttpUtils;

/**
 * 心率数据统计：当前用户的心率曲线网页。
 */
public class GraphHeartRateActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_graph_heart_rate;
    }

    @Override
    protected String getScreenTitle() {
        return "心率数据统计";
    }

    @Override
    protected void initViews() {
        WebView webView = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled for the page's scripts, and setting a WebViewClient keeps page
        // navigation inside this WebView instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpUtils.serverUrl(ApiConstants.HEART_RATE_URL) + KYunHealthApplication.getInstance().getLoginUserId());
    }
}
