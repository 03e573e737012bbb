/*
 * Shows the logged-in user's physical exam reports as an expandable, pull-to-refresh list. Every
 * refresh, whether it comes from a pull, initViews, lazyLoad or onResume, ends in loadData.
 * loadData fetches the user's reports, parses them with Gson, and puts the same groups into both
 * the adapter and the reports list that the child click handler reads. viewCreated, dataLoaded and
 * the static reloadOnResume flag decide when a refresh starts, and they let network callbacks that
 * arrive after the view is destroyed return without touching views. Tapping a child opens a web
 * screen or a report viewer, chosen by its flag, and the post button opens the add-report screen.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.AddTJReportActivity;
import com.elvitec.android.aoyahealth.activity.KYReportShowAcitity;
import com.elvitec.android.aoyahealth.activity.WebTestItem_activity;
import com.elvitec.android.aoyahealth.adapter.ReportGroupAdapter;
import com.elvitec.android.aoyahealth.base.BaseFragment;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.ReportEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.widget.RefreshHeaderView;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The ButterKnife fields below are set in onCreateView and nulled by unbind() in onDestroyView, so
 * only code that runs between those two calls may use them.
 */
public class MyPhysicalExamReportFragment extends BaseFragment {
    /**
     * This is static so other screens can mark the list stale. Every onResume() call checks it, and only
     * a response in onResponse clears it.
     */
    public static boolean reloadOnResume = false;

    @BindView(R.id.listview_glycosylated_hemoglobin)
    ExpandableListView expandableListView;
    @BindView(R.id.ptr_frame_layout)
    PtrFrameLayout mPtrFrameLayout;
    @BindView(R.id.rl_post_report)
    RelativeLayout rl_post_report;
    @BindView(R.id.ll_empty)
    LinearLayout ll_empty;
    private ReportGroupAdapter reportAdapter;

    /**
     * Holds the same groups, in the same order, as the adapter, because the child click handler
     * indexes this list by group and child position. It is replaced only after a 200 response with
     * a non-empty detail list.
     */
    private List<BaseHistoryEntity<ReportEntity>> reports = new ArrayList<>();
    private KYunHealthApplication app;
    private Unbinder unbinder;
    /**
     * viewCreated and dataLoaded gate lazyLoad so that autoRefresh() runs there only once per created view,
     * and only while visible.
     */
    private boolean viewCreated;
    private boolean dataLoaded;
    /**
     * Only onCreate() sets this, and setUserVisibleHint() returns early until it has.
     */
    private boolean initialized = false;

    public static MyPhysicalExamReportFragment newInstance() {
        return new MyPhysicalExamReportFragment();
    }

    @Override
    protected void onFirstVisible() {

    }

    @Override
    protected void lazyLoad() {
        // visibleToUser comes from BaseFragment. dataLoaded is set by onResponse and reset in
        // onDestroyView, so a recreated view loads its data again.
        if (viewCreated && visibleToUser && !dataLoaded)
            mPtrFrameLayout.autoRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialized = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_glycosylated_hemoglobin, parent, false);
        // Binding must happen before initViews, because initViews uses the bound fields. The
        // Unbinder is kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        initViews();
        // viewCreated is set only after initViews, and the response callbacks check it when they
        // arrive. lazyLoad runs after it, so its check can pass.
        viewCreated = true;
        lazyLoad();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!initialized)
            return;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload only when flagged. An error response leaves the flag set, so the next onResume() tries
        // again.
        if (reloadOnResume) {
            mPtrFrameLayout.autoRefresh();
        }
    }

    private void initViews() {
        app = KYunHealthApplication.getInstance();

        // The adapter gets a label string, three drawable selectors for the group row and a text
        // color resource.
        reportAdapter = new ReportGroupAdapter(getActivity(),
                "年 体检报告",
                R.drawable.each_history_group_left_ic_selector,
                R.color.listitem_each_history_group_content_text_color,
                R.drawable.each_history_group_middle_ic_selector,
                R.drawable.each_history_group_right_ic_selector);

        //设置下拉刷属性
        mPtrFrameLayout.setLoadingMinTime(1000);
        // The header is both shown and registered as a UI handler, so it receives the frame's pull
        // and refresh state changes.
        final RefreshHeaderView header = new RefreshHeaderView(  getActivity());
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list itself, not the frame's content view,
                // cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, expandableListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each refresh starts one request. Both response callbacks call refreshComplete()
                // to end the refresh state.
                loadData();
            }
        });

        expandableListView.setAdapter(reportAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // groupPosition and childPosition index into reports, which must mirror the adapter's
            // data. Flag "1" opens the web screen, and any other value, null included, opens the
            // report viewer. Returning true marks the click as handled.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                /**
                 * 判断获取到的报告flag标示，flag,0图片，1hml
                 */
                if ("1".equals(reports.get(groupPosition).getData().get(childPosition).getFlag())) {
                    Intent intent = new Intent(  getActivity(), WebTestItem_activity.class);
                    intent.putExtra("title", reports.get(groupPosition).getData().get(childPosition).getTitle());
                    intent.putExtra("url", reports.get(groupPosition).getData().get(childPosition).getUrl());
                    intent.putExtra("isCollect", "");
                    intent.putExtra("collectUrl", "");
                    intent.putExtra("cancelcollectUrl", "");
                    intent.putExtra("itemId", "");
                    intent.putExtra("sharePoint", "0");
                    intent.putExtra("sharetitle","体检报告");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(  getActivity(), KYReportShowAcitity.class);
                    LogUtils.d("dev", "tjtitle" + reports.get(groupPosition).getData().get(childPosition).getTitle());
                    intent.putExtra("title", reports.get(groupPosition).getData().get(childPosition).getTitle());
                    // The report viewer receives the entry's photos value under "showUrl" and its
                    // id under "reportId".
                    intent.putExtra("showUrl", reports.get(groupPosition).getData().get(childPosition).getPhotos());
                    intent.putExtra("reportId", reports.get(groupPosition).getData().get(childPosition).getId());
                    startActivity(intent);
                }

                return true;
            }
        });

        rl_post_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user comes back from this screen, onResume reloads only if
                // reloadOnResume has been set.
                startActivity(new Intent(  getActivity(), AddTJReportActivity.class));

            }
        });

        // This runs on every view creation, whatever the visibility. lazyLoad may call autoRefresh() again
        // right after, from onCreateView.
        mPtrFrameLayout.autoRefresh();
    }

    /**
     * The request path ends in the login user id. For example, user id 42 gives
     * "/report/physical/42".
     */
    private void loadData() {
        LogUtils.d("dev", "userId" + app.getLoginUserId());
        HttpUtils.get("/report/physical/"+app.getLoginUserId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The view was destroyed while the request ran: its views are unbound.
                        if (!viewCreated) {
                            return;
                        }
                        // Any response to a standing view, even an unparsable or non-200 one, clears
                        // the reload flag and marks data as loaded. Only onError leaves both unchanged.
                        reloadOnResume = false;
                        dataLoaded = true;
                        // refreshComplete() is called on both the response and the error path.
                        mPtrFrameLayout.refreshComplete();
                        // The expected shape is a BaseEntity whose detail is a list of history
                        // groups, and each group holds ReportEntity items.
                        BaseEntity<List<BaseHistoryEntity<ReportEntity>>> result = null;
                        try {
                            result = new Gson().fromJson(response, new TypeToken<BaseEntity<List<BaseHistoryEntity<ReportEntity>>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            // not JSON, such as an error page: shown below as a failed request
                        }
                        LogUtils.d("dev", response);
                        // Gson returns null for an empty body, so this covers an empty or unparsable
                        // reply as well as a null parse.
                        if (result == null) {
                            ToastUtils.show(  getActivity(), R.string.ky_toast_net_failed_again);
                        } else {
                            // The code is compared as a string. Any value other than "200" shows
                            // the server's description as a toast.
                            if ("200".equals(result.getCode())) {
                                if(result.getDetail()!=null&&result.getDetail().size()>0){
                                    mPtrFrameLayout.setVisibility(View.VISIBLE);
                                    ll_empty.setVisibility(View.GONE);
                                    // The adapter is cleared before the new groups are added, so
                                    // nothing is duplicated. expandGroup(0) cannot fail here,
                                    // because size() > 0 guarantees that group 0 exists.
                                    reportAdapter.clearData();
                                    reportAdapter.addData(result.getDetail());
                                    expandableListView.expandGroup(0);
                                    // The reports list is refreshed from the same detail list, so
                                    // click positions line up with the rows just shown.
                                    reports.clear();
                                    reports.addAll(result.getDetail());
                                }else{
                                    // Hiding the frame also hides the pull target, so from here
                                    // only onResume, with the flag set, or a new view can start
                                    // another load.
                                    mPtrFrameLayout.setVisibility(View.GONE);
                                    ll_empty.setVisibility(View.VISIBLE);
                                }

                            } else {
                                ToastUtils.show(  getActivity(), result.getDescription());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!viewCreated) {
                            return;
                        }
                        // dataLoaded stays false on error, so a later lazyLoad while visible tries
                        // again.
                        mPtrFrameLayout.refreshComplete();
                        ToastUtils.show(  getActivity(), R.string.default_toast_net_request_failed);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Clearing viewCreated before unbind makes any callback still in flight return early
        // instead of touching the nulled views. Resetting dataLoaded lets the next view reload.
        dataLoaded = false;
        viewCreated = false;
        unbinder.unbind();
        super.onDestroyView();
    }
}
