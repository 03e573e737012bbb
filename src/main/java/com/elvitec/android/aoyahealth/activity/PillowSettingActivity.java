/*
 * Lets the user set the pillow's snore-detection sensitivity and its night-light mode and color,
 * talking to the device only through broadcasts. Each onResume sends a status query. The reply
 * reaches statusReceiver, which fills the seek bar and radio buttons and copies the device's mode
 * and color into nightLightParams. User edits then send action_sensitivity or action_night_light
 * broadcasts, and every reply broadcast closes the loading dialog and shows a toast. All sends
 * first pass isDeviceReady, which checks static state on PillowActivity.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;

import java.util.Arrays;

/**
 * 止鼾枕设置
 */
public class PillowSettingActivity extends BaseActivity {

    @BindView(R.id.actionbar)
    ActionBar actionbar;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.rg_pillow_set_light)
    RadioGroup rg_light_color;
    @BindView(R.id.rg_pillow_set)
    RadioGroup rg_light_mode;
    @BindView(R.id.rb_pillow_set_always)
    RadioButton rb_Always;
    @BindView(R.id.rb_pillow_set_breath)
    RadioButton rb_Breath;
    @BindView(R.id.rb_pillow_set_yellow)
    RadioButton rb_Yellow;
    @BindView(R.id.rb_pillow_set_green)
    RadioButton rb_Green;
    @BindView(R.id.rb_pillow_set_white)
    RadioButton rb_White;
    @BindView(R.id.rb_pillow_set_blue)
    RadioButton rb_Blue;
    /**
     * Last sensitivity byte read from a status reply; only 1, 2 and 3 move the seek bar.
     */
    private byte sensitivity;
    private byte lightMode = 3;//夜灯模式 1：常亮 3：呼吸
    private String lightColor = "ffffff";//夜灯颜色，RGB 十六进制
    /**
     * Set around the setChecked calls in statusReceiver, so the radio listeners return early
     * instead of echoing the device's own state back as a new command.
     */
    private boolean updatingFromDevice;//正在按设备状态刷新控件
    /**
     * Payload of action_night_light, laid out as mode, red, green, blue. A mode edit and a color
     * edit each change only their own bytes, so the other bytes keep the values from the last
     * status reply or earlier edits.
     */
    private byte[] nightLightParams = new byte[4];
    private KYunHealthApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pillow_setting;
    }

    @Override
    protected void initParams() {
        ButterKnife.bind(this);
        actionbar.setTitle("止鼾枕设置");
        actionbar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        app = KYunHealthApplication.getInstance();
    }

    /**
     * Querying here refreshes the controls every time this screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryDeviceStatus();
    }

    /**
     * 查询设备状态
     */
    private void queryDeviceStatus() {
        // When the device is not ready, no query is sent and the controls keep their current
        // state; isDeviceReady has already shown the reason.
        if(isDeviceReady()){
            LoadingDialogUtils.show(PillowSettingActivity.this, true, "初始化设备状态...");
            Intent intent = new Intent();
            // The answer comes back as one of the action_status_info_* broadcasts, which
            // statusReceiver handles and which also dismiss this dialog.
            intent.setAction("action_status_info");
            sendBroadcast(intent);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the release sends a command, and the bar snaps to one of three stops: 0-32 goes
            // to 0 and level 3, 33-66 goes to 50 and level 2, and 67-100 goes to 100 and level 1.
            // For example, releasing at 70 snaps to 100 and sends 1. Setting progress from a
            // status reply sends nothing, because onProgressChanged is empty.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() >= 33 && seekBar.getProgress() <= 66) {
                    seekBar.setProgress(50);
                    sendSensitivity((byte) 2);
                } else if (seekBar.getProgress() < 33) {
                    seekBar.setProgress(0);
                    sendSensitivity((byte) 3);
                } else if (seekBar.getProgress() > 66) {
                    seekBar.setProgress(100);
                    sendSensitivity((byte) 1);
                }

            }
        });
        rg_light_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (updatingFromDevice) return;
                // Mode 1 or 3 goes into byte 0; the color bytes stay as they are, so the whole
                // four-byte setting is sent again.
                switch (i) {
                    case R.id.rb_pillow_set_always:
                        nightLightParams[0] = 1;
                        break;
                    case R.id.rb_pillow_set_breath:
                        nightLightParams[0] = 3;
                        break;
                }
                sendNightLight("正在设置夜灯模式...");
            }
        });

        rg_light_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (updatingFromDevice) return;
                // Any other id leaves lightColor as it was.
                switch (i) {
                    case R.id.rb_pillow_set_yellow:
                        lightColor = "ffff00";
                        break;
                    case R.id.rb_pillow_set_green:
                        lightColor = "73f83e";
                        break;
                    case R.id.rb_pillow_set_white:
                        lightColor = "ffffff";
                        break;
                    case R.id.rb_pillow_set_blue:
                        lightColor = "0030ff";
                        break;
                }
                // Splits the six-digit hex color into three bytes; for example, "73f83e" gives
                // 0x73 = 115, then 0xf8 = 248, which the cast stores as -8, then 0x3e = 62.
                nightLightParams[1] = (byte) Integer.parseInt(lightColor.substring(0, 2), 16);
                nightLightParams[2] = (byte) Integer.parseInt(lightColor.substring(2, 4), 16);
                nightLightParams[3] = (byte) Integer.parseInt(lightColor.substring(4, 6), 16);
                sendNightLight("正在设置夜灯颜色...");
            }
        });

        // Registered once here; onDestroy holds the matching unregister.
        registerStatusReceiver();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 设置夜灯
     *
     * @param info 加载提示文字
     */
    private void sendNightLight(String info) {
        // When the device is not ready, nothing is sent and no dialog appears, while the radio
        // button still shows the user's new choice.
        if (isDeviceReady()) {
            LoadingDialogUtils.show(PillowSettingActivity.this, true, info);
            Intent intent = new Intent();
            intent.setAction("action_night_light");
            intent.putExtra("night_light_param", nightLightParams);
            sendBroadcast(intent);
        }
    }

    /**
     * Handles every reply action listed in registerStatusReceiver. It dismisses the loading dialog
     * before looking at the action, so any reply, including a failure or timeout, ends the wait.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadingDialogUtils.dismiss();
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "action_status_info_success":
                        byte[] data = intent.getByteArrayExtra("device_back_data_result");
                        LogUtils.debug("设备状态信息:" + Arrays.toString(data));
                        // Bytes 8 to 12 are read below, so anything shorter than 13 bytes is
                        // treated as a failure instead of throwing.
                        if (data == null || data.length < 13) {
                            ToastUtils.show(context, "获取设备状态信息失败");
                            break;
                        }
                        // Byte 8 holds the sensitivity, byte 9 the light mode, and bytes 10 to 12
                        // the red, green and blue of the night light.
                        sensitivity = data[8];
                        lightMode = data[9];
                        // toHex keeps two digits per byte so the string can be compared with the
                        // four preset colors; for example, bytes 0x00, 0x30 and 0xff give
                        // "0030ff".
                        lightColor = toHex(data[10]) + toHex(data[11]) + toHex(data[12]);
                        //灵敏度 1-高；2-中；3-低
                        switch (sensitivity) {
                            case 1:
                                seekBar.setProgress(100);
                                break;
                            case 2:
                                seekBar.setProgress(50);
                                break;
                            case 3:
                                seekBar.setProgress(0);
                                break;
                        }
                        //夜灯模式 0x01：常亮 0x03：呼吸
                        updatingFromDevice = true;
                        // A mode or color outside the listed cases leaves the radio buttons as
                        // they were, but nightLightParams still receives the device's values.
                        switch (lightMode) {
                            case 0x01:
                                rb_Always.setChecked(true);
                                break;
                            case 0x03:
                                rb_Breath.setChecked(true);
                                break;
                        }
                        //#ffffff 白色 #ffff00 黄色 #73f83e 绿色 #0030ff 蓝色
                        switch (lightColor) {
                            case "ffffff":
                                rb_White.setChecked(true);
                                break;
                            case "ffff00":
                                rb_Yellow.setChecked(true);
                                break;
                            case "73f83e":
                                rb_Green.setChecked(true);
                                break;
                            case "0030ff":
                                rb_Blue.setChecked(true);
                                break;
                        }
                        updatingFromDevice = false;
                        // Because nightLightParams is refreshed from the reply, the next mode-only
                        // or color-only edit resends the device's other current bytes unchanged.
                        nightLightParams[0] = lightMode;
                        nightLightParams[1] = (byte) Integer.parseInt(lightColor.substring(0, 2), 16);
                        nightLightParams[2] = (byte) Integer.parseInt(lightColor.substring(2, 4), 16);
                        nightLightParams[3] = (byte) Integer.parseInt(lightColor.substring(4, 6), 16);
                        break;
                    case "action_status_info_time_out":
                        ToastUtils.show(context, "获取设备状态信息超时");
                        break;
                    case "action_status_info_failed":
                        ToastUtils.show(context, "获取设备状态信息失败");
                        break;
                    // Sensitivity and night-light replies only report the outcome; the controls
                    // already show the value that was sent.
                    case "action_sensitivity_success":
                        ToastUtils.show(context, "设置成功");
                        break;
                    case "action_sensitivity_failed":
                        ToastUtils.show(context, "设置失败");
                        break;
                    case "action_sensitivity_time_out":
                        ToastUtils.show(context, "设置超时");
                        break;
                    case "action_night_light_success":
                        ToastUtils.show(context, "设置成功");
                        break;
                    case "action_night_light_failed":
                        ToastUtils.show(context, "设置失败");
                        break;
                    case "action_night_light_time_out":
                        ToastUtils.show(context, "设置超时");
                        break;
                }
            }
        }
    };

    /**
     * 注册广播接收者
     */
    private void registerStatusReceiver() {
        // 注册设备状态、夜灯、灵敏度的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_status_info_success");
        intentFilter.addAction("action_status_info_time_out");
        intentFilter.addAction("action_status_info_failed");
        intentFilter.addAction("action_night_light_success");
        intentFilter.addAction("action_night_light_failed");
        intentFilter.addAction("action_night_light_time_out");
        intentFilter.addAction("action_sensitivity_success");
        intentFilter.addAction("action_sensitivity_time_out");
        intentFilter.addAction("action_sensitivity_failed");
        registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in initEvents, so it no longer holds the finishing
        // activity.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    /**
     * 发送灵敏度设置
     *
     * @param level 灵敏度等级
     */
    private void sendSensitivity(byte level) {
        // The level byte goes out unchanged in the sensitivity_param extra; when the device is not
        // ready, the seek bar still shows the snapped stop.
        if(isDeviceReady()){
            LoadingDialogUtils.show(PillowSettingActivity.this, true, "正在设置灵敏度...");
            Intent intent = new Intent();
            intent.setAction("action_sensitivity");
            intent.putExtra("sensitivity_param", level);
            sendBroadcast(intent);
        }
    }

    /**
     * 判断设备是否可操作
     *
     * @return false 设备未连接或者正在同步数据
     */
    public boolean isDeviceReady() {
        // Reads static state kept by PillowActivity: only connectState 2 passes, and a sync in
        // progress also blocks commands. Each refusal shows its own toast, so callers need not
        // report it.
        if (PillowActivity.connectState != 2) {
            ToastUtils.show(PillowSettingActivity.this, "设备未连接");
            return false;
        }
        if (PillowActivity.isSyncing) {
            ToastUtils.show(PillowSettingActivity.this, "正在同步数据，暂时不能操作设备！");
            return false;
        }
        return true;
    }

    /**
     * Formats a byte as two lowercase hex digits. Masking with 0xFF turns a negative byte such as
     * -8 into 248, giving "f8", and single digits get a leading zero, so 5 becomes "05".
     */
    private String toHex(byte b) {
        String s = Integer.toHexString(b & 0xFF);
        if (s.length() == 1) {
            return "0" + s;
        } else {
            return s;
        }
    }
}
