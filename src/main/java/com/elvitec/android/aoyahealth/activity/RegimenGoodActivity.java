package com.elvitec.android.aoyahealth.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.PlanPagerAdapter;
import com.elvitec.android.aoyahealth.adapter.listener.OnTextInputListener;
import com.elvitec.android.aoyahealth.adapter.listener.OnTextResultListener;

/**
 * 养生食谱搜索：两页（综合、收藏最多）由 PlanPagerAdapter 按搜索标记 "yes" 给出，
 * 搜索词经两页注册的监听交给它们。
 */
public class RegimenGoodActivity extends TitleBarActivity {

    private EditText searchInput;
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

    public void setOnTextResultListener(OnTextResultListener listener) {
        textResultListener = listener;
    }

    public void setOnTextInputListener(OnTextInputListener listener) {
        textInputListener = listener;
    }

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
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_regimen_good);
        viewPager.setAdapter(new PlanPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_regimen_good);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("综合");
        tabLayout.getTabAt(1).setText("收藏最多");
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_regimen_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String keyword = searchInput.getText().toString().trim();
        // 之后创建的页从 app 读取搜索词
        KYunHealthApplication.getInstance().setDefaultKeyword(keyword);
        KYunHealthApplication.getInstance().setSearchKeywords(keyword);
        if (textResultListener != null) {
            textResultListener.onSelected(keyword);
        }
        if (textInputListener != null) {
            textInputListener.onSelected(keyword);
        }
    }
}
