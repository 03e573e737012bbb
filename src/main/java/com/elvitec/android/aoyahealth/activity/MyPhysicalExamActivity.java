/*
 * Shows the exam report and the exam reservation as two swipeable pages. The TabLayout takes its
 * labels from the adapter's page titles.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.fragment.MyPhysicalExamReportFragment;
import com.elvitec.android.aoyahealth.fragment.MyPhysicalExamReserveFragment;

/**
 * 我的体检：“体检报告”与“体检预约”两页。
 */
public class MyPhysicalExamActivity extends TitleBarActivity {

    /**
     * This array fixes both the number of pages and their tab labels. Adding a page means adding a
     * title here and a branch in getItem.
     */
    private static final String[] TAB_TITLES = {"体检报告", "体检预约"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_physical_exam;
    }

    @Override
    protected String getScreenTitle() {
        return "我的体检";
    }

    @Override
    protected void initViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_my_physical_exam);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // FragmentPagerAdapter calls this only when the fragment for a position is not already
            // held by the fragment manager. Position 0 gives the report fragment, and every other
            // position gives the reservation fragment built from the reservation address.
            @Override
            public Fragment getItem(int position) {
                // 预约页在地址后接用户 id
                return position == 0 ? MyPhysicalExamReportFragment.newInstance()
                        : MyPhysicalExamReserveFragment.newInstance(ApiConstants.RESERVATION_HOME_URL + "userId=");
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_my_physical_exam)).setupWithViewPager(viewPager);
    }
}
