/*
 * Runs blood pressure measurements over Bluetooth LE. initData binds BPBluetoothService and
 * registers a receiver for its GATT broadcasts, and onDestroy undoes both. The measure button
 * checks for an adapter and whether Bluetooth is on, then after location permission scans for the
 * service UUID. The first device found is connected. Connection, discovery and data broadcasts
 * come back through the ConnectionListener callbacks, where each reading is parsed, displayed and
 * posted with the login user id.
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.KYHistoryBloodPressureActivity;
import com.elvitec.android.aoyahealth.ble.receiver.BPBroadcastReceiver;
import com.elvitec.android.aoyahealth.ble.service.BPBluetoothService;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.UUID;

import io.reactivex.functions.Consumer;
import okhttp3.Call;

/**
 * 血压计：搜索并连接血压计（BPBluetoothService），收到的每次测量结果上传并显示；可进入血压历史记录。
 */
public class BloodPressDeviceActivity2 extends TitleBarActivity implements BPBroadcastReceiver.ConnectionListener {

    /**
     * Set only once the binder arrives and cleared on disconnect; the scan callback checks it
     * before connecting.
     */
    private BPBluetoothService bpService;
    private BPBroadcastReceiver receiver;
    private TextView statusText, resultText;
    /**
     * Null until the measure button is tapped; onDestroy checks for that.
     */
    private BluetoothAdapter bluetoothAdapter;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // no binder when the host supplies none (the service stays unset)
            if (binder instanceof BPBluetoothService.LocalBinder) {
                bpService = ((BPBluetoothService.LocalBinder) binder).getService();
                bpService.initialize();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bpService = null;
        }
    };

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Because the scan stops on the first result, the first advertising device found is
            // the one connected.
            bluetoothAdapter.stopLeScan(this);
            if (bpService != null) {
                bpService.connect(device.getAddress());
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_press_device2;
    }

    @Override
    protected String getScreenTitle() {
        return "血压";
    }

    @Override
    protected void initData() {
        bindService(new Intent(this, BPBluetoothService.class), connection, Context.BIND_AUTO_CREATE);
        receiver = new BPBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter(BPBluetoothService.ACTION_GATT_CONNECTED);
        filter.addAction(BPBluetoothService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BPBluetoothService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BPBluetoothService.ACTION_DATA_AVAILABLE);
        // The registerReceiver overload with RECEIVER_NOT_EXPORTED exists from API 33; it keeps
        // other apps from delivering these actions. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void initViews() {
        statusText = (TextView) findViewById(R.id.bp_status);
        resultText = (TextView) findViewById(R.id.bp_result);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.bp_measure).setOnClickListener(this);
        findViewById(R.id.bp_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bp_history) {
            openActivity(KYHistoryBloodPressureActivity.class);
            return;
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            ToastUtils.show(this, "设备无蓝牙驱动！");
        } else if (!bluetoothAdapter.isEnabled()) {
            // This only opens the enable screen and no scan starts, so the user taps measure again
            // once Bluetooth is on.
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else {
            new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            if (granted) {
                                statusText.setText("正在搜索血压计...");
                                bluetoothAdapter.startLeScan(new UUID[]{BPBluetoothService.SERVICE_UUID}, scanCallback);
                            }
                        }
                    });
        }
    }

    @Override
    public void onConnected(Context context, Intent intent) {
        statusText.setText("已连接血压计");
        // Discovery is requested only after the connected broadcast; its completion arrives as
        // onServicesDiscovered.
        bpService.discoverServices();
    }

    @Override
    public void onDisconnected(Context context, Intent intent) {
        statusText.setText("血压计已断开");
    }

    @Override
    public void onServicesDiscovered(Context context, Intent intent) {
        statusText.setText("请在血压计上开始测量");
    }

    @Override
    public void onDataAvailable(Context context, Intent intent) {
        int[] reading = parseReading(intent.getStringExtra(BPBluetoothService.EXTRA_DATA));
        if (reading != null) {
            resultText.setText(reading[0] + "/" + reading[1] + " mmHg  " + reading[2] + " 次/分");
            upload(reading);
        }
    }

    /**
     * Reading in the Blood Pressure Measurement format (GATT characteristic 0x2A35): flags, then
     * systolic, diastolic and mean pressure as SFLOAT, a time stamp when flag bit 1 is set and the
     * pulse rate when flag bit 2 is set. Returns {systolic, diastolic, pulse} (pulse 0 when absent),
     * or null for anything shorter.
     */
    static int[] parseReading(String hex) {
        if (hex == null) {
            return null;
        }
        // Input is hex byte pairs separated by single spaces, e.g. "04 79 00 50 00 5D 00 48 00".
        String[] fields = hex.trim().split(" ");
        // Seven bytes is the minimum: one flags byte and three two-byte pressures.
        if (fields.length < 7) {
            return null;
        }
        int[] b = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            b[i] = Integer.parseInt(fields[i], 16);
        }
        // Pulse follows the flags and three pressures at index 7, or at 14 when the time-stamp bit
        // adds 7 bytes.
        int pulseAt = 7 + ((b[0] & 0x02) != 0 ? 7 : 0);
        // Pulse is read only when its flag is set and both its bytes are present. For the example
        // above, flags 0x04 give pulseAt 7, and nine bytes are enough. The result is {121, 80,
        // 72}; the mean at index 5 is never returned.
        boolean hasPulse = (b[0] & 0x04) != 0 && b.length >= pulseAt + 2;
        return new int[]{sfloat(b, 1), sfloat(b, 3), hasPulse ? sfloat(b, pulseAt) : 0};
    }

    /** IEEE-11073 16-bit SFLOAT (4-bit exponent, 12-bit mantissa), little endian, rounded. */
    private static int sfloat(int[] b, int at) {
        // Low byte first: bytes B0 F4 give raw 0xF4B0.
        int raw = b[at] | (b[at + 1] << 8);
        // Takes the low 12 bits and sign-extends them by shifting bit 11 to the top and back;
        // 0xF4B0 gives 0x4B0, which is 1200.
        int mantissa = (raw & 0x0FFF) << 20 >> 20;
        // Takes bits 12–15, sign-extended from the 16-bit shift; 0xF gives -1, so 1200 × 10^-1
        // rounds to 120.
        int exponent = raw << 16 >> 28;
        return (int) Math.round(mantissa * Math.pow(10, exponent));
    }

    private void upload(int[] reading) {
        HttpUtils.post(ApiConstants.BLOOD_PRESSURE_DEVICE_PATH)
                .addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams("highPress", String.valueOf(reading[0]))
                .addParams("lowPress", String.valueOf(reading[1]))
                .addParams("pulse", String.valueOf(reading[2])).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(BloodPressDeviceActivity2.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        // Code "200" means uploaded; otherwise the server's description is shown,
                        // or an empty toast when the body parses to null.
                        ToastUtils.show(BloodPressDeviceActivity2.this, entity != null && "200".equals(entity.getCode())
                                ? "测量结果已上传" : entity == null ? "" : entity.getDescription());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Scanning stops first so that no further onLeScan arrives during teardown; the adapter is
        // null if measure was never tapped.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }
}
