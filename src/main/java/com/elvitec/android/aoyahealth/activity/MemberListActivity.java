/*
 * Shows the group members passed in by the caller and lets a user whose own isMaster extra is "0"
 * tick members and remove them from the group. loadData copies the incoming MemberInfoEntity list
 * into a parallel list of MemberDeleteEntity rows that carry a selection flag. The adapter draws
 * these rows and the item click handler toggles their flags. Pressing delete gathers the flagged
 * rows into selectedMembers, asks for confirmation, joins their ids into one comma-separated
 * string and posts it; on a "200" reply those rows leave the list. finish always returns result
 * code 102 with an isAlert extra saying whether any removal succeeded.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.MemberListAdapter;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.MemberDeleteEntity;
import com.elvitec.android.aoyahealth.entity.MemberInfoEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 群组详情成员列表页面
 */

public class MemberListActivity extends BaseActivity {
    private TextView deleteButton;
    private ListView memberListView;
    private MemberListAdapter adapter;
    /**
     * Replaced in loadData with the "memberList" extra from the intent, and only read there to
     * build memberDeleteList.
     */
    private ArrayList<MemberInfoEntity> memberList = new ArrayList<>();
    /**
     * One row per member, in the same order as memberList, so ListView positions index it
     * directly; its flags record which rows are ticked.
     */
    private ArrayList<MemberDeleteEntity> memberDeleteList = new ArrayList<>();
    /**
     * Holds the batch that the confirm dialog sends and that a successful reply removes; it is
     * rebuilt from the ticked rows on each delete press.
     */
    private ArrayList<MemberDeleteEntity> selectedMembers = new ArrayList<>();
    private KYunHealthApplication app;
    /**
     * The current user's own isMaster value from the intent; "0" makes the delete button visible,
     * and it is also handed to the adapter.
     */
    private String isMaster;
    private String groupId;
    /**
     * Set once any removal succeeds, and reported back to the caller through finish.
     */
    private boolean memberChanged = false;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member;
    }

    @Override
    protected void initToolbar() {
        //返回
        findViewById(R.id.tv_group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //删除群成员
        deleteButton = (TextView) findViewById(R.id.group_member_delete);
        // The activity itself handles the press in onClick; initViews and loadData both read
        // deleteButton, so this method has to run before them.
        deleteButton.setOnClickListener(this);

    }

    @Override
    protected void initViews() {
        //默认隐藏删除按钮
        deleteButton.setVisibility(View.GONE);
        memberListView = (ListView) findViewById(R.id.group_member);
    }

    @Override
    protected void bindAdapter() {
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberListAdapter.ViewHolder holder = (MemberListAdapter.ViewHolder) view.getTag();
                // The checkbox toggles for every row, but the adapter entry's flag is only written
                // for rows whose isMaster is not "0"; only flagged rows are picked up later for
                // deletion.
                holder.selectBox.toggle();
                //群主不可删除
                if (!"0".equals(memberDeleteList.get(position).getIsMaster())) {
                    adapter.members.get(position).setFlag(holder.selectBox.isChecked());
                }
            }
        });
    }

    @Override
    protected void loadData() {
        //传过来的群成员数据
        Intent intent = getIntent();
        memberList = intent.getParcelableArrayListExtra("memberList");
        isMaster = intent.getStringExtra("isMaster");
        groupId = intent.getStringExtra("groupId");
        // Only a user whose own isMaster is "0" sees the delete button; for anyone else the list
        // is view-only.
        if ("0".equals(isMaster)) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // Each member is copied with flag false, so nothing starts ticked; for example, three
        // incoming members yield three unticked rows at positions 0, 1 and 2.
        for (int i = 0; i < memberList.size(); i++) {
            MemberInfoEntity info = memberList.get(i);
            MemberDeleteEntity infoDel = new MemberDeleteEntity();
            infoDel.setId(info.getId());
            infoDel.setAvatar(info.getAvatar());
            infoDel.setIsMaster(info.getIsMaster());
            infoDel.setName(info.getName());
            infoDel.setFlag(false);
            memberDeleteList.add(infoDel);
        }

        // The adapter is built over memberDeleteList, the same list whose flags onClick scans.
        adapter = new MemberListAdapter(this, memberDeleteList, isMaster);
        memberListView.setAdapter(adapter);

        // app is needed later by deleteMembers for the logged-in user id.
        app = KYunHealthApplication.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_member_delete://删除按钮
                // Cleared first so that rows ticked on an earlier press and unticked since are not
                // sent again.
                selectedMembers.clear();
                //把选择出来的人员放到selectedMembers里面去
                for (int i = 0; i < memberDeleteList.size(); i++) {
                    if (memberDeleteList.get(i).isFlag()) {
                        selectedMembers.add(memberDeleteList.get(i));
                    }
                }
                // With nothing ticked, only a toast is shown and no request is made.
                if (selectedMembers.size() == 0) {
                    ToastUtils.show(this, "您还未选择！");
                } else {
                    final ConfirmDialog2 dialog = new ConfirmDialog2(this);
                    dialog.setTitleText("温馨提示");
                    dialog.setMessageText("是否删除该群组成员？");
                    dialog.setConfirmText("确定");
                    dialog.setCancelText("取消");

                    dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {

                        @Override
                        public void onClick(ConfirmDialog2 clickedDialog) {
                            // The connection is checked only when the user confirms; when it is
                            // missing a toast appears, and the dialog still closes.
                            if (NetworkUtils.isNetworkAvailable((Context) MemberListActivity.this)) {
                                String members = "";
                                // Joins the ids with commas and no trailing comma: ids 5, 8 and 9
                                // become "5,8,9", and a single id 5 becomes "5".
                                for (int i = 0; i < selectedMembers.size(); i++) {
                                    if(i<selectedMembers.size()-1){
                                        members = members + selectedMembers.get(i).getId()+",";
                                    }else{
                                        members = members + selectedMembers.get(i).getId();
                                    }
                                }
                                //删除群成员
                                deleteMembers(members);
                            } else {
                                ToastUtils.show(MemberListActivity.this, R.string.connect_failuer_toast);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {

                        @Override
                        public void onClick(ConfirmDialog2 clickedDialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            default:
                break;
        }
    }

    /**
     * Posts to /group/kick/{groupId} with the logged-in user as currentUserId and the joined ids
     * as deletedUserIds; a failed call only shows a toast and leaves the list as it was.
     */
    private void deleteMembers(String members) {
        HttpUtils.post("/group/kick/" + groupId)
                .addParams("currentUserId", app.getLoginUserId())
                .addParams("deletedUserIds", members)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(MemberListActivity.this,R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity>() {
                        }.getType());
                        //请求成功
                        if ("200".equals(baseEntity.getCode())) {
                            memberChanged = true;
                            // Removes exactly the rows that were sent, then clears the batch and
                            // redraws; a non-"200" reply keeps the rows and shows the server's
                            // description instead.
                            memberDeleteList.removeAll(selectedMembers);
                            selectedMembers.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            //请求失败提示传回的信息
                            ToastUtils.show(MemberListActivity.this, baseEntity.getDescription());
                        }
                    }
                });
    }

    @Override
    public void finish() {
        // The back arrow in initToolbar also goes through this override, so the caller gets code
        // 102 either way; isAlert is true when at least one removal request came back with "200".
        Intent intent = new Intent();
        intent.putExtra("isAlert", memberChanged);
        setResult(102,intent);
        super.finish();
    }
}
