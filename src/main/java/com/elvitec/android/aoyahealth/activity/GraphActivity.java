/*
 * Shows a three-tab day, week and month pager for one chart group; two listeners keep the selected
 * tab and the visible page in step in both directions.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.GraphPagerAdapter;

/**
 * 数据统计曲线：日、周、月三页，为调用方传来的曲线组（extra "graph"，ChartWebFragment.CHART_GROUPS 的行）。
 */
public class GraphActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_graph;
    }

    @Override
    protected String getScreenTitle() {
        // The title comes straight from the caller; a missing extra gives null.
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void initViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The graph extra defaults to 0 when the caller sends none.
        viewPager.setAdapter(new GraphPagerAdapter(getSupportFragmentManager(), getIntent().getIntExtra("graph", 0)));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The tabs are added by hand rather than through setupWithViewPager, so their text stays
        // fixed whatever page titles the adapter has.
        for (String tab : new String[]{"日", "周", "月"}) {
            tabLayout.addTab(tabLayout.newTab().setText(tab));
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
