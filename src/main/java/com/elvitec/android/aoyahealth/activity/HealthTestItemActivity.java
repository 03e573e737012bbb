/*
 * Shows the health self-test list as a web page titled 健康自测; its URL is a fixed base with the
 * logged-in user's id appended directly.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;

/**
 * 健康自测题目列表：ApiConstants.SELF_TEST_ITEM_LIST_URL 加当前用户 id。
 */
public class HealthTestItemActivity extends WebViewActivity {

    @Override
    protected String getScreenTitle() {
        return "健康自测";
    }

    @Override
    protected String getUrl() {
        return ApiConstants.SELF_TEST_ITEM_LIST_URL + KYunHealthApplication.getInstance().getLoginUserId();
    }
}
