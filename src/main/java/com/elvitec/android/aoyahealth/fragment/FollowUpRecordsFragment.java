/*
 * Shows the logged-in user's filled follow-up records in an expandable list, with one group per
 * year. The records are fetched from the server when the view is created, and again each time the
 * fragment becomes visible after that. The JSON response is read with Gson and converted into a
 * BaseEntity with code "200" or "201" and a list of year groups, which then replaces the adapter's
 * contents. Tapping a record opens WebViewActivity with that record's name and URL. Page start and
 * end are reported to analytics on visibility changes once onCreate has run.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.WebViewActivity;
import com.elvitec.android.aoyahealth.adapter.FollowUpRecordAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.FollowUpRecordEntity;
import com.elvitec.android.aoyahealth.entity.FollowUpRecordListEntity;
import com.elvitec.android.aoyahealth.entity.ServerBaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FollowUpRecordsFragment extends Fragment {
    private TextView emptyView;
    /**
     * Starts true so that setUserVisibleHint(true) before onCreateView does not load. It is never set back to true,
     * so every later setUserVisibleHint(true) fetches again.
     */
    private boolean loaded = true;
    /**
     * Created in initViews. loadRecords uses it, and loadRecords only runs once onCreateView has
     * set loaded to false, so the adapter already exists by then.
     */
    private FollowUpRecordAdapter adapter;
    /**
     * Set in onCreate(). Until then, setUserVisibleHint() skips the "FollowUpRecordsFragment" calls.
     */
    private boolean activityCreated = false;

    /**
     * No arguments are put into a Bundle, so the fragment needs no saved arguments when it is
     * recreated.
     */
    public static FollowUpRecordsFragment newInstance() {
        return new FollowUpRecordsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The load runs before the super call. Hints that arrive before the view exists are
        // skipped here because the first load is made from initViews.
        if (isVisibleToUser && !loaded) {
            loadRecords();
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (activityCreated) {
            if (isVisibleToUser) {
                com.umeng.analytics.MobclickAgent.onPageStart("FollowUpRecordsFragment");
            } else {
                com.umeng.analytics.MobclickAgent.onPageEnd("FollowUpRecordsFragment");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is reset on every view creation, including recreation after the view is destroyed,
        // so later visibility hints fetch again.
        loaded = false;
        View view = inflater.inflate(R.layout.fragment_follow_up_records, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ExpandableListView listview = (ExpandableListView) view.findViewById(R.id.listview_follow_up_records);
        adapter = new FollowUpRecordAdapter(
                getActivity(),
                "年 随访记录",
                R.drawable.each_history_group_left_ic_selector,
                R.color.listitem_each_history_group_content_text_color,
                R.drawable.each_history_group_middle_ic_selector,
                R.drawable.each_history_group_right_ic_selector);
        listview.setAdapter(adapter);
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                // The child at the tapped position is looked up twice, once for its name and once
                // for its URL. Returning true marks the click as handled.
                bundle.putString("title", adapter.getChild(groupPosition, childPosition).getName());
                bundle.putString("url", adapter.getChild(groupPosition, childPosition).getUrl());
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
        });
        // The list shows this layout whenever the adapter is empty. Its text view is later
        // overwritten with the server's error description.
        View emptyLayout = view.findViewById(R.id.ll_empty);
        emptyView = (TextView) emptyLayout.findViewById(R.id.tv_empty_view);
        listview.setEmptyView(emptyLayout);

        // This is the first load. Later loads come from setUserVisibleHint(true).
        loadRecords();
    }

    private void loadRecords() {
        // The request sends the login user id held by the application instance.
        HttpUtils.post("/rest/followup/listFilled").addParams("userId", KYunHealthApplication.getInstance().getLoginUserId()).build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
                // After a network failure the list keeps whatever data it already had.
                ToastUtils.show(getActivity(), R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                com.orhanobut.logger.Logger.d("response:" + response);
                BaseEntity<List<BaseHistoryEntity<FollowUpRecordEntity>>> entity = parseEntity(response);
                if (entity == null) {
                    ToastUtils.show(getActivity(), R.string.default_toast_server_back_error);
                    return;
                }
                // parseEntity sets "200" only when the server status is "success".
                if ("200".equals(entity.getCode())) {
                    // parseEntity always sets a non-null list on success, so this branch always
                    // runs for a successful response. An empty list clears the groups and brings
                    // up the empty layout.
                    if (entity.getDetail() != null) {
                        // The adapter is cleared first so that repeated loads on each visibility
                        // change replace the groups instead of adding duplicates.
                        adapter.clearData();
                        adapter.addData(entity.getDetail());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the adapter data is left untouched, and the same message is shown
                    // both inline and as a toast.
                    emptyView.setText(entity.getDescription());
                    ToastUtils.show(getActivity(), entity.getDescription());
                }
            }

            /**
             * Converts the server response into yearly groups of follow-up records.
             */
            private BaseEntity<List<BaseHistoryEntity<FollowUpRecordEntity>>> parseEntity(String response) {
                Gson gson = new Gson();
                // Gson returns null for empty input, which the check below turns into the server
                // error toast.
                ServerBaseEntity<List<FollowUpRecordListEntity>> serverEntity = gson.fromJson(response,
                        new TypeToken<ServerBaseEntity<List<FollowUpRecordListEntity>>>() {
                        }.getType());
                if (serverEntity == null) {
                    return null;
                }

                BaseEntity<List<BaseHistoryEntity<FollowUpRecordEntity>>> entity = new BaseEntity<List<BaseHistoryEntity<FollowUpRecordEntity>>>();
                // For example, a status of "success" gives "200", while "fail" or a missing status
                // gives "201".
                entity.setCode("success".equals(serverEntity.getStatus()) ? "200" : "201");
                // The error message is copied whatever the status is, so on success it may be
                // empty or null.
                entity.setDescription(serverEntity.getErrorMsg());
                if ("success".equals(serverEntity.getStatus())) {
                    List<FollowUpRecordListEntity> followUpRecordsList = serverEntity.getData();
                    List<BaseHistoryEntity<FollowUpRecordEntity>> list = new ArrayList<BaseHistoryEntity<FollowUpRecordEntity>>();
                    // Null or empty data still produces an empty list, so a successful reply with
                    // no records clears the screen.
                    if (followUpRecordsList != null && followUpRecordsList.size() > 0) {
                        for (int i = 0; i < followUpRecordsList.size(); i++) {
                            BaseHistoryEntity<FollowUpRecordEntity> obj = new BaseHistoryEntity<FollowUpRecordEntity>();
                            // Each server item becomes one group, keyed by its year, with its dtos
                            // as children. For example, items for two years give two groups in the
                            // server's order.
                            obj.setDate(followUpRecordsList.get(i).getYear());
                            obj.setData(followUpRecordsList.get(i).getDtos());
                            list.add(obj);
                        }
                    }
                    entity.setDetail(list);
                }
                return entity;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment is handed to the leak watcher after it is destroyed, so the watcher can
        // check that it actually gets collected.
        KYunHealthApplication.getRefWatcher().watch(this);
    }
}
