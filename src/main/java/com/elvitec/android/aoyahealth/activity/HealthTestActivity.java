/*
 * Lists the available health tests by title and opens the tapped one in WebViewActivity. The
 * fetched tests and the adapter's title strings are two parallel lists in the same order, so one
 * list position indexes both. loadData() replaces both on every successful reply.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.TizhiTest;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 全部健康测试：HOME_MENTAL_TEST_PATH 列出的测试，点击后在网页中打开，同首页的测试入口。
 */
public class HealthTestActivity extends TitleBarActivity {

    /**
     * Holds the full test objects; the adapter holds only titles, so a click looks up the url and
     * title here by position.
     */
    private final List<TizhiTest> tests = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_test;
    }

    @Override
    protected String getScreenTitle() {
        return "健康测试";
    }

    @Override
    protected void initViews() {
        ListView listView = (ListView) findViewById(R.id.listview_health_test);
        // Plain title rows using the platform's one-line list item layout.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HealthTestActivity.this, WebViewActivity.class);
                // position matches tests because both lists are rebuilt together in the same
                // order.
                intent.putExtra("url", tests.get(position).getUrl());
                intent.putExtra("title", tests.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // The user id is appended directly to HOME_MENTAL_TEST_PATH instead of being sent as a
        // query parameter.
        HttpUtils.get(ApiConstants.HOME_MENTAL_TEST_PATH + KYunHealthApplication.getInstance().getLoginUserId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(HealthTestActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity<List<TizhiTest>> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<List<TizhiTest>>>() {
                        }.getType());
                        // On a failed parse or a non-"200" code, the current list stays as it was,
                        // and the toast text is empty when nothing parsed.
                        if (entity == null || !"200".equals(entity.getCode())) {
                            ToastUtils.show(HealthTestActivity.this, entity == null ? "" : entity.getDescription());
                            return;
                        }
                        // Both lists are cleared and refilled together so their positions keep
                        // lining up.
                        tests.clear();
                        tests.addAll(entity.getDetail());
                        adapter.clear();
                        // ArrayAdapter.add notifies the list after each title by default.
                        for (TizhiTest test : tests) {
                            adapter.add(test.getTitle());
                        }
                    }
                });
    }
}
