package com.elvitec.android.aoyahealth.activity;

/**
 * 活动网页（首页活动入口）：url、title 由调用方给出。
 */
public class ActivityWebviewActivity extends WebViewActivity {
}
