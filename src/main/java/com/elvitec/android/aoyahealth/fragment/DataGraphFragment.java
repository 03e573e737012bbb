/*
 * Shows a three-tab graph screen: a ViewPager fed by GraphPagerAdapter, kept in step with a
 * CommonTabLayout by two listeners, so a tab tap moves the pager and a swipe moves the tab.
 * graphType goes to the adapter and also picks the row of ChartWebFragment.CHART_GROUPS whose view
 * ids shareGraph uses to find the visible page's WebView, capture it and share it as an image. The
 * lifecycle callbacks report page start and end to MobclickAgent under one tag, and onDestroy
 * hands the fragment to the application's reference watcher.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.GraphPagerAdapter;
import com.elvitec.android.aoyahealth.entity.TabEntity;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;

public class DataGraphFragment extends Fragment {
    private View rootView;
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    /**
     * The listeners map tab position i to pager item i, so the order of these titles is the order
     * of the pages.
     */
    private String[] tabTitles = {"日平均", "周平均", "月平均"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Row index into ChartWebFragment.CHART_GROUPS and the type handed to GraphPagerAdapter; both
     * uses must agree, because shareGraph looks up its WebView ids in this row.
     */
    private int graphType = 8;
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_graph, container, false);
        // Cleared here so that onHiddenChanged reports only after the view has been created.
        firstLoad = false;
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }

        tabLayout = (CommonTabLayout) view.findViewById(R.id.tab_layout);
        GraphPagerAdapter graphAdapter = new GraphPagerAdapter(getChildFragmentManager(), graphType);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_graph);
        viewPager.setAdapter(graphAdapter);

        tabLayout.setTabData(tabEntities);
        // Tab position and page index are the same number, so neither listener needs any mapping.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Captures the WebView of the visible page, writes it to share_img_temp.jpg under
     * ShareUtil.sharePath, reads that file back as a Bitmap and passes it to ShareUtils.share. The
     * page index picks the column of the graphType row; for example, page 1 uses
     * CHART_GROUPS[graphType][1]. For any other index, or when the capture returns null, nothing
     * is saved or shared.
     */
    public void shareGraph() {
        Bitmap bitmap = null;

        if (viewPager.getCurrentItem() == 0) {
            bitmap = ShareUtil.captureWebView((WebView) rootView.findViewById(ChartWebFragment.CHART_GROUPS[graphType][0]));
        } else if (viewPager.getCurrentItem() == 1) {
            bitmap = ShareUtil.captureWebView((WebView) rootView.findViewById(ChartWebFragment.CHART_GROUPS[graphType][1]));
        } else if (viewPager.getCurrentItem() == 2) {
            bitmap = ShareUtil.captureWebView((WebView) rootView.findViewById(ChartWebFragment.CHART_GROUPS[graphType][2]));
        }

        if (bitmap != null) {
            String name = "share_img_temp.jpg";
            String path = ShareUtil.sharePath + name;
            ShareUtil.saveBitmap(bitmap, new File(path));
            // The image that is shared is the one decoded from the saved file, not the captured
            // bitmap; every share reuses the same file name.
            UMImage image = new UMImage(getActivity(), BitmapFactory.decodeFile(ShareUtil.sharePath + "share_img_temp.jpg"));

            ShareUtils.share(getActivity(), image, "16");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged, onResume and onPause all use the same tag. onResume and onPause act only while isHidden() is false.
        if (!firstLoad) {
            if (!isHidden()) {
                MobclickAgent.onPageStart("SleepDataGraphFragment");
            } else {
                MobclickAgent.onPageEnd("SleepDataGraphFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            MobclickAgent.onPageStart("SleepDataGraphFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            MobclickAgent.onPageEnd("SleepDataGraphFragment");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the fragment, now destroyed, to the application's reference watcher.
        KYunHealthApplication.getRefWatcher().watch(this);
    }

}
