/*
 * Binds a Cling band. loadData asks ClingSdk to connect, and the status text reports either
 * failure or progress. Once connected, the sync manager is marked bound and a sync starts; the
 * screen toasts success and closes only when that sync finishes. onDestroy always disconnects,
 * whether or not binding completed.
 */
package com.elvitec.android.aoyahealth.activity;

import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.cling.ClingSyncManager;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.hicling.clingsdk.ClingSdk;
import com.hicling.clingsdk.listener.OnBleListener;

/**
 * 绑定Pace手环：经 ClingSdk 搜索并连接手环，连接后由 ClingSyncManager 提交绑定，状态显示在页面上。
 */
public class KYBindClingActivity extends TitleBarActivity {

    private TextView statusText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_bind_cling;
    }

    @Override
    protected String getScreenTitle() {
        return "绑定Pace手环";
    }

    @Override
    protected void initViews() {
        statusText = (TextView) findViewById(R.id.tv_cling_status);
    }

    @Override
    protected void loadData() {
        ClingSdk.connectDevice(this, new OnBleListener.OnDeviceListener() {
            @Override
            public void onDeviceConnected() {
                statusText.setText("连接成功！正在绑定...");
                // The flag is set before sync is called, so it is in place when the sync starts.
                // Nothing on this screen clears it again.
                ClingSyncManager.getInstance().setDeviceBound(true);
                ClingSyncManager.getInstance().sync(new ClingSyncManager.ClingSyncCallback2() {
                    @Override
                    public void onSyncFinished() {
                        ToastUtils.show(KYBindClingActivity.this, "绑定成功");
                        finish();
                    }
                });
            }

            // Disconnection and day data are ignored here. Only a successful connection and a
            // failed connection change the page.
            @Override
            public void onDeviceDisconnected() {
            }

            @Override
            public void onConnectFailed() {
                statusText.setText("未找到Cling手环");
            }

            @Override
            public void onDayData(int steps, int heartRate) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs even if no device was ever connected. The false argument is passed as it stands.
        ClingSdk.disconnectDevice(false);
        super.onDestroy();
    }
}
