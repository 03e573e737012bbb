/*
 * Base class for the app's pages. onCreate registers the page with AppManager and sets the layout
 * if there is one. It then runs a fixed chain of empty hooks that subclasses override, and
 * onDestroy unregisters the page. Because the order never changes, any hook that reads views must
 * come after initViews, and loadData and the hooks after it can rely on listeners and adapters
 * already being set. The navigation helpers wrap Intent creation so subclasses start pages with a
 * single call.
 */
package com.elvitec.android.aoyahealth.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvitec.android.aoyahealth.utils.AppManager;

/**
 * 页面基类。onCreate 依次调用：布局 → 标题栏与参数 → initViews → 监听与适配器 → 加载数据。
 * 子类只覆写自己用到的钩子。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before any hook runs and removed in onDestroy, so AppManager's list holds this
        // page for its whole life.
        AppManager.getInstance().addActivity(this);
        int layoutId = getLayoutId();
        // A zero id is the default from getLayoutResId, and then no content view is set here. The
        // subclass must then set one itself before its views are looked up in initViews.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // 标题栏、参数与数据准备
        initActionBar();
        initToolbar();
        setBackListener();
        initParams();
        initData();
        // 查找视图
        initViews();
        // 监听、适配器与设备
        initListeners();
        setListeners();
        setupListeners();
        bindClickListeners();
        initEvents();
        bindAdapter();
        initDefaults();
        initBluetoothAdapter();
        initWheelData();
        // 视图就绪后加载与显示
        loadData();
        bindData();
        afterViews();
        afterInit();
        initGroupData();
        loadInitialState();
        readIntentWeight();
        initExtras();
        adjustForMode();
        handleLaunchIntent();
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * A subclass may override either getLayoutId or getLayoutResId; this one delegates, so
     * overriding either one feeds the same check in onCreate.
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void initActionBar() {
    }

    protected void initToolbar() {
    }

    protected void setBackListener() {
    }

    protected void initParams() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected void setupListeners() {
    }

    protected void bindClickListeners() {
    }

    protected void initEvents() {
    }

    protected void bindAdapter() {
    }

    protected void initDefaults() {
    }

    protected void initBluetoothAdapter() {
    }

    protected void initWheelData() {
    }

    protected void loadData() {
    }

    protected void bindData() {
    }

    protected void afterViews() {
    }

    protected void afterInit() {
    }

    protected void initGroupData() {
    }

    protected void loadInitialState() {
    }

    protected void readIntentWeight() {
    }

    protected void initExtras() {
    }

    protected void adjustForMode() {
    }

    protected void handleLaunchIntent() {
    }

    /**
     * Left empty, so a subclass can pass this page as the listener and override onClick for only
     * the ids it handles.
     */
    @Override
    public void onClick(View v) {
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    /**
     * With null extras the Intent carries no data and only names the target class.
     */
    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * The result comes back to onActivityResult with this requestCode; no extras can be attached
     * through this helper.
     */
    public void openActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    /** 打开页面并关闭当前页 */
    public void goToActivity(Class<?> cls) {
        openActivity(cls);
        // finish is called after startActivity, so the new page is already requested before this
        // one leaves the back stack.
        finish();
    }
}
