/*
 * Hosts a two-page pager of saved recipes and saved articles that share one edit button. The edit
 * mode is stored on the application object as the string "0" or "1". After every change, each
 * registered listener is sent "1" so it can react. Tab selection, direct page switches and the
 * edit button all reset or flip that state in the same way. Each listener kind has a single setter
 * slot, so whichever listener registered last receives the notices.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.HomePagerAdapter;
import com.elvitec.android.aoyahealth.adapter.listener.OnTextChangeListener;
import com.elvitec.android.aoyahealth.adapter.listener.OnTextSelectListener;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.base.KYParentViewPager;
import com.elvitec.android.aoyahealth.entity.TabEntity;
import com.elvitec.android.aoyahealth.utils.LogUtils;

import java.util.ArrayList;

public class MyCollectActivity extends BaseActivity {
    private CommonTabLayout tabLayout;
    private HomePagerAdapter pagerAdapter;
    private KYParentViewPager viewPager;

    /**
     * True while edit mode is off, meaning the next edit press turns it on and shows 取消; false
     * while edit mode is on.
     */
    private boolean editing = true;
    private TextView editButton;
    private TextView backButton;
    private KYunHealthApplication app;
    /**
     * Single slots filled by setRecipeListener and setArticleListener; until a slot is set,
     * notices for that kind are dropped.
     */
    private OnTextSelectListener recipeListener;
    private OnTextChangeListener articleListener;

    private ArrayList<com.flyco.tablayout.listener.CustomTabEntity> tabEntities = new ArrayList<>();
    private String[] tabTitles = {"菜谱", "文章"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collect;
    }

    public void setRecipeListener(OnTextSelectListener recipeListener) {
        this.recipeListener = recipeListener;
    }

    public void setArticleListener(OnTextChangeListener articleListener) {
        this.articleListener = articleListener;
    }

    /**
     * The null check lets notices be sent before any listener has registered, without failing.
     */
    public void notifyRecipeListener(String data) {
        if (recipeListener != null) {
            recipeListener.onSelected(data);
        }
    }

    public void notifyArticleListener(String data) {
        if (articleListener != null) {
            articleListener.onSelected(data);

        }
    }

    @Override
    protected void initListeners() {
        // Both states are reset to "0" on entry, so an edit or selection mode left on the
        // application object does not carry into this screen.
        app = KYunHealthApplication.getInstance();
        app.setEditState("0");
        app.setSelectState("0");
    }

    @Override
    protected void initViews() {
        // One tab entry per title, in title order; the tab position is passed unchanged to the
        // pager, so tab 0 opens page 0.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }
        tabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        editButton = (TextView) findViewById(R.id.tv_edit);
        backButton = (TextView) findViewById(R.id.actionbar_home_is_back);
        viewPager = (KYParentViewPager) findViewById(R.id.ky_fragment_pager);
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                LogUtils.debug("MyCollect", "position" + position);
                // Switching tabs always leaves edit mode: the button returns to 编辑, the stored
                // state to "0" and editing to true, and both listeners are notified before the
                // page changes.
                if (position == 0) {
                    editButton.setText("编辑");
                    app.setEditState("0");
                    notifyRecipeListener("1");
                    notifyArticleListener("1");
                } else if (1 == position) {
                    editButton.setText("编辑");
                    app.setEditState("0");
                    notifyRecipeListener("1");
                    notifyArticleListener("1");
                }
                editing = true;
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    protected void bindAdapter() {
        viewPager.setAdapter(pagerAdapter);
        editButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_home_is_back:
                finish();
                break;
            case R.id.tv_edit:
                // Flips edit mode: pressing 编辑 stores "1" and shows 取消, while pressing 取消 stores
                // "0" and shows 编辑; both listeners are notified either way.
                if (editing) {
                    editButton.setText("取消");
                    app.setEditState("1");
                    editing = false;
                } else if (!editing) {
                    editButton.setText("编辑");
                    app.setEditState("0");
                    editing = true;
                }
                notifyRecipeListener("1");
                notifyArticleListener("1");
                break;
            // These two ids select page 0 or page 1 directly and reset edit mode exactly as a tab
            // change does.
            case R.id.ky_health_plan_recipe_synthesize_radio_btn:
                editButton.setText("编辑");
                app.setEditState("0");
                editing = true;
                viewPager.setCurrentItem(0);
                notifyRecipeListener("1");
                notifyArticleListener("1");
                break;
            case R.id.ky_health_plan_recipe_collect_radio_btn:
                editButton.setText("编辑");
                app.setEditState("0");
                editing = true;
                viewPager.setCurrentItem(1);
                notifyRecipeListener("1");
                notifyArticleListener("1");
                break;
            default:
                break;
        }
    }
}
