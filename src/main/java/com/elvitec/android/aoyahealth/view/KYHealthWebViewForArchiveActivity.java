package com.elvitec.android.aoyahealth.view;

import com.elvitec.android.aoyahealth.activity.WebViewActivity;

/**
 * 中医体质辨识网页：url、title 由首页给出。
 */
public class KYHealthWebViewForArchiveActivity extends WebViewActivity {
}
