/*
 * Screen for choosing the step source and controlling a Bluetooth LE band. It shows which source
 * is active (phone step counter, a band bound through ClingSdk, another stored type, or the
 * default band) and lets the user switch the phone counter on or off through a server call. It
 * also sends sleep-detection, heart-rate and power-off commands to the band. Every band command
 * takes one path: a click records pendingMode, and if no band is connected, startFitbandScan scans
 * with a 10 second timeout; scanCallback posts MSG_DEVICE_FOUND, the handler connects three
 * seconds later, and onServicesReady sends the pending command one second after that. Replies
 * arrive in fitbandListener, which sets the switches and re-enables them, while the flags
 * skipAutoSleepCallback and isSetPedometer mark switch changes made by code so their listeners do
 * not send them back.
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.google.gson.Gson;
import com.hicling.clingsdk.ClingSdk;
import com.hicling.clingsdk.listener.OnBleListener;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.cling.ClingSyncManager;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.fitband.ble.BandConnection;
import com.elvitec.android.aoyahealth.fitband.ble.BandScanner;
import com.elvitec.android.aoyahealth.fitband.device.BandSyncManager;
import com.elvitec.android.aoyahealth.fitband.listener.BandConnectListener;
import com.elvitec.android.aoyahealth.fitband.listener.BandScanCallback;
import com.elvitec.android.aoyahealth.service.StepService;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.elvitec.android.aoyahealth.widget.switchbutton.SwitchButton;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

/**
 * @className KYBindingDeviceActivity
 * @Description 设置绑定手环
 */
public class KYBindingDeviceActivity extends BaseActivity implements
		View.OnClickListener {

	private static final long DEVICE_SCAN_DELAY_MS = 10 * 1000;  // Stop scanning after 10 seconds.

	// 蓝牙4.0
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * True between setScanning(true) and setScanning(false); the timeout task checks it so that a
	 * scan already stopped by a found device is not also reported as not found.
	 */
	private boolean scanning;
	private BandScanner fitbandScanner;
	/**
	 * Device picked by scanCallback and read by the delayed connect in the handler;
	 * startFitbandScan clears it before each new scan.
	 */
	private BluetoothDevice bluetoothDevice = null;
	/**
	 * Connection used for every band command. It is created together with fitbandScanner in
	 * startFitbandScan and set to null when the user goes to bind a new band, so every command
	 * path checks it for null.
	 */
	private BandConnection fitbandController;
	/**
	 * Built once, lazily, in startFitbandScan; setScanning(true) posts it with a delay and
	 * setScanning(false) removes it.
	 */
	private Runnable scanTimeoutTask;
	/**
	 * Set true only in onServicesReady and false on connect failure or a new bind; while false,
	 * command clicks start a scan instead of sending directly.
	 */
	private boolean fitbandConnected = false;
	private static final int MSG_IDLE = 0;
	/**
	 * Handled by handler: MSG_DEVICE_NOT_FOUND comes from the scan timeout, MSG_DEVICE_FOUND from
	 * scanCallback and MSG_CONNECT_FAILED from fitbandListener.
	 */
	private static final int MSG_DEVICE_NOT_FOUND = 1;
	private static final int MSG_DEVICE_FOUND = 2;
	private static final int MSG_CONNECT_FAILED = 3;

	/**
	 * Intent extra; only the value sleepGoal is forwarded to the goal screen, any other value is
	 * dropped there.
	 */
	private String goalSetting;
	// 绑定手环
	private ViewGroup fitbandActionLayout;
	private View fitbandActionDivider;
	private ImageView upRadioBtn;
	private SwitchButton autoSleepSwitch;
	private TextView sleepStartView, sleepEndView;
	private View autoSleepLayout;
	private TextView autoSleepStateView;
	private TextView heartRateStateView;
	
	private SwitchButton heartRateSwitch;
	
	private TimePickerView timePicker;
	/**
	 * Starts true so the first checked change of autoSleepSwitch, which follows a band reply, is
	 * swallowed instead of being written back to the band; once cleared, each user toggle sends a
	 * command.
	 */
	private boolean skipAutoSleepCallback = true;
	/**
	 * Kept in the form flag,start,end with times written as HHmm.
	 */
	private String sleepTimeParams = "";  // 设置自动睡眠检测时间段。

	/**
	 * Command to send once the band connects, either sleep or heartrate; empty until a command
	 * click.
	 */
	private String pendingMode = "";
	/**
	 * Chooses between the two sleep-mode actions: true queries the band's sleep settings and lets
	 * replies be parsed, false powers the band off. Only the power-off dialog sets it false.
	 */
	private boolean autoSleepEnabled = true;
	/**
	 * Accumulates onCommandResponse chunks until one ends with CRLF; it is reset after each full
	 * reply is handled.
	 */
	private String receivedData = "";
	private ViewGroup paceActionLayout;
	private ImageView paceRadioBtn;
	private RelativeLayout paceBindLayout;
	private RelativeLayout paceUnbindLayout;
	private ClingSyncManager clingManager;
	private KYunHealthApplication app = null;
	private ImageView fitbandRadioBtn = null;
	private RelativeLayout paceLayout;
	/**
	 * Lets only the first refreshBindState after creation mark a checked pedometer switch as a
	 * code-made change.
	 */
	private boolean firstResume = true;
	/** 是否刚刚设置过步数 */
	private boolean isSetPedometer = false;
	private SwitchButton phoneSwitch;
	private static final String PEDOMETER_TYPE = "PEDOMETER";// 手机计步类型

	/**
	 * True only when the device declares the step-counter feature and also returns a default
	 * step-counter sensor; it gates the phone-counter row and the checks that block band actions
	 * while the phone counter is active.
	 */
	private boolean hasStepCounter = false; // 是否有相关功能

	/**
	 * Cached copy of app.getDeviceType(), reloaded in initData and on every refreshBindState.
	 */
	private String deviceType;

	@Override
	protected int getLayoutId() {
		return R.layout.kyun_activity_binding_device;
	}

	@Override
	protected void initData() {
		app = KYunHealthApplication.getInstance();
		hasStepCounter = this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_STEP_COUNTER)
				&& ((SensorManager) getSystemService(SENSOR_SERVICE))
						.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.ky_str_more_binding_device_hint);
		actionBar
				.setBackAction(new ActionBar.ActionBarAction() {
					@Override
					public int getDrawable() {
						return -1;
					}

					@Override
					public void performAction(View view) {
						actionBar.settDisplayBackAsUpEnabled(false);
						finish();
					}
				});

		goalSetting = getIntent().getStringExtra("goalSetting");
		deviceType = app.getDeviceType();
	}

	@Override
	protected void initViews() {
		// settingGoalLayout is reused for several rows; its last value, the phone-counter row, is
		// the one made visible at the end of this method when a step counter exists.
		ViewGroup settingGoalLayout = (ViewGroup) findViewById(R.id.ky_binding_device_fitband_layout);
		settingGoalLayout.setOnClickListener(this);
		settingGoalLayout = (ViewGroup) findViewById(R.id.ky_binding_device_setting_goal_layout);
		settingGoalLayout.setOnClickListener(this);
		fitbandActionLayout = (ViewGroup) findViewById(R.id.ky_binding_device_fitband_action_layout);
		fitbandActionDivider = findViewById(R.id.ky_binding_device_fitband_action_layout_divide);
		paceActionLayout = (ViewGroup) findViewById(R.id.ky_binding_device_pace_action_layout);
		settingGoalLayout = (ViewGroup) findViewById(R.id.ky_binding_device_fitband_action_bind_layout);
		settingGoalLayout.setOnClickListener(this);
		settingGoalLayout = (ViewGroup) findViewById(R.id.ky_binding_device_fitband_action_power_off_layout);
		settingGoalLayout.setOnClickListener(this);
		findViewById(R.id.ky_binding_device_up_layout).setOnClickListener(this);
		settingGoalLayout = (ViewGroup) findViewById(R.id.ky_binding_device_phone_layout);
		fitbandRadioBtn = (ImageView) findViewById(R.id.ky_binding_device_fitband_radio_btn);
		autoSleepSwitch = (SwitchButton) findViewById(R.id.binding_device_auto_slp_btn);
		sleepStartView = (TextView) findViewById(R.id.sleep_start_time);
		sleepEndView = (TextView) findViewById(R.id.sleep_end_time);
		autoSleepLayout = findViewById(R.id.ll_auto_sleep);
		heartRateStateView = (TextView) findViewById(R.id.heart_rate_state);
		heartRateSwitch = (SwitchButton) findViewById(R.id.binding_device_heart_rate_btn);
		upRadioBtn = (ImageView) findViewById(R.id.ky_binding_device_up_radio_btn);
		autoSleepStateView = (TextView) findViewById(R.id.auto_into_sleep_state);
		phoneSwitch = (SwitchButton) findViewById(R.id.ky_binding_device_phone_btn);
		paceBindLayout = (RelativeLayout) findViewById(R.id.ky_binding_device_pace_action_bind_layout);
		paceUnbindLayout = (RelativeLayout) findViewById(R.id.ky_binding_device_pace_action_unbind_layout);
		paceRadioBtn = (ImageView) findViewById(R.id.ky_binding_device_pace_radio_btn);
		paceLayout = (RelativeLayout) findViewById(R.id.ky_binding_device_pace_layout);

		// Opens a fixed web page inside WebViewActivity, passing its address in the bundle under
		// the key url.
		findViewById(R.id.ll_device).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KYBindingDeviceActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url","http://www.vendor.example/pages/background/index.html");
				intent.putExtras(bundle);
				KYBindingDeviceActivity.this.startActivity(intent);
			}
		});
		// Three cases: with a ClingSdk band bound, the switch is forced back off; when
		// isSetPedometer is set, the change came from code and only the flag is cleared; otherwise
		// the user toggled it, so the server is asked to make the phone counter (checked) or
		// nothing (unchecked) the step source.
		phoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LogUtils.d("allowJoinBtn",
						"isSetPedometer:" + isSetPedometer);
				if (app.isClingBound()) {
					phoneSwitch.setChecked(false);
					ToastUtils.showText(KYBindingDeviceActivity.this, "请先解绑示例Pace手环!");
				} else {
					if (isSetPedometer) {
						isSetPedometer = false;
					} else {
						LogUtils.d("allowJoinBtn", "isChecked:" + isChecked);
						// The step service is stopped before the request; restorePedometerState
						// restarts it if the request fails while the stored type is still the
						// phone counter.
						stopService(new Intent(KYBindingDeviceActivity.this,
								StepService.class));
						setBandType(isChecked ? PEDOMETER_TYPE : "");
					}
				}
			}
		});

		// A user toggle disables the switch until onCommandResponse re-enables it after a full
		// reply, so a second toggle cannot be sent while one is pending.
		autoSleepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LogUtils.debug("autoSlpBtn:" + isChecked + "\tisSlpBtnClickable:"
						+ autoSleepSwitch.isEnabled());

				if (skipAutoSleepCallback) {
					skipAutoSleepCallback = false;
				}else{
					autoSleepSwitch.setEnabled(false);
					if (isChecked) {
						setAutoSleep("1");
					} else {
						setAutoSleep("0");
					}
				}

			}
		});
		
		// Each toggle disables the switch and sends enable or disable to the band; on24HeartRate
		// re-enables it when the band answers.
		heartRateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				Log.e("TAG", "onCheckedChanged: " + heartRateSwitch.isEnabled() + "---" + isChecked );
				heartRateSwitch.setEnabled(false);
				if (isChecked) {
					setHeartRateEnabled("1");
				} else {
					setHeartRateEnabled("0");
				}
			}
		});

		if (hasStepCounter) {
			settingGoalLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps 1 to enableHeartRate and 0 to disableHeartRate; any other value, or no connection
	 * object, sends nothing.
	 */
	private void setHeartRateEnabled(String s) {
		if("1".equals(s)){
			if (fitbandController != null) {
				fitbandController.enableHeartRate();
			}
		}else if("0".equals(s)){
			if (fitbandController != null) {
				fitbandController.disableHeartRate();
			}
		}
	}

	/**
	 * Builds the slptime argument and sends it if a connection object exists. For flag 1 the
	 * colons are stripped from the two shown times, so 22:30 and 06:30 give slptime=1,2230,0630.
	 * Flag 0 sends a fixed time pair instead of the shown times.
	 */
	private void setAutoSleep(String flag) {
		if ("1".equals(flag)) {
			sleepTimeParams = flag
					+ ","
					+ sleepStartView.getText().toString().replace(":", "")
					+ ","
					+ sleepEndView.getText().toString().replace(":", "");
		} else if ("0".equals(flag)) {
			sleepTimeParams = flag + "," + "2460,2460";
		}
		if (fitbandController != null) {
			fitbandController.sendSleepCommand("slptime=" + sleepTimeParams);
		}
	}

	@Override
	protected void setListeners() {
		// The singleton is always fetched, but initialised with the user id only when a ClingSdk
		// band is already bound.
		clingManager = ClingSyncManager.getInstance();
		if (app.isClingBound()) {
			clingManager.init(app.getLoginUserId());
		}

		autoSleepStateView.setOnClickListener(this);
		paceLayout.setOnClickListener(this);
		sleepStartView.setOnClickListener(this);
		sleepEndView.setOnClickListener(this);
		heartRateStateView.setOnClickListener(this);
		paceUnbindLayout.setOnClickListener(this);
		paceBindLayout.setOnClickListener(this);
	}

	/**
	 * @Description 获取蓝牙适配器
	 */
	@Override
	protected void initBluetoothAdapter() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public void onResume() {
		// Shows the unbind row when a ClingSdk band is bound and the bind row otherwise. It clears
		// isSetPedometer so a stale flag cannot swallow a real toggle, then redraws the device
		// rows.
		super.onResume();
		// 手环cling
		if (app.isClingBound()) {
			paceBindLayout.setVisibility(View.GONE);
			paceUnbindLayout.setVisibility(View.VISIBLE);
		} else {
			paceBindLayout.setVisibility(View.VISIBLE);
			paceUnbindLayout.setVisibility(View.GONE);
		}
		isSetPedometer = false;
		refreshBindState();
	}

	@Override
	public void onClick(View v) {
		// Shared intent; only the band bind case fills and starts it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ky_binding_device_setting_goal_layout:
			Intent intent1 = new Intent();
			if ("sleepGoal".equals(goalSetting)) {
				intent1.putExtra("goalSetting", goalSetting);
			}
			intent1.setClass(getApplicationContext(), KYGoalEnterActivity.class);
			startActivity(intent1);
			break;
		case R.id.ky_binding_device_fitband_layout:
			// Band and other-device rows are blocked while the phone counter is the active step
			// source.
			if (hasStepCounter && PEDOMETER_TYPE.equals(deviceType)) {// 有计步功能，并且打开了手机计步
				ToastUtils.showText(this, "请先关闭手机计步！");
				return;
			}
			fitbandActionLayout.setVisibility(fitbandActionLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		case R.id.ky_binding_device_fitband_action_bind_layout:
			if (hasStepCounter && PEDOMETER_TYPE.equals(deviceType)) {// 有计步功能，并且打开了手机计步
				ToastUtils.showText(this, "请先关闭手机计步！");
				return;
			}
			PackageManager pm = this.getPackageManager();
			// Binding requires Bluetooth LE. Any live connection and all pending handler work are
			// torn down first, before the ClingSdk check.
			if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				fitbandConnected = false;
				handler.removeCallbacksAndMessages(null);
				if (fitbandController != null) {
					fitbandController.disconnect();
					try {
						fitbandController.close();
					} catch (Exception ex) {

					}
				}

				// 绑定手环
				if (app.isClingBound()) {
					ToastUtils.showText(this, "请先解绑示例Pace手环！");
					return;
				}

				// Stops a running scan and returns the sleep controls to their unknown state.
				// Dropping fitbandController makes the next command click build a fresh connection
				// in startFitbandScan.
				setScanning(false);
				autoSleepSwitch.setVisibility(View.INVISIBLE);
				autoSleepStateView.setVisibility(View.VISIBLE);
				autoSleepLayout.setVisibility(View.GONE);
				fitbandController = null;
				
				intent.setClass(getApplicationContext(),KYBindFitBandActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showText(this, "Fitband手环要求蓝牙4.0及以上！");
			}
			break;
		case R.id.ky_binding_device_fitband_action_power_off_layout:
			if (TextUtils.isEmpty(app.getBandAddress())) {
				ToastUtils.showText(this, "请先绑定新手环！");
				return;
			}
			showPowerOffDialog();
			break;
		case R.id.auto_into_sleep_state:
			if (TextUtils.isEmpty(app.getBandAddress())) {
				ToastUtils.showText(this, "请先绑定新手环！");
				return;
			}
			// autoSleepEnabled is set in both branches below, so the band is queried rather than
			// powered off and its reply is parsed as sleep settings.
			pendingMode = "sleep";
			// The pending command is sent from onConnected, or at once if a band is already
			// connected.
			if (!fitbandConnected) {
				autoSleepEnabled = true;
				startFitbandScan();
			} else if (fitbandController != null) {
				autoSleepEnabled = true;
				fitbandController.sendSleepCommand("slptime");
			}
			break;
		case R.id.sleep_start_time:
			// One picker is shared by start and end time; it is built on first use, and each click
			// replaces its title and select listener.
			if (timePicker == null) {
				timePicker = new TimePickerView(this,
						TimePickerView.Type.HOURS_MINS);
				timePicker.setTitleColor(getResources().getColor(
						R.color.ky_color_535353));
				timePicker.setTitleSize(16.0F);
				timePicker.setButtonTextColor(getResources().getColorStateList(
						R.color.bind_device_picker_btn_selector));
				timePicker.setButtonTextSize(15.0F);
			}
			timePicker
					.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

						@Override
						public void onTimeSelect(Date date) {
							// Choosing a time rewrites the view as HH:mm and at once sends the
							// whole window with sleep detection on.
							sleepStartView
									.setText(new SimpleDateFormat("HH:mm")
											.format(date));
							setAutoSleep("1");
						}
					});
			timePicker.setTitle("选择开始时间");
			// The picker starts at the shown time, which must read hour:minute; 22:30 splits into
			// hour 22 and minute 30.
			String startTime = sleepStartView.getText().toString();
			String[] startTimeArray = startTime.split(":");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY,
					Integer.parseInt(startTimeArray[0]));
			calendar.set(Calendar.MINUTE,
					Integer.parseInt(startTimeArray[1]));
			timePicker.setTime(calendar.getTime());
			timePicker.show();
			break;
		case R.id.sleep_end_time:
			if (timePicker == null) {
				timePicker = new TimePickerView(this,
						TimePickerView.Type.HOURS_MINS);
				timePicker.setTitleColor(getResources().getColor(
						R.color.ky_color_535353));
				timePicker.setTitleSize(16.0F);
				timePicker.setButtonTextColor(getResources().getColorStateList(
						R.color.bind_device_picker_btn_selector));
				timePicker.setButtonTextSize(15.0F);
			}
			timePicker.setTitle("选择结束时间");
			timePicker
					.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							sleepEndView
									.setText(new SimpleDateFormat("HH:mm")
											.format(date));
							setAutoSleep("1");
						}
					});
			// Parsed the same way as the start time, so the view must hold hour:minute text.
			String endTime = sleepEndView.getText().toString();
			String[] endTimeArray = endTime.split(":");
			Calendar calendar1 = Calendar.getInstance();
			calendar1.set(Calendar.HOUR_OF_DAY,
					Integer.parseInt(endTimeArray[0]));
			calendar1.set(Calendar.MINUTE,
					Integer.parseInt(endTimeArray[1]));
			timePicker.setTime(calendar1.getTime());
			timePicker.show();
			break;
		
		case R.id.heart_rate_state:
			if (TextUtils.isEmpty(app.getBandAddress())) {
				ToastUtils.showText(this, "请先绑定新手环！");
				return;
			}
			// Unlike the sleep path, autoSleepEnabled is left as it is here.
			pendingMode = "heartrate";
			if (!fitbandConnected) {
				startFitbandScan();
			} else if (fitbandController != null) {
				fitbandController.enableHeartRate();
			}
			break;

		case R.id.ky_binding_device_pace_layout:
			if (hasStepCounter && PEDOMETER_TYPE.equals(deviceType)) {// 有计步功能，并且打开了手机计步
				ToastUtils.showText(this, "请先关闭手机计步！");
				return;
			}
			paceActionLayout.setVisibility(paceActionLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		case R.id.ky_binding_device_pace_action_bind_layout:
			if (hasStepCounter && PEDOMETER_TYPE.equals(deviceType)) {// 有计步功能，并且打开了手机计步
				ToastUtils.showText(this, "请先关闭手机计步！");
				return;
			}

			// The ClingSdk bind screen opens only if both location permissions are granted; a
			// refusal does nothing.
			new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
				@Override
				public void accept(Boolean aBoolean) throws Exception {
					if (aBoolean) {
						startBindClingActivity();
					}
				}
			});

			break;
		case R.id.ky_binding_device_pace_action_unbind_layout:
			showUnbindDialog();
			break;
		case R.id.ky_binding_device_up_layout:
			if (hasStepCounter && PEDOMETER_TYPE.equals(deviceType)) {// 有计步功能，并且打开了手机计步
				ToastUtils.showText(this, "请先关闭手机计步！");
				return;
			}
			openActivity(KYBindUpJawboneActivity.class);
			break;
		default:
			break;
		}
	}

	private void showUnbindDialog() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(this);

		dialog.setTitleText("解除绑定");
		dialog.setMessageText("亲爱的用户，您确定需要与示例Pace断开吗？这将会使您的设备恢复到出厂设置，设备上的记录数据将被清空，但已同步至App上的数据仍会保留。");
		dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
		dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
		dialog.setCancelVisible(true);
		dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onClick(ConfirmDialog2 dialogView) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onClick(ConfirmDialog2 dialogView) {
				dialog.dismiss();
				// Unbinding likewise runs only after both location permissions are granted.
				new RxPermissions(KYBindingDeviceActivity.this).request(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						if (aBoolean) {
							unbindDevice();
						}
					}
				});
			}
		}).show();
	}

	/**
	 * Replaces any loading dialog with a non-cancelable one, then deregisters the ClingSdk band.
	 * Both outcomes dismiss the dialog and show a toast.
	 */
	private void unbindDevice() {
		LoadingDialogUtils.dismiss();
		LoadingDialogUtils.show(this, false, "正在解绑设备...");
		// Without an initialised SDK there is nothing to deregister, so failure is reported at
		// once.
		if (ClingSyncManager.sdkInitialized) {
			ClingSdk.deregisterDevice(new OnBleListener.OnDeregisterDeviceListener() {
				@Override
				public void onDeregisterDeviceSucceed() {
					Log.i("KYBindClingActivity", "onDeregisterDeviceSucceed()");
					ClingSyncManager.getInstance().setDeviceBound(false);
					// After deregistering, a sync runs; when it finishes, the default band row is
					// shown as the active source again.
					clingManager.sync(new ClingSyncManager.ClingSyncCallback2() {
						@Override
						public void onSyncFinished() {
							// update bind state immediately following setting change.
							paceRadioBtn.setVisibility(View.INVISIBLE);
							fitbandRadioBtn.setVisibility(View.VISIBLE);
							upRadioBtn.setVisibility(View.INVISIBLE);
							phoneSwitch.setChecked(false);
							fitbandActionLayout.setVisibility(View.VISIBLE);
							fitbandActionDivider.setVisibility(View.VISIBLE);
						}
					});
					Toast.makeText(KYBindingDeviceActivity.this, "解绑成功",
							Toast.LENGTH_SHORT).show();
					LoadingDialogUtils.dismiss();
					paceBindLayout.setVisibility(View.VISIBLE);
					paceUnbindLayout.setVisibility(View.GONE);
					// Clears the shared connected flag and the SDK's local database after the rows
					// are swapped back to bind.
					ClingSyncManager.deviceConnected = false;
					ClingSdk.clearDatabase();
				}
	
				@Override
				public void onDeregisterDeviceFailed(int i, String s) {
					LoadingDialogUtils.dismiss();
					Toast.makeText(app, "解绑失败", Toast.LENGTH_SHORT).show();
					Log.i("KYBindClingActivity", "onDeregisterDeviceFailed(): "
							+ i + ", " + s);
				}
			});
		} else {
			LoadingDialogUtils.dismiss();
			Toast.makeText(app, "解绑失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void startBindClingActivity() {
		openActivity(KYBindClingActivity.class);
	}

	/**
	 * Starts the scan-and-connect path for the pending command. It needs an adapter, both location
	 * permissions and Bluetooth switched on; with Bluetooth off it only launches the system enable
	 * request and does not scan.
	 */
	private void startFitbandScan() {
		if (bluetoothAdapter == null) {
			ToastUtils.showText(this, "设备无蓝牙驱动！");
			return;
		}

		new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				if (aBoolean) {
					if (!bluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 0);
					} else {
						BandSyncManager syncManager = BandSyncManager
								.getInstance();
						if (syncManager != null && syncManager != null) {
							// Resets the shared band sync state before a new scan.
							syncManager.reset();
						}
						// The timeout runs 10 seconds after setScanning(true). It reports not
						// found only if the scan is still on, because a found device has already
						// stopped it.
						if (scanTimeoutTask == null) {
							scanTimeoutTask = new Runnable() {
								@Override
								public void run() {
									if (fitbandScanner != null && scanning) {
										setScanning(false);
										Message msg = handler.obtainMessage();
										msg.what = MSG_DEVICE_NOT_FOUND;
										handler.sendMessage(msg);
									}
								}
							};
						}
						// Scanner and connection are created together and reused while both exist.
						if(fitbandController == null || fitbandScanner == null){
						fitbandScanner = new BandScanner(KYBindingDeviceActivity.this);
						fitbandController = new BandConnection(KYBindingDeviceActivity.this);
						}

						// Cleared so a device from an earlier scan cannot be connected by this
						// one.
						bluetoothDevice = null;
						LoadingDialogUtils.show(KYBindingDeviceActivity.this, true, "正在搜索手环");
						setScanning(true);
					}
				}
			}
		});

	}

	/**
	 * @Description 处理扫描与连接结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Handles scan and connect results on the handler's thread, so dialogs, toasts and views
		// are changed here rather than in the callbacks that post the messages.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case (MSG_DEVICE_NOT_FOUND):
				LoadingDialogUtils.dismiss();
				ToastUtils.showText(KYBindingDeviceActivity.this, "未找到手环！");
				break;
			// The scan stops at the first match. The connect is posted 3000 ms later and is
			// skipped if fitbandController was dropped in the meantime.
			case (MSG_DEVICE_FOUND):
				LoadingDialogUtils.dismiss();
				if (fitbandScanner != null) {
					setScanning(false);
				}
				if (bluetoothDevice != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if ((fitbandController != null)
									&& (fitbandListener != null)) {
								fitbandController
										.connect(bluetoothDevice,
												fitbandListener);
							}
						}
					}, 3000);
				}
				LoadingDialogUtils.show(KYBindingDeviceActivity.this, true, "正在连接手环...");
				break;
			// Connection failed: the band counts as disconnected, so the next command click scans
			// again, and the sleep controls return to the unknown state.
			case (MSG_CONNECT_FAILED):
				fitbandConnected = false;
				autoSleepSwitch.setVisibility(View.INVISIBLE);
				autoSleepStateView.setVisibility(View.VISIBLE);
				autoSleepLayout.setVisibility(View.GONE);
				LoadingDialogUtils.dismiss();
				ToastUtils.showText(KYBindingDeviceActivity.this, "连接失败！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @Description 自定义BandListener，接收设备数据，并更新操作结果
	 */
	private BandConnectListener fitbandListener = new BandConnectListener() {

		@Override
		public void onDataReceived(String data) {

		}

		@Override
		public void onConnectFailed(Context context, Intent intent) {
			handler.sendEmptyMessage(MSG_CONNECT_FAILED);
		}

		@Override
		public void onDisconnected(Context context, Intent intent) {

		}

		// Ready services mean the band can take commands, so 1000 ms later the pending command
		// runs. sleep with autoSleepEnabled queries slptime, sleep without it powers off, and
		// heartrate enables heart rate; any other pendingMode sends nothing.
		@Override
		public void onServicesReady(Context context, Intent intent) {
			LoadingDialogUtils.dismiss();
			fitbandConnected = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (fitbandController != null) {
						if ("sleep".equals(pendingMode)) {
							if (autoSleepEnabled) {
								fitbandController.sendSleepCommand(
										"slptime");
							} else {
								fitbandController.setPower("OFF");
							}
						}else if("heartrate".equals(pendingMode)){
								fitbandController.enableHeartRate();
						}
					}
				}
			}, 1000);
			LoadingDialogUtils.show(KYBindingDeviceActivity.this, true, "获取状态...");
		}

		// Only with autoSleepEnabled are chunks joined and parsed; otherwise a reply just closes
		// the loading dialog.
		@Override
		public void onCommandResponse(String data) {
			if (autoSleepEnabled) {
                receivedData += data;
                // A chunk ending in CRLF completes the reply. The switch replaces the status text,
                // and :ERR anywhere in the reply chooses the failure toast.
                if (data.endsWith("\r\n")) {
                	autoSleepSwitch.setVisibility(View.VISIBLE);
                	autoSleepStateView.setVisibility(View.INVISIBLE);
                	LogUtils.d("onSimpleValue", "data value:" + receivedData);
                	receivedData = receivedData.replace("\r\n",""); // 去掉换行符
                	if (receivedData.contains(":ERR")) {
                		ToastUtils.showText(KYBindingDeviceActivity.this, "设置失败！");
                	} else {
                		ToastUtils.showText(KYBindingDeviceActivity.this, "自动检测睡眠设置成功！");
                	}
                	// The reply is split on both commas and colons; a reply such as X:1,2230,0630
                	// gives X, 1, 2230, 0630, so index 1 is the on/off flag and indexes 2 and 3
                	// are the times.
                	String[] splitStrings = receivedData.split(",|:");
                	// A reply without separators is not parsed further.
                	if(splitStrings.length <= 1){
                		return;
                	}
                	// 0 means detection off: the switch is turned off, later toggles stop being
                	// skipped, and the default window 22:30 to 06:30 is shown.
                	if (splitStrings[1].equals("0")) {
                		autoSleepSwitch.setChecked(false);
                		skipAutoSleepCallback = false;
                		autoSleepLayout.setVisibility(View.GONE);
                		sleepStartView.setText("22:30");
                	    sleepEndView.setText("06:30");
					} else if (splitStrings[1].equals("1")) {
						autoSleepLayout.setVisibility(View.VISIBLE);
						// Times from the band overwrite the views only while skipAutoSleepCallback
						// is still set, which is on the first reply; afterwards the user's chosen
						// times are kept. A field such as 0630 becomes 06:30.
						if (skipAutoSleepCallback) {
							sleepStartView.setText(splitStrings[2].substring(0,2) + ":"+ splitStrings[2].substring(2));
							sleepEndView.setText(splitStrings[3].substring(0,2)+ ":" + splitStrings[3].substring(2));
						}
						autoSleepSwitch.setChecked(true);
					}
					receivedData = "";
					autoSleepSwitch.setEnabled(true);
				}	
            }
            // The loading dialog is dismissed on every chunk, complete or not.
            LoadingDialogUtils.dismiss();	
		}

		@Override
		public void onRealTimeSteps(String data) {

		}

		@Override
		public void onStepTargetResponse(String data) {

		}

		@Override
		public void onBandBinded(String data) {

		}
		@Override
		public void onVersion(String data) {
		}
		// A reply ending in 1 and CRLF checks the switch and one ending in 0 and CRLF unchecks it;
		// :ERR shows a failure toast only within those two cases. The switch is re-enabled and
		// shown for any reply.
		@Override
		public void on24HeartRate(String data) {
			Log.e("TAG", "on24HeartRate: " + data);
            heartRateSwitch.setVisibility(View.VISIBLE);
            heartRateStateView.setVisibility(View.INVISIBLE);
            if(data.endsWith("1\r\n")){
            	heartRateSwitch.setChecked(true);
            	if (data.contains(":ERR")) {
            		ToastUtils.showText(KYBindingDeviceActivity.this, "设置失败！");
        		}
            }else if(data.endsWith("0\r\n")){
            	heartRateSwitch.setChecked(false);
            	if (data.contains(":ERR")) {
            		ToastUtils.showText(KYBindingDeviceActivity.this, "设置失败！");
        		}
            }
            heartRateSwitch.setEnabled(true);
			LoadingDialogUtils.dismiss();		
		}
		@Override
		public void onMessage(String data) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While timePicker.isShowing() returns true, back is not passed to super, so the activity does not
		// finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (timePicker != null)
				&& (timePicker.isShowing())) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Pending messages and delayed connect or command runnables are removed first, so none of
		// them runs after the connection is closed.
		handler.removeCallbacksAndMessages(null);
		if (fitbandController != null) {
			fitbandController.disconnect();
			try {
				fitbandController.close();
			} catch (Exception ex) {

			}
		}
		setScanning(false);
		super.onDestroy();
	}

	/**
	 * Keeps the scanning flag, the timeout task and the scanner in step: starting posts the 10
	 * second timeout before scanning, and stopping removes it so it cannot report not found later.
	 */
	private void setScanning(boolean scanning) {
		if (scanning) {
			handler.postDelayed(scanTimeoutTask, DEVICE_SCAN_DELAY_MS);
			this.scanning = true;
			if (fitbandScanner != null) {
				fitbandScanner.startScan(scanCallback);
			}
		} else {
			this.scanning = false;
			handler.removeCallbacks(scanTimeoutTask);
			if (fitbandScanner != null) {
				fitbandScanner.stopScan();
			}
		}
	}

	/**
	 * Each match posts another MSG_DEVICE_FOUND; the first one handled stops the scan.
	 */
	private BandScanCallback scanCallback = new BandScanCallback() {
		@Override
		public void onDeviceFound(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			LogUtils.debug("onLeScan:" + device.getName() + "\tAddress:"
					+ device.getAddress());
			// 判断是否已经绑定手环
			// With no stored address, any device seen counts as found. With one stored, only a
			// case-insensitive address match does.
			if (!TextUtils.isEmpty(app.getBandAddress())) {
				if (app.getBandAddress().equalsIgnoreCase(
						device.getAddress())) {
					bluetoothDevice = device;
					handler.sendEmptyMessage(MSG_DEVICE_FOUND);
				}
			} else {
				bluetoothDevice = device;
				handler.sendEmptyMessage(MSG_DEVICE_FOUND);
			}
		}
	};

	/**
	 * Redraws which step source is active from the stored device type. It checks in order the
	 * other stored type, the phone counter, a bound ClingSdk band, and then the default band; the
	 * band action rows are hidden first and reopened only in the default case.
	 */
	private void refreshBindState() {
		// reset fitband display status.
		fitbandActionLayout.setVisibility(View.GONE);
		fitbandActionDivider.setVisibility(View.GONE);

		deviceType = app.getDeviceType();
		LogUtils.d("hds", deviceType);
		if ("JAWBONE".equals(deviceType)) {
			fitbandRadioBtn.setVisibility(View.INVISIBLE);
			upRadioBtn.setVisibility(View.VISIBLE);
			paceRadioBtn.setVisibility(View.INVISIBLE);
			phoneSwitch.setChecked(false);
		} else if (PEDOMETER_TYPE.equals(deviceType)) {
			// On the first redraw, checking the pedometer switch is marked as code-made, so its
			// listener does not send a server request for it.
			if (firstResume) {
				isSetPedometer = true;
			}
			paceRadioBtn.setVisibility(View.INVISIBLE);
			fitbandRadioBtn.setVisibility(View.INVISIBLE);
			upRadioBtn.setVisibility(View.INVISIBLE);
			paceActionLayout.setVisibility(View.GONE);
			phoneSwitch.setChecked(true);
		} else if (app.isClingBound()) {// 绑定手环
			paceRadioBtn.setVisibility(View.VISIBLE);
			paceActionLayout.setVisibility(View.VISIBLE);
			paceUnbindLayout.setVisibility(View.VISIBLE);
			fitbandRadioBtn.setVisibility(View.INVISIBLE);
			upRadioBtn.setVisibility(View.INVISIBLE);
			phoneSwitch.setChecked(false);
		} else {
			paceBindLayout.setVisibility(View.VISIBLE);
			paceRadioBtn.setVisibility(View.INVISIBLE);
			fitbandRadioBtn.setVisibility(View.VISIBLE);
			upRadioBtn.setVisibility(View.INVISIBLE);
			phoneSwitch.setChecked(false);
			fitbandActionLayout.setVisibility(View.VISIBLE);
			fitbandActionDivider.setVisibility(View.VISIBLE);
		}
		firstResume = false;
	}

	/**
	 * @Description 手环关机选择对话框
	 */
	private void showPowerOffDialog() {
		// On confirm, a connected band is powered off at once; otherwise the sleep pending mode is
		// recorded and a scan starts, and onServicesReady sends the power-off.
		final ConfirmDialog2 dialog = new ConfirmDialog2(this);
		dialog.setTitleText("您确定手环关机？");
		dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
		dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
		dialog.setCancelVisible(true);
		dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onClick(ConfirmDialog2 dialogView) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onClick(ConfirmDialog2 dialogView) {
				dialog.dismiss();
				// With autoSleepEnabled false, the sleep pending mode means power off in
				// onServicesReady, and onCommandResponse ignores reply content.
				autoSleepEnabled = false;
				if (!fitbandConnected) {
					pendingMode = "sleep";
					startFitbandScan();
				} else {
					if (fitbandController != null) {
						fitbandController.setPower("OFF");
					}
				}
			}
		}).show();
	}

	/**
	 * @Description 设置手环为手机计步或是无
	 */
	private void setBandType(final String deviceId) {
		// Asks the server to set the user's step source, sending PEDOMETER or an empty brand with
		// model phone. Success stores the type and redraws; an empty or non-200 response, or a
		// network error, restores the switch and service to the stored type.
		LogUtils.d("setForBandSuccess", deviceId);

		HttpUtils
				.request("/device/binding/"
						+ app.getLoginUserId())
				.addParams("brand", deviceId).addParams("model", "phone")
				.build().execute(new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtils.d("setForBandSuccess response", response);
						BaseEntity bodyJsonString = new Gson().fromJson(
								response, BaseEntity.class);
						// A response Gson parses to null counts as a server error.
						if (bodyJsonString == null) {
							ToastUtils
									.show(KYBindingDeviceActivity.this,
											R.string.default_toast_server_back_error);
							restorePedometerState();
							return;
						}
						// On code 200 the stored type changes first, so refreshBindState and any
						// later restorePedometerState see the new value.
						if ("200".equals(bodyJsonString.getCode())) {
							stopService(new Intent(getApplicationContext(),
									StepService.class));
							app.setDeviceType(deviceId);
							refreshBindState();
							ToastUtils.showText(KYBindingDeviceActivity.this, "改变状态成功！");
							if (PEDOMETER_TYPE.equals(deviceId)) {
								// 绑定手机计步，开启服务
								startService(new Intent(
										getApplicationContext(),
										StepService.class));
								app.setPedometerData("");
							} else {// 绑定手环或者没有绑定别的设备，关闭服务
								stopService(new Intent(
										getApplicationContext(),
										StepService.class));
							}
						} else {
							ToastUtils.showText(KYBindingDeviceActivity.this,
									bodyJsonString.getDescription());
							restorePedometerState();
						}

					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						ToastUtils.show(KYBindingDeviceActivity.this,
								R.string.default_toast_net_request_failed);
						restorePedometerState();
					}

				});

	}

	/**
	 * Puts the phone switch back to match the stored device type after a failed change.
	 */
	private void restorePedometerState() {
		boolean pedometer = PEDOMETER_TYPE.equals(app.getDeviceType());
		// Only a real mismatch is corrected, and isSetPedometer is set first so the corrective
		// setChecked is not sent to the server again.
		if (phoneSwitch.isChecked() != pedometer) {
			isSetPedometer = true;
			phoneSwitch.setChecked(pedometer);
		}
		// The toggle listener stopped the step service before the request, so it is restarted when
		// the phone counter is still the stored source.
		if (pedometer) {
			startService(new Intent(getApplicationContext(), StepService.class));
		}
	}

	/**
	 * Static, so one timestamp is shared by every instance of this screen.
	 */
	private static long lastClickTime;

	// 两次点击间隔小于1.5秒视为快速点击
	public static boolean isFastClick() {
		// A click counts as fast when it comes less than 1500 ms after the last recorded click;
		// only slow clicks update the timestamp. With a click recorded at t, a call at t+1000
		// returns true and leaves t in place, while a call at t+1600 returns false and records
		// t+1600. A gap of 0 or less also records the new time.
		boolean flag = true;
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		if (0 < timeD && timeD < 1500) {
			flag = true;
		} else {
			lastClickTime = currentTime;
			flag = false;
		}
		return flag;
	}
}
