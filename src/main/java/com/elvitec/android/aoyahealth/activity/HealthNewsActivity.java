/*
 * Builds an empty tabbed pager first, then fills it with news categories fetched from
 * NEWS_TYPE_PATH. The adapter is the state shared by the two steps, and the TabLayout follows the
 * pager's pages through setupWithViewPager.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.NewsTabAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.NewsTypeEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 健康资讯：每个资讯分类一页。
 */
public class HealthNewsActivity extends TitleBarActivity {

    /**
     * Created in initViews() and filled in the response callback, so it must exist before the
     * reply to loadData() arrives.
     */
    private NewsTabAdapter newsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_news;
    }

    @Override
    protected String getScreenTitle() {
        return "健康资讯";
    }

    @Override
    protected void initViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_health_news);
        newsAdapter = new NewsTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(newsAdapter);
        ((TabLayout) findViewById(R.id.tab_health_news)).setupWithViewPager(viewPager);
    }

    @Override
    protected void loadData() {
        // The request carries no user id or other parameters.
        HttpUtils.get(ApiConstants.NEWS_TYPE_PATH).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(HealthNewsActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                // The TypeToken keeps the list's element type, so each entry is parsed as a
                // NewsTypeEntity.
                BaseEntity<List<NewsTypeEntity>> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<List<NewsTypeEntity>>>() {
                }.getType());
                if (entity == null) {
                    ToastUtils.show(HealthNewsActivity.this, R.string.default_toast_server_back_error);
                } else if ("200".equals(entity.getCode())) {
                    // The detail list is passed on as it is, so a "200" reply with no detail hands
                    // null to the adapter.
                    newsAdapter.setNewsTypes(entity.getDetail());
                } else {
                    ToastUtils.show(HealthNewsActivity.this, entity.getDescription());
                }
            }
        });
    }
}
