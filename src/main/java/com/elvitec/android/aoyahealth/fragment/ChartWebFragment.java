/*
 * Shows one health chart page in a WebView and reports analytics while the page is visible.
 * newInstance puts a url and an integer chart id in the arguments bundle, and the setArguments
 * override copies them into fields. onCreateView then inflates the layout, and init sets up the
 * WebView and loads that url. After onCreate, each visibility change becomes a page start or end
 * event whose label is chosen by chart id. The inner client keeps web links in the WebView, shows
 * a hint while loading and shows an error dialog; onStop halts loading and onDestroy hands the
 * fragment to a ref watcher.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 曲线WebView的Fragment
 */
public class ChartWebFragment extends Fragment {
    //运动曲线
    public static final int EXERCISE_DAY = 1;//运动曲线（日）
    public static final int EXERCISE_WEEK = 2;//运动曲线（周）
    public static final int EXERCISE_MONTH = 3;//运动曲线（月）
    //血脂曲线
    public static final int LIPID_DAY = 4;//血脂曲线（日）
    public static final int LIPID_WEEK = 5;//血脂曲线（周）
    public static final int LIPID_MONTH = 6;//血脂曲线（月）
    //血压曲线
    public static final int BP_DAY = 7;//血压曲线（日）
    public static final int BP_WEEK = 8;//血压曲线（月)
    public static final int BP_MONTH = 9;//血压曲线（月）
    //血糖曲线
    public static final int SUGAR_DAY = 17;//血糖曲线（日）
    public static final int SUGAR_WEEK = 18;//血糖曲线（周）
    public static final int SUGAR_MONTH = 19;//血糖曲线（月）
    //睡眠曲线
    public static final int SLEEP_DAY = 20;//睡眠曲线（日）
    public static final int SLEEP_WEEK = 21;//睡眠曲线（周）
    public static final int SLEEP_MONTH = 22;//睡眠曲线（月）
    //体重bmi曲线
    public static final int BMI_DAY = 23;//体重bmi曲线（日）
    public static final int BMI_WEEK = 24;//体重bmi曲线（周）
    public static final int BMI_MONTH = 25;//体重bmi曲线（月）
    //基础代谢bmr曲线
    public static final int BMR_DAY = 33;//基础代谢bmr曲线（日）
    public static final int BMR_WEEK = 34;//基础代谢bmr曲线（周）
    public static final int BMR_MONTH = 35;//基础代谢bmr曲线（月）
    //体脂率、肌肉率曲线
    public static final int FAT_DAY = 36;
    public static final int FAT_WEEK = 37;
    public static final int FAT_MONTH = 38;
    //内脏脂肪、皮下脂肪曲线
    public static final int VISCERAL_FAT_DAY = 39;
    public static final int VISCERAL_FAT_WEEK = 40;
    public static final int VISCERAL_FAT_MONTH = 41;
    //水含量曲线
    public static final int WATER_DAY = 49;
    public static final int WATER_WEEK = 50;
    public static final int WATER_MONTH = 51;

    public static final int CHART_52_DAY = 52;
    public static final int CHART_53_WEEK = 53;
    public static final int CHART_54_MONTH = 54;
    //血氧曲线
    public static final int OXYGEN_DAY = 55;//血氧日
    public static final int OXYGEN_WEEK = 56;//血氧周
    public static final int OXYGEN_MONTH = 57;//血氧月

    public static final int CHART_64_DAY = 64;
    public static final int CHART_65_WEEK = 65;
    public static final int CHART_66_MONTH = 66;

    public static final int CHART_67_DAY = 67;
    public static final int CHART_68_WEEK = 68;
    public static final int CHART_69_MONTH = 69;

    public static final int CHART_70_DAY = 70;
    public static final int CHART_71_WEEK = 71;
    public static final int CHART_72_MONTH = 72;

    /**
     * Each row holds one metric's ids in day, week, month order, so index 0 is the day chart, 1
     * the week chart and 2 the month chart. There are 15 rows; the same ids also appear as switch
     * cases below, though not every row has labels there.
     */
    public static final int[][] CHART_GROUPS = new int[][]{
            {BP_DAY, BP_WEEK, BP_MONTH},
            {BMI_DAY, BMI_WEEK, BMI_MONTH},
            {FAT_DAY, FAT_WEEK, FAT_MONTH},
            {VISCERAL_FAT_DAY, VISCERAL_FAT_WEEK, VISCERAL_FAT_MONTH},
            {WATER_DAY, WATER_WEEK, WATER_MONTH},
            {BMR_DAY, BMR_WEEK, BMR_MONTH},
            {EXERCISE_DAY, EXERCISE_WEEK, EXERCISE_MONTH},
            {SUGAR_DAY, SUGAR_WEEK, SUGAR_MONTH},
            {SLEEP_DAY, SLEEP_WEEK, SLEEP_MONTH},
            {CHART_52_DAY, CHART_53_WEEK, CHART_54_MONTH},
            {LIPID_DAY, LIPID_WEEK, LIPID_MONTH},
            {OXYGEN_DAY, OXYGEN_WEEK, OXYGEN_MONTH},

            {CHART_64_DAY, CHART_65_WEEK, CHART_66_MONTH},
            {CHART_67_DAY, CHART_68_WEEK, CHART_69_MONTH},
            {CHART_70_DAY, CHART_71_WEEK, CHART_72_MONTH},



    };

    private static final String URL_KEY = "url";
    private static final String ID_KEY = "id";
    public String url;
    /**
     * Stays -1 until setArguments runs; init skips setId only for -1. A bundle with no "id" entry
     * makes getInt return 0, so chartId becomes 0 and the WebView is given id 0.
     */
    public int chartId = -1;
    private WebView webView;
    private TextView hintView;//提示信息
    /**
     * Set in onCreate(Bundle), so setUserVisibleHint(boolean) reports only after onCreate(Bundle) has run. Calls that arrive
     * earlier record nothing.
     */
    private boolean created = false;

    /**
     * When the framework recreates this fragment it builds it through this constructor and then
     * passes back the saved arguments. The setArguments override below then fills url and chartId
     * again.
     */
    public ChartWebFragment() {//一定要有无参构造函数
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // chartId is already set here, because setArguments runs in newInstance before the
        // fragment is attached, so the label matches this fragment's chart.
        if (created) {
            reportChartEvent(isVisibleToUser, chartId);
        }
    }

    @JavascriptInterface
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ShareUtil.init();
        View view = inflater.inflate(R.layout.kyun_activity_area_web_view, container, false);
        // init reads url and chartId, so setArguments must have run before the view is created.
        init(view);
        return view;
    }

    public static Fragment newInstance(String url, int id) {
        // The id and url travel in the arguments bundle and are copied into fields by the
        // setArguments(Bundle) override.
        Fragment fragment = new ChartWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        bundle.putInt(ID_KEY, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must not be null, because both fields are read back from getArguments() right after
        // super stores them. A bundle without "url" leaves url null, which is then passed to
        // loadUrl.
        chartId = getArguments().getInt(ID_KEY);
        url = getArguments().getString(URL_KEY);
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private void init(View view) {
        webView = (WebView) view.findViewById(R.id.kyun_health_webview);
        hintView = (TextView) view.findViewById(R.id.tv_hint);

        // Gives each chart's WebView its own view id, for example chart 18 gets id 18, instead of
        // the id shared by every inflated copy of the layout.
        if (chartId != -1) {
            webView.setId(chartId);
        }
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on because the chart page is loaded as a web page and drawn inside
        // the WebView.
        webSettings.setJavaScriptEnabled(true);
        // The client must be set before loadUrl so that the first load already shows the hint view
        // and reports errors through the dialog.
        webView.setWebViewClient(new ChartWebViewClient());
        webView.setDrawingCacheEnabled(true);
        // Loads whatever url came from the arguments; nothing here checks it.
        webView.loadUrl(url);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any pending load and drops the back history whenever onStop() runs.
        webView.stopLoading();
        webView.clearHistory();
    }

    /**
     * 事件统计
     */
    private void reportEvent(boolean report, String label) {
        if (report) {
            MobclickAgent.onPageStart(label);
        } else {
            MobclickAgent.onPageEnd(label);

        }
    }

    /**
     * 曲线事件统计
     */
    private void reportChartEvent(boolean report, int chartId) {
        // Picks a readable label per id. For example, chartId 18 (SUGAR_WEEK) sends "血糖曲线（周）". Ids
        // with no case, such as 52 to 54 and 64 to 72, fall through the switch and send no event
        // at all.
        switch (chartId) {
            case EXERCISE_DAY:
                reportEvent(report, "运动曲线（天）");
                break;
            case EXERCISE_WEEK:
                reportEvent(report, "运动曲线（周）");
                break;
            case EXERCISE_MONTH:
                reportEvent(report, "运动曲线（月）");
                break;
            case LIPID_DAY:
                reportEvent(report, "血脂曲线（天）");
                break;
            case LIPID_WEEK:
                reportEvent(report, "血脂曲线（周）");

                break;
            case LIPID_MONTH:
                reportEvent(report, "血脂曲线（月）");

                break;
            case BP_DAY:
                reportEvent(report, "血压曲线（日）");

                break;

            case BP_WEEK:
                reportEvent(report, "血压曲线（月）");

                break;

            case BP_MONTH:
                reportEvent(report, "血压曲线（月）");

                break;

            case SUGAR_DAY:
                reportEvent(report, "血糖曲线（日）");

                break;
            case SUGAR_WEEK:
                reportEvent(report, "血糖曲线（周）");

                break;
            case SUGAR_MONTH:
                reportEvent(report, "血糖曲线（月）");

                break;
            case SLEEP_DAY:
                reportEvent(report, "睡眠曲线（日）");

                break;
            case SLEEP_WEEK:
                reportEvent(report, "睡眠曲线（周）");

                break;
            case SLEEP_MONTH:
                reportEvent(report, "睡眠曲线（月）");

                break;
            case BMI_DAY:
                reportEvent(report, "体重bmi曲线（日）");

                break;
            case BMI_WEEK:
                reportEvent(report, "体重bmi曲线（周）");

                break;
            case BMI_MONTH:
                reportEvent(report, "体重bmi曲线（月）");

                break;
            case BMR_DAY:
                reportEvent(report, "基础代谢bmr曲线（日）");

                break;
            case BMR_WEEK:
                reportEvent(report, "基础代谢bmr曲线（周）");

                break;
            case BMR_MONTH:
                reportEvent(report, "基础代谢bmr曲线（月）");

                break;
            case FAT_DAY:
                reportEvent(report, "体脂率、肌肉率曲线（日）");

                break;
            case FAT_WEEK:
                reportEvent(report, "体脂率、肌肉率曲线（周）");

                break;
            case FAT_MONTH:
                reportEvent(report, "体脂率、肌肉率曲线（月）");

                break;
            case VISCERAL_FAT_DAY:
                reportEvent(report, "内脏脂肪、皮下脂肪曲线（日）");

                break;
            case VISCERAL_FAT_WEEK:
                reportEvent(report, "内脏脂肪、皮下脂肪曲线（周）");

                break;
            case VISCERAL_FAT_MONTH:
                reportEvent(report, "内脏脂肪、皮下脂肪曲线（月）");

                break;
            case WATER_DAY:
                reportEvent(report, "水含量曲线（日）");

                break;
            case WATER_WEEK:
                reportEvent(report, "水含量曲线（周）");
                break;
            case WATER_MONTH:
                reportEvent(report, "水含量曲线（月）");
                break;
            case OXYGEN_DAY:
                reportEvent(report, "血氧曲线（日）");
                break;
            case OXYGEN_WEEK:
                reportEvent(report, "血氧曲线（周）");
                break;
            case OXYGEN_MONTH:
                reportEvent(report, "血氧曲线（月）");
                break;
        }
    }

    /**
     * Inner (non-static) class: it reaches the enclosing fragment's hintView, startActivity and
     * getActivity, so these callbacks need the fragment to be attached.
     */
    class ChartWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                view.loadUrl(url);
            } else {
                try {
                    // Hands any non-web scheme to whatever activity handles ACTION_VIEW for that
                    // Uri. If parsing fails or no activity can handle it, the exception is caught
                    // and ignored, and the current page stays as it is.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
            // Returning true tells the WebView not to load the url itself. Web links are still
            // shown because the first branch calls loadUrl explicitly.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The hint is shown at the start of every page load, including links followed inside
            // the WebView.
            hintView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the hint once loading ends; onReceivedError also hides it, so a failed load
            // does not leave it showing.
            hintView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            hintView.setVisibility(View.GONE);
            // Builds the dialog on the host activity, so getActivity() must be non-null when a
            // load error arrives.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("ERROR");
            // The dialog text is the WebView's own error description; failingUrl and errorCode are
            // not shown.
            alertDialog.setMessage(description);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
            });
            alertDialog.show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands this fragment to the application's ref watcher after super.onDestroy() returns.
        KYunHealthApplication.getRefWatcher().watch(this);
    }
}
