/*
 * Base class for pages that host fragments. It only keeps AppManager's list of pages current: it
 * adds itself after super.onCreate and removes itself before super.onDestroy, and leaves the
 * layout to subclasses.
 */
package com.elvitec.android.aoyahealth.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvitec.android.aoyahealth.utils.AppManager;

/**
 * 承载片段的页面基类，子类自行 setContentView
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
