/*
 * Shows recipe categories in a side list and two recipe pages, "综合" and "收藏最多", built by
 * PlanPagerAdapter. State reaches the pages through the application object. The search flag,
 * category id and keywords are written there before the pages are rebuilt, and the pages read them
 * when they are created. With the flag "yes" the pages search, and a later search reaches them
 * through the two listeners they register. Choosing a category sets "no" and rebuilds the pages
 * for that category.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.PlanPagerAdapter;
import com.elvitec.android.aoyahealth.adapter.RecipeTypeAdapter;
import com.elvitec.android.aoyahealth.adapter.listener.OnTextInputListener;
import com.elvitec.android.aoyahealth.adapter.listener.OnTextResultListener;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.RegimenRecipesEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 养生食谱：左侧食谱分类（RecipeTypeAdapter）。两页（综合、收藏最多）由 PlanPagerAdapter 按搜索标记给出：
 * "yes" 为搜索页，搜索词经两页注册的监听交给它们；选中分类后为 "no"，列出该分类的食谱。
 */
public class RegimenGoodActivity extends TitleBarActivity {

    private EditText searchInput;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RecipeTypeAdapter typeAdapter;
    /**
     * Pages set these listeners; each stays null until a page registers. Both are given the same
     * keyword on a search.
     */
    private OnTextResultListener textResultListener;
    private OnTextInputListener textInputListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regimen_good;
    }

    @Override
    protected String getScreenTitle() {
        return "养生食谱";
    }

    /**
     * Only one listener of each kind is held, so a later registration replaces the earlier one.
     */
    public void setOnTextResultListener(OnTextResultListener listener) {
        textResultListener = listener;
    }

    public void setOnTextInputListener(OnTextInputListener listener) {
        textInputListener = listener;
    }

    /**
     * Resets the shared state so the pages do not start with an earlier visit's search words.
     */
    @Override
    protected void initData() {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        app.setRecipeSearchFlag("yes");
        app.setDefaultKeyword("");
        app.setSearchKeywords("");
    }

    @Override
    protected void initViews() {
        searchInput = (EditText) findViewById(R.id.edt_regimen_search);
        viewPager = (ViewPager) findViewById(R.id.vp_regimen_good);
        tabLayout = (TabLayout) findViewById(R.id.tab_regimen_good);
        typeAdapter = new RecipeTypeAdapter(this);
        ((ListView) findViewById(R.id.lv_recipe_type)).setAdapter(typeAdapter);
        // Starts in search mode with the empty keyword stored in initData.
        showPages("yes");
    }

    /** 按搜索标记重建两页（之后创建的页从 app 读取分类与搜索词） */
    private void showPages(String recipeSearchFlag) {
        // The flag is written before the new adapter is set, because the pages that adapter
        // creates read it from the application object.
        KYunHealthApplication.getInstance().setRecipeSearchFlag(recipeSearchFlag);
        // A new adapter replaces the old pages instead of updating them in place.
        viewPager.setAdapter(new PlanPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // The labels are set after setupWithViewPager because it rebuilds the tabs. getTabAt(0)
        // and getTabAt(1) rely on the adapter giving two pages.
        tabLayout.getTabAt(0).setText("综合");
        tabLayout.getTabAt(1).setText("收藏最多");
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_regimen_search).setOnClickListener(this);
        ((ListView) findViewById(R.id.lv_recipe_type)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The category id is stored before the rebuild so the new "no" pages list that
                // category.
                KYunHealthApplication.getInstance().setCategoryId(typeAdapter.getRecipeIdAt(position));
                showPages("no");
            }
        });
    }

    @Override
    protected void loadData() {
        HttpUtils.request(ApiConstants.RECIPE_CATEGORY_PATH).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(RegimenGoodActivity.this, R.string.ky_toast_net_failed_again);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<List<RegimenRecipesEntity>> t = new Gson().fromJson(response,
                        new TypeToken<BaseEntity<List<RegimenRecipesEntity>>>() {
                        }.getType());
                // Categories are added only for a "success" description with a detail list; any
                // other reply leaves the list unchanged without a prompt.
                if (t != null && "success".equals(t.getDescription()) && t.getDetail() != null) {
                    typeAdapter.addRecipes(t.getDetail());
                    typeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener, so every call here is a search.
        String keyword = searchInput.getText().toString().trim();
        // 之后创建的页从 app 读取搜索词
        KYunHealthApplication.getInstance().setDefaultKeyword(keyword);
        KYunHealthApplication.getInstance().setSearchKeywords(keyword);
        // In category mode the pages are rebuilt in search mode and pick up the keyword from the
        // application object. The listeners are skipped in that case. For example, searching "粥"
        // after choosing a category rebuilds the pages, which then read "粥".
        if ("no".equals(KYunHealthApplication.getInstance().getRecipeSearchFlag())) {
            showPages("yes");
            return;
        }
        // Already in search mode, the existing pages are told the new keyword directly.
        if (textResultListener != null) {
            textResultListener.onSelected(keyword);
        }
        if (textInputListener != null) {
            textInputListener.onSelected(keyword);
        }
    }
}
