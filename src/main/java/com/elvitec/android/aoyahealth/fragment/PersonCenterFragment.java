/*
 * Shows the signed-in user's profile page: points, favourites, group count, avatar, name, VIP
 * badge, sign-in state and an unread-message badge, plus rows that open other screens. Cached
 * values come from the application singleton. Each time the page becomes visible, it paints those
 * values at once, then asks the server for the user profile and the sign-in status, writes the
 * fresh profile back into the application and the account table, and paints again. The unread
 * badge refreshes on visibility and on a local broadcast received while the fragment is resumed.
 * Logout, where allowed, signs out through the application, wipes stored data and restarts at the
 * login screen.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.BeOpenedHealthConsultantActivity;
import com.elvitec.android.aoyahealth.activity.ContainerActivity;
import com.elvitec.android.aoyahealth.activity.EverydaySignActivity;
import com.elvitec.android.aoyahealth.activity.FeedBackActivity;
import com.elvitec.android.aoyahealth.activity.HealthPsqsActivity;
import com.elvitec.android.aoyahealth.activity.HelpImgActivity;
import com.elvitec.android.aoyahealth.activity.KyHealthActivity;
import com.elvitec.android.aoyahealth.activity.LoginActivity;
import com.elvitec.android.aoyahealth.activity.MyCollectActivity;
import com.elvitec.android.aoyahealth.activity.MyGroupActivity;
import com.elvitec.android.aoyahealth.activity.MyHealthConsultantActivity;
import com.elvitec.android.aoyahealth.activity.MyMessageActivity;
import com.elvitec.android.aoyahealth.activity.MyPhysicalExamActivity;
import com.elvitec.android.aoyahealth.activity.MyPointActivity;
import com.elvitec.android.aoyahealth.activity.SettingActivity;
import com.elvitec.android.aoyahealth.activity.WebViewActivity;
import com.elvitec.android.aoyahealth.activity.personal.AlertPersonalInfoActivity;
import com.elvitec.android.aoyahealth.db.AccountTableItem;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.IsVipEntity;
import com.elvitec.android.aoyahealth.entity.PersonInfoEntity;
import com.elvitec.android.aoyahealth.entity.ServerBaseEntity;
import com.elvitec.android.aoyahealth.entity.SignEntity;
import com.elvitec.android.aoyahealth.service.StepService;
import com.elvitec.android.aoyahealth.utils.AppManager;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.NumberUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.BadgeTextView;
import com.elvitec.android.aoyahealth.view.CircleImageView;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;

import okhttp3.Call;

/**
 * The fragment is its own click listener, so the single onClick switch below handles every view
 * that initViews registers; a new clickable row needs both a registration there and a case there.
 */
public class PersonCenterFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = PersonCenterFragment.class.getSimpleName();
    
    /**
     * Application singleton that holds the cached profile (points, avatar, VIP flag, login id and
     * so on); views are painted from it and the profile request writes into it.
     */
    private KYunHealthApplication app;
    //个人获取的积分、收藏
    private TextView pointText;
    private TextView collectText;
    private TextView groupText;
    private TextView nameText;
    private ImageView vipIcon;
    private CircleImageView logoView;
    private BadgeTextView actionBarBadge;
    /**
     * Created in initViews, registered in onResume and unregistered in onPause, so it only
     * delivers while the fragment is resumed.
     */
    private UnreadCountReceiver unreadReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Replaced in clearLocalData if the held instance reports closed, because logout deletes
     * through it after other cleanup.
     */
    private DataBaseManager dbManager;
    private TextView signText;
    /**
     * Starts true and is set false in onCreateView, so onHiddenChanged refreshes or ends page
     * tracking only once the views exist; a hide or show before that is ignored and the views are
     * not touched while null.
     */
    private boolean viewCreated = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_center, container, false);
        LogUtils.d(TAG, "onCreateView");
        viewCreated = false;
        // The application context is used so the broadcast manager does not hold on to the hosting
        // activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        initViews(view);
        return view;
    }

    /**
     * Runs once per onCreateView. It binds every field that updateProfileViews, updateUnreadBadge
     * and the sign request write to, so those must not run before this.
     */
    private void initViews(View view) {
        dbManager = DataBaseManager.getInstance();
        // The badge wraps the action-bar message button; updateUnreadBadge only changes its text
        // and visibility.
        actionBarBadge = new BadgeTextView(getActivity(), (TextView) view.findViewById(R.id.actionbar_plus));
        actionBarBadge.setTextSize(9);
        actionBarBadge.setBadgeMargin(0,0);
        app = KYunHealthApplication.getInstance();
        view.findViewById(R.id.llayout_person_center_point).setOnClickListener(this);
        view.findViewById(R.id.llayout_person_center_collect).setOnClickListener(this);
        view.findViewById(R.id.llayout_person_center_group_number).setOnClickListener(this);
        view.findViewById(R.id.rlayout_person_center_my_consultant).setOnClickListener(this);
        view.findViewById(R.id.rlayout_person_center_my_questionnaire).setOnClickListener(this);
        view.findViewById(R.id.rlayout_person_center_my_health_record).setOnClickListener(this);
        view.findViewById(R.id.rlayout_person_center_my_medical_report).setOnClickListener(this);
        view.findViewById(R.id.rlayout_person_center_feedback).setOnClickListener(this);
        view.findViewById(R.id.rlayout_person_center_setting).setOnClickListener(this);
        view.findViewById(R.id.actionbar_plus).setOnClickListener(this);
        //我的预约
        view.findViewById(R.id.rlayout_person_center_my_appointment).setOnClickListener(this);
        //我的随访记录
        view.findViewById(R.id.rlayout_person_center_my_followup_record).setOnClickListener(this);
        //我的就诊记录
        view.findViewById(R.id.rlayout_person_center_my_mediacal_record).setOnClickListener(this);
        pointText = (TextView) view.findViewById(R.id.tv_person_center_point_number);
        collectText = (TextView) view.findViewById(R.id.tv_person_center_collect_number);
        groupText = (TextView) view.findViewById(R.id.tv_person_center_group_number);
        nameText = (TextView) view.findViewById(R.id.tv_person_center_name);
        vipIcon = (ImageView) view.findViewById(R.id.imgView_person_center_vip);
        logoView = (CircleImageView) view.findViewById(R.id.imgView_person_center_logo);
        vipIcon.setOnClickListener(this);
        logoView.setOnClickListener(this);
        // Only constructed here; registration waits for onResume so that it is paired with the
        // unregister in onPause.
        unreadReceiver = new UnreadCountReceiver();
        view.findViewById(R.id.go_sign).setOnClickListener(this);
        signText = (TextView) view.findViewById(R.id.sign);

        //退出登录按键按条件显示
        View logoutButton = view.findViewById(R.id.btn_person_center_logout);
        // When logout is not allowed, the button is removed from the layout and has no listener,
        // so the logout case in onClick cannot be reached.
        if (NumberUtils.isLogoutAllowed(getActivity())) {
            logoutButton.setOnClickListener(this);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a hosting activity shows or hides this fragment without pausing it, so this path
     * repeats the refresh that onResume does for a visible fragment. Analytics page start and end
     * are paired with each show and hide.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d(TAG, "onHiddenChanged:" + hidden);
        // Skips all work until onCreateView has cleared the flag.
        if (!viewCreated) {
            if (!hidden) {
                MobclickAgent.onPageStart("PersonCenterFragment");
                updateProfileViews();
                fetchUserInfo();
                updateUnreadBadge();
            } else {
                MobclickAgent.onPageEnd("PersonCenterFragment");
            }
        }
    }

    /**
     * The refresh runs only when the fragment is visible; a hidden fragment refreshes later
     * through onHiddenChanged. The receiver is registered either way, so a hidden but resumed
     * fragment still keeps its badge current.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume  isHidden:" + isHidden());
        if (!isHidden()) {
            MobclickAgent.onPageStart("PersonCenterFragment");
            updateProfileViews();
            fetchUserInfo();
            updateUnreadBadge();
        }
        // The action string must match the one the receiver checks in onReceive, or broadcasts
        // would be delivered and then ignored.
        localBroadcastManager.registerReceiver(unreadReceiver, new IntentFilter("com.elvitec.android.aoyahealth.unreadCount"));
    }

    /**
     * Mirrors onResume. The page end is logged only if the page was counted as started, and the
     * receiver registered in onResume is removed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            MobclickAgent.onPageEnd("PersonCenterFragment");
        }
        localBroadcastManager.unregisterReceiver(unreadReceiver);
    }

    /**
     * Reads the count from the application, not from the broadcast extras, so a broadcast only
     * serves as a trigger. Any non-zero count is shown as text, for example 3 gives "3". Zero
     * hides the badge.
     */
    private void updateUnreadBadge() {
        int unreadCount = KYunHealthApplication.getInstance().getUnreadCount();
        if (unreadCount != 0) {
            actionBarBadge.setText(String.valueOf(unreadCount));
            actionBarBadge.show();
        } else {
            actionBarBadge.hide();
        }
    }

    /**
     * Paints only from the application cache. It is called before the network refresh so the page
     * shows the last known values at once, and again after a successful profile response.
     */
    private void updateProfileViews() {
        pointText.setText(app.getPoint());
        collectText.setText(app.getCollect());
        groupText.setText(app.getGroupNumber());
        // With an avatar URL, Glide loads it centre-cropped with no fade, using one drawable as
        // both placeholder and error image. With an empty URL, a different head drawable is set
        // directly.
        if (!TextUtils.isEmpty(app.getAvatar())) {
            com.bumptech.glide.Glide.with(getActivity()).load(app.getAvatar())
                    .placeholder(R.drawable.ic_be_opened_health_consultant)
                    .error(R.drawable.ic_be_opened_health_consultant).dontAnimate().centerCrop().into(logoView);
        } else {
            logoView.setImageResource(R.drawable.ic_be_opened_health_consultant_head);
        }
        // Falls back to the user name when the nickname is null or empty.
        nameText.setText(TextUtils.isEmpty(app.getNickName()) ? app.getUserName() : app.getNickName());
        // The icon is shown only when the cached VIP flag is exactly the string "0". Any other
        // value, including null, hides it.
        vipIcon.setVisibility("0".equals(app.getIsVip()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes a click by view id. Most cases just start a screen; the VIP icon, appointment, logout
     * and the two record rows carry extra logic or extras.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.actionbar_plus:
                intent = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.llayout_person_center_group_number:
                //我的健康小组
                getActivity().startActivity(new Intent(getActivity(), MyGroupActivity.class));
                break;
            case R.id.llayout_person_center_point:
                //积分
                getActivity().startActivity(new Intent(getActivity(), MyPointActivity.class));
                break;
            case R.id.llayout_person_center_collect:
                //收藏
                startActivity(new Intent(getActivity(), MyCollectActivity.class));
                break;
            case R.id.rlayout_person_center_my_consultant:
                //我的健康管家
                startActivity(new Intent(getActivity(), MyHealthConsultantActivity.class));
                break;
            case R.id.rlayout_person_center_my_questionnaire:
                // 我的问卷
                startActivity(new Intent(getActivity(), HealthPsqsActivity.class));
                break;
            case R.id.rlayout_person_center_my_health_record:
                //我的健康记录
                startActivity(new Intent(getActivity(), KyHealthActivity.class));
                break;
            case R.id.rlayout_person_center_my_medical_report:
                //我的体检报告
                startActivity(new Intent(getActivity(), MyPhysicalExamActivity.class));
                break;
            case R.id.rlayout_person_center_feedback:
                // 我的反馈
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.rlayout_person_center_setting:
                // 设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.btn_person_center_logout:
                // 退出
                showLogoutDialog();
                break;
            case R.id.imgView_person_center_logo:
                //进入个人信息界面
                intent = new Intent(getActivity(), AlertPersonalInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.imgView_person_center_vip:
                //VIP
                HttpUtils.post("/rest/vip/isVipNew")
                        .addParams("userId", app.getLoginUserId())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                handleVipResponse(response, id);
                            }

                            //VIP 顾问信息接口响应
                            void handleVipResponse(String response, int id) {
                                //解析Json数据
                                Gson gson = new Gson();
                                ServerBaseEntity<IsVipEntity> mServerBaseEntity = gson.fromJson(response, new TypeToken<ServerBaseEntity<IsVipEntity>>() {
                                }.getType());
                                Intent intent = new Intent();
                                if (mServerBaseEntity == null) {
                                    ToastUtils.show(getActivity(), R.string.default_toast_server_back_error);
                                } else {
                                    String status = mServerBaseEntity.getStatus();
                                    if ("success".equals(status)) {
                                        //是VIP,进入健康顾问界面
                                        intent.setClass(getActivity(), BeOpenedHealthConsultantActivity.class);
                                        // The parsed VIP data is cast to Serializable so it can
                                        // travel as an intent extra; the receiving screen reads it
                                        // under the key "isVipEntity".
                                        intent.putExtra("isVipEntity", (Serializable) mServerBaseEntity.getData());
                                        startActivity(intent);
                                    } else {
                                        //非VIP，提示错误信息
                                        ToastUtils.show(getActivity(), mServerBaseEntity.getErrorMsg());
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Network or HTTP failure shows a generic request-failed toast and
                                // opens nothing.
                                ToastUtils.show(getActivity(), R.string.default_toast_net_request_failed);
                            }
                        });
                break;
            case R.id.go_sign://每日签到
                startActivity(new Intent(getActivity(), EverydaySignActivity.class));
                break;
            case R.id.rlayout_person_center_my_appointment:
                // The appointment page needs the bound phone number. With none, a toast asks the
                // user to bind one and no page opens.
                String mobile = app.getPhoneNum();
                if(!TextUtils.isEmpty(mobile)){
                    // The user id and mobile are concatenated into the query string as they are,
                    // without URL encoding.
                    String url = "https://www.booking-portal.example/reservation/home.html?userId="+app.getLoginUserId()+"&mobile="+mobile;
                    // The web view screen reads its title and address from the "title" and "url"
                    // bundle extras.
                    Intent intentTwo = new Intent(getActivity(), WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "我的预约");
                    bundle.putString("url", url);
                    intentTwo.putExtras(bundle);
                    startActivity(intentTwo);
                }else {
                    Toast.makeText(app, "请先绑定手机号！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rlayout_person_center_my_followup_record:
                // The follow-up and medical-record rows open the same container screen; only the
                // "tag" extra ("followUp" or "medical") tells them apart.
                intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("tag", "followUp");
                startActivity(intent);
                break;
            case R.id.rlayout_person_center_my_mediacal_record:
                intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("tag", "medical");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 获取新积分、收藏、健康小组数、头像、昵称
     */
    private void fetchUserInfo() {

        // The sign-in status request is fired first and checks the network on its own, so with no
        // connection each request shows its own toast.
        fetchSignStatus();
        //动态网络请求个人信息，积分变化，个人信息变化，健康小组改变
        final KYunHealthApplication app = KYunHealthApplication.getInstance();
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            HttpUtils.get("/user/" + app.getLoginUserId()).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleUserResponse(response, id);
                        }

                        // Parses the reply as a BaseEntity wrapper, where success means code
                        // "200". A null parse and a non-200 code each show a one-button dialog:
                        // the first with a fixed failure message, the second with the server's
                        // description.
                        void handleUserResponse(String response, int id) {
                            //解析Json数据
                            Gson gson = new Gson();
                            BaseEntity<PersonInfoEntity> mPersonInfoResponse = gson.fromJson(response, new TypeToken<BaseEntity<PersonInfoEntity>>() {
                            }.getType());

                            if (mPersonInfoResponse == null) {
                                final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
                                dialog.setTitleText("温馨提示");
                                dialog.setMessageText("初始化个人信息失败！");
                                dialog.setConfirmText("知道了");
                                dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
                                    @Override
                                    public void onClick(ConfirmDialog2 dg) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                String code = mPersonInfoResponse.getCode();
                                if ("200".equals(code)) {
                                    PersonInfoEntity mUserDetail = mPersonInfoResponse.getDetail();
                                    // Copies each profile field into the application cache. The
                                    // screens that read these getters see the new values from here
                                    // on, and the repaint at the end of this branch relies on
                                    // them.
                                    app.setAvatar(mUserDetail.getAvatar());
                                    app.setGenderAndBirthday(mUserDetail.getGender(), mUserDetail.getBirthday());
                                    app.setHeight(mUserDetail.getHeight());
                                    app.setWeight(mUserDetail.getWeight());
                                    app.setIsVip(mUserDetail.getIsVip());
                                    app.setSecurityId(mUserDetail.getSecurityID());
                                    app.setNickName(mUserDetail.getNickName());
                                    app.setEmail(mUserDetail.getEmail());
                                    app.setIdentityCard(mUserDetail.getIdentityCard());
                                    app.setRealName(mUserDetail.getRealName());
                                    app.setMobile(mUserDetail.getMobile());
                                    app.setGroupNumber(mUserDetail.getGroupNumber());
                                    app.setPoint(mUserDetail.getPoint());
                                    app.setCollect(mUserDetail.getCollect());
                                    // Persists nickname, head image and VIP flag for this account,
                                    // keyed by the login id with surrounding spaces trimmed, so
                                    // the stored account row matches the fresh profile.
                                    AccountTableItem mAccountTableItem = new AccountTableItem();
                                    mAccountTableItem.setUserId(app.getLoginUserId().trim());
                                    mAccountTableItem.setNickName(mUserDetail.getNickName());
                                    mAccountTableItem.setHeadImg(mUserDetail.getAvatar());
                                    mAccountTableItem.setIsVip(mUserDetail.getIsVip());
                                    DataBaseManager.getInstance().UpdateAccountNickNameAndHead(mAccountTableItem);
                                    updateProfileViews();
                                    // Opens the guide overlay only while it has not been shown and
                                    // the fragment is visible, so a response that arrives after
                                    // the page is hidden does not cover another tab. The fade
                                    // animation must be set right after startActivity to apply to
                                    // that transition.
                                    if (!KYunHealthApplication.getInstance().isPersonCenterGuideShown() && !isHidden()) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), HelpImgActivity.class);
                                        intent.putExtra("thisLayout", "7");
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    }
                                } else {
                                    final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
                                    dialog.setTitleText("温馨提示");
                                    dialog.setMessageText(mPersonInfoResponse.getDescription());
                                    dialog.setConfirmText("知道了");
                                    dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
                                        @Override
                                        public void onClick(ConfirmDialog2 dg) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }

                        // A failed profile request is only printed to the log; the cached values
                        // already on screen stay as they are.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }
                    });
        } else {
            ToastUtils.show(getActivity(), R.string.connect_failuer_toast);
        }

    }

    //签到
    private void fetchSignStatus() {
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            HttpUtils.get("/user/sign")
                    .addParams("userId", app.getLoginUserId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleSignResponse(response, id);
                        }

                        void handleSignResponse(String response, int id) {
                            //解析Json数据
                            Gson gson = new Gson();
                            BaseEntity<SignEntity> mSignListEntity = gson.fromJson(response, new TypeToken<BaseEntity<SignEntity>>() {
                            }.getType());
                            if (mSignListEntity == null) {
                                ToastUtils.show(getActivity(), R.string.default_toast_server_back_error);
                            } else {
                                String code = mSignListEntity.getCode();
                                if ("200".equals(code)) {
                                    SignEntity data = mSignListEntity.getDetail();
                                    String signStatus = data.getIsSigned();
                                    // The label shows the signed text only when isSigned is
                                    // exactly "0"; any other value, including null, shows the
                                    // sign-in prompt.
                                    if ("0".equals(signStatus)) {
                                        signText.setText(R.string.person_center_signed);
                                    } else {
                                        signText.setText(R.string.person_center_sign);
                                    }
                                    data.getData();
                                } else {
                                    // A non-200 code shows the server's description as a toast and
                                    // leaves the label unchanged.
                                    ToastUtils.show(getActivity(), mSignListEntity.getDescription());
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(getActivity(), R.string.default_toast_net_request_failed);
                        }
                    });
        } else {
            ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * 显示退出确认对话框
     */
    private void showLogoutDialog() {
        String message = "您确定要退出登录吗？";
        final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        dialog.setTitleText("");
        dialog.setMessageText(message);
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCancelVisible(true);
        dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 dg) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 dg) {
                dialog.dismiss();
                LoadingDialogUtils.show(getActivity(), true, "正在退出...");
                // The first argument is passed as true to the application's logout; on success the
                // local cleanup runs, and on error the progress dialog closes and the error text
                // is shown.
                KYunHealthApplication.getInstance().logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // The cleanup is posted to the main thread because it touches views,
                        // dialogs and activities.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JPushInterface.stopPush(getActivity());
                                // The account row is deleted by the login id before clearLoginInfo
                                // runs, so the id is read while it is still set.
                                dbManager.DelAccountDataItem(app.getLoginUserId());
                                app.clearLoginInfo();
                                app.clearProfile();
                                // The database tables are cleared after the login info and profile
                                // have been cleared in the application.
                                clearLocalData();
                                NumberUtils.refresh(getActivity());
                                LoadingDialogUtils.dismiss();
                                // The step service is stopped using the application context,
                                // before the activities are finished.
                                getActivity().stopService(new Intent(getActivity().getApplicationContext(), StepService.class));
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                // All tracked activities are finished before the login screen
                                // starts, so back navigation cannot return to a logged-in screen.
                                // The hosting activity is then finished explicitly as well.
                                AppManager.getInstance().finishAllActivity();
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }

                    // On a failed sign-out no local data is cleared; the user stays logged in and
                    // sees the failure text.
                    @Override
                    public void onError(int i, String s) {
                        LoadingDialogUtils.dismiss();
                        ToastUtils.show(getActivity(), "退出失败," + s);
                    }
                });
            }
        }).show();
    }

    /**
     * 清除本地数据
     */
    private void clearLocalData() {
        // Fetches the instance again when the held manager reports closed, so the deletes below
        // are not issued on a closed database.
        if (dbManager.isClosed()) {
            dbManager = DataBaseManager.getInstance();
        }
        dbManager.DelTableAllData("FITBAND_TABLE");
        dbManager.DelTableAllData("SPLASH_IMAGE_TABLE");
    }

    /**
     * 未读消息数更新广播接收器
     */
    class UnreadCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.elvitec.android.aoyahealth.unreadCount".equals(action)) {
                //更新消息个数
                updateUnreadBadge();
            }
        }
    }

    /**
     * Passes the fragment to the application's reference watcher once it has stopped, so a
     * fragment still held after it should be gone can be reported.
     */
    @Override
    public void onStop() {
        super.onStop();
        KYunHealthApplication.getRefWatcher().watch(this);

    }
}
