/*
 * Shows a web page in a WebView. The page URL comes from the fragment arguments with the login
 * user id appended, and it is loaded only once the view exists and the fragment is visible. A
 * client routes http and https navigations into the WebView, hands other schemes to the system,
 * toggles a progress bar through the loading and pageFinished flags, and shows a dialog on load
 * errors. Lifecycle calls forward pause and resume to the WebView, and onDestroyView destroys it
 * before unbinding.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseFragment;
import com.elvitec.android.aoyahealth.utils.AppUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;

import java.lang.reflect.InvocationTargetException;

public class MyPhysicalExamReserveFragment extends BaseFragment {
    private static final String URL_KEY = "URL";

    Unbinder unbinder;
    @BindView(R.id.wv_physical_reserve)
    WebView wvPhysicalReserve;
    @BindView(R.id.pb_physical_reserve)
    ProgressBar pbPhysicalReserve;

    /**
     * Built once in onCreate from the argument plus the user id. For example, "/page?uid=" with id
     * 42 gives "/page?uid=42". HttpUtils.serverUrl is applied to it at load time.
     */
    private String url;
    private boolean viewCreated;
    /**
     * Set true in onPageStarted and false after shouldOverrideUrlLoading handles a navigation.
     * onPageFinished hides the progress bar only while it is true.
     */
    private boolean loading;
    /**
     * Set by every onPageFinished. Once it is true, lazyLoad no longer loads the URL.
     */
    private boolean pageFinished;

    public static MyPhysicalExamReserveFragment newInstance(String url) {
        MyPhysicalExamReserveFragment fragment = new MyPhysicalExamReserveFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        // The URL travels in the arguments Bundle, so the framework restores it if the fragment is
        // recreated.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(URL_KEY) + KYunHealthApplication.getInstance().getLoginUserId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_physical_exam_reserve, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupWebView();
        // setupWebView needs the bound views, and lazyLoad needs viewCreated to be true, hence
        // this order.
        viewCreated = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void onFirstVisible() {

    }

    @Override
    protected void lazyLoad() {
        if (viewCreated && visibleToUser && !pageFinished)
            wvPhysicalReserve.loadUrl(HttpUtils.serverUrl(url));
    }

    private void setupWebView() {
        wvPhysicalReserve.setWebViewClient(new ReserveWebViewClient());

        // An initial scale of 100 means 100 percent, with no zoom.
        wvPhysicalReserve.setInitialScale(100);
        WebSettings settings = wvPhysicalReserve.getSettings();
        // setMixedContentMode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不启用缓存
        settings.setDomStorageEnabled(true);
        // Appends the app token and its version name to the existing User-Agent, so the server
        // sees both in each request.
        wvPhysicalReserve.getSettings().setUserAgentString(wvPhysicalReserve.getSettings().getUserAgentString()
                + " kaiyuncare/"+ AppUtils.getVersionName(getContext()));
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        wvPhysicalReserve.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView reports progress as 0 to 100, which feeds the bar directly.
                pbPhysicalReserve.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed and nulled here, before unbind() nulls the bound fields too.
        if (wvPhysicalReserve != null) {
            wvPhysicalReserve.removeAllViews();
            wvPhysicalReserve.destroy();
            wvPhysicalReserve = null;
        }
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection. Any reflection failure is only logged.
        try {
            wvPhysicalReserve.getClass()
                    .getMethod("onPause").invoke(wvPhysicalReserve, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ShareUtils.reset();
        // Resumes the WebView through the same reflective call, and failures are again only
        // logged.
        try {
            wvPhysicalReserve.getClass()
                    .getMethod("onResume").invoke(wvPhysicalReserve, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private class ReserveWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // An empty target, or any scheme other than http or https, is passed to the system as
            // ACTION_VIEW (for example "tel:123"), and any exception there is swallowed. http and
            // https URLs load in this WebView. Returning true means the WebView never navigates on
            // its own.
            String target = request.getUrl().toString();
            if (TextUtils.isEmpty(target) || !(target.startsWith("http:") || target.startsWith("https:"))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                    startActivity(intent);
                } catch (Exception e) {

                }
            } else
                view.loadUrl(target);

            // Cleared here. onPageStarted for the new load sets it true again.
            loading = false;
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading = true;
            pbPhysicalReserve.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for each finished page, so a finish that follows a handled override hides the
            // bar only after onPageStarted has set loading again.
            pageFinished = true;
            if (loading) {
                pbPhysicalReserve.setVisibility(View.GONE);
            }
        }

        /**
         * Builds a dialog for each reported error, with the error's description as its message and
         * an OK button that dismisses it.
         */
        @RequiresApi(api = 23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            //网络的错误提示，这里给出一个概览的提示，具体情况，可以具体判断，然后提示。
            final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("ERROR");
            dialog.setMessage(error.getDescription().toString());
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }
}
