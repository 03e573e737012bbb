/*
 * Goal settings screen with two tabs that switches between a run goal page and a sleep goal page
 * in a ViewPager. The pager and the tab layout are linked both ways: swiping selects the matching
 * tab, and tapping a tab moves the pager. initActionBar fills the public actionBar, which must be
 * set before the fragments use it. The screen opens on the run page unless the goalSetting extra
 * is exactly sleepGoal.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.fragment.RunGoalEnterFragment;
import com.elvitec.android.aoyahealth.fragment.SleepGoalEnterFragment;
import com.elvitec.android.aoyahealth.view.ActionBar;

/**
 * 目标设置：运动目标与睡眠目标两页；extra goalSetting 为 "sleepGoal" 时打开睡眠目标。
 */
public class KYGoalEnterActivity extends BaseActivity {

    /** 两个目标页用它显示进度 */
    public ActionBar actionBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_goal_enter;
    }

    @Override
    protected void initActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("目标设置");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                // Returns -1 as the back action's drawable, passed as it stands.
                return -1;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        // Both fragments are created once, and the adapter returns the same instances by index.
        // getCount therefore follows this array, and the array must stay in step with the two tabs
        // added below.
        final Fragment[] pages = {new RunGoalEnterFragment(), new SleepGoalEnterFragment()};
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // The tabs are added by hand rather than taken from the adapter, so their order must match
        // pages: index 0 is the run goal and index 1 is the sleep goal.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("运动目标"));
        tabLayout.addTab(tabLayout.newTab().setText("睡眠目标"));
        // The two listeners together keep the tab and the page in sync. Without the first, swiping
        // would leave the wrong tab highlighted; without the second, tapping a tab would not
        // change the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // Index 1 is the sleep page. A missing or different extra keeps the default index 0.
        if ("sleepGoal".equals(getIntent().getStringExtra("goalSetting"))) {
            viewPager.setCurrentItem(1);
        }
    }
}
