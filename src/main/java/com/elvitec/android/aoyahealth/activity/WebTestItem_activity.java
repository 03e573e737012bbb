/*
 * Shows an article or recipe in the inherited WebView. When the intent carries a collect URL and
 * an item id, it also puts a star action in the title bar that adds or removes the item from
 * favourites. initData reads the intent extras. loadData shows the star and, if no isCollect extra
 * was given, asks the server for the current state. toggleCollect posts to the collect or cancel
 * path depending on the shared collected flag, and flips the flag on success. showCollectState
 * rebuilds the star from that flag each time it runs.
 */
package com.elvitec.android.aoyahealth.activity;

import android.text.TextUtils;
import android.view.View;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 文章/食谱详情网页。给了 collectUrl 与 itemId 时标题栏有收藏开关：
 * 收藏 POST collectUrl + itemId，取消 POST cancelcollectUrl + itemId。
 */
public class WebTestItem_activity extends WebViewActivity {

    /**
     * Path prefixes; itemId is appended directly to them with no separator. A subclass may replace
     * them in initData.
     */
    protected String collectUrl;
    protected String cancelCollectUrl;
    protected String itemId;
    /**
     * The star's getDrawable reads this flag, so a change only shows after showCollectState
     * installs a fresh action.
     */
    private boolean collected;

    @Override
    protected void initData() {
        collectUrl = getIntent().getStringExtra("collectUrl");
        cancelCollectUrl = getIntent().getStringExtra("cancelcollectUrl");
        itemId = getIntent().getStringExtra("itemId");
        // Any value other than "1", including a missing extra, starts as not collected. When the
        // extra is missing, loadData asks the server.
        collected = "1".equals(getIntent().getStringExtra("isCollect"));
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Without both values no star is shown and no state request is made, though super.loadData
        // has already started loading the page.
        if (TextUtils.isEmpty(collectUrl) || TextUtils.isEmpty(itemId)) {
            return;
        }
        // Shown at once from the intent state, so a star appears before the query returns.
        showCollectState();
        // 调用方没给收藏状态时向服务器查询
        if (TextUtils.isEmpty(getIntent().getStringExtra("isCollect"))) {
            // The state endpoint is picked by prefix: a collect URL starting with
            // RECIPE_COLLECT_PATH uses the recipe endpoint, and anything else uses the news one.
            String path = collectUrl.startsWith(ApiConstants.RECIPE_COLLECT_PATH)
                    ? ApiConstants.RECIPE_IS_COLLECTED_PATH : ApiConstants.NEWS_IS_COLLECTED_PATH;
            HttpUtils.get(path).addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                    .addParams("id", itemId).build().execute(new StringCallback() {
                // A failed query is ignored, and the star keeps the state it started with.
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity<String> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<String>>() {
                    }.getType());
                    // Only code "200" updates the flag. A detail of "1" means collected, and any
                    // other detail means not collected.
                    if (entity != null && "200".equals(entity.getCode())) {
                        collected = "1".equals(entity.getDetail());
                        showCollectState();
                    }
                }
            });
        }
    }

    private void showCollectState() {
        // Called again after every change to collected, so the title bar gets a new star icon.
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return collected ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off;
            }

            @Override
            public void performAction(View view) {
                toggleCollect();
            }
        });
    }

    private void toggleCollect() {
        // The path depends on the flag before the toggle. When collected, it is cancelCollectUrl +
        // itemId (for example cancel path + "42"); otherwise it is collectUrl + itemId.
        HttpUtils.post((collected ? cancelCollectUrl : collectUrl) + itemId)
                .addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(WebTestItem_activity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<Object> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<Object>>() {
                }.getType());
                if (entity == null) {
                    ToastUtils.show(WebTestItem_activity.this, R.string.default_toast_server_back_error);
                } else if ("200".equals(entity.getCode())) {
                    // The flag flips only after code "200", so a failed request leaves the star
                    // unchanged.
                    collected = !collected;
                    showCollectState();
                    // 收藏的食谱列表据此刷新
                    KYunHealthApplication.getInstance().setRecipeCollectChanged(true);
                    ToastUtils.show(WebTestItem_activity.this, collected ? "收藏成功" : "已取消收藏");
                } else {
                    // Any other code shows the server's description as a toast.
                    ToastUtils.show(WebTestItem_activity.this, entity.getDescription());
                }
            }
        });
    }
}
