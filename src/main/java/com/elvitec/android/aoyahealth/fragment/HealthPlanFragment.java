package com.elvitec.android.aoyahealth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.AddHealthPlanActivity;
import com.elvitec.android.aoyahealth.activity.HealthPlanDetailActivity;
import com.elvitec.android.aoyahealth.activity.HelpImgActivity;
import com.elvitec.android.aoyahealth.activity.MyMessageActivity;
import com.elvitec.android.aoyahealth.adapter.HealthPlanAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.HealthPlanEntity;
import com.elvitec.android.aoyahealth.widget.RefreshHeaderView;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.BadgeTextView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import okhttp3.Call;

/**
 * 健康计划
 */
public class HealthPlanFragment extends Fragment {
    private static final String TAG = HealthPlanFragment.class.getSimpleName();

    /**
     * Starts true and is cleared in onCreateView, so onHiddenChanged(boolean) records page start and end only
     * after the view exists. The help-screen check in onHiddenChanged(boolean) does not depend on this flag.
     */
    private boolean created = true;
    private ListView listView;
    private HealthPlanAdapter adapter;
    private BadgeTextView unreadBadge;//未读消息数
    private View emptyView;
    private LocalBroadcastManager broadcastManager;
    private UnreadReceiver unreadReceiver;

    private PtrFrameLayout ptrFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_plan, container, false);
        created = false;
        LogUtils.debug("HealthPlanFragment", "onCreateView");
        // onResume() registers and onPause() unregisters this same receiver instance, so both need it assigned
        // here.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        unreadReceiver = new UnreadReceiver();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        //消息未读数
        unreadBadge = new BadgeTextView(getActivity(), (TextView) view.findViewById(R.id.actionbar_plus));
        unreadBadge.setTextSize(9);
        unreadBadge.setBadgeMargin(0, 0);

        //actionbar
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.ky_str_health_plan);
        //加号
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.tab_btn_remaind_btn_selector;
            }

            @Override
            public void performAction(View view) {
                startActivity(new Intent(getActivity(), MyMessageActivity.class));
            }
        });

        //添加健康计划按钮
        FloatingActionButton plusFab = (FloatingActionButton) view.findViewById(R.id.fab_health_plan_to_add);
        plusFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddHealthPlanActivity.class));
            }
        });

        emptyView = view.findViewById(R.id.rlayout_health_plan_empty_view);//empty view
        listView = (ListView) view.findViewById(R.id.listview_health_plan);
        //下拉刷新
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        // The refresh header stays for at least 1000 ms even when the request returns sooner.
        ptrFrameLayout.setLoadingMinTime(1000);
        RefreshHeaderView header = new RefreshHeaderView(getActivity());
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when listView can be pulled down, which is checked
                // instead of the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull reloads the whole list from the server.
                loadHealthPlans();
            }
        });

        // The adapter starts with no rows. Rows appear only when handleResponse passes a non-empty
        // list to setPlans.
        adapter = new HealthPlanAdapter(getActivity(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), HealthPlanDetailActivity.class);
                Bundle bundle = new Bundle();
                HealthPlanEntity entity = adapter.getPlan(position);
                // The detail screen receives the plan under "healthPlan" and the int 1 under
                // "tag". HealthPlanEntity must stay Serializable for putSerializable.
                bundle.putSerializable("healthPlan", entity);
                bundle.putInt("tag", 1);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        // The first load starts as soon as the views are wired, without a pull gesture.
        loadHealthPlans();
    }

    private void loadHealthPlans() {
        String userId = KYunHealthApplication.getInstance().getLoginUserId();
        HttpUtils.request("/plan").addParams("userId", userId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(getActivity(), R.string.default_toast_net_request_failed);
                        ptrFrameLayout.refreshComplete();
                    }

                    public void handleResponse(String response, int id) {
                        // Called before parsing, so it also runs on the null-result early return
                        // below. The error path makes the same call.
                        ptrFrameLayout.refreshComplete();
                        Gson gson = new Gson();
                        BaseEntity<List<HealthPlanEntity>> resultEntity = gson.fromJson(response, new TypeToken<BaseEntity<List<HealthPlanEntity>>>() {
                        }.getType());
                        // A null parse result shows the server-error toast and leaves the current
                        // rows unchanged.
                        if (resultEntity == null) {
                            ToastUtils.show(getActivity(), R.string.default_toast_server_back_error);
                            return;
                        }
                        // Only code "200" counts as success; any other code shows the server's
                        // description as a toast. Clearing the changed flag stops onResume() from forcing
                        // another refresh until the flag is set again.
                        if ("200".equals(resultEntity.getCode())) {
                            KYunHealthApplication.getInstance().setHealthPlanChanged(false);
                            if (resultEntity.getDetail() != null && resultEntity.getDetail().size() > 0) {
                                // INVISIBLE keeps the empty view's layout space, unlike GONE.
                                emptyView.setVisibility(View.INVISIBLE);
                                adapter.setPlans(resultEntity.getDetail());
                            } else {
                                // The adapter is not cleared on an empty or null detail.
                                // setEmptyView shows the empty view in place of the list only
                                // while the adapter has no rows.
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setEmptyView(emptyView);
                            }

                        } else {
                            ToastUtils.show(getActivity(), resultEntity.getDescription());
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume  isHidden:" + isHidden());
        // Page tracking, the forced refresh and the badge update run only when isHidden() is false.
        // Receiver registration below always runs, matching the unconditional unregister in onPause().
        if (!isHidden()) {
            MobclickAgent.onPageStart("HealthPlanFragment");
            if (KYunHealthApplication.getInstance().isHealthPlanChanged()) {
                // Refreshes here only when the application's changed flag is set. A "200" response
                // clears it.
                ptrFrameLayout.autoRefresh();
            }
            updateUnreadBadge();
        }
        //注册消息未读数广播
        broadcastManager.registerReceiver(unreadReceiver, new IntentFilter("com.elvitec.android.aoyahealth.unreadCount"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page only under the same isHidden() condition that started it in onResume(), so start and end
        // stay paired.
        if (!isHidden()) {
            MobclickAgent.onPageEnd("HealthPlanFragment");
        }
        broadcastManager.unregisterReceiver(unreadReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug(TAG, "onHiddenChanged:" + hidden);
        if (!created) {
            if (!hidden) {
                MobclickAgent.onPageStart("HealthPlanFragment");
                updateUnreadBadge();
            } else {
                MobclickAgent.onPageEnd("HealthPlanFragment");
            }
        }
        if (!hidden) {
            //帮助界面
            if (!KYunHealthApplication.getInstance().isHealthPlanHelpShown()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HelpImgActivity.class);
                intent.putExtra("thisLayout", "4");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

    }

    class UnreadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here, so only this action updates the badge.
            if ("com.elvitec.android.aoyahealth.unreadCount".equals(intent.getAction())) {//消息未读数更新
                updateUnreadBadge();
            }
        }
    }

    /**
     * 更新消息未读数
     */
    private void updateUnreadBadge() {
        int count = KYunHealthApplication.getInstance().getUnreadCount();
        // Zero hides the badge. Any other count is shown as its decimal text.
        if (count != 0) {
            unreadBadge.setText(String.valueOf(count));
            unreadBadge.show();
        } else {
            unreadBadge.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands this fragment to the application's ref watcher after super.onDestroy() returns.
        KYunHealthApplication.getRefWatcher().watch(this);
    }
}
