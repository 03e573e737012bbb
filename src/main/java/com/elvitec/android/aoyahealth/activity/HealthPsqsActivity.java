/*
 * Points the shared WebView screen at the survey page by appending the logged-in user id to
 * SELF_TEST_SURVEY_URL.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;

/**
 * 我的问卷（自测问卷网页）：ApiConstants.SELF_TEST_SURVEY_URL 加当前用户 id。
 */
public class HealthPsqsActivity extends WebViewActivity {

    @Override
    protected String getScreenTitle() {
        return "我的问卷";
    }

    @Override
    protected String getUrl() {
        // The id is appended as it is, with no separator added.
        return ApiConstants.SELF_TEST_SURVEY_URL + KYunHealthApplication.getInstance().getLoginUserId();
    }
}
