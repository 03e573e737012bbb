package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.KYPhysicalReportActivity;
import com.elvitec.android.aoyahealth.adapter.HealthReportAdapter;
import com.elvitec.android.aoyahealth.view.ActionBar;

/**
 * 我的健康记录：按年分组的健康报告列表（没有接口给出报告时为空）。
 */
public class KyHealthActivity extends TitleBarActivity {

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
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.listview_ky_health);
        listView.setAdapter(new HealthReportAdapter(this, "年 健康报告",
                R.drawable.each_history_group_left_ic_selector,
                R.color.listitem_each_history_group_content_text_color,
                R.drawable.each_history_group_middle_ic_selector,
                R.drawable.each_history_group_right_ic_selector));
        listView.setEmptyView(findViewById(R.id.tv_ky_health_empty));
    }
}
