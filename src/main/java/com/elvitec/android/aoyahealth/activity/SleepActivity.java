/*
 * Shows one day's sleep figures and re-syncs them from a wearable. A day record from the launching
 * intent, or from a sync callback, goes through bindEntity into plain fields. refreshData then
 * copies today's step count into the local database when the record is newer, and renderStatistics
 * fills the hour/minute text views and animates the ring. The sync button routes by device: to
 * ClingSyncManager when a Cling device is bound, otherwise to BandSyncManager. The syncing flag,
 * the Bluetooth state receiver and onDestroy share the band manager and coordinate its connection.
 */
package com.elvitec.android.aoyahealth.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.hicling.clingsdk.ClingSdk;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.SleepHistoryRecordsActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.cling.ClingSyncManager;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.db.StepTableItem;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.fitband.device.BandSyncManager;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorfulRingProgressView;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepActivity extends BaseActivity {
	/**
	 * Device type that marks the phone's own step counter as the data source; it is compared with
	 * deviceType to skip Bluetooth paths.
	 */
	public static final String PEDOMETER_TYPE = "PEDOMETER";
	/**
	 * 蓝牙段
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private ActionBar actionBar;
	private TextView sportPressNumText,targetHourText,targetMinuteText,lightHourText,lightMinuteText,
	deepHourText,deepMinuteText,asleepHourText,asleepMinuteText,dreamHourText,dreamMinuteText,
	awakeHourText,awakeMinuteText,completenessText, progressTipsText;
	private KYunHealthApplication app;
	private ClingSyncManager clingManager;
	private BandSyncManager fitBandManager;
	private BluetoothAdapter bluetoothAdapter;
	private ImageButton helpButton;
	private ColorfulRingProgressView progressRing;
	private LinearLayout historyRecordLayout, statisticsLayout,dataTwoLayout;
	/**
	 * Percent last pushed to the ring; refreshData resets it to -1 and the animation thread counts
	 * it up to sleepProgress.
	 */
	private int animatedPercent;
	/**
	 * Sleep durations are minutes, as formatHours and formatMinutes split them with /60 and %60.
	 */
	private int runSteps, runGoal, runDistance,sleepGoal,sleepTime,deepSleep,lightSleep,dreamTime,sleepProgress, asleepTime,awakeTime;
	/**
	 * True only when the phone declares the step counter feature and a default step counter sensor
	 * exists.
	 */
	private boolean hasStepSensor;
	/**
	 * Guards connectFitBand against starting a second band sync; set before startSync and cleared
	 * by either band callback or by Bluetooth turning off.
	 */
	private boolean syncing = false;
	private float activeCalories;
	private int sportProgress = 0;
	private String sportType = "3", sleepType = "", sportRecordDate = "",
			sleepRecordDate = "", deviceType = "";
	private EveryDayEntity dayEntity;
	/**
	 * 是否有待领取的金豆
	 */
	private String pendingPoint = "0";
	/**
	 * Created on the main thread, so its messages are handled there; this lets the background
	 * animation thread update the ring view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// Uses the shared animatedPercent field rather than msg.obj, so the ring shows
				// whatever value the thread has reached when the message is handled.
				progressRing.setPercent(animatedPercent);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 获取蓝牙回调状态
	 */
	private BandSyncManager.SyncCallback fitBandCallback = new BandSyncManager.SyncCallback() {

		@Override
		public void onSuccess(EveryDayEntity dayEntity) {
			// Clearing the flag first lets the user start another sync from the button.
			syncing = false;
			ToastUtils.show(SleepActivity.this, "数据同步成功！");
			if (hasStepSensor && PEDOMETER_TYPE.equals(deviceType)) {
				progressTipsText.setText("数据同步成功！");
			} else {
				progressTipsText.setText("数据同步成功！");
			}
			// Rebinds every field from the synced record and redraws; bindEntity throws if any
			// numeric field fails to parse.
			bindEntity(dayEntity);
			// Marks that points may be waiting; the points dialog below appears only when the
			// sleep part's point value is not "0".
			setPendingPoint("1");

			// 待领取金豆提示
			if (!dayEntity.getSleep().getPoint().equals("0"))
				LoadingDialogUtils.showPointDialog(dayEntity.getSleep().getPoint(), SleepActivity.this);
		}

		@Override
		public void onFailure(String errorMsgString) {
			// Only resets state and hides the action bar progress; the tip text keeps whatever the
			// band manager last wrote.
			syncing = false;
			actionBar.setProgressBarVisibility(false);
		}
	};

	private ClingSyncManager.SyncCallback clingCallback = new ClingSyncManager.SyncCallback() {
		@Override
		public void onSuccess(EveryDayEntity dataEntity) {
			// Unlike the band path, this callback does not touch syncing, because the Cling path
			// never sets it.
			ToastUtils.show(SleepActivity.this, "数据同步成功！");
			bindEntity(dataEntity);
			progressTipsText.setText("数据同步成功！");

			// 待领取金豆提示
			if (!dataEntity.getSport().getPoint().equals("0"))
				LoadingDialogUtils.showPointDialog(dataEntity.getSport().getPoint(), SleepActivity.this);
		}

		@Override
		public void onFailure(String errorMsgStr) {
			// Failure only hides the progress indicator; no message is shown here.
			actionBar.setProgressBarVisibility(false);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sleep;
	}

	@Override
	protected void initData() {
		app = KYunHealthApplication.getInstance();
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.ky_str_list_item_title_sleep));

		actionBar.setBackAction(new ActionBar.ActionBarAction() {
			@Override
			public int getDrawable() {
				return -1;
			}

			@Override
			public void performAction(View view) {
				SleepActivity.this.finish();
			}
		});
		actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
			@Override
			public int getDrawable() {
				return R.drawable.btn_device_binding_set_selector;
			}
			@Override
			public void performAction(View view) {
				openActivity(KYBindingDeviceActivity.class);
			}
		});
		actionBar.setViewPlusVisibility(true);
		actionBar.setViewPlusAction(new ActionBar.ActionBarAction(){

			@Override
			public void performAction(View view) {
				ShareUtil.share(SleepActivity.this, findViewById(R.id.ky_screen_shot_layout), "良好的睡眠是最好的养生！", "7", new ShareUtil.ShareCallback() {
					@Override
					public void onComplete() {

					}
				});
			}

			@Override
			public int getDrawable() {
				return R.drawable.share_iv_seletor;
			}
		});
		// Both checks are needed: a device can declare the feature yet return null for the sensor.
		hasStepSensor = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
				&& ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;

		// May be null when the activity is started without the "everyday" extra; loadData then
		// leaves the defaults.
		dayEntity = (EveryDayEntity) getIntent().getSerializableExtra("everyday");

		// Read again in onResume, so a change made while this screen was in the background takes
		// effect.
		deviceType = app.getDeviceType();
	}

	@Override
	protected void initViews() {
		sportPressNumText = (TextView) findViewById(R.id.tv_sport_press_num);
		helpButton = (ImageButton) findViewById(R.id.imgBtn_help);
		completenessText = (TextView) findViewById(R.id.tv_completeness);
		progressTipsText = (TextView) findViewById(R.id.tv_progress_tips);
		progressRing = (ColorfulRingProgressView) findViewById(R.id.colorful_progress_view);
		// 历史记录
		historyRecordLayout = (LinearLayout) findViewById(R.id.layout_sleep_history_record);
		// 数据概要
		statisticsLayout = (LinearLayout) findViewById(R.id.layout_sleep_data_statistics);
		//目标-----
		targetHourText=(TextView) findViewById(R.id.tv_sleep_target_hour);
		targetMinuteText=(TextView) findViewById(R.id.tv_sleep_target_minute);
		//浅睡
		lightHourText=(TextView) findViewById(R.id.tv_sleep_light_hour);
		lightMinuteText=(TextView) findViewById(R.id.tv_sleep_light_minute);
		//深睡
		deepHourText=(TextView) findViewById(R.id.tv_sleep_deep_hour);
		deepMinuteText=(TextView) findViewById(R.id.tv_sleep_deep_minute);
		//入睡
		asleepHourText=(TextView) findViewById(R.id.tv_sleep_asleep_hour);
		asleepMinuteText=(TextView) findViewById(R.id.tv_sleep_asleep_minute);
		//做梦
		dreamHourText=(TextView) findViewById(R.id.tv_sleep_dream_time_hour);
		dreamMinuteText=(TextView) findViewById(R.id.tv_sleep_dream_time_minute);
		//清醒
		awakeHourText=(TextView) findViewById(R.id.tv_sleep_awake_time_hour);
		awakeMinuteText=(TextView) findViewById(R.id.tv_sleep_awake_time_minute);

		dataTwoLayout = (LinearLayout) findViewById(R.id.ll_sleep_data_two);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void initListeners() {
		clingManager = ClingSyncManager.getInstance();
		// progressTipsText must already be found by initViews, since the manager is handed this
		// view to write status text into.
		clingManager.init(1, this, progressTipsText, clingCallback);
		historyRecordLayout.setOnClickListener(this);
		statisticsLayout.setOnClickListener(this);
		sportPressNumText.setOnClickListener(this);
		helpButton.setOnClickListener(this);

		// 监听蓝牙打开状态
		IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Unregistered in onDestroy; the registration must stay paired with that call.
		registerReceiver(stateReceiver, stateFilter);
	}

	@Override
	protected void loadData() {
		if (dayEntity != null) {
			bindEntity(dayEntity);
		}
	}

	/**
	 * Each numeric field comes as a string and goes through Integer.parseInt or Float.parseFloat.
	 * A null or non-numeric value throws and leaves the fields partly updated. refreshData runs
	 * last, so the database check sees the new sport date and steps.
	 */
	private void bindEntity(EveryDayEntity dayEntity) {
		setRunGoal( Integer.parseInt(dayEntity.getSport().getRunGoal()));
		setRunSteps(Integer.parseInt(dayEntity.getSport().getRunSteps()));
		setActiveCalories(Float.parseFloat(dayEntity.getSport().getActiveCalories()));
		setSportProgress(Integer.parseInt(dayEntity.getSport().getProgress()));
		setRunDistance(Integer.parseInt(dayEntity.getSport().getRunDistance()));
		setSportType(dayEntity.getSport().getType());
		setSportRecordDate(dayEntity.getSport().getRecordDate());
		setSleepTime( Integer.parseInt(dayEntity.getSleep().getSleepTime()));
		setDeepSleep( Integer.parseInt(dayEntity.getSleep().getDeepSleep()));
		setLightSleep( Integer.parseInt(dayEntity.getSleep().getLightSleep()));
		setSleepGoal( Integer.parseInt(dayEntity.getSleep().getSleepGoal()));
		setSleepProgress(Integer.parseInt(dayEntity.getSleep().getProgress()));
		setDreamTime( Integer.parseInt(dayEntity.getSleep().getDreamTime()));
		setAsleepTime( Integer.parseInt(dayEntity.getSleep().getAsleepTime()));
		setAwakeTime (Integer.parseInt(dayEntity.getSleep().getAwakeTime()));
		setSleepType(dayEntity.getSleep().getType());
		setSleepRecordDate(dayEntity.getSleep().getRecordDate());
		refreshData();
	}

	/**
	 * 连接手环
	 */
	private void connectFitBand() {
		// A null adapter means the device has no Bluetooth, so nothing else is tried.
		if (bluetoothAdapter == null) {
			ToastUtils.show(this, "本机没有找到蓝牙硬件或驱动！");
		} else {
			if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
				// Devices at API 18 and above get the longer tip text, older ones the toast text.
				if ( android.os.Build.VERSION.SDK_INT >= 18) {
					progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
				} else {
					progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
				}
				return;
			}

			// Prevents a second startSync while one is running; the flag is cleared by the
			// callbacks or by Bluetooth turning off.
			if (syncing) {
				ToastUtils.show(this, "蓝牙搜索连接中！");
			} else {
				// If Bluetooth is off, the system enable dialog is shown instead; onActivityResult
				// calls back into this method once it is on.
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					fitBandManager = BandSyncManager.getInstance();
					if (fitBandManager != null) {
						syncing = true;
						// The last argument is true only when the phone has a step counter and the
						// bound type is the pedometer.
						fitBandManager.startSync(SleepActivity.this, progressTipsText, actionBar,
								fitBandCallback, app.getStepGoal(), (hasStepSensor && PEDOMETER_TYPE.equals(deviceType)) ? true : false);

					}

				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_sleep_history_record:
			openActivity(SleepHistoryRecordsActivity.class);
			break;
		case R.id.layout_sleep_data_statistics:
			Bundle bundle = new Bundle();
			bundle.putInt("graph", 8);
			bundle.putString("title", "睡眠数据统计");
			bundle.putString("sharePoint","16");
			openActivity(GraphSleepActivity.class, bundle);
			break;
		case R.id.imgBtn_help:
			Intent intent = new Intent(this,WebViewActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("url", "http://cms.vendor.example/front/help/article/6");
			mBundle.putString("title", "手环使用说明");
			mBundle.putString("TAG", "0");
			mBundle.putString("useSelfTitle", "手环使用说明");
			intent.putExtras(mBundle);
			startActivity(intent);
			break;
		case R.id.tv_sport_press_num:
			// Bluetooth LE scanning on Android requires location permission, so the sync proceeds
			// only if both are granted; a denial does nothing.
			new RxPermissions(this).request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
					.subscribe(granted -> {
						if (granted) {
							syncDevice();
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * 同步设备
	 */
	private void syncDevice() {
		if (bluetoothAdapter == null) {
			ToastUtils.show(this, "本机没有找到蓝牙硬件或驱动！");
		} else {
			if (hasStepSensor && PEDOMETER_TYPE.equals(deviceType)) {
			} else {
				// The enable request returns through onActivityResult with REQUEST_ENABLE_BT,
				// which resumes the connection there.
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					// Without Bluetooth LE the sync stops here with a tip, using the same API 18
					// split as connectFitBand.
					if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
						if ( android.os.Build.VERSION.SDK_INT >= 18) {
							progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
						} else {
							progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
						}
						
						return;
					}

					{
						// A bound Cling device takes priority; otherwise the generic band path
						// runs, which re-checks the adapter and the syncing flag.
						if (app.isClingBound()) {
							progressTipsText.setText("正在连接示例Pace...");
							clingManager.connect(app.getLoginUserId());
						} else {
							connectFitBand();
						}
					}

				}

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShareUtils.reset();

		// Re-reading the type lets a change made on the binding screen switch the sync path and
		// tips.
		deviceType = app.getDeviceType();
		if (hasStepSensor && PEDOMETER_TYPE.equals(deviceType)) {
			progressTipsText.setText("点击同步按钮，立即同步！");
		} else {
			// Non-pedometer devices need Bluetooth LE; without it the user gets a toast and a tip
			// instead of the sync prompt.
			if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
				if ( android.os.Build.VERSION.SDK_INT >= 18) {
					progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
				} else {
					progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
				}
				
			} else {
					progressTipsText.setText("点击同步按钮，立即同步！");
					// Redraws, and restarts the ring animation from zero on each resume.
					refreshData();

			}
		}

		// The second data row is hidden while a Cling device is bound.
		if (KYunHealthApplication.getInstance().isClingBound()) {
			dataTwoLayout.setVisibility(View.GONE);
		} else {
			dataTwoLayout.setVisibility(View.VISIBLE);
		}

		// Pace帮助页面，轻点交互
		if (!KYunHealthApplication.getInstance().hasShownSleepHelp()) {
			// The help overlay opens on every resume until the application reports it has been
			// shown.
			Intent intent = new Intent();
			intent.setClass(this, HelpImgActivity.class);
			intent.putExtra("thisLayout", "6");
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops any Cling connection no matter which device type is active.
		ClingSdk.disconnectDevice(false);
		// The band manager is disconnected unless the phone's own pedometer is the source, which
		// is the case where no band connection is made.
		if (!hasStepSensor || !PEDOMETER_TYPE.equals(deviceType)) {
			if (fitBandManager != null) {
				fitBandManager.disconnect();
				fitBandManager = null;
			}
		}

		// Pairs with the registerReceiver call in initListeners.
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
		}

		// Clearing the references keeps this activity from holding the singletons' handles after
		// destruction.
		clingManager = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent Data) {
		super.onActivityResult(requestCode, resultCode, Data);

		// Forwards every result to the share library so share flows started from the action bar
		// can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, Data);

		if (requestCode == REQUEST_ENABLE_BT) {
			// Continues only if the user accepted and the adapter reports STATE_ON; the adapter is
			// non-null here because the request is only issued when it exists.
			if (resultCode == RESULT_OK && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				if (app.isClingBound()) {
					progressTipsText.setText("正在连接示例Pace...");
					clingManager.connect(app.getLoginUserId());
					Toast.makeText(app, "Cling", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(app, "FitBand", Toast.LENGTH_SHORT).show();
					connectFitBand();
				}
			}
		}
	}

	// 刷新界面
	private void refreshData() {
		// Compares the sport record date with today's date in yyyy-MM-dd form; for example, a
		// record dated yesterday skips the database step sync.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String curDateStr = formatter.format(curDate);
		if (curDateStr.equals(getSportRecordDate())) {
			DataBaseManager dbManager = DataBaseManager.getInstance();
			SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd");
			Date today = new Date(System.currentTimeMillis());
			String todayStr = matter.format(today);
			// Returns -1 when no row exists for this user and day, as the insert branch below
			// assumes.
			int todaySteps = dbManager.getCurrentTodaySteps(app.getLoginUserId(), todayStr);
			// A record with zero steps never overwrites the database, and the database is only
			// raised, never lowered. For example, 3000 stored and 4200 synced gives an update to
			// 4200; 5000 stored leaves it as is.
			if (0 == getRunSteps2()) {
			} else if (todaySteps < getRunSteps2()) {
				// 跟步累同步最新步数
				StepTableItem item = new StepTableItem();
				item.setUserId(app.getLoginUserId());
				item.setUpdateDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				item.setStep(String.valueOf(getRunSteps2()));
				// -1 means no row yet, so a new one is inserted; any other value updates the
				// existing row.
				if (todaySteps == -1) {
					dbManager.InsertStepDataItem(item);
				} else {
					dbManager.updateTodaySteps(item);
				}
			}
		}
		// Starting at -1 makes the first step of the animation send 0, so the ring counts up from
		// empty.
		animatedPercent = -1;
		renderStatistics();
	}

	private void renderStatistics() {
		// Each duration is split into a zero-padded hours part and a minutes part.
		completenessText.setText("完成度："+sleepProgress + "%");
		targetHourText.setText(formatHours(getSleepTime2()));
		targetMinuteText.setText(formatMinutes(getSleepTime2()));
		//浅睡
		lightHourText.setText(formatHours(getLightSleep2()));
		lightMinuteText.setText(formatMinutes(getLightSleep2()));
		//深睡
		deepHourText.setText(formatHours(getDeepSleep2()));
		deepMinuteText.setText(formatMinutes(getDeepSleep2()));
		//入睡
		asleepHourText.setText(formatHours(getAsleepTime2()));
		asleepMinuteText.setText(formatMinutes(getAsleepTime2()));
		//做梦
		dreamHourText.setText(formatHours(getDreamTime2()));
		dreamMinuteText.setText(formatMinutes(getDreamTime2()));
		//清醒
		awakeHourText.setText(formatHours(getAwakeTime2()));
		awakeMinuteText.setText(formatMinutes(getAwakeTime2()));

		// A new thread is started on every call. For sleepProgress 75 it sends 76 messages (0 to
		// 75), about 20 ms apart, roughly 1.5 seconds in all.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// If sleepProgress is below 0 the loop never runs and the ring keeps its previous
				// value.
				while (animatedPercent < sleepProgress) {
					animatedPercent++;
					Message message = handler.obtainMessage();
					message.what = 2;
					message.obj = animatedPercent;
					handler.sendMessage(message);
					try {
						// The pause sets the animation speed; an interrupt is only logged and the
						// loop carries on.
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();

	}

	/**
	 * Takes total minutes and returns whole hours, padded to two digits below 10. For example, 125
	 * gives "02", while 600 gives "10" with no padding needed.
	 */
	private String formatHours(int minute) {
		String hour = "";

		int iHour = minute / 60;
		if (iHour < 10) {
			hour = "0" + iHour;
		} else {
			hour = "" + iHour;
		}

		return hour;
	}

	private String formatMinutes(int minute) {
		String minuteStr = "";

		// Only the remainder after whole hours is kept, so 125 gives "05" and 60 gives "00".
		int iMinute = minute % 60;
		if (iMinute < 10) {
			minuteStr = "0" + iMinute;
		} else {
			minuteStr = "" + iMinute;
		}

		return minuteStr;
	}

	/**
	 * The getters and setters below only read and write the fields that bindEntity fills and
	 * renderStatistics and refreshData read.
	 */
	public int getRunSteps2() {
		return runSteps;
	}

	public void setRunSteps(int runSteps) {
		this.runSteps = runSteps;
	}

	public int getRunGoal2() {
		return runGoal;
	}

	public void setRunGoal(int runGoal) {
		this.runGoal = runGoal;
	}

	public int getRunDistance2() {
		return runDistance;
	}

	public void setRunDistance(int runDistance) {
		this.runDistance = runDistance;
	}

	public int getSportProgress() {
		return sportProgress;
	}

	public void setSportProgress(int sportProgress) {
		this.sportProgress = sportProgress;
	}

	public String getSportType() {
		return sportType;
	}

	public void setSportType(String sportType) {
		this.sportType = sportType;
	}

	public String getSleepType() {
		return sleepType;
	}

	public void setSleepType(String sleepType) {
		this.sleepType = sleepType;
	}

	public String getSportRecordDate() {
		return sportRecordDate;
	}

	public void setSportRecordDate(String sportRecordDate) {
		this.sportRecordDate = sportRecordDate;
	}

	public float getActiveCalories2() {
		return activeCalories;
	}

	public void setActiveCalories(float activeCalories) {
		this.activeCalories = activeCalories;
	}
	//睡眠目标
	public int getSleepGoal2() {
		return sleepGoal;
	}

	public void setSleepGoal(int sleepGoal) {
		this.sleepGoal = sleepGoal;
	}

	/**
	 * Holds "0" until a band sync succeeds, which sets it to "1".
	 */
	public String getPendingPoint() {
		return pendingPoint;
	}

	public void setPendingPoint(String pendingPoint) {
		this.pendingPoint = pendingPoint;
	}
	//睡眠时间
	public int getSleepTime2() {
		return sleepTime;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
//深睡
	public int getDeepSleep2() {
		return deepSleep;
	}

	public void setDeepSleep(int deepSleep) {
		this.deepSleep = deepSleep;
	}
//浅睡
	public int getLightSleep2() {
		return lightSleep;
	}

	public void setLightSleep(int lightSleep) {
		this.lightSleep = lightSleep;
	}

	public String getSleepRecordDate() {
		return sleepRecordDate;
	}

	public void setSleepRecordDate(String sleepRecordDate) {
		this.sleepRecordDate = sleepRecordDate;
	}
//做梦时间
	public int getDreamTime2() {
		return dreamTime;
	}

	public void setDreamTime(int dreamTime) {
		this.dreamTime = dreamTime;
	}
	//睡眠进度
	public int getSleepProgress() {
		return sleepProgress;
	}

	public void setSleepProgress(int sleepProgress) {
		this.sleepProgress = sleepProgress;
	}

	public int getAsleepTime2() {
		return asleepTime;
	}

	public void setAsleepTime(int asleepTime) {
		this.asleepTime = asleepTime;
	}

	public int getAwakeTime2() {
		return awakeTime;
	}

	public void setAwakeTime(int awakeTime) {
		this.awakeTime = awakeTime;
	}

	/**
	 * 蓝牙状态监听广播
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// The receiver is registered only for this action; the check guards against any other
			// intent.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra yields -1, which matches no case and is ignored.
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
				case BluetoothAdapter.STATE_OFF:
					// Reacts only when a Bluetooth band is in use and the phone supports Bluetooth
					// LE.
					if (!PEDOMETER_TYPE.equals(deviceType) && SleepActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						// 蓝牙关闭
						if (fitBandManager != null) {
							// Drops a band connection that cannot continue once Bluetooth is off.
							fitBandManager.disconnect();
						}
						// Resetting the flag allows a fresh sync after Bluetooth comes back, even
						// though no callback fired.
						syncing = false;
						progressTipsText.setText("点击同步按钮，立即同步！");
					}
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:

					break;
				case BluetoothAdapter.STATE_ON:
					if (!PEDOMETER_TYPE.equals(deviceType) && SleepActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						// Restores the sync prompt once Bluetooth is back on; the user must press
						// sync again.
						progressTipsText.setText("点击同步按钮，立即同步！");
					}
					break;

				case BluetoothAdapter.STATE_TURNING_ON:

					break;

				}
			}
		}
	};
}
