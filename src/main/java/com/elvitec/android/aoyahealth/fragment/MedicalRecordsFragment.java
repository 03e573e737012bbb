/*
 * Shows the user's medical records in an expandable list grouped by year. onCreateView builds the
 * list with the follow-up records adapter and then calls loadRecords. That method posts the user
 * id, parses the reply into year groups and replaces the adapter's data. Tapping a record opens
 * its URL in the web view screen, with the record name as the title.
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

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.WebViewActivity;
import com.elvitec.android.aoyahealth.adapter.FollowUpRecordAdapter;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.FollowUpRecordEntity;
import com.elvitec.android.aoyahealth.entity.FollowUpRecordListEntity;
import com.elvitec.android.aoyahealth.entity.ServerBaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 病历记录：按年分组（与随访记录同形），点一条打开其网页。
 */
public class MedicalRecordsFragment extends Fragment {

    private TextView emptyView;
    private FollowUpRecordAdapter adapter;

    /**
     * No arguments are needed; everything is loaded from the logged-in user when the view is
     * created.
     */
    public static MedicalRecordsFragment newInstance() {
        return new MedicalRecordsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the follow-up records layout and list id, since medical records have the same
        // shape.
        View view = inflater.inflate(R.layout.fragment_follow_up_records, container, false);
        ExpandableListView listview = (ExpandableListView) view.findViewById(R.id.listview_follow_up_records);
        // The same adapter class as follow-up records, given this screen's group title text and
        // its own icons and colour.
        adapter = new FollowUpRecordAdapter(getActivity(), "年 病历记录",
                R.drawable.each_history_group_left_ic_selector,
                R.color.listitem_each_history_group_content_text_color,
                R.drawable.each_history_group_middle_ic_selector,
                R.drawable.each_history_group_right_ic_selector);
        listview.setAdapter(adapter);
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children are FollowUpRecordEntity objects, because each year group's data is
                // that year's record list.
                FollowUpRecordEntity record = adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", record.getName());
                intent.putExtra("url", record.getUrl());
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
        View emptyLayout = view.findViewById(R.id.ll_empty);
        emptyView = (TextView) emptyLayout.findViewById(R.id.tv_empty_view);
        // The list shows the empty layout whenever the adapter has no groups, including while the
        // request is still running.
        listview.setEmptyView(emptyLayout);
        // Runs on every view creation, so a recreated view fetches the list again.
        loadRecords();
        return view;
    }

    private void loadRecords() {
        // The user id comes from the application singleton, so the request assumes someone is
        // logged in.
        HttpUtils.post(ApiConstants.MEDICAL_RECORD_LIST_PATH).addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(getActivity(), R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                // Gson returns null for empty input, which the null check below turns into a
                // server error toast.
                ServerBaseEntity<List<FollowUpRecordListEntity>> entity = new Gson().fromJson(response,
                        new TypeToken<ServerBaseEntity<List<FollowUpRecordListEntity>>>() {
                        }.getType());
                if (entity == null) {
                    ToastUtils.show(getActivity(), R.string.default_toast_server_back_error);
                } else if ("success".equals(entity.getStatus())) {
                    // Builds one group per year: the group's date is the year and its data is that
                    // year's list. A null data list gives no groups.
                    List<BaseHistoryEntity<FollowUpRecordEntity>> groups = new ArrayList<>();
                    if (entity.getData() != null) {
                        for (FollowUpRecordListEntity year : entity.getData()) {
                            BaseHistoryEntity<FollowUpRecordEntity> group = new BaseHistoryEntity<>();
                            group.setDate(year.getYear());
                            group.setData(year.getDtos());
                            groups.add(group);
                        }
                    }
                    // Cleared before adding, so a reload replaces the groups instead of appending
                    // them.
                    adapter.clearData();
                    adapter.addData(groups);
                    adapter.notifyDataSetChanged();
                } else {
                    // On a non-success status the server's message appears both as the empty-view
                    // text and as a toast, and the list keeps what it had.
                    emptyView.setText(entity.getErrorMsg());
                    ToastUtils.show(getActivity(), entity.getErrorMsg());
                }
            }
        });
    }
}
