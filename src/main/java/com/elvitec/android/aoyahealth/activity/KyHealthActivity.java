/*
 * Lists the logged-in user's health reports, grouped by year, in an expandable list. A title-bar
 * button opens KYPhysicalReportActivity. loadData fetches HOME_EVALUATION_PATH plus the user id
 * and parses the reply into a list of year groups of KyHealthEntity. It then replaces the
 * adapter's data and expands every group. The empty view shows while the adapter has no groups,
 * and failures only toast.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.KYPhysicalReportActivity;
import com.elvitec.android.aoyahealth.adapter.HealthReportAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.KyHealthEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 我的健康记录：HOME_EVALUATION_PATH 给出的健康报告，按年分组。
 */
public class KyHealthActivity extends TitleBarActivity {

    private ExpandableListView listView;
    private HealthReportAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_health;
    }

    @Override
    protected String getScreenTitle() {
        return "我的健康记录";
    }

    @Override
    protected void initActionBar() {
        // super sets actionBar up first, and only then are the plus slot's text and action added.
        super.initActionBar();
        ((TextView) findViewById(R.id.actionbar_plus)).setText("体检报告");
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                startActivity(new Intent(KyHealthActivity.this, KYPhysicalReportActivity.class));
            }
        });
    }

    @Override
    protected void initViews() {
        listView = (ExpandableListView) findViewById(R.id.listview_ky_health);
        // The year suffix text, the three group icon selectors and the text colour are passed to
        // HealthReportAdapter for its rows.
        adapter = new HealthReportAdapter(this, "年 健康报告",
                R.drawable.each_history_group_left_ic_selector,
                R.color.listitem_each_history_group_content_text_color,
                R.drawable.each_history_group_middle_ic_selector,
                R.drawable.each_history_group_right_ic_selector);
        listView.setAdapter(adapter);
        // The empty view appears whenever the adapter has no groups, including before the first
        // reply arrives and after a reply with no records.
        listView.setEmptyView(findViewById(R.id.tv_ky_health_empty));
    }

    @Override
    protected void loadData() {
        HttpUtils.get(ApiConstants.HOME_EVALUATION_PATH + KYunHealthApplication.getInstance().getLoginUserId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(KyHealthActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // TypeToken keeps the nested generic types at runtime, so Gson can build a
                        // BaseEntity holding a List of BaseHistoryEntity of KyHealthEntity. A
                        // plain class literal would lose the inner types.
                        BaseEntity<List<BaseHistoryEntity<KyHealthEntity>>> entity = new Gson().fromJson(response,
                                new TypeToken<BaseEntity<List<BaseHistoryEntity<KyHealthEntity>>>>() {
                                }.getType());
                        // A null entity or any code other than "200" stops here, and the list
                        // keeps whatever it showed before.
                        if (entity == null || !"200".equals(entity.getCode())) {
                            ToastUtils.show(KyHealthActivity.this, entity == null ? "" : entity.getDescription());
                            return;
                        }
                        // Clearing first makes a reload replace the list instead of appending
                        // duplicates.
                        adapter.clearData();
                        adapter.addData(entity.getDetail());
                        // Expands every group once the data is in, so all reports are visible at
                        // once. With three years of data, groups 0, 1 and 2 are expanded.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                    }
                });
    }
}
