/*
 * Drives the daily health dashboard, a fragment of cards for blood pressure, weight, steps, blood
 * sugar, sleep, HbA1c, lipids, oxygen, uric acid, waist, temperature, heart rate and ECG.
 * onCreateView inflates the layout and binds views through initViews; onResume then applies
 * per-card visibility from the 'item' switch string in the EveryDay preferences and calls
 * loadData. loadData fetches '/everyDay/<userId>' and hands a code-200 reply to bindEveryDayData,
 * which writes values and status colors into the cards, copies many readings onto the application
 * object and syncs today's step count into the local database. Each card's ring is animated by its
 * own Handler, which steps a progress counter field up one unit per 1 ms message. The animPending
 * flag, set on view creation and cleared by any handler tick, decides whether a bind animates or
 * fills a ring straight to 78. onClick routes card taps to their measuring or detail activities.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.BloodLipidMeasureActivity;
import com.elvitec.android.aoyahealth.activity.BloodPressDeviceActivity2;
import com.elvitec.android.aoyahealth.activity.BloodRedActivity;
import com.elvitec.android.aoyahealth.activity.BloodSugarDeviceActivity;
import com.elvitec.android.aoyahealth.activity.EveryDayManagerActivity;
import com.elvitec.android.aoyahealth.activity.HeartRateActivity;
import com.elvitec.android.aoyahealth.activity.HelpImgActivity;
import com.elvitec.android.aoyahealth.activity.LSWeightMeasureActivity;
import com.elvitec.android.aoyahealth.activity.OxygenDeviceActivity;
import com.elvitec.android.aoyahealth.activity.PillowActivity;
import com.elvitec.android.aoyahealth.activity.SleepActivity;
import com.elvitec.android.aoyahealth.activity.SportActivity;
import com.elvitec.android.aoyahealth.activity.TemperatureWriteActivity;
import com.elvitec.android.aoyahealth.activity.UricAcidDeviceActivity;
import com.elvitec.android.aoyahealth.activity.WaistWriteActivity;
import com.elvitec.android.aoyahealth.activity.WeightMeasureActivity;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.db.StepTableItem;
import com.elvitec.android.aoyahealth.ecg.ecgdemo.EcgActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.utils.AppConstants;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

public class EveryDayFragment extends Fragment implements View.OnClickListener {

    private ActionBar actionBar;  //标题
	private TextView  stepNumberText;//步数
	private TextView stepTargetText;//目标步数
	private TextView sleepHoursText;//睡眠小时
	private TextView sleepMinutesText;//睡眠分钟
	private TextView sleepGoalHoursText; //目标睡眠小时
	private TextView sleepGoalMinutesText; //目标睡眠分钟
	private TextView fastingSugarText;//空腹血糖
	private TextView sleepText;// 睡眠
	private TextView weightText;// 体重
	private TextView weightValueText;// 体重的kg
	private TextView bmiText;// bmi
	private TextView bodyFatText;// 体脂率
	/**
	 * Assigned only in showHelpIfFirstTime, which onCreateView calls, so loadData and
	 * bindEveryDayData rely on a view having been created before they read the user id or store
	 * readings here.
	 */
	private KYunHealthApplication application;
	/** 血糖 */
	private TextView bloodSugarText, postMealSugarText;
	/** 血红蛋白 */
	private TextView cruorinText, cruorinValueText;
	/** 血压 */
	private TextView bloodPressureText, highPressText, lowPressText,
			pulseText;
	/** 步数（消耗） */
	private TextView sportText;

	/** 总血脂 **/
	private TextView bloodLipidText;
	/** 总胆固醇 **/
	private TextView tcText;
	/** 总三酰甘油 **/
	private TextView tgText;
	/** 低密度脂蛋白 **/
	private TextView ldlText;
	/** 高密度脂蛋白 **/
	private TextView hdlText;

	/**
	 * Reopened on every onResume; the 'item' string stored here holds one show/hide character per
	 * switchable card.
	 */
	private SharedPreferences prefs;
	/**
	 * Character i is '0' to show card i, anything else hides it. Index order: blood sugar, sleep,
	 * lipid, cruorin, oxygen, uric acid, waist, temperature, heart rate, ECG. Blood pressure,
	 * weight and steps have no switch and are always shown.
	 */
	private String itemSwitches;

    /**
     * Card roots toggled between VISIBLE and GONE by onResume; most of them are also click targets
     * registered in initViews.
     */
    private LinearLayout waistLayout, ecgLayout;// 腰围、心电总布局
    private LinearLayout sleepLayout, oxygenLayout, uricAcidLayout;
    private LinearLayout heartRateLayout,temperatureLayout;

    /**体温下面的控件**/
    private RoundProgressBar temperatureBar;
    private TextView temperatureText,temperatureValueText,temperatureRangeText;

    /** 心率**/
    private TextView heartRateText,heartRateValueText,heartRateLimitText;
    /**
     * Heart rate ring; its handler jumps straight to 78 when the ring is not shown on screen.
     */
    private RoundProgressBar heartRateBar;
    /** 静息心电**/
    private TextView ecgText,ecgValueText,ecgLimitText;
    private RoundProgressBar ecgBar;

	/**
	 * Switchable card roots for blood sugar, HbA1c and lipids; unlike the oxygen-style cards,
	 * their handlers do not check visibility.
	 */
	private LinearLayout bloodSugarLayout, cruorinLayout, bloodLipidLayout;
	

    /**腰围下面的控件**/
    private RoundProgressBar waistBar;
    private TextView waistText,waistValueText,waistRangeText;


    /**枕头下面的控件**/
    private RoundProgressBar pillowBar;
    private TextView pillowText,pillowTimeText,pillowSnoringText,pillowStopText;
    private LinearLayout pillowLayout;//枕头总布局

    /**尿酸下面的控件**/
    private RoundProgressBar uricAcidBar;
    private TextView uricAcidText,uricAcidValueText,uricRangeText;


    /**血氧下面的控件**/
    private RoundProgressBar oxygenBar;
    private TextView oxygenText,oxygenValueText,oxygenPulseText,oxygenBloodText;


	/** 血红蛋白 */
	private RoundProgressBar cruorinBar;
	/** 血糖 */
	private RoundProgressBar bloodSugarBar;
	/** 血压 */
	private RoundProgressBar bloodPressBar;
	/** 体重 */
	private RoundProgressBar weightBar;
	/** 步数 */
	private RoundProgressBar sportBar;
	/** 睡眠 */
	private RoundProgressBar sleepBar;
	/** 血脂 */
	private RoundProgressBar bloodLipidBar;
	/** Info */
	private BaseEntity<EveryDayEntity> everyDayData;

	/**
	 * Container invalidated after each successful bind so the whole dashboard redraws.
	 */
	private LinearLayout shareLayout;
    /**
     * Starts true and is cleared in onCreateView. Until then onHiddenChanged does nothing, so no
     * analytics call or load is attempted before views and the application reference exist.
     */
    private boolean isFrinst = true; //第一次进来
    /**
     * Set true by every onCreateView and cleared by the first tick of any card handler. While
     * true, bindEveryDayData queues ring animations; once false, a ring still at 0 is set to 78 in
     * one step and a ring already above 0 is left as it is.
     */
    private boolean animPending = false; //创建视图后首次加载数据时播放进度动画

	/**
	 * Inflated with a null parent, then views are bound, the first-load animation is armed and
	 * isFrinst is cleared before the guide check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		rootView = View.inflate(getActivity(),
				R.layout.fragment_every_day,
				null);
		// Must run before onResume, which toggles the layouts looked up here, and before any bind,
		// which writes to every card view.
		initViews(rootView);
		animPending = true;
		isFrinst = false;
        // Also caches the application instance, which later methods need.
        showHelpIfFirstTime();
		return rootView;
	}


    //显示引导页
    private void showHelpIfFirstTime() {
        // The only assignment of this field in the fragment, so this call must precede any load.
        application = KYunHealthApplication.getInstance();
        // Only reads the guide flag; when it is not yet set, the help screen opens on every
        // created view.
        if (!KYunHealthApplication.getInstance().isGuideShown()) {//是否显示过该页面
            Intent intent = new Intent();
            intent.setClass(getActivity(), HelpImgActivity.class);
            // HelpImgActivity receives the layout key "9" as a string extra.
            intent.putExtra("thisLayout", "9");
            startActivity(intent);
            // Replaces the default activity transition with a fade.
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }




	/**
	 * Blood pressure ring loop for what 0: each tick sets the bar to bloodPressProgress,
	 * increments it and reposts itself after 1 ms. From 0 that shows 0, 1, … 78 over 79 ticks; the
	 * next tick finds 79 > 78, clamps the counter and bar to 78 and stops. The counter is never
	 * reset, so a later run that starts at 78 ends after two ticks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler bloodPressHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 0)
			{
				// Any tick ends the first-load phase, so binds after this point fill rings
				// directly instead of animating.
				animPending = false;
				if (bloodPressProgress > 78)
				{
					bloodPressProgress = 78;
					bloodPressBar.setProgress(78);
				} else
				{
					bloodPressBar.setProgress(bloodPressProgress++);
					// A new Message is needed because the looper recycles the one being handled
					// once handleMessage returns; what and obj are copied so the next tick reaches
					// the same branch.
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					bloodPressHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Same loop as the blood pressure handler, keyed by what 1 and driving weightBar through
	 * weightProgress, capped at 78.
	 */
	@SuppressLint("HandlerLeak")
	private Handler weightHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 1)
			{
				animPending = false;
				if (weightProgress > 78)
				{
					weightProgress = 78;
					weightBar.setProgress(78);
				} else
				{
					weightBar.setProgress(weightProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					weightHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Step ring loop for what 2. msg.obj carries the server progress as a decimal string and is
	 * parsed on every tick. While sportProgress is at most the target, the bar shows the counter
	 * and the counter rises by one; after that, counter and bar are set to the target and the loop
	 * stops. Example: target "3" from 0 shows 0, 1, 2, 3, then a fifth tick sets 3.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sportHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 2)
			{
				animPending = false;
				String p = (String) msg.obj;
				if (sportProgress <= Integer.parseInt(p))
				{
					sportBar.setProgress(sportProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					sportHandler.sendMessageDelayed(message, 1);
					super.handleMessage(msg);
				} else
				{
					// Also reached on the first tick when the counter is left above a smaller new
					// target, for example 65 from an earlier load and a new target of 40, so the
					// bar drops straight to 40.
					sportProgress = Integer.parseInt(p);
					sportBar.setProgress(Integer.parseInt(p));
				}
			}
		}
	};

	/**
	 * Same loop as the blood pressure handler, keyed by what 3 and driving bloodSugarBar through
	 * bloodSugarProgress.
	 */
	@SuppressLint("HandlerLeak")
	private Handler bloodSugarHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 3)
			{
				animPending = false;
				if (bloodSugarProgress > 78)
				{
					bloodSugarProgress = 78;
					bloodSugarBar.setProgress(78);
				} else
				{
					bloodSugarBar.setProgress(bloodSugarProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					bloodSugarHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Per-card animation counters. Each keeps its value between loads, so a later animation starts
	 * where the last one stopped rather than at 0.
	 */
	private int bloodPressProgress = 0;

	private int weightProgress = 0;

	private int sportProgress = 0;

	private int bloodSugarProgress = 0;

	/**
	 * Sleep ring loop for what 4, with the same target logic as the step handler but the test
	 * written the other way round. It counts up while sleepProgress is at most the parsed target
	 * and snaps counter and bar to the target once the counter exceeds it. bindEveryDayData never
	 * queues a target of "0"; it shows a 0% label instead.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sleepHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 4)
			{
				animPending = false;
				String p = (String) msg.obj;
				// A counter left above a smaller target from an earlier load drops the bar to the
				// target on the first tick.
				if (sleepProgress > Integer.parseInt(p))
				{
					sleepProgress = Integer.parseInt(p);
					sleepBar.setProgress(Integer.parseInt(p));
				} else
				{
					sleepBar.setProgress(sleepProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					sleepHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	private int sleepProgress = 0;
	

	/**
	 * Same loop as the blood pressure handler, keyed by what 5 and driving cruorinBar through
	 * cruorinProgress.
	 */
	@SuppressLint("HandlerLeak")
	private Handler cruorinHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 5)
			{
				animPending = false;
				if (cruorinProgress > 78)
				{
					cruorinProgress = 78;
					cruorinBar.setProgress(78);
				} else
				{
					cruorinBar.setProgress(cruorinProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					cruorinHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Has no explicit initialiser, but as an int field it starts at 0 like the other counters.
	 */
	private int cruorinProgress;

	/**
	 * Lipid ring loop for what 6. Once the counter has passed 78, messages are dropped without
	 * touching the bar. While counting, the bar's isFocusable() picks the branch: when it returns
	 * false the bar and counter jump to 78 in one step, otherwise the bar steps up by one per 1 ms
	 * repost.
	 */
	@SuppressLint("HandlerLeak")
	private Handler bloodLipidHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 6)
			{
				animPending = false;
				if (bloodLipidProgress > 78)
				{
					// Returning here also skips super.handleMessage, which has no effect because
					// the base Handler implementation is empty.
					return;
				}
				if (!bloodLipidBar.isFocusable())
				{
					bloodLipidProgress = 78;
					bloodLipidBar.setProgress(78);
				} else
				{
					bloodLipidBar.setProgress(bloodLipidProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					bloodLipidHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	private int bloodLipidProgress = 0;
	

	/**
	 * Oxygen ring loop for what 7. It has the lipid handler's shape, but the shortcut is taken
	 * when isShown() is false, meaning the bar or one of its ancestors is not visible or the bar
	 * is not attached. Such a ring jumps to 78 at once instead of stepping.
	 */
	@SuppressLint("HandlerLeak")
	private Handler oxygenHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 7)
			{
				animPending = false;
				// After a completed run the counter is 79, so later messages for this card return
				// at once and leave the bar at 78.
				if (oxygenProgress > 78)
				{
					return;
				}
				if (!oxygenBar.isShown())
				{
					oxygenProgress = 78;
					oxygenBar.setProgress(78);
				} else
				{
					oxygenBar.setProgress(oxygenProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					oxygenHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	private int oxygenProgress = 0;
	
	/**
	 * Uric acid ring loop for what 8, same as the oxygen handler: it is gated by isShown() and
	 * capped at 78.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uricAcidHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 8)
			{
				animPending = false;
				if (uricAcidProgress > 78)
				{
					return;
				}
				if (!uricAcidBar.isShown())
				{
					uricAcidProgress = 78;
					uricAcidBar.setProgress(78);
				} else
				{
					uricAcidBar.setProgress(uricAcidProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					uricAcidHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	private int uricAcidProgress = 0;
	
	/**
	 * Waist ring loop for what 9, same as the oxygen handler: it is gated by isShown() and capped
	 * at 78.
	 */
	@SuppressLint("HandlerLeak")
	private Handler waistHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 9)
			{
				animPending = false;
				if (waistProgress > 78)
				{
					return;
				}
				if (!waistBar.isShown())
				{
					waistProgress = 78;
					waistBar.setProgress(78);
				} else
				{
					waistBar.setProgress(waistProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					waistHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	private int waistProgress = 0;
	/**
	 * Temperature ring loop for what 10, same as the oxygen handler: it is gated by isShown() and
	 * capped at 78.
	 */
	@SuppressLint("HandlerLeak")
	private Handler temperatureHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 10)
			{
				animPending = false;
				if (temperatureProgress > 78)
				{
					return;
				}
				if (!temperatureBar.isShown())
				{
					temperatureProgress = 78;
					temperatureBar.setProgress(78);
				} else
				{
					temperatureBar.setProgress(temperatureProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					temperatureHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	private int temperatureProgress = 0;
	/**
	 * Heart rate ring loop for what 11, same as the oxygen handler: it is gated by isShown() and
	 * capped at 78.
	 */
	@SuppressLint("HandlerLeak")
	private Handler heartRateHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 11)
			{
				animPending = false;
				if (heartRateProgress > 78)
				{
					return;
				}
				if (!heartRateBar.isShown())
				{
					heartRateProgress = 78;
					heartRateBar.setProgress(78);
				} else
				{
					heartRateBar.setProgress(heartRateProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					heartRateHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	private int heartRateProgress = 0;
	/**
	 * ECG ring loop for what 12, same as the oxygen handler: it is gated by isShown() and capped
	 * at 78.
	 */
	@SuppressLint("HandlerLeak")
	private Handler ecgHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 12)
			{
				animPending = false;
				if (ecgProgress > 78)
				{
					return;
				}
				if (!ecgBar.isShown())
				{
					ecgProgress = 78;
					ecgBar.setProgress(78);
				} else
				{
					ecgBar.setProgress(ecgProgress++);
					Message message = Message.obtain();
					message.what = msg.what;
					message.obj = msg.obj;
					ecgHandler.sendMessageDelayed(message, 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	private int ecgProgress = 0;

	/**
	 * Runs on every return to the fragment. It starts analytics page tracking when visible,
	 * re-reads the card switches so preference changes take effect on return, and reloads data
	 * when visible.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// The page is only tracked while not hidden; onHiddenChanged covers show and hide
		// transitions that do not pass through resume and pause.
		if(!isHidden()){
			MobclickAgent.onPageStart("EveryDayFragment");
		}
		
		// The default "00000000" has every character '0', so with no stored value every switchable
		// card is shown.
		prefs = getActivity().getSharedPreferences("EveryDay", Context.MODE_PRIVATE);
		itemSwitches = prefs.getString("item", "00000000");
		// Any length below 10 gets four '0's appended. The 8-char default becomes 12 chars, so
		// positions 8 and 9 read '0' and those cards show.
		if (itemSwitches.length() < 10)
		{
			itemSwitches = itemSwitches + "0000";
		}
		// Each index drives one card in the order given on itemSwitches. A '0' shows the card and
		// any other character hides it with GONE, which also removes its space from the layout.
		if ('0' == itemSwitches.charAt(0))
		{
			bloodSugarLayout.setVisibility(View.VISIBLE);
		} else
		{
			bloodSugarLayout.setVisibility(View.GONE);
		}
		if ('0' == itemSwitches.charAt(1))
		{
			sleepLayout.setVisibility(View.VISIBLE);
		} else
		{
			sleepLayout.setVisibility(View.GONE);
		}

		if ('0' == itemSwitches.charAt(2))
		{
			bloodLipidLayout.setVisibility(View.VISIBLE);
		} else
		{
			bloodLipidLayout.setVisibility(View.GONE);
		}

		if ('0' == itemSwitches.charAt(3))
		{
			cruorinLayout.setVisibility(View.VISIBLE);
		} else
		{
			cruorinLayout.setVisibility(View.GONE);
		}


		if ('0' == itemSwitches.charAt(4))
		{
			oxygenLayout.setVisibility(View.VISIBLE);
		} else
		{
			oxygenLayout.setVisibility(View.GONE);
		}
		
		if ('0' == itemSwitches.charAt(5))
		{
			uricAcidLayout.setVisibility(View.VISIBLE);
		} else
		{
			uricAcidLayout.setVisibility(View.GONE);
		}
		
		if ('0' == itemSwitches.charAt(6))
		{
			waistLayout.setVisibility(View.VISIBLE);
		} else
		{
			waistLayout.setVisibility(View.GONE);
		}
		
		if ('0' == itemSwitches.charAt(7))
		{
			temperatureLayout.setVisibility(View.VISIBLE);

		} else
		{
			temperatureLayout.setVisibility(View.GONE);
		}
		// Indexes 8 and 9 are always in range here because shorter strings were padded above; a
		// stored string of 10 or more characters is used as is.
		if ('0' == itemSwitches.charAt(8))
		{
			heartRateLayout.setVisibility(View.VISIBLE);

		} else
		{
			heartRateLayout.setVisibility(View.GONE);
		}

        if ('0' == itemSwitches.charAt(9))
        {
            ecgLayout.setVisibility(View.VISIBLE);
        } else
        {
            ecgLayout.setVisibility(View.GONE);
        }
		// A fragment resumed while hidden does not load; it loads when onHiddenChanged reports it
		// shown.
		if (!isHidden())
		{
			loadData();
		}
	}

	/**
	 * Handles show and hide transactions. On show it starts the analytics page and reloads, so
	 * switching back to this tab always refreshes; on hide it ends the page.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		// Before onCreateView has run, views and the application reference are not set, so the
		// callback is ignored.
		if (!isFrinst)
		{
			if (!isHidden())
			{
				MobclickAgent.onPageStart("EveryDayFragment");
				loadData();
			}else
			{
				MobclickAgent.onPageEnd("EveryDayFragment");
			}
		}
	}

	/**
	 * Fetches the logged-in user's dashboard only when a network is available; otherwise it shows
	 * the connection-failure toast and leaves the cards as they were.
	 */
	private void loadData()
	{
		Log.e("wkk", "加载数据");
		if (NetworkUtils.isNetworkAvailable(getActivity()))
		{
			// The path is built from the user id on the cached application object, so this needs
			// showHelpIfFirstTime to have run.
			HttpUtils.get("/everyDay/" + application.getLoginUserId()).build()

					.execute(new StringCallback()
					{
						@Override
						public void onResponse(String response, int id)
						{
							// The anonymous TypeToken subclass keeps the generic argument, so Gson
							// builds an EveryDayEntity for the detail rather than a generic map.
							// The parsed reply is kept in everyDayData for onClick.
							everyDayData = new Gson().fromJson(response, new TypeToken<BaseEntity<EveryDayEntity>>() {}.getType());
							// Only code "200" is bound; any other code shows the server's
							// description as a toast, and the previous card contents stay.
							if ("200".equals(everyDayData.getCode()))
							{
								// The reply can arrive after the fragment has been detached, when
								// getResources() and the views can no longer be used, so binding
								// is skipped then.
								if(getActivity() != null && isAdded())
								{
									bindEveryDayData(everyDayData);
									shareLayout.postInvalidate();
								}
							}else{
								ToastUtils.show(getActivity(), everyDayData.getDescription());
							}
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							// Network or HTTP failure only shows a toast, and only while the
							// fragment is attached.
							if(getActivity() != null && isAdded()){
								ToastUtils.show(getActivity(), R.string.default_toast_net_request_failed);
							}
						}
					});
		} else
		{
			ToastUtils.show(getActivity(), R.string.connect_failuer_toast);
		}
	}

	/**
	 * 根据服务端数据更新界面
	 */
	@SuppressLint("SimpleDateFormat")
	private void bindEveryDayData(BaseEntity<EveryDayEntity> everyDayData) {

		// Every card's bean is read up front; any of them may be null when the server has no
		// reading. Each section below has its own try/catch, so an exception in one card is logged
		// and the remaining cards are still bound.
		EveryDayEntity data = everyDayData.getDetail();

		EveryDayEntity.BloodPressBean pressBean = data.getBloodPress(); // 血压[血压、脉搏]

		EveryDayEntity.WeightBean weightBean = data.getWeight(); // 体重[kg、BMI,体脂(%)]

		EveryDayEntity.SportBean sportBean = data.getSport(); // 步数
		// 血糖[空腹血糖、餐后血糖]
		EveryDayEntity.BloodSugarBean sugarBean = data.getBloodSugar();
		// 睡眠
		final EveryDayEntity.SleepBean sleepBean = data.getSleep();

		EveryDayEntity.HbA1cBean hbA1cBean = data.getHbA1c();// 血红蛋白检测
        EveryDayEntity.BloodLipidBean bloodLipidBean = data.getBloodLipid();// 总血脂
        EveryDayEntity.BloodOxygenBean bloodOxygenBean = data.getBloodOxygen();// 总血氧
		EveryDayEntity.UricAcidBean uricAcidBean = data.getUricAcid();// 尿酸
		EveryDayEntity.WaistLineBean waistLineBean = data.getWaistLine();// 腰围
		EveryDayEntity.TemperatureBean temperatureBean = data.getTemperature();// 体温
		EveryDayEntity.HeartRateBean heartRateBean = data.getHeartRate();//心率
		EveryDayEntity.EcgBean ecgBeanBean = data.getEcgBean();//心电
		data.getPillow();//枕头

		// Run and sleep goals are pushed to the application before the step sync and card binding.
		if (sportBean != null) {
			application.setRunGoal(sportBean.getRunGoal());
		}
		if (sleepBean != null) {
			application.setSleepGoal(sleepBean.getSleepGoal());
		}
		// 同步步数到本地
		try
		{
			// Local step sync. Only a sport record dated today (yyyy-MM-dd, by the device clock
			// and default time zone) is considered. A null sportBean throws here, so the catch
			// skips the sync while the sport card below still shows its "no data" state.
			String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String dataDate = sportBean.getRecordDate();
			if (todayDate.equals(dataDate))
			{
				DataBaseManager dateBaseManager = DataBaseManager.getInstance();
				// 获取本地的步数
				int current = dateBaseManager.getCurrentTodaySteps(
						application.getLoginUserId(),
						new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				// The local count is replaced only when the server count is larger, so local steps
				// never go down. Example: local 1200 and server "1500" store 1500; server "900"
				// leaves 1200.
				if (sportBean.getRunSteps() != null)
				{
					if (current < Integer.parseInt(sportBean.getRunSteps()))
					{
						// 更新步数
						StepTableItem item = new StepTableItem();
						item.setUserId(application.getLoginUserId());
						item.setUpdateDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
						item.setStep(sportBean.getRunSteps());
						// A local result of -1 is handled as "no row for today" and inserts a new
						// row; any other value updates the existing row.
						if (current == -1)
						{
							dateBaseManager.InsertStepDataItem(item);// 插入步数
						} else
						{
							dateBaseManager.updateTodaySteps(item);// 更新步数
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		 try
		{
			 //血压
			if (pressBean != null)
			{
				// Blood pressure ring. On the first bind after view creation the animation is
				// queued; on later binds a ring still at 0 is set to 78 at once and a ring already
				// filled is left as it is.
				Message message = new Message();
				message.what = 0;
				if (animPending)
				{
					bloodPressHandler.sendMessageDelayed(message, 0);
				}else{
					if(bloodPressBar.getProgress() == 0){
						bloodPressBar.setProgress(78);
					}
				}
				// The type code picks the color: "0" normal, "1" high, "2" low, "3" danger. Any
				// other value leaves the colors from the previous bind.
				String dataString = pressBean.getType();// type
				// high
				application.setHighPress(pressBean.getHighPress());
				//low
				application.setLowPress(pressBean.getLowPress());
				//pulse
				application.setPulse(pressBean.getPulse());

				pulseText.setText(pressBean.getPulse());
				highPressText.setText(pressBean.getHighPress());
				lowPressText.setText(pressBean.getLowPress());
				bloodPressureText.setText(pressBean.getDescription());// 正常、high、low
				if ("0".equals(dataString))// 正常
				{
					setBloodPressColor(getResources().getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(dataString))// high
				{
					setBloodPressColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("2".equals(dataString))// low
				{
					setBloodPressColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("3".equals(dataString))// 危险
				{
					setBloodPressColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}
				bloodPressBar.postInvalidate();
			} else
			{
				// No reading: shows 未测, greys the ring and label and stores empty strings for the
				// pressure values on the application. Progress is not reset, so a ring filled
				// earlier stays full but grey.
				bloodPressureText.setText("未测");
				bloodPressureText.setTextColor(getResources().getColor(R.color.login_logo_text_color));
				bloodPressBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				pulseText.setText("");
				highPressText.setText("");
				lowPressText.setText("");
				application.setHighPress("");
				application.setLowPress("");
				application.setPulse("");
				bloodPressBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			//体重、脂肪
			if (weightBean != null)
			{
				// Only the weight value is stored on the application; BMI and body fat are only
				// displayed. Colors follow the same type codes as blood pressure.
				String weightString = weightBean.getType();
				application.setWeight(weightBean.getWeight());

				weightValueText.setText(weightBean.getWeight());
				bmiText.setText(weightBean.getBmi());
				bodyFatText.setText(weightBean.getBf());
				weightText.setText(weightBean.getDescription());
				if ("0".equals(weightString))// 正常
				{
					setWeightColor(getResources()
							.getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(weightString))// high
				{
					setWeightColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("2".equals(weightString))// low
				{
					setWeightColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("3".equals(weightString))// 危险
				{
					setWeightColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}

                // Same animate-or-fill rule as the blood pressure ring.
                Message message = new Message();
                message.what = 1;
                if (animPending) {
                    weightHandler.sendMessageDelayed(message, 0);
                } else {
                    if (weightBar.getProgress() == 0) {
                        weightBar.setProgress(78);
                    }
                }
				weightBar.postInvalidate();
			} else
			{

				// No reading: clears the values, greys the ring and label, and leaves progress as
				// it was.
				weightValueText.setText("");
				bmiText.setText("");
				bodyFatText.setText("");
				weightText.setText("未测");
				weightBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				weightText.setTextColor(getResources().getColor(R.color.login_logo_text_color));
				weightBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			//运动消耗
			if (sportBean != null)
			{
				// Step card colors follow the same type codes as blood pressure.
				String sportString = sportBean.getType();
				stepTargetText.setText(sportBean.getRunGoal() + "");// 目标步数
				stepNumberText.setText(sportBean.getRunSteps() + "");// 运动步数
				// The separate 0% label is hidden by default and shown only for zero progress or
				// missing sport data; in those cases the ring's own text is made transparent so
				// the label stands in for it.
				sportText.setVisibility(View.GONE);
				if ("0".equals(sportString))// 正常
				{
					setSportColor(getResources()
							.getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(sportString))// high
				{
					setSportColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("2".equals(sportString))// low
				{
					setSportColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("3".equals(sportString))// 危险
				{
					setSportColor(getResources()
							.getColor(R.color.ky_color_list_item_danger));
				}

                Message message = new Message();
                message.what = 2;
                // Unlike most cards, the step ring animates on every bind with positive progress,
                // whatever animPending says, toward the server's progress value. Example: "65"
                // steps from sportProgress up to 65, while "0" shows the 0% label. A non-numeric
                // progress throws, and the catch skips the rest of this card.
                message.obj = sportBean.getProgress();
                if (Integer.parseInt(sportBean.getProgress()) > 0) {
                    sportHandler.sendMessageDelayed(message, 0);
                } else {
                    sportText.setVisibility(View.VISIBLE);
                    sportBar.setTextColor(getResources().getColor(R.color.float_transparent));
                    sportText.setText("0%");
                }

				sportBar.postInvalidate();
			} else
			{
				// No sport data: greys the ring, clears both counts and shows the 0% label with
				// the ring text hidden.
				sportText.setVisibility(View.VISIBLE);
				sportBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				stepNumberText.setText("");
				stepTargetText.setText("");
				sportBar.setTextColor(getResources().getColor(R.color.float_transparent));
				sportBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			//血糖
			if (sugarBean != null)
			{
				// Both readings are stored on the application as well as displayed; colors follow
				// the same type codes as blood pressure.
				String sugarString = sugarBean.getType();
				postMealSugarText.setText(sugarBean.getBloodSugar());
				fastingSugarText.setText(sugarBean.getEmptyBloodSugar());
				bloodSugarText.setText(sugarBean.getDescription());
				application.setBloodSugar(sugarBean.getBloodSugar());
				application.setEmptyBloodSugar(sugarBean.getEmptyBloodSugar());
				if ("0".equals(sugarString))// 正常
				{
					setBloodSugarColor(getResources().getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(sugarString))// high
				{
					setBloodSugarColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("2".equals(sugarString))// low
				{
					setBloodSugarColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("3".equals(sugarString))// 危险
				{
					setBloodSugarColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}

                // Same animate-or-fill rule as the blood pressure ring.
                Message message = new Message();
                message.what = 3;
                if (animPending) {
                    bloodSugarHandler.sendMessageDelayed(message, 0);
                } else {
                    if (bloodSugarBar.getProgress() == 0) {
                        bloodSugarBar.setProgress(78);
                    }
                }

				bloodSugarBar.postInvalidate();
			} else
			{
				// No reading: stored readings become empty strings and the ring is greyed, with
				// progress left as it was.
				application.setBloodSugar("");
				application.setEmptyBloodSugar("");
				postMealSugarText.setText("");
				fastingSugarText.setText("");
				bloodSugarText.setText("未测");
				bloodSugarText.setTextColor(getResources().getColor(R.color.login_logo_text_color));
				bloodSugarBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				bloodSugarBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			//睡眠
			if (sleepBean != null)
			{
				String sleepString = sleepBean.getType();
				// The bar is first set straight to the server progress. The animation queued below
				// then resets it to the counter value on its first tick and climbs back, unless
				// progress is 0.
				int progress = Integer.parseInt(sleepBean.getProgress());
				sleepBar.setProgress(progress);
				sleepText.setVisibility(View.GONE);

                if (!StringUtils.isEmpty(sleepBean.getSleepGoal())) {
                    // Minutes are split into zero-padded hours and minutes. Example: goal "450"
                    // gives 450/60 = 7, shown as "07", and 450%60 = 30, shown as "30"; "65" gives
                    // "01" and "05". Hours of 100 or more keep all their digits. An empty goal
                    // leaves the previous text.
                    String hourGoal = String.valueOf((Integer.parseInt(sleepBean.getSleepGoal()) / 60));
                    String hours = hourGoal;
                    if (hourGoal.length() <= 1) {
                        hours = "0" + hourGoal;
                    }
                    String minutesGoal = String.valueOf(Integer.parseInt(sleepBean.getSleepGoal()) % 60);
                    String minutes = minutesGoal;
                    if (minutesGoal.length() <= 1) {
                        minutes = "0" + minutesGoal;
                    }
                    sleepGoalHoursText.setText(hours);
                    sleepGoalMinutesText.setText(minutes);
                }
                if (!StringUtils.isEmpty(sleepBean.getSleepTime())) {
                    // Same split for the time slept; an empty value leaves the previous text in
                    // place.
                    String hourSleep = String.valueOf((Integer.parseInt(sleepBean.getSleepTime()) / 60));
                    String hours = hourSleep;
                    if (hourSleep.length() <= 1) {
                        hours = "0" + hourSleep;
                    }
                    String minutesGoal = String.valueOf(Integer.parseInt(sleepBean.getSleepTime()) % 60);
                    String minutes = minutesGoal;
                    if (minutesGoal.length() <= 1) {
                        minutes = "0" + minutesGoal;
                    }
                    sleepHoursText.setText(hours);
                    sleepMinutesText.setText(minutes);
                }
				
				// Colors are set before the zero check below, so for zero progress the transparent
				// ring text set there wins over the status color.
				if ("0".equals(sleepString))// 正常
				{
					setSleepColor(getResources().getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(sleepString))// high
				{
					setSleepColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("2".equals(sleepString))// low
				{
					setSleepColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("3".equals(sleepString))// 危险
				{
					setSleepColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}


                /*睡眠为无数据时*/
                Message message = new Message();
                message.what = 4;
                message.obj = sleepBean.getProgress();
                // Zero progress shows the 0% label and hides the ring text. Any other value
                // animates toward it on every bind, like the step ring, regardless of animPending.
                if (Integer.parseInt(sleepBean.getProgress()) == 0) {
                    sleepText.setVisibility(View.VISIBLE);
                    sleepBar.setTextColor(getResources().getColor(R.color.float_transparent));
                    sleepText.setText("0%");
                } else {
                    sleepHandler.sendMessageDelayed(message, 0);
                }
				sleepBar.postInvalidate();
			} else
			{
				// No sleep data: greys the ring, hides its text, shows the separate label and
				// clears all four time fields.
				sleepText.setVisibility(View.VISIBLE);
				sleepBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				sleepBar.setTextColor(getResources().getColor(R.color.float_transparent));
				sleepHoursText.setText("");
				sleepMinutesText.setText("");
				sleepGoalMinutesText.setText("");
				sleepGoalHoursText.setText("");

				sleepBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			//血红蛋白
			if (hbA1cBean != null)
			{
				// Only "0" and "1" have their own colors; every other type, including a null one,
				// is drawn in the danger color.
				String cruorinString = hbA1cBean.getType();
				cruorinValueText.setText(hbA1cBean.getHbA1c() + "");
				cruorinText.setText(hbA1cBean.getDescription());
				if ("0".equals(cruorinString))// 正常
				{
					setCruorinColor(getResources()
							.getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(cruorinString))// high
				{
					setCruorinColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else
				{
					setCruorinColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}

				// Same animate-or-fill rule as the blood pressure ring.
				Message message = new Message();
				message.what = 5;
				if (animPending) {
					cruorinHandler.sendMessageDelayed(message, 0);
				} else {
					if (cruorinBar.getProgress() == 0) {
						cruorinBar.setProgress(78);
					}
				}
				cruorinBar.postInvalidate();
			} else
			{
				// No reading: clears the value, shows 未测 in the grey homePage_959595 color and
				// greys the ring.
				cruorinValueText.setText("");
				cruorinText.setText("未测");
				cruorinText.setTextColor(getResources().getColor(R.color.homePage_959595));
				cruorinBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				cruorinBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			//血脂
			if (bloodLipidBean != null)
			{
				// Each component shows empty text when its value is empty. The overall label is
				// chosen here instead of taken from a server description: type "0" shows 正常 in the
				// normal color, any other type 异常 in the danger color.
				String cruorinString = bloodLipidBean.getType();
				tcText.setText(StringUtils.isEmpty(bloodLipidBean.getTc())?"":bloodLipidBean.getTc() + "");
				tgText.setText(StringUtils.isEmpty(bloodLipidBean.getTg())?"":bloodLipidBean.getTg() + "");
				ldlText.setText(StringUtils.isEmpty(bloodLipidBean.getLdl())?"":bloodLipidBean.getLdl() + "");
				hdlText.setText(StringUtils.isEmpty(bloodLipidBean.getHdl())?"":bloodLipidBean.getHdl() + "");

				if ("0".equals(cruorinString))// 正常
				{
					bloodLipidText.setText("正常");
					bloodLipidText.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
					bloodLipidBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_normal));
				} else
				{
					bloodLipidText.setText("异常");
					bloodLipidText.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
					bloodLipidBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}

				// Component type codes use their own order: "0" low, "1" normal, "2" high, "3"
				// danger, unlike the card-level codes where "0" is normal. Other values keep the
				// previous color.
				if ("0".equals(bloodLipidBean.getTcType()))
				{
					tcText.setTextColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("1".equals(bloodLipidBean.getTcType()))
				{
					tcText.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
				} else if ("2".equals(bloodLipidBean.getTcType()))
				{
					tcText.setTextColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("3".equals(bloodLipidBean.getTcType()))
				{
					tcText.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}

				if ("0".equals(bloodLipidBean.getTgType()))
				{
					tgText.setTextColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("1".equals(bloodLipidBean.getTgType()))
				{
					tgText.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
				} else if ("2".equals(bloodLipidBean.getTgType()))
				{
					tgText.setTextColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("3".equals(bloodLipidBean.getTgType()))
				{
					tgText.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}

				if ("0".equals(bloodLipidBean.getLdlType()))
				{
					ldlText.setTextColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("1".equals(bloodLipidBean.getLdlType()))
				{
					ldlText.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
				} else if ("2".equals(bloodLipidBean.getLdlType()))
				{
					ldlText.setTextColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("3".equals(bloodLipidBean.getLdlType()))
				{
					ldlText.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}

				if ("0".equals(bloodLipidBean.getHdlType()))
				{
					hdlText.setTextColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("1".equals(bloodLipidBean.getHdlType()))
				{
					hdlText.setTextColor(getResources().getColor(R.color.ky_color_list_item_normal));
				} else if ("2".equals(bloodLipidBean.getHdlType()))
				{
					hdlText.setTextColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("3".equals(bloodLipidBean.getHdlType()))
				{
					hdlText.setTextColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}

                // Same animate-or-fill rule as the blood pressure ring.
                Message message = new Message();
                message.what = 6;
                if (animPending) {
                    bloodLipidHandler.sendMessageDelayed(message, 0);
                } else {
                    if (bloodLipidBar.getProgress() == 0) {
                        bloodLipidBar.setProgress(78);
                    }
                }

				bloodLipidBar.postInvalidate();
			} else
			{
				// No reading: clears all four components and greys the label and ring.
				tcText.setText("");
				tgText.setText("");
				ldlText.setText("");
				hdlText.setText("");
				bloodLipidText.setText("未测");
				bloodLipidText.setTextColor(getResources().getColor(R.color.homePage_959595));
				bloodLipidBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				bloodLipidBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		try
		{
			//血氧
			if (bloodOxygenBean != null)
			{
				// The three readings are stored on the application before the type is checked. An
				// empty type then clears those stored values and marks the card 未测 even though the
				// value texts were just filled, and the ring still animates or fills below.
				String dataString = bloodOxygenBean.getType();
				application.setSpo2(bloodOxygenBean.getSpo2());
				application.setPr(bloodOxygenBean.getPr());
				application.setPi(bloodOxygenBean.getPi());
				if (!StringUtils.isEmpty(bloodOxygenBean.getSpo2())) {
					oxygenValueText.setText(bloodOxygenBean.getSpo2() + "");
				} else {
					oxygenValueText.setText("");
				}
				if (!StringUtils.isEmpty(bloodOxygenBean.getPr())) {
					oxygenPulseText.setText(bloodOxygenBean.getPr() + "");
				} else {
					oxygenPulseText.setText("");
				}
				if (!StringUtils.isEmpty(bloodOxygenBean.getPi())) {
					oxygenBloodText.setText(bloodOxygenBean.getPi() + "");
				} else {
					oxygenBloodText.setText("");
				}
				oxygenText.setText(bloodOxygenBean.getDescription());
				// Only "0", "1" and "2" recolor the card; "3" or any other non-empty type leaves
				// the previous colors.
				if (StringUtils.isEmpty(dataString)) {
					application.setSpo2("");
					application.setPr("");
					application.setPi("");
					oxygenBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
					oxygenText.setTextColor(getResources().getColor(R.color.homePage_959595));
					oxygenText.setText("未测");
					oxygenBar.postInvalidate();
				} else if ("0".equals(dataString))// 正常
				{
					setOxygenColor(getResources()
							.getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(dataString))// high
				{
					setOxygenColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("2".equals(dataString))// low
				{
					setOxygenColor(getResources().getColor(R.color.ky_color_list_item_low));
				}


                // Same animate-or-fill rule as the blood pressure ring.
                Message message = new Message();
                message.what = 7;
                if (animPending) {
                    oxygenHandler.sendMessageDelayed(message, 0);
                } else {
                    if (oxygenBar.getProgress() == 0) {
                        oxygenBar.setProgress(78);
                    }
                }
				oxygenBar.postInvalidate();
			} else
			{
				// No reading: clears the stored readings and greys the card, leaving the value
				// texts as they were.
				application.setSpo2("");
				application.setPr("");
				application.setPi("");
				oxygenBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				oxygenText.setTextColor(getResources().getColor(R.color.homePage_959595));
				oxygenText.setText("未测");
				oxygenBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			//尿酸
			if (uricAcidBean != null)
			{
				// An empty uric acid value also clears the copy stored on the application. An
				// empty type marks the card unmeasured and clears the value text, even when a
				// value and range came with it.
				String dataString = uricAcidBean.getType();
				if (!StringUtils.isEmpty(uricAcidBean.getUricAcid())) {
					application.setUricAcid(uricAcidBean.getUricAcid());
					uricAcidValueText.setText(uricAcidBean.getUricAcid() + "");
				} else {
					application.setUricAcid("");
					uricAcidValueText.setText("");
				}
				if (!StringUtils.isEmpty(uricAcidBean.getNormalRange())) {
					uricRangeText.setText(uricAcidBean.getNormalRange());
				} else {
					uricRangeText.setText("");
				}
				uricAcidText.setText(uricAcidBean.getDescription());
				if (StringUtils.isEmpty(dataString)) {
					uricAcidValueText.setText("");
					uricAcidText.setText("未测");
					uricAcidText.setTextColor(getResources().getColor(R.color.homePage_959595));
					uricAcidBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
					uricAcidBar.postInvalidate();
				} else if ("0".equals(dataString))// 正常
				{
					setUricAcidColor(getResources()
							.getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(dataString))// high
				{
					setUricAcidColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("2".equals(dataString))// low
				{
					setUricAcidColor(getResources().getColor(R.color.ky_color_list_item_low));
				}


                // Same animate-or-fill rule as the blood pressure ring.
                Message message = new Message();
                message.what = 8;
                if (animPending) {
                    uricAcidHandler.sendMessageDelayed(message, 0);
                } else {
                    if (uricAcidBar.getProgress() == 0) {
                        uricAcidBar.setProgress(78);
                    }
                }

				uricAcidBar.postInvalidate();
			} else
			{
				// No reading: clears the stored value and the texts and greys the card.
				application.setUricAcid("");
				uricAcidValueText.setText("");
				uricRangeText.setText("");
				uricAcidText.setText("未测");
				uricAcidText.setTextColor(getResources().getColor(R.color.homePage_959595));
				uricAcidBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				uricAcidBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			//腰围
			if (waistLineBean != null)
			{
				// Waist works like uric acid, except the value is not stored on the application;
				// an empty type clears the shown value and marks the card 未测.
				String dataString = waistLineBean.getType();
				if (!StringUtils.isEmpty(waistLineBean.getWaistline())) {
					waistValueText.setText(waistLineBean.getWaistline() + "");
				} else {
					waistValueText.setText("");
				}
				if (!StringUtils.isEmpty(waistLineBean.getNormalRange())) {
					waistRangeText.setText(waistLineBean.getNormalRange());
				} else {
					waistRangeText.setText("");
				}
				waistText.setText(waistLineBean.getDescription());
				if (StringUtils.isEmpty(dataString)) {
					waistValueText.setText("");
					waistBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
					waistText.setTextColor(getResources().getColor(R.color.homePage_959595));
					waistText.setText("未测");
					waistBar.postInvalidate();
				} else if ("0".equals(dataString))// 正常
				{
					setWaistColor(getResources()
							.getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(dataString))// high
				{
					setWaistColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("2".equals(dataString))// low
				{
					setWaistColor(getResources().getColor(R.color.ky_color_list_item_low));
				}

                // Same animate-or-fill rule as the blood pressure ring.
                Message message = new Message();
                message.what = 9;
                if (animPending) {
                    waistHandler.sendMessageDelayed(message, 0);
                } else {
                    if (waistBar.getProgress() == 0) {
                        waistBar.setProgress(78);
                    }
                }

				waistBar.postInvalidate();
			} else
			{
				waistValueText.setText("");
				waistRangeText.setText("");
				waistBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				waistText.setTextColor(getResources().getColor(R.color.homePage_959595));
				waistText.setText("未测");
				waistBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			//体温
			if (temperatureBean != null)
			{
				// Temperature works like waist but also maps type "3" to the danger color, which
				// the oxygen, uric acid and waist cards do not.
				String dataString = temperatureBean.getType();
				if (!StringUtils.isEmpty(temperatureBean.getTemperature())) {
					temperatureValueText.setText(temperatureBean.getTemperature() + "");
				} else {
					temperatureValueText.setText("");
				}
				if (!StringUtils.isEmpty(temperatureBean.getNormalRange())) {
					temperatureRangeText.setText(temperatureBean.getNormalRange());
				} else {
					temperatureRangeText.setText("");
				}
				temperatureText.setText(temperatureBean.getDescription());
				if (StringUtils.isEmpty(dataString)) {
					temperatureValueText.setText("");
					temperatureBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
					temperatureText.setTextColor(getResources().getColor(R.color.homePage_959595));
					temperatureText.setText("未测");
					temperatureBar.postInvalidate();
				} else if ("0".equals(dataString))// 正常
				{
					setTemperatureColor(getResources()
							.getColor(R.color.ky_color_list_item_normal));
				} else if ("1".equals(dataString))// 偏高
				{
					setTemperatureColor(getResources().getColor(R.color.ky_color_list_item_high));
				} else if ("2".equals(dataString))// 偏低
				{
					setTemperatureColor(getResources().getColor(R.color.ky_color_list_item_low));
				} else if ("3".equals(dataString))// 异常
				{
					setTemperatureColor(getResources().getColor(R.color.ky_color_list_item_danger));
				}

                // Same animate-or-fill rule as the blood pressure ring.
                Message message = new Message();
                message.what = 10;
                if (animPending) {
                    temperatureHandler.sendMessageDelayed(message, 0);
                } else {
                    if (temperatureBar.getProgress() == 0) {
                        temperatureBar.setProgress(78);
                    }
                }
				temperatureBar.postInvalidate();
			} else
			{
				temperatureValueText.setText("");
				temperatureRangeText.setText("");
				temperatureBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
				temperatureText.setTextColor(getResources().getColor(R.color.homePage_959595));
				temperatureText.setText("未测");
				temperatureBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
            if (heartRateBean != null) {

                // The ring animation is queued before the bean's fields are read, so an exception
                // from those reads is caught only after the ring has already been started.
                Message message = new Message();
                message.what = 11;
                if (animPending) {
                    heartRateHandler.sendMessageDelayed(message, 0);
                } else {
                    if (heartRateBar.getProgress() == 0) {
                        heartRateBar.setProgress(78);
                    }
                }
                heartRateBar.postInvalidate();

				// Type "0" shows 正常 in the normal color, "1" a fast-rate label in the danger color
				// and "2" a slow-rate label in the low color. setHeartRateResult replaces the
				// server description set just above; an empty type shows 未测 without recoloring.
				String dataString = heartRateBean.getType();

                heartRateValueText.setText(heartRateBean.getHeartRate());
                // The server description is stored on the application before any fixed label
                // replaces it on screen.
                application.setHeartRateDesc(heartRateBean.getDescription());
                heartRateText.setText(heartRateBean.getDescription());
                if (StringUtils.isEmpty(dataString)) {
                    heartRateText.setText("未测");
                } else if ("0".equals(dataString))// 正常
                {
                    setHeartRateResult(getResources()
                            .getColor(R.color.ky_color_list_item_normal), "正常");
                } else if ("1".equals(dataString))// 心跳过速
                {
                    setHeartRateResult(getResources().getColor(R.color.ky_color_list_item_danger), "心动\n过速");
                } else if ("2".equals(dataString))// 心跳过缓
                {
                    setHeartRateResult(getResources().getColor(R.color.ky_color_list_item_low), "心动\n过缓");
                }
                heartRateBar.postInvalidate();
			} else
			{
				// No reading: clears the value and greys the ring.
				heartRateValueText.setText("");
                heartRateValueText.setTextColor(getResources().getColor(R.color.login_logo_text_color));
                heartRateBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                heartRateBar.postInvalidate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

        try {
            if (ecgBeanBean != null) {

                // As with heart rate, the ring animation is queued before the bean's fields are
                // read.
                Message message = new Message();
                message.what = 12;
                if (animPending) {
                    ecgHandler.sendMessageDelayed(message, 0);
                } else {
                    if (ecgBar.getProgress() == 0) {
                        ecgBar.setProgress(78);
                    }
                }
                ecgBar.postInvalidate();

                String dataString = ecgBeanBean.getType();

                // The result string is stored on the application whatever the type. Type "0" and
                // "1" replace the server description with the fixed 正常 or 异常 label, and an empty
                // type shows 未测.
                String result = ecgBeanBean.getResult();
                ecgValueText.setText(ecgBeanBean.getHeartRate());
                application.setEcgResult(result);
                ecgText.setText(ecgBeanBean.getDescription());
                if (StringUtils.isEmpty(dataString)) {
                    ecgText.setText("未测");
                } else if ("0".equals(dataString))// 正常
                {
                    setEcgResult(getResources()
                            .getColor(R.color.ky_color_list_item_normal), "正常");
                } else if ("1".equals(dataString))// 异常
                {
                    setEcgResult(getResources().getColor(R.color.ky_color_list_item_danger), "异常");
                }
                ecgBar.postInvalidate();
            } else
            {
                // No reading: clears the value and greys the ring.
                ecgValueText.setText("");
                ecgValueText.setTextColor(getResources().getColor(R.color.login_logo_text_color));
                ecgBar.setCricleProgressColor(getResources().getColor(R.color.ky_color_list_item_background));
                ecgBar.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * The color setters apply one status color to a card's ring and texts; none of them touches
	 * progress or text content.
	 */
	private void setTemperatureColor(int color)
	{
		temperatureBar.setCricleProgressColor(color);
		temperatureValueText.setTextColor(color);
		temperatureText.setTextColor(color);
	}
	
	private void setWaistColor(int color)
	{
		waistBar.setCricleProgressColor(color);
		waistValueText.setTextColor(color);
		waistText.setTextColor(color);
	}
	
	private void setUricAcidColor(int color)
	{
		uricAcidBar.setCricleProgressColor(color);
		uricAcidValueText.setTextColor(color);
		uricAcidText.setTextColor(color);
	}
	
	private void setOxygenColor(int color)
	{
		oxygenBar.setCricleProgressColor(color);
		oxygenValueText.setTextColor(color);
		oxygenPulseText.setTextColor(color);
		oxygenBloodText.setTextColor(color);
		oxygenText.setTextColor(color);
	}

	private void setCruorinColor(int color)
	{
		cruorinText.setTextColor(color);
		cruorinBar.setCricleProgressColor(color);
		cruorinValueText.setTextColor(color);
	}

    /**
     * Unlike the other setters, this one also replaces the status label with the given fixed text.
     */
    private void setEcgResult(int color, String text)
    {
        ecgBar.setCricleProgressColor(color);
        ecgValueText.setTextColor(color);
        ecgText.setTextColor(color);
        ecgText.setText(text);
    }

	/**
	 * Also replaces the status label with the given fixed text, overwriting the server
	 * description.
	 */
	private void setHeartRateResult(int color, String text)
	{
		heartRateBar.setCricleProgressColor(color);
		heartRateValueText.setTextColor(color);
		heartRateText.setText(text);
		heartRateText.setTextColor(color);
	}
	private void setBloodSugarColor(int color)
	{
		bloodSugarBar.setCricleProgressColor(color);
		bloodSugarText.setTextColor(color);
		postMealSugarText.setTextColor(color);
		fastingSugarText.setTextColor(color);
	}

	/**
	 * Also colors the ring's center text; the zero-progress branch in bindEveryDayData runs after
	 * this and makes that text transparent.
	 */
	private void setSportColor(int color)
	{
		stepTargetText.setTextColor(color);
		stepNumberText.setTextColor(color);
		sportBar.setCricleProgressColor(color);
		sportBar.setTextColor(color);
	}

	private void setWeightColor(int color)
	{
		weightBar.setCricleProgressColor(color);
		weightText.setTextColor(color);
		weightValueText.setTextColor(color);
		bmiText.setTextColor(color);
		bodyFatText.setTextColor(color);

	}

	/**
	 * Also colors the ring's center text, which a zero sleep progress later makes transparent.
	 */
	private void setSleepColor(int color)
	{
		sleepBar.setCricleProgressColor(color);
		sleepBar.setTextColor(color);
		sleepHoursText.setTextColor(color);
		sleepGoalHoursText.setTextColor(color);
		sleepMinutesText.setTextColor(color);
		sleepGoalMinutesText.setTextColor(color);
	}

	private void setBloodPressColor(int color)
	{

		bloodPressBar.setCricleProgressColor(color);
		bloodPressureText.setTextColor(color);
		highPressText.setTextColor(color);
		lowPressText.setTextColor(color);
		pulseText.setTextColor(color);
	}
	
	/**
	 * Looks up every view once for each created view. The handlers, onResume and bindEveryDayData
	 * all assume these references are set.
	 */
	private void initViews(View rootView)
	{
		actionBar = (ActionBar) rootView.findViewById(R.id.actionbar);
		actionBar.setTitle("每一天");
		// The action bar plus button opens EveryDayManagerActivity.
		actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
			@Override
			public int getDrawable() {
				return R.drawable.ky_everyday_add_item_selector;
			}

			@Override
			public void performAction(View view) {
				getActivity().startActivity(new Intent(getActivity(), EveryDayManagerActivity.class));
			}
		});

		Button againLoad = (Button) rootView.findViewById(R.id.ky_home_again_get_data_btn);
		againLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Holds the share container invalidated after each bind.
		shareLayout = (LinearLayout)rootView.findViewById(R.id.share);
		bloodPressureText = (TextView)rootView.findViewById(R.id.tv_blood_pressure);
		bloodPressBar = (RoundProgressBar)rootView.findViewById(R.id.boold_pressure_progressbar);
		highPressText = (TextView)rootView.findViewById(R.id.ky_home_list_item_high_press);
		lowPressText = (TextView)rootView.findViewById(R.id.ky_home_list_item_low_press);
		pulseText = (TextView)rootView.findViewById(R.id.ky_home_list_item_pulse);

        // ECG card views; the card root is a click target.
        ecgLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_ecg_layout);
        ecgText = (TextView)rootView.findViewById(R.id.tv_ecg);
        ecgBar = (RoundProgressBar)rootView.findViewById(R.id.ecg_progressbar);
        ecgValueText = (TextView)rootView.findViewById(R.id.ky_home_list_item_ecg);
        ecgLimitText = (TextView) rootView.findViewById(R.id.ky_home_list_item_ecg_limit);
        ecgLayout.setOnClickListener(this);

		weightText = (TextView)rootView.findViewById(R.id.tv_weight);
		weightBar = (RoundProgressBar)rootView.findViewById(R.id.weight_progressbar);
		weightValueText = (TextView)rootView.findViewById(R.id.ky_home_list_item_weight);
		bmiText = (TextView)rootView.findViewById(R.id.ky_home_list_item_bmi);
		bodyFatText = (TextView) rootView.findViewById(R.id.ky_home_list_item_bf);
		
		sportText = (TextView)rootView.findViewById(R.id.tv_sport);
		sportBar = (RoundProgressBar)rootView.findViewById(R.id.sport_progressbar);
		stepNumberText = (TextView)rootView.findViewById(R.id.ky_home_list_item_step_number);
		stepTargetText = (TextView) rootView.findViewById(R.id.ky_home_list_item_target);
		
		// Blood sugar card views; the card root is a click target.
		bloodSugarLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_blood_sugar_layout);
		bloodSugarText = (TextView)rootView.findViewById(R.id.tv_blood_sugar);
		bloodSugarBar = (RoundProgressBar)rootView.findViewById(R.id.boold_sugar_progressbar);
		postMealSugarText = (TextView)rootView.findViewById(R.id.ky_home_list_item_after_blood_sugar);
		fastingSugarText = (TextView)rootView.findViewById(R.id.ky_home_list_item_limosis_blood_sugar);
		bloodSugarLayout.setOnClickListener(this);
		
		sleepLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_sleep_layout);
		sleepText = (TextView)rootView.findViewById(R.id.tv_sleep);
		sleepBar = (RoundProgressBar)rootView.findViewById(R.id.sleep_progressbar);
		sleepHoursText = (TextView)rootView.findViewById(R.id.ky_home_list_item_sleeped);
		sleepGoalHoursText = (TextView)rootView.findViewById(R.id.ky_home_list_item_sleep_target);
		sleepMinutesText = (TextView)rootView.findViewById(R.id.ky_home_list_item_sleeped_fen);
		sleepGoalMinutesText = (TextView) rootView.findViewById(R.id.ky_home_list_item_sleep_target_min);
		sleepLayout.setOnClickListener(this);
		
		cruorinLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_cruorin_layout);
		cruorinText = (TextView)rootView.findViewById(R.id.tv_cruorin);
		cruorinBar = (RoundProgressBar)rootView.findViewById(R.id.cruorin_progressbar);
		cruorinValueText = (TextView)rootView.findViewById(R.id.ky_home_list_item_cruorin);
		cruorinLayout.setOnClickListener(this);

		bloodLipidLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_blood_lipid_layout);
		bloodLipidText = (TextView)rootView.findViewById(R.id.tv_blood_lipid);
		bloodLipidBar = (RoundProgressBar)rootView.findViewById(R.id.blood_lipid_progressbar);
		tcText = (TextView)rootView.findViewById(R.id.ky_home_list_item_tc);
		tgText = (TextView)rootView.findViewById(R.id.ky_home_list_item_tg);
		ldlText = (TextView)rootView.findViewById(R.id.ky_home_list_item_ldl);
		hdlText = (TextView) rootView.findViewById(R.id.ky_home_list_item_hdl);
		bloodLipidLayout.setOnClickListener(this);
		
		
		oxygenLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_oxygen_layout);
		oxygenText = (TextView)rootView.findViewById(R.id.tv_oxygen);
		oxygenBar = (RoundProgressBar)rootView.findViewById(R.id.oxygen_progressbar);
		oxygenValueText = (TextView)rootView.findViewById(R.id.ky_home_list_item_oxygen);
		oxygenPulseText = (TextView)rootView.findViewById(R.id.ky_home_list_item_oxygen_pluse);
		oxygenBloodText = (TextView) rootView.findViewById(R.id.ky_home_list_item_oxygen_blood);
		oxygenLayout.setOnClickListener(this);
		
		
		uricAcidLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_uric_acid_layout);
		uricAcidText = (TextView)rootView.findViewById(R.id.tv_uric_acid);
		uricAcidBar = (RoundProgressBar)rootView.findViewById(R.id.uric_acid_progressbar);
		uricAcidValueText = (TextView)rootView.findViewById(R.id.ky_home_list_item_uric_acid);
		// The uric acid range text uses the view id as it stands in the layout.
		uricRangeText = (TextView) rootView.findViewById(R.id.ky_home_list_item_oxygen_range);
		uricAcidLayout.setOnClickListener(this);
		
		waistLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_waist_layout);
		waistText = (TextView)rootView.findViewById(R.id.tv_waist);
		waistBar = (RoundProgressBar)rootView.findViewById(R.id.waist_progressbar);
		waistValueText = (TextView)rootView.findViewById(R.id.ky_home_list_item_waist);
		waistRangeText = (TextView) rootView.findViewById(R.id.ky_home_list_item_waist_limit);
		waistLayout.setOnClickListener(this);
		
		temperatureLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_temperature_layout);
		temperatureText = (TextView)rootView.findViewById(R.id.tv_temperature);
		temperatureBar = (RoundProgressBar)rootView.findViewById(R.id.temperature_progressbar);
		temperatureValueText = (TextView)rootView.findViewById(R.id.ky_home_list_item_temperature);
		temperatureRangeText = (TextView) rootView.findViewById(R.id.ky_home_list_item_temperature_limit);
		temperatureLayout.setOnClickListener(this);

		heartRateLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_heart_rate_layout);
		heartRateText = (TextView) rootView.findViewById(R.id.tv_heart_rate);
		heartRateBar = (RoundProgressBar)rootView.findViewById(R.id.heart_rate_progressbar);
		heartRateValueText = (TextView)rootView.findViewById(R.id.ky_home_list_item_heart_rate);
		heartRateLimitText = (TextView) rootView.findViewById(R.id.ky_home_list_item_heart_rate_limit);
		heartRateLayout.setOnClickListener(this);
		
		// Pillow views are looked up and the card is clickable, but bindEveryDayData writes
		// nothing to them.
		pillowLayout = (LinearLayout)rootView.findViewById(R.id.ky_home_list_item_pillow_layout);
		pillowText = (TextView)rootView.findViewById(R.id.tv_pillow);
		pillowBar = (RoundProgressBar)rootView.findViewById(R.id.pillow_progressbar);
		pillowTimeText = (TextView)rootView.findViewById(R.id.ky_home_list_item_pillow_time);
		pillowSnoringText = (TextView)rootView.findViewById(R.id.ky_home_list_item_pillow_snoring);
		pillowStopText = (TextView) rootView.findViewById(R.id.ky_home_list_item_pillow_stop);
		pillowLayout.setOnClickListener(this);
		
		
		// Blood pressure, weight and steps register their content areas, not their whole cards, as
		// click targets.
		rootView.findViewById(R.id.ky_home_list_item_blood_pressure_content_layout).setOnClickListener(this);
		rootView.findViewById(R.id.ky_home_list_item_weight_content_layout).setOnClickListener(this);
		rootView.findViewById(R.id.ky_home_list_item_sports_content_layout).setOnClickListener(this);


	}

	@Override
	public void onClick(View view) {
		// One shared intent is filled only by the weight, sports, sleep and lipid cases; the other
		// cases build their own.
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.ky_home_list_item_blood_pressure_content_layout:
				startActivity(new Intent(getActivity(), BloodPressDeviceActivity2.class));
				break;
            case R.id.ky_home_list_item_ecg_layout:
                // ECG opens with the string extra result set to "first".
                Intent ecgIntent = new Intent(getActivity(), EcgActivity.class);
                ecgIntent.putExtra("result", "first");
                startActivity(ecgIntent);
                break;
			case R.id.ky_home_list_item_weight_content_layout:
				// The weight detail is attached only once data has loaded.
				if (everyDayData != null && everyDayData.getDetail() != null) {
					intent.putExtra("weight", everyDayData.getDetail().getWeight());
				}
				String weightType = application.getPreference(getActivity(), AppConstants.BIND_FAT_DEVICE_TYPE, "");

				// A bound fat device type of exactly "LSFit" opens LSWeightMeasureActivity; an
				// empty or any other type opens WeightMeasureActivity.
				if (!TextUtils.isEmpty(weightType) && TextUtils.equals(weightType, "LSFit")) {
					intent.setClass(getActivity(), LSWeightMeasureActivity.class);
				} else {
					intent.setClass(getActivity(), WeightMeasureActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.ky_home_list_item_sports_content_layout:
				// Sports and sleep open only after a reply has been parsed; before that a tap does
				// nothing.
				if (everyDayData != null) {
					intent.setClass(getActivity(), SportActivity.class);
					intent.putExtra("everyday", everyDayData.getDetail());
					startActivity(intent);
				}
				break;
			case R.id.ky_home_list_item_blood_sugar_layout:
				startActivity(new Intent(getActivity(), BloodSugarDeviceActivity.class));
				break;
			case R.id.ky_home_list_item_sleep_layout:
				if (everyDayData != null) {
					intent.setClass(getActivity(), SleepActivity.class);
					intent.putExtra("everyday", everyDayData.getDetail());
					startActivity(intent);
				}
				break;
			case R.id.ky_home_list_item_blood_lipid_layout:
                // Lipid opens with or without loaded data, attaching the lipid bean when present,
                // and is started for a result with request code 7.
                if (everyDayData != null && everyDayData.getDetail() != null) {
                    intent.putExtra("lipid", everyDayData.getDetail().getBloodLipid());
                }
                intent.setClass(getActivity(), BloodLipidMeasureActivity.class);
                startActivityForResult(intent, 7);
                break;
			case R.id.ky_home_list_item_cruorin_layout:
				startActivity(new Intent(getActivity(), BloodRedActivity.class));
				break;
			case R.id.ky_home_list_item_oxygen_layout:
				startActivity(new Intent(getActivity(), OxygenDeviceActivity.class));
				break;
			case R.id.ky_home_list_item_uric_acid_layout:
				startActivity(new Intent(getActivity(), UricAcidDeviceActivity.class));
				break;
			case R.id.ky_home_list_item_waist_layout:
				startActivity(new Intent(getActivity(), WaistWriteActivity.class));
				break;
			case R.id.ky_home_list_item_temperature_layout:
				startActivity(new Intent(getActivity(), TemperatureWriteActivity.class));
				break;
			case R.id.ky_home_list_item_heart_rate_layout:
				startActivity(new Intent(getActivity(), HeartRateActivity.class));
				break;
			case R.id.ky_home_list_item_pillow_layout:
				startActivity(new Intent(getActivity(), PillowActivity.class));
				break;
			default:
				break;
		}
	}
	@Override
	public void onPause() {
	    super.onPause();
	    // Ends the analytics page only when not hidden, matching the condition on the start in
	    // onResume.
	    if(!isHidden()){
	    	MobclickAgent.onPageEnd("EveryDayFragment");
	    }
	   
	}

	@Override
	public void onStop()
	{
		super.onStop();
        // Hands this fragment to the application's ref watcher on every stop.
        KYunHealthApplication.getRefWatcher().watch(this);
	}
}
