/*
 * Recipe page that keeps the favourite star from its parent but with fixed recipe collect and
 * cancel paths. It also adds a search action that opens RegimenGoodActivity.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.view.ActionBar;

/**
 * 健康菜谱网页：食谱可收藏（itemId 给出时），标题栏搜索进入养生食谱。
 */
public class WebViewCookBookActivity extends WebTestItem_activity {

    @Override
    protected void initData() {
        super.initData();
        // Set after super, so these paths replace any collect URLs passed in the intent. The star
        // still needs an itemId extra.
        collectUrl = ApiConstants.RECIPE_COLLECT_PATH;
        cancelCollectUrl = ApiConstants.RECIPE_COLLECT_CANCEL_PATH;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Added after super.loadData, in the second action slot, so the star stays.
        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return android.R.drawable.ic_menu_search;
            }

            @Override
            public void performAction(View view) {
                openActivity(RegimenGoodActivity.class);
            }
        });
    }
}
