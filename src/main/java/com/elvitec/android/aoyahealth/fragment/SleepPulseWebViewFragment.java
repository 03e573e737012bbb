/*
 * Shows a sleep heart-rate chart in a WebView, loaded from a URL that carries the logged-in user's
 * id. PulseWebViewClient keeps http and https links inside the WebView and sends other schemes to
 * the system as ACTION_VIEW intents. It also shows a hint view while a page loads and shows a
 * dialog on a load error. shareWebViewImage captures the WebView and shares it through the same
 * temporary file that DataGraphFragment uses. The lifecycle callbacks report the page to
 * MobclickAgent under one tag.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class SleepPulseWebViewFragment extends Fragment {
    private WebView webView;
    private TextView hintView;
    /**
     * Starts true and is cleared in onCreateView, so onHiddenChanged reports only once the view exists.
     */
    private boolean created = true;

    @JavascriptInterface
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kyun_activity_area_web_view, container, false);
        LogUtils.debug("SleepPulseWebViewFragment", "onCreateView");
        created = false;
        init(view);
        return view;
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private void init(View view) {
        webView = (WebView) view.findViewById(R.id.kyun_health_webview);
        hintView = (TextView) view.findViewById(R.id.tv_hint);

        // JavaScript is enabled for the chart page loaded below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PulseWebViewClient());
        webView.setDrawingCacheEnabled(true);
        // Removes itself on the first layout change, so its body runs only once.
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                webView.removeOnLayoutChangeListener(this);
                webView.getWidth();
                webView.getHeight();
            }
        });
        // The user id is appended as the userId query parameter before the string goes through
        // HttpUtils.serverUrl.
        webView.loadUrl(HttpUtils.serverUrl("https://health.example/charts/sleepHeartRate.html?userId=" + KYunHealthApplication.getInstance().getLoginUserId()));
    }

    class PulseWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The hint stays visible from page start until onPageFinished or onReceivedError hides
            // it.
            hintView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hintView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hintView.setVisibility(View.GONE);
            AlertDialog errorDialog = new AlertDialog.Builder(getActivity()).create();
            errorDialog.setTitle("ERROR");
            // description is the WebView's error text, shown as the dialog message.
            errorDialog.setMessage(description);
            // OK calls finish() on getActivity() instead of only dismissing the dialog.
            errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            errorDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping and clearing history when stopped means that, once the fragment comes back,
        // back navigation inside the WebView no longer reaches pages seen before.
        webView.stopLoading();
        webView.clearHistory();
    }

    /**
     * Same flow as DataGraphFragment.shareGraph, but it always captures this fragment's single
     * WebView; a null capture shares nothing.
     */
    public void shareWebViewImage() {
        Bitmap bitmap = ShareUtil.captureWebView(webView);

        if (bitmap != null) {
            String name = "share_img_temp.jpg";
            String path = ShareUtil.sharePath + name;
            ShareUtil.saveBitmap(bitmap, new File(path));
            UMImage image = new UMImage(getActivity(), BitmapFactory.decodeFile(ShareUtil.sharePath + "share_img_temp.jpg"));

            ShareUtils.share(getActivity(), image, "16");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug("SleepPulseWebViewFragment", "onHiddenChanged " + hidden);
        // onHiddenChanged, onResume and onPause all use the same tag. onResume and onPause act only while isHidden() is false.
        if (!created) {
            if (!isHidden()) {
                MobclickAgent.onPageStart("SleepPulseWebViewFragment");
            } else {
                MobclickAgent.onPageEnd("SleepPulseWebViewFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("SleepPulseWebViewFragment", "onResume isHidden:" + isHidden());
        if (!isHidden()) {
            MobclickAgent.onPageStart("SleepPulseWebViewFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug("SleepPulseWebViewFragment", "onPause");
        if (!isHidden()) {
            MobclickAgent.onPageEnd("SleepPulseWebViewFragment");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the destroyed fragment to the application's reference watcher.
        KYunHealthApplication.getRefWatcher().watch(this);
    }
}
