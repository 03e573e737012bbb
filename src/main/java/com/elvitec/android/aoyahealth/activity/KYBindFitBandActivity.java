/*
 * Binds a Fitband band by handing the whole search, connect, bind and sync sequence to
 * BandSyncManager, along with the status view and action bar for it to update. On success the
 * screen toasts and closes. On failure the manager's message goes into the status text, and the
 * user stays on the page.
 */
package com.elvitec.android.aoyahealth.activity;

import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.fitband.device.BandSyncManager;
import com.elvitec.android.aoyahealth.utils.ToastUtils;

/**
 * 绑定 Fitband 手环：BandSyncManager 搜索、连接、绑定并同步，状态显示在页面上。
 */
public class KYBindFitBandActivity extends TitleBarActivity {

    private TextView statusText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_bind_fit_band;
    }

    @Override
    protected String getScreenTitle() {
        return "绑定Fitband手环";
    }

    @Override
    protected void initViews() {
        statusText = (TextView) findViewById(R.id.tv_fitband_status);
    }

    @Override
    protected void loadData() {
        // The step goal comes from the application singleton, and the trailing false is passed as
        // it stands. The synced day entity handed to onSuccess is not used here.
        BandSyncManager.getInstance().startSync(this, statusText, actionBar, new BandSyncManager.SyncCallback() {
            @Override
            public void onSuccess(EveryDayEntity everyDayEntity) {
                ToastUtils.show(KYBindFitBandActivity.this, "绑定成功");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                statusText.setText(msg);
            }
        }, KYunHealthApplication.getInstance().getStepGoal(), false);
    }
}
