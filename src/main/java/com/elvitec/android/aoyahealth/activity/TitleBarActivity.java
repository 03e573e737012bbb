/*
 * Finds the title bar in the layout, shows the subclass's title in it, and makes its back action
 * behave like the system back key.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.view.ActionBar;

/**
 * 带标题栏（布局中的 R.id.actionbar）的页面：显示标题，返回键关闭页面。
 */
public abstract class TitleBarActivity extends BaseActivity {

    /**
     * Set by initActionBar, so it is null until that has run. Every layout used with this class
     * must contain R.id.actionbar.
     */
    protected ActionBar actionBar;

    /** 标题栏中的标题 */
    protected abstract String getScreenTitle();

    @Override
    protected void initActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getScreenTitle());
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                // Routing through onBackPressed means any subclass override of back handling also
                // applies to the title-bar back action.
                onBackPressed();
            }
        });
    }
}
