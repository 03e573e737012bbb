/*
 * Supplies the two pages of the recipe pager and picks search-mode or browse-mode fragments from
 * the application's recipe search flag each time a page is created.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.support.v4.app.Fragment;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.fragment.RecipeCollectFragment;
import com.elvitec.android.aoyahealth.fragment.RecipeSearchFragment;
import com.elvitec.android.aoyahealth.fragment.RecipeSynthesizeFragment;
import com.elvitec.android.aoyahealth.fragment.SearchRecipeCollectFragment;
import com.elvitec.android.aoyahealth.utils.LogUtils;

public class PlanPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private KYunHealthApplication application;

	public PlanPagerAdapter(android.support.v4.app.FragmentManager fm) {
		super(fm);
	}

	// 返回指定页的Fragment
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		application = KYunHealthApplication.getInstance();
		// A flag of "yes" gives RecipeSearchFragment and SearchRecipeCollectFragment, and "no"
		// gives RecipeSynthesizeFragment and RecipeCollectFragment. Any other flag falls through
		// from case 0 and case 1 into default, which returns a plain empty Fragment.
		switch (position) {
		case 0:
			if ("yes".equals(application.getRecipeSearchFlag())) {
				fragment = new RecipeSearchFragment();
				break;
			} else if ("no".equals(application.getRecipeSearchFlag())) {
				fragment = new RecipeSynthesizeFragment();
				break;
			}
			// 标记无效时继续执行下一分支
		case 1:
			LogUtils.d("dev", application.getRecipeSearchFlag());
			if ("yes".equals(application.getRecipeSearchFlag())) {
				fragment = new SearchRecipeCollectFragment();
				break;
			} else if ("no".equals(application.getRecipeSearchFlag())) {
				fragment = new RecipeCollectFragment();
				break;
			}
			// 标记无效时继续执行下一分支

		default:
			if ("yes".equals(application.getRecipeSearchFlag())) {
				fragment = new RecipeSearchFragment();
			} else if ("no".equals(application.getRecipeSearchFlag())) {
				fragment = new RecipeSynthesizeFragment();
			} else {
				fragment = new Fragment();
			}
			break;
		}
		return fragment;
	}

	// 分类页（"no"）与搜索页的 id 不同，换标记后不会取回另一组已建的页
	@Override
	public long getItemId(int position) {
		// For example, with "no" pages 0 and 1 get ids 2 and 3; with any other flag they get ids 0
		// and 1.
		return "no".equals(KYunHealthApplication.getInstance().getRecipeSearchFlag()) ? position + 2 : position;
	}

	// 页数
	@Override
	public int getCount() {
		// There are always two pages, so the default branch in getItem is reached only by falling
		// through.
		return 2;
	}

	// 页标题
	@Override
	public CharSequence getPageTitle(int position) {
		// The titles are just the index digits, and any other position gets null.
		String title = null;
		if (position == 0) {
			title = "0";
		} else if (position == 1) {
			title = "1";
		}
		return title;
	}
}
