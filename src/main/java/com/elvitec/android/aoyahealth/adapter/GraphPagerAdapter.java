/*
 * Builds the day, week and month chart pages for one measurement type, each one a ChartWebFragment
 * that loads a chart URL. graphType picks a row of CHART_URLS and the page position picks the
 * column, and the same two indices pick the chart group from ChartWebFragment.CHART_GROUPS. Each
 * URL is the server address from HttpUtils.serverUrl followed directly by the logged-in user's id.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.fragment.ChartWebFragment;
import com.elvitec.android.aoyahealth.utils.HttpUtils;

/**
 * 曲线页：日、周、月三页，每页是 ChartWebFragment.CHART_GROUPS[graphType] 中对应的曲线。
 */
public class GraphPagerAdapter extends FragmentPagerAdapter {

    /** Chart page urls (day, week, month), row for row with ChartWebFragment.CHART_GROUPS. */
    private static final String[][] CHART_URLS = {
            {ApiConstants.BLOOD_PRESS_DAY_URL, ApiConstants.BLOOD_PRESS_WEEK_URL, ApiConstants.BLOOD_PRESS_MONTH_URL},
            {ApiConstants.WEIGHT_DAY1_URL, ApiConstants.WEIGHT_WEEK1_URL, ApiConstants.WEIGHT_MONTH1_URL},
            {ApiConstants.WEIGHT_DAY2_URL, ApiConstants.WEIGHT_WEEK2_URL, ApiConstants.WEIGHT_MONTH2_URL},
            {ApiConstants.WEIGHT_DAY3_URL, ApiConstants.WEIGHT_WEEK3_URL, ApiConstants.WEIGHT_MONTH3_URL},
            {ApiConstants.WEIGHT_DAY4_URL, ApiConstants.WEIGHT_WEEK4_URL, ApiConstants.WEIGHT_MONTH4_URL},
            {ApiConstants.WEIGHT_DAY5_URL, ApiConstants.WEIGHT_WEEK5_URL, ApiConstants.WEIGHT_MONTH5_URL},
            {ApiConstants.SPORT_DAY_URL, ApiConstants.SPORT_WEEK_URL, ApiConstants.SPORT_MONTH_URL},
            {ApiConstants.BLOOD_SUGAR_DAY_URL, ApiConstants.BLOOD_SUGAR_WEEK_URL, ApiConstants.BLOOD_SUGAR_MONTH_URL},
            {ApiConstants.SLEEP_DAY_URL, ApiConstants.SLEEP_WEEK_URL, ApiConstants.SLEEP_MONTH_URL},
            {ApiConstants.HBA1C_DAY_URL, ApiConstants.HBA1C_WEEK_URL, ApiConstants.HBA1C_MONTH_URL},
            {ApiConstants.BLOOD_LIPID_DAY_URL, ApiConstants.BLOOD_LIPID_WEEK_URL, ApiConstants.BLOOD_LIPID_MONTH_URL},
            {ApiConstants.BLOOD_OXYGEN_DAY_URL, ApiConstants.BLOOD_OXYGEN_WEEK_URL, ApiConstants.BLOOD_OXYGEN_MONTH_URL},
            {ApiConstants.URIC_ACID_DAY_URL, ApiConstants.URIC_ACID_WEEK_URL, ApiConstants.URIC_ACID_MONTH_URL},
            {ApiConstants.WAISTLINE_DAY_URL, ApiConstants.WAISTLINE_WEEK_URL, ApiConstants.WAISTLINE_MONTH_URL},
            {ApiConstants.TEMPERATURE_DAY_URL, ApiConstants.TEMPERATURE_WEEK_URL, ApiConstants.TEMPERATURE_MONTH_URL},
    };

    /**
     * Row index into CHART_URLS, which has 15 rows, so it must be 0 to 14 or getItem throws
     * ArrayIndexOutOfBoundsException.
     */
    private int graphType;

    public GraphPagerAdapter(FragmentManager fm, int graphType) {
        super(fm);
        this.graphType = graphType;
    }

    @Override
    public Fragment getItem(int position) {
        // The user id is appended with no separator, so each constant must already end where the
        // id belongs; graphType 0 with position 1 gives the blood pressure week URL plus the id.
        // FragmentPagerAdapter calls getItem only for pages it has not created yet, so the id is
        // read once per page.
        String url = HttpUtils.serverUrl(CHART_URLS[graphType][position]) + KYunHealthApplication.getInstance().getLoginUserId();
        return ChartWebFragment.newInstance(url, ChartWebFragment.CHART_GROUPS[graphType][position]);
    }

    @Override
    public int getCount() {
        // Fixed at three to match the day, week and month columns, so position is always 0, 1 or
        // 2.
        return 3;
    }
}
