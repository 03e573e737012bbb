/*
 * Hosts a WebView page whose address and title come from intent extras. initViews turns on
 * JavaScript and DOM storage, sends non-http links to other apps, and fills an empty screen title
 * from the page title. loadData loads the url through HttpUtils.serverUrl. A back press first
 * steps back through the page history and only leaves the screen when there is none. Subclasses
 * extend loadData and reuse the protected webView.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.HttpUtils;

/**
 * 网页页面：加载 url；标题取 useSelfTitle，其次 title，都没有时用网页标题。
 */
public class WebViewActivity extends TitleBarActivity {

    protected WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    /** 页面标题，空时由网页标题代替 */
    @Override
    protected String getScreenTitle() {
        String title = getIntent().getStringExtra("useSelfTitle");
        // useSelfTitle wins over title. When both are empty, onReceivedTitle shows the web page's
        // own title.
        return TextUtils.isEmpty(title) ? getIntent().getStringExtra("title") : title;
    }

    /** 要加载的地址 */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非 http(s) 链接交给系统打开
                if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                    // Returning false lets the WebView load http and https links itself.
                    return false;
                }
                try {
                    // Other schemes, and a null or empty url, go to the system. If nothing can
                    // open them, the exception is only printed and the page stays as it is.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from loading the link itself.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Checked on every title callback, so a title from the intent is never
                // overwritten.
                if (TextUtils.isEmpty(getScreenTitle())) {
                    actionBar.setTitle(title);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            // The url passes through HttpUtils.serverUrl before loading. With no url, nothing is
            // loaded.
            webView.loadUrl(HttpUtils.serverUrl(url));
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before initViews has run.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
