package com.elvitec.android.aoyahealth.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.ActivityWebviewActivity;
import com.elvitec.android.aoyahealth.activity.HealthTestActivity;
import com.elvitec.android.aoyahealth.activity.HealthTestItemActivity;
import com.elvitec.android.aoyahealth.activity.HelpImgActivity;
import com.elvitec.android.aoyahealth.activity.MyGroupActivity;
import com.elvitec.android.aoyahealth.activity.MyHealthConsultantActivity;
import com.elvitec.android.aoyahealth.activity.MyMessageActivity;
import com.elvitec.android.aoyahealth.activity.RiskEvaluateItemActivity;
import com.elvitec.android.aoyahealth.activity.RiskFactorActivity;
import com.elvitec.android.aoyahealth.activity.WebTestItem_activity;
import com.elvitec.android.aoyahealth.activity.WebViewActivity;
import com.elvitec.android.aoyahealth.adapter.DetectionAdapter;
import com.elvitec.android.aoyahealth.entity.ActivityEntity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.DailyRecommendEntity;
import com.elvitec.android.aoyahealth.entity.DoctorInfoEntity;
import com.elvitec.android.aoyahealth.entity.DoctorsEntity;
import com.elvitec.android.aoyahealth.entity.HealthCondition;
import com.elvitec.android.aoyahealth.entity.HealthDetectionList;
import com.elvitec.android.aoyahealth.entity.HeathTestFirstEntity;
import com.elvitec.android.aoyahealth.entity.HomePageEntity;
import com.elvitec.android.aoyahealth.entity.ServerBaseEntity;
import com.elvitec.android.aoyahealth.entity.TizhiTest;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.NumberUtils;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.BadgeTextView;
import com.elvitec.android.aoyahealth.view.KYHealthWebViewForArchiveActivity;
import com.elvitec.android.aoyahealth.view.MyGridView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageFragment extends Fragment implements View.OnClickListener {
    private LocalBroadcastManager localBroadcastManager;
    private UnreadCountReceiver unreadReceiver;
    private RelativeLayout scoreBg;
    private RelativeLayout gradeLayout;
    private FrameLayout homeTestLayout;
    private ImageView rankImage;
    private TextView scoreText;
    private TextView beatUserText;
    private MyGridView gridView;
    private List<HealthDetectionList> healthDetections;
    private DetectionAdapter detectionAdapter;
    private ImageView activityImage;
    private View divider;
    private ImageView recommendImage;
    private TextView recommendTitle;
    private TextView recommendSummary;
    private TextView recommendReadText;
    private DailyRecommendEntity dailyRecommend;
    /**
     * Holds the server's assessment flag: "0" selects the score layout and "1" the test layout.
     */
    private String assessedState = "";
    private ValueAnimator scoreAnimator;
    /**
     * Starting value of the count-down animations. 100 is the top of the score range.
     */
    private int scoreCountdown = 100;
    private int beatCountdown = 100;
    /**
     * Created on the thread that constructs the fragment, so the posted runnables run there and
     * may update the score views.
     */
    private final Handler scoreHandler = new Handler();
    private Runnable scoreRunnable = null;
    private final Handler beatHandler = new Handler();
    private Runnable beatRunnable = null;
    private String healthScore = "";
    private String beatUserPercent = "0%";
    private BadgeTextView badgeView;
    private HealthCondition healthCondition;
    private ActivityEntity activity;
    private HomePageEntity homePageData;
    private boolean pendingViewInit = true;
    boolean isDestroyed = false;
    private TizhiTest tizhiTest = null;
    private q.rorbin.badgeview.Badge badge;
    private Button messageButton;
    private SaveContactsTask contactsTask;
    private KYunHealthApplication app;
    private ArrayList<DoctorInfoEntity> doctors = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = KYunHealthApplication.getInstance();
        // Paired with the unregister in onDestroy. The fragment receives events for its whole
        // lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_page, container, false);
        LogUtils.info("HomePageFragment", "onCreateView");
        // Cleared once the view exists. onHiddenChanged ignores changes before this point because
        // the views it updates are not yet created.
        pendingViewInit = false;
        // The broadcast manager and receiver are created here because onResume registers them and
        // onPause unregisters them.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        unreadReceiver = new UnreadCountReceiver();
        initActionBar(view);
        // initData must run before initViews: the adapter is built from healthDetections, and
        // refreshRecommend reads dailyRecommend, both of which initData creates.
        initData();
        initViews(view);
        return view;
    }

    private void initActionBar(View view) {
        com.elvitec.android.aoyahealth.view.ActionBar actionBar = (com.elvitec.android.aoyahealth.view.ActionBar) view.findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.app_table_name);
        actionBar.setViewPlusAction(new com.elvitec.android.aoyahealth.view.ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.tab_btn_remaind_btn_selector;
            }

            @Override
            public void performAction(View view) {
                startActivity(new Intent(getActivity(), MyMessageActivity.class));
            }
        });
    }

    private void initData() {
        homePageData = new HomePageEntity();
        dailyRecommend = new DailyRecommendEntity();
        healthDetections = new ArrayList<>();
        healthCondition = new HealthCondition();
        activity = new ActivityEntity();
        // Both requests are sent before the views exist. They only fill fields and start the save,
        // so they do not touch any view.
        loadTizhiTest();
        loadPrivateDoctors();
    }

    private void initViews(View view) {
        badgeView = new BadgeTextView(getActivity(), (TextView) view.findViewById(R.id.actionbar_plus));
        badgeView.setTextSize(9f);
        badgeView.setBadgeMargin(0, 0);
        scoreBg = view.findViewById(R.id.ky_health_condition_score_bg_view);
        homeTestLayout = view.findViewById(R.id.ll_home_test);
        rankImage = view.findViewById(R.id.ky_health_condition_rank_iv);
        rankImage.setOnClickListener(this);
        messageButton = view.findViewById(R.id.tv_write_message);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent writeMessageIntent = new Intent(getActivity(), WebViewActivity.class);
                writeMessageIntent.putExtra("url", "https://www.survey-host.example/survey/self-test/survey.html?userId=" + app.getLoginUserId());
                startActivity(writeMessageIntent);
            }
        });
        gradeLayout = view.findViewById(R.id.ll_grade);
        scoreText = view.findViewById(R.id.ky_health_condition_score);
        // The starting background is green, the same colour every score animation begins from.
        if (NumberUtils.parseInt(scoreText.getText().toString()) == 0) {
            scoreBg.setBackgroundColor(colorGreen);
        }
        beatUserText = view.findViewById(R.id.ky_health_condition_beat_user_number);

        RelativeLayout homePageLeft = view.findViewById(R.id.rl_left);
        homePageLeft.setOnClickListener(this);
        RelativeLayout homePageRight = view.findViewById(R.id.rl_right);
        homePageRight.setOnClickListener(this);

        RelativeLayout rl_test_one = view.findViewById(R.id.rl_test_one);
        RelativeLayout rl_test_two = view.findViewById(R.id.rl_test_two);
        RelativeLayout rl_test_three = view.findViewById(R.id.rl_test_three);
        RelativeLayout rl_test_four = view.findViewById(R.id.rl_test_four);
        rl_test_four.setOnClickListener(this);

        rl_test_one.setOnClickListener(this);
        rl_test_two.setOnClickListener(this);
        rl_test_three.setOnClickListener(this);
        LinearLayout ll_two_two = view.findViewById(R.id.ll_two_two);
        badge = new q.rorbin.badgeview.QBadgeView(getActivity()).bindTarget(ll_two_two);
        badge.setBadgeGravity(Gravity.TOP | Gravity.END);
        badge.setBadgeTextSize(10.0f, true);
        badge.setBadgePadding(4.0f, true);
        LinearLayout moreLinearLayout = view.findViewById(R.id.ll_more);
        moreLinearLayout.setOnClickListener(this);

        gridView = view.findViewById(R.id.scroll);
        detectionAdapter = new DetectionAdapter(getActivity(), healthDetections);
        gridView.setAdapter(detectionAdapter);
        activityImage = view.findViewById(R.id.lv_activity);
        activityImage.setOnClickListener(this);
        divider = view.findViewById(R.id.view5);
        RelativeLayout recommendRl = view.findViewById(R.id.rl_tuijian);
        recommendRl.setOnClickListener(this);
        recommendImage = view.findViewById(R.id.iv_tuijian);
        recommendTitle = view.findViewById(R.id.tv_tuijian_title);
        recommendSummary = view.findViewById(R.id.tuijian_message);
        recommendReadText = view.findViewById(R.id.tv_read_number);
        refreshRecommend();
    }

    private void refreshRecommend() {
        // Runs once from initViews, when dailyRecommend is still the empty entity created in
        // initData. Server data is shown later through showDailyRecommend.
        if (dailyRecommend != null && !"".equals(dailyRecommend)) {
            String dailyRecommendImgUrl = dailyRecommend.getImageUrl();
            String dailyRecommendTitle = dailyRecommend.getTitle();
            String dailyRecommendSummary = dailyRecommend.getSummary();

            //更新推荐
            String newpageview = dailyRecommend.getPageView();
            recommendTitle.setText(dailyRecommendTitle);
            recommendSummary.setText(newpageview);
            recommendReadText.setText(dailyRecommendSummary);
            if (!StringUtils.isEmpty(dailyRecommendImgUrl)) {
                Glide.with(getContext()).load(dailyRecommendImgUrl).placeholder(R.drawable.home_img_assess).into(recommendImage);
            }
        }
    }

    private void loadTizhiTest() {
        tizhiTest = new TizhiTest();
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            String tagget = "/home/detection/" + app.getLoginUserId();
            HttpUtils.get(tagget).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                }

                @Override
                public void onResponse(String response, int id) {
                    String result = response;
                    LogUtils.info("getTizhiData" + result);
                    if (!StringUtils.isEmpty(result)) {
                        BaseEntity<HeathTestFirstEntity> baseEntity = new Gson().fromJson(result,
                                new TypeToken<BaseEntity<HeathTestFirstEntity>>() {
                                }.getType());
                        // tizhiTest is replaced only on a "success" description. Until then it
                        // stays the empty instance created above.
                        if ("success".equals(baseEntity.getDescription())) {
                            HeathTestFirstEntity testFirstEntity = baseEntity.getDetail();
                            tizhiTest = testFirstEntity.getTizhiTest();
                        } else {
                            ToastUtils.show(getActivity(), baseEntity.getDescription());
                        }
                    } else {
                        ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                    }
                }


            });
        } else {
            ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    @Override
    public void onClick(View view) {
        Intent progressIntent = null;
        Bundle bundle = null;
        switch (view.getId()) {
            case R.id.rl_left:
                progressIntent = new Intent();
                bundle = new Bundle();
                bundle.putSerializable("serializable", healthCondition);
                progressIntent.putExtras(bundle);
                progressIntent.setClass(getActivity(), RiskFactorActivity.class);
                startActivity(progressIntent);
                break;
            case R.id.rl_right:
                progressIntent = new Intent(getActivity(), MyHealthConsultantActivity.class);
                startActivity(progressIntent);
                break;
            case R.id.lv_activity:
                progressIntent = new Intent();
                progressIntent.setClass(getActivity(), ActivityWebviewActivity.class);
                progressIntent.putExtra("url", activity.getArticleUrl());
                progressIntent.putExtra("title", "示例健康险");
                progressIntent.putExtra("module", activity.getModule());
                progressIntent.putExtra("shareUrl", activity.getShareUrl());
                LogUtils.debug("homeDebug", "activity_url:" + activity.getArticleUrl());
                LogUtils.debug("homeDebug", "activity_title:" + activity.getTitle());
                LogUtils.debug("homeDebug", "activity_shareurl:" + activity.getShareUrl());
                startActivity(progressIntent);
                break;
            case R.id.rl_test_one:
                startActivity(new Intent(getActivity(), RiskEvaluateItemActivity.class));
                break;
            case R.id.rl_test_two:
                startActivity(new Intent(getActivity(), HealthTestItemActivity.class));
                break;
            case R.id.rl_test_three:
                //体质检查；
                progressIntent = new Intent();
                // Without a URL from the detection request, the tap does nothing.
                if (!StringUtils.isEmpty(tizhiTest.getUrl())) {
                    progressIntent.putExtra("url", tizhiTest.getUrl());
                    progressIntent.putExtra("shareUrl", tizhiTest.getShareUrl());
                    progressIntent.putExtra("title", "中医体质辨识");
                    progressIntent.putExtra("logo", "no");
                    progressIntent.putExtra("flag", "4");
                    progressIntent.putExtra("image", tizhiTest.getImage());
                    progressIntent.putExtra("shareContent", tizhiTest.getSummary());
                    progressIntent.setClass(getActivity(),
                            KYHealthWebViewForArchiveActivity.class);
                    startActivity(progressIntent);
                }
                break;
            case R.id.ky_health_condition_rank_iv:
                startActivity(new Intent(getActivity(), MyGroupActivity.class));
                break;
            case R.id.ll_more:
                startActivity(new Intent(getActivity(), HealthTestActivity.class));
                break;
            case R.id.rl_test_four:
                progressIntent = new Intent();
                progressIntent.putExtra("url", "https://www.survey-host.example/survey/self-test/survey.html?userId=" + app.getLoginUserId());
                progressIntent.putExtra("title", "健康体检自测");
                progressIntent.putExtra("useSelfTitle", "健康体检自测");
                progressIntent.setClass(getActivity(), WebViewActivity.class);
                startActivity(progressIntent);
                break;
            case R.id.rl_tuijian:
                //具体某一条的跳转
                try {
                    progressIntent = new Intent();
                    // The article URL is expected to carry a query string already, so the tenant
                    // is appended with "&". The share URL gets "?" instead.
                    progressIntent.putExtra("url", dailyRecommend.getArticleUrl() + "&tenant=yunnan");
                    progressIntent.putExtra("collectUrl", "/discovery/news/collect/");
                    progressIntent.putExtra("cancelcollectUrl", "/discovery/news/collect/cancel/");
                    progressIntent.putExtra("itemId", dailyRecommend.getId());
                    progressIntent.putExtra("flag", "3");
                    progressIntent.putExtra("title", dailyRecommend.getTitle());
                    progressIntent.putExtra("shareUrl", dailyRecommend.getShareUrl() + "?tenant=yunnan");
                    progressIntent.putExtra("shareImgUrl", dailyRecommend.getImageUrl());
                    progressIntent.putExtra("shareContent", dailyRecommend.getSummary());
                    progressIntent.putExtra("sharePoint", "20");
                    progressIntent.setClass(getActivity(),
                            WebTestItem_activity.class);
                    startActivity(progressIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        LogUtils.info("HomePageFragment", "onResume isHidden:" + isHidden());
        // A hidden fragment skips the refresh here. Later visibility changes are handled in
        // onHiddenChanged, which repeats the same steps.
        if (!isHidden()) {
            MobclickAgent.onPageStart("HomePageFragment");
            // Both counters restart at 100 so each refresh replays the count-down animations from
            // the top.
            scoreCountdown = 100;
            beatCountdown = 100;
            loadHomePageData();
            refreshUnreadBadge();
            refreshMimcUnread();
        }
        // The receiver is registered even while hidden, to match the unconditional unregister in
        // onPause. The action string must match the one checked in UnreadCountReceiver.
        localBroadcastManager.registerReceiver(unreadReceiver, new IntentFilter("com.elvitec.android.aoyahealth" + ".unreadCount"));
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only a task still running is cancelled. doInBackground checks cancellation once, before
        // the save starts.
        if (contactsTask != null && contactsTask.getStatus() == AsyncTask.Status.RUNNING) {
            contactsTask.cancel(true);
        }
        // Page end is reported only when page start would have been reported, keeping the
        // analytics calls paired.
        if (!isHidden()) {
            MobclickAgent.onPageEnd("HomePageFragment");
        }
        LogUtils.info("HomePageFragment", "onPause isHidden:" + isHidden());
        localBroadcastManager.unregisterReceiver(unreadReceiver);
        super.onPause();
    }

    private void refreshUnreadBadge() {
        // The count comes from the application object, so the receiver only needs to signal a
        // change, not carry the number.
        int mUnreadCount = KYunHealthApplication.getInstance().getUnreadCount();
        // Any non-zero count is shown as is. Zero hides the badge.
        if (mUnreadCount != 0) {
            badgeView.setText(String.valueOf(mUnreadCount));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.info("HomePageFragment", "onHiddenChanged:" + hidden);
        if (!pendingViewInit) {
            if (!hidden) {
                MobclickAgent.onPageStart("HomePageFragment");
                scoreCountdown = 100;
                beatCountdown = 100;
                loadHomePageData();
                refreshUnreadBadge();
                refreshMimcUnread();
            } else {
                MobclickAgent.onPageEnd("HomePageFragment");
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void loadHomePageData() {
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            String tagget = "/home/newFromST/" + app.getLoginUserId();
            HttpUtils.get(tagget).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a failed request the score falls back to "0" and the background animates
                    // all the way to red.
                    healthScore = "0";
                    beatUserPercent = "0%";
                    e.printStackTrace();
                    animateScoreColor(3);
                    ToastUtils.show(getActivity(), R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    String result = response;
                    LogUtils.info("分数和每日推荐:" + result);
                    if (!StringUtils.isEmpty(result)) {
                        BaseEntity<HomePageEntity> baseEntity = new Gson().fromJson(result, new
                                TypeToken<BaseEntity<HomePageEntity>>() {
                                }.getType());
                        // This endpoint signals success with code "200". The other requests here
                        // check for a "success" string instead.
                        if ("200".equals(baseEntity.getCode())) {
                            homePageData = baseEntity.getDetail();
                            assessedState = homePageData.getIsAssessed();
                            // "0" shows the score block and marks the app as assessed. "1" shows
                            // the test entry instead. Any other value changes neither layout, but
                            // the lists and the recommendation below are still refreshed.
                            if (assessedState.equals("0")) {
                                rankImage.setImageResource(R.drawable.homepage_rank_btn_selector);
                                homeTestLayout.setVisibility(View.GONE);
                                gradeLayout.setVisibility(View.VISIBLE);
                                KYunHealthApplication.getInstance().setAssessed(true);
                                // The guide overlay opens only while this fragment is visible and
                                // only until the application reports it as shown.
                                if (!KYunHealthApplication.getInstance().isScoreGuideShown() && (!isHidden()) && getActivity() != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), HelpImgActivity.class);
                                    intent.putExtra("thisLayout", "2");
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }

                                // 分数更新
                                healthScore = homePageData.getHealthScore();
                                beatUserPercent = homePageData.getBeatUser();
                                if (!StringUtils.isEmpty(healthScore) && !StringUtils.isEmpty(beatUserPercent)) {
                                    startScoreCountdown();
                                    startBeatCountdown();
                                    int numscore = NumberUtils.parseInt(healthScore);
                                    //决定状态
                                    if (numscore <= 100 && numscore >= 90) {
                                        animateScoreColor(0);
                                    } else if (numscore <= 89 && numscore >= 75) {
                                        animateScoreColor(1);
                                    } else if (numscore <= 74 && numscore >= 60) {
                                        animateScoreColor(2);
                                    } else if (numscore <= 59 && numscore >= 0) {
                                        animateScoreColor(3);
                                    }
                                }
                            } else if (assessedState.equals("1")) {
                                rankImage.setImageResource(R.drawable.homepage_rank_golden_selector);
                                homeTestLayout.setVisibility(View.VISIBLE);
                                gradeLayout.setVisibility(View.GONE);
                                if (!KYunHealthApplication.getInstance().isTestGuideShown() && !isHidden() && getActivity() != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), HelpImgActivity.class);
                                    intent.putExtra("thisLayout", "1");
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            }
                            healthCondition = homePageData.getHealthCondition();
                            // The list is refilled in place, because this same instance was handed
                            // to DetectionAdapter in initViews.
                            healthDetections.clear();
                            healthDetections.addAll(homePageData.getHealthDetection());
                            LogUtils.debug("homeDebug",
                                    "datasize" + healthDetections.size() + "-----" + homePageData.getHealthDetection().size());
                            // The grid is resized after the list is refilled and before the
                            // adapter is notified, so the width matches the new item count.
                            fitGridWidth(gridView);
                            detectionAdapter.notifyDataSetChanged();
                            // A null recommendation keeps the previous text and image on screen.
                            dailyRecommend = homePageData.getDailyRecommend();
                            if (dailyRecommend != null) {
                                showDailyRecommend(dailyRecommend);
                            }
                            // 活动：lv_activity 显示其图片，点击打开其 articleUrl
                            if (homePageData.getActivity() != null) {
                                activity = homePageData.getActivity();
                                showActivityImage(activity);
                            }
                        } else {
                            ToastUtils.show(getActivity(), baseEntity.getDescription());
                        }
                    } else {
                        ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                    }
                }
            });
        } else {
            ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    class UnreadCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the same receiver instance is registered with an
            // explicit filter string.
            if (("com.elvitec.android.aoyahealth" + ".unreadCount").equals(intent.getAction())) {
                refreshUnreadBadge();
            }
        }
    }

    private void showActivityImage(ActivityEntity activity) {
        if (!StringUtils.isEmpty(activity.getImage())) {
            // Skipped once onDestroy has run, because the request is bound to this fragment.
            if (!isDestroyed) {
                Glide.with(this).load(activity.getImage()).into(activityImage);
            }
        }
    }

    private void showDailyRecommend(DailyRecommendEntity dailyRecommend) {
        recommendTitle.setText(dailyRecommend.getTitle());
        recommendReadText.setText(dailyRecommend.getPageView());
        recommendSummary.setText(dailyRecommend.getSummary());
        if (!StringUtils.isEmpty(dailyRecommend.getImageUrl())) {
            LogUtils.debug("homeDebug", "加载前" + isDestroyed);
            if (!isDestroyed) {
                Glide.with(this).load(dailyRecommend.getImageUrl())
                        .placeholder(R.drawable.home_img_assess)
                        .into(recommendImage);
                LogUtils.debug("homeDebug", "加载后");
            }
        }
    }

    /**
     * Only 0 to 3 build a new animator. Each one starts at green and passes through the earlier
     * colours before ending on the target: 0 stays green, 1 ends blue, 2 ends orange and 3 ends
     * red, over 3 seconds.
     */
    private void animateScoreColor(int evaluation) {
        if (evaluation == 0) {
            scoreAnimator = ObjectAnimator.ofInt(scoreBg, "backgroundColor", colorGreen, colorGreen);
        } else if (evaluation == 1) {
            scoreAnimator = ObjectAnimator.ofInt(scoreBg, "backgroundColor", colorGreen, colorBlue);
        } else if (evaluation == 2) {
            scoreAnimator = ObjectAnimator.ofInt(scoreBg, "backgroundColor", colorGreen, colorBlue, colorOrange);
        } else if (evaluation == 3) {
            scoreAnimator = ObjectAnimator.ofInt(scoreBg, "backgroundColor", colorGreen, colorBlue, colorOrange, colorRed);
        }

        scoreAnimator.setDuration(3000l);
        // ArgbEvaluator blends the colours channel by channel. ofInt on its own would interpolate
        // the packed int values.
        scoreAnimator.setEvaluator(new ArgbEvaluator());
        scoreAnimator.start();
    }

    private static final int colorGreen = 0xFF94CD26;//绿色
    private static final int colorBlue = 0xFF0091FF;//蓝色
    private static final int colorOrange = 0xFFFFA500;//橙色
    private static final int colorRed = 0xFFFC5E3F;//红色

    /**
     * Counts the displayed score down from scoreCountdown, one step every 25 ms, until it passes
     * the parsed healthScore. For example, with a score of 85 it shows 99 down to 85, and the 16th
     * tick stops, after about 400 ms. scoreCountdown is not reset here, so callers set it to 100
     * first, as onResume and onHiddenChanged do.
     */
    private void startScoreCountdown() {
        //设置分数动画
        //每隔25毫秒设置一个新的分数
        scoreRunnable = new Runnable() {
            public void run() {
                // The counter is decremented before it is shown, so the first value drawn is 99,
                // never 100. Reaching -1 ends the loop for a score of 0.
                scoreCountdown--;
                if (scoreCountdown == -1) {
                    // The loop ends by not re-posting. removeCallbacks only drops any copy still
                    // queued.
                    scoreHandler.removeCallbacks(scoreRunnable);
                } else if (scoreCountdown < NumberUtils.parseInt(healthScore)) {
                    scoreHandler.removeCallbacks(scoreRunnable);
                } else {
                    scoreText.setText("" + scoreCountdown);
                    scoreHandler.postDelayed(this, 25);
                }
            }
        };
        //在一开始就启动动画
        scoreHandler.postDelayed(scoreRunnable, 25);
    }

    /**
     * Counts the "beat users" figure down from beatCountdown every 15 ms until it passes the
     * number in beatUserPercent once "%" is stripped. For example, "37%" shows 99 down to 37.
     * beatCountdown must already be reset to 100 by the caller.
     */
    private void startBeatCountdown() {
        //设置击败用户数动画
        //每隔15毫秒设置一个新的数值
        beatRunnable = new Runnable() {
            public void run() {
                beatCountdown--;
                if (beatCountdown == -1) {
                    beatHandler.removeCallbacks(beatRunnable);
                } else if ("100%".equals(beatUserPercent)) {
                    beatUserText.setText("100");
                } else if (beatCountdown < NumberUtils.parseInt(beatUserPercent.replace("%", ""))) {
                    beatHandler.removeCallbacks(beatRunnable);
                } else {
                    beatUserText.setText("" + beatCountdown);
                    beatHandler.postDelayed(this, 15);
                }
            }
        };
        //在一开始就启动动画
        beatHandler.postDelayed(beatRunnable, 15);
    }

    /**
     * 动态计算GridView项宽度
     *
     * @param gridView GridView实例
     */
    public void fitGridWidth(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null || healthDetections == null) {
            return;
        }
        int width = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View childView = listAdapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
            // natural size.
            childView.measure(0, 0);
            width += childView.getMeasuredWidth();
        }
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.width = width;
        gridView.setLayoutParams(layoutParams);
        // 列数=listAdapter.getCount()
        gridView.setNumColumns(listAdapter.getCount());
    }

    /**
     * Delivered on the main thread because the handler updates views. Only the exact string "MIMC"
     * triggers a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            if (TextUtils.equals("MIMC", event)) {
                LogUtils.v("TAG", "onMessageEvent: " + event);
                refreshMimcUnread();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getRefWatcher().watch(this);
        EventBus.getDefault().unregister(this);
        LogUtils.debug("homeDebug", "onDestroy");
        // Set after the Glide loads below have been guarded by it, so no image request is started
        // against a destroyed fragment.
        isDestroyed = true;
    }

    private void refreshMimcUnread() {
        try {
            int unReadCountMIMC = new MIMCContactsDao(getActivity()).getAllUnreadCount();
            LogUtils.w("unReadCountMIMC:" + unReadCountMIMC);
            // Counts above 99 show as "99+". Zero, negative counts and a failed read all pass 0 to
            // setBadgeNumber.
            if (unReadCountMIMC > 0) {
                badge.setBadgeText(unReadCountMIMC > 99 ? "99+" : unReadCountMIMC + "");
            } else {
                badge.setBadgeNumber(0);
            }
        } catch (Exception e) {
            badge.setBadgeNumber(0);
            e.printStackTrace();
        }
    }

    private void loadPrivateDoctors() {
        HttpUtils.post("/rest/doctor/tenantDoctorList")
                .addParams("appUserId", app.getLoginUserId())
                .addParams("orgId", "443")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    // Doctors are only ever appended to this list. The save starts only when the
                    // list is non-empty after a "success" status.
                    @Override
                    public void onResponse(String response, int id) {
                        String result = response;
                        LogUtils.info("privatedoctor",result);
                        try {
                            ServerBaseEntity entity = new Gson().fromJson(result, new TypeToken<ServerBaseEntity<DoctorsEntity>>() {
                            }.getType());
                            if (entity != null) {
                                if ("success".equals(entity.getStatus())) {
                                    DoctorsEntity doctorsEntity = (DoctorsEntity) entity.getData();
                                    doctors.addAll(doctorsEntity.getDoctorList());
                                    if (doctors.size() > 0) {
                                        saveDoctorContacts();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The database write runs off the main thread in an AsyncTask. The reference is kept so
     * onPause can cancel it.
     */
    private void saveDoctorContacts() {
        contactsTask = new SaveContactsTask();
        contactsTask.execute();
    }

    /**
     * Saves the shared doctors list. The list is read on a background thread while the network
     * callback may still append to it.
     */
    class SaveContactsTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {// 运行在子线程中
            if (!isCancelled()) {
                MIMCContactsDao contactsDao = new MIMCContactsDao(getActivity());
                contactsDao.saveContactList(doctors);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {// 运行在主线程中
            super.onProgressUpdate(values);
        }
    }

}
