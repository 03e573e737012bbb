/*
 * Supplies a two-page pager of collected items: a recipe page at position 0 and an article page at
 * position 1, titled from the titles array. The page count is the length of titles, so adding a
 * title also needs a matching case in getItem.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.fragment.MyCollectArticleFragment;
import com.elvitec.android.aoyahealth.fragment.MyCollectRecipeFragment;

/**
 * 更多：我的收藏适配器
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private KYunHealthApplication app;
    private String[] titles = new String[]{"菜谱", "文章"};

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }


    /**
     * Creates a new fragment on each call, and any position outside 0 and 1 falls back to the
     * recipe page.
     */
    @Override
    public Fragment getItem(int position) {
        app = KYunHealthApplication.getInstance();

        switch (position) {
            case 0:
                return new MyCollectRecipeFragment();
            case 1:
                return new MyCollectArticleFragment();
            default:
                return new MyCollectRecipeFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
