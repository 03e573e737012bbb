package com.elvitec.android.aoyahealth.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.ag;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.a.a_2;
import com.flyco.tablayout.a.b_2;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.GraphPagerAdapter;
import com.elvitec.android.aoyahealth.entity.TabEntity;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.umeng.analytics.c_2;
import com.umeng.socialize.media.h;

import java.io.File;
import java.util.ArrayList;

/**
 * Three chart pages (day, week and month averages) in a pager. The tab bar and the pager each
 * follow the other's selection.
 */
public class DataGraphFragment extends Fragment {
    private View rootView;
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private String[] tabTitles = {"日平均", "周平均", "月平均"};
    private ArrayList<a_2> tabEntities = new ArrayList<>();
    /**
     * Row of ChartWebFragment.CHART_GROUPS used both by the pager adapter and for share capture.
     * That row needs at least three view ids, one per tab.
     */
    private int graphType = 8;
    private boolean firstLoad = true;

    @ag
    @Override
    public View onCreateView(LayoutInflater inflater, @ag ViewGroup container, @ag Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_graph, container, false);
        // Cleared here so that d reports only after the view has been created.
        firstLoad = false;
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }

        tabLayout = (CommonTabLayout) view.findViewById(R.id.tab_layout);
        GraphPagerAdapter graphAdapter = new GraphPagerAdapter(E(), graphType);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_graph);
        viewPager.setAdapter(graphAdapter);

        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new b_2() {
            @Override
            public void a(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void b(int position) {

            }
        });
        viewPager.a(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void a(int state) {

            }
        });
    }

    public void shareGraph() {
        Bitmap bitmap = null;

        // The current page index picks the column in CHART_GROUPS[graphType]. A page outside 0–2
        // leaves bitmap null, and then nothing is shared.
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
            // Fixed file name, so each share overwrites the last image, which is then decoded back
            // from the same path. SleepPulseWebViewFragment writes the same file name.
            ShareUtil.saveBitmap(bitmap, new File(path));
            h image = new h(x(), BitmapFactory.decodeFile(ShareUtil.sharePath + "share_img_temp.jpg"));

            ShareUtils.share(x(), image, "16");
        }
    }

    @Override
    public void d(boolean hidden) {
        super.d(hidden);
        // d, V and W all use the same tag. V and W act only while N() is false.
        if (!firstLoad) {
            if (!N()) {
                c_2.a("SleepDataGraphFragment");
            } else {
                c_2.b("SleepDataGraphFragment");
            }
        }
    }

    @Override
    public void V() {
        super.V();
        if (!N()) {
            c_2.a("SleepDataGraphFragment");
        }
    }

    @Override
    public void W() {
        super.W();
        if (!N()) {
            c_2.b("SleepDataGraphFragment");
        }
    }

    @Override
    public void X() {
        super.X();
        KYunHealthApplication.getEventBus().register(this);
    }

}
