/*
 * Lists the logged-in user's groups and offers entries to create or join a group. The list is
 * fetched from /group/list each time the screen resumes, so it is refreshed on return from the
 * create and join screens. A "200" reply that contains groups gets a new ListView adapter. An
 * empty or missing list swaps in the empty view instead, and any other code shows the server's
 * description.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.GroupListAdapter;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.GroupListEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 我的群聊界面
 */
public class MyGroupActivity extends BaseActivity {
    private ListView groupListView;
    private KYunHealthApplication app;
    /**
     * Replaced by each successful response rather than appended to.
     */
    private List<GroupListEntity> groups = new ArrayList<>();
    /**
     * Shown in place of the list when a reply carries no groups.
     */
    private LinearLayout emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mygroup;
    }

    @Override
    protected void initListeners() {
        //返回
        findViewById(R.id.group_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        groupListView = (ListView)findViewById(R.id.group_listview);
        emptyView = (LinearLayout)findViewById(R.id.tv_nothing);
        LinearLayout createGroup = (LinearLayout)findViewById(R.id.create_group);
        LinearLayout joinGroup = (LinearLayout)findViewById(R.id.join_group);
        createGroup.setOnClickListener(this);
        joinGroup.setOnClickListener(this);
    }

    @Override
    protected void bindAdapter() {

    }

    @Override
    protected void initData() {
        // onResume reads app for the user id, so this has to have run before the first resume.
        app = KYunHealthApplication.getInstance();
    }

    @Override
    protected void onResume() {
        // When offline, no request is sent, only a toast appears, and whatever list is on screen
        // stays.
        if(NetworkUtils.isNetworkAvailable((Context) this)){
            loadGroups();
        }else{
            ToastUtils.show(this, R.string.connect_failuer_toast);
        }
        super.onResume();
    }

    private void loadGroups() {
        // Posts userId and parses the reply as a BaseEntity wrapping a list of GroupListEntity,
        // which is why getDetail can be cast to that list.
        HttpUtils.post("/group/list")
                .addParams("userId", app.getLoginUserId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(MyGroupActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity baseEntity = new Gson().fromJson(response,
                                new TypeToken<BaseEntity<List<GroupListEntity>>>() {
                                }.getType());
                        //请求成功
                        if ("200".equals(baseEntity.getCode())) {
                            groups = (List<GroupListEntity>) baseEntity.getDetail();
                            // A null list and an empty list are treated alike; for example, a
                            // "200" reply with no detail shows the empty view and hides the list.
                            if(groups == null || groups.size() ==0){
                                emptyView.setVisibility(View.VISIBLE);
                                groupListView.setVisibility(View.GONE);
                            }else{
                                emptyView.setVisibility(View.GONE);
                                groupListView.setVisibility(View.VISIBLE);
                                // A fresh adapter is set on each load instead of the old one being
                                // updated.
                                groupListView.setAdapter(new GroupListAdapter(MyGroupActivity.this, groups));
                            }
                        } else {
                            //请求失败提示传回的信息
                            ToastUtils.show(MyGroupActivity.this,baseEntity.getDescription());
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // onBefore and onAfter bracket the request: the loading dialog appears as
                        // the request starts and is dismissed in onAfter when it ends.
                        LoadingDialogUtils.show(MyGroupActivity.this, true, "正在加载...");
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        LoadingDialogUtils.dismiss();
                        super.onAfter(id);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_group://创建群聊
                // Neither screen returns a result; the list is refreshed by onResume when the user
                // comes back.
                Intent intent1 = new Intent(this,CreateGroupActivity.class);
                startActivity(intent1);
                break;
            case R.id.join_group://加入群聊
                Intent intent2 = new Intent(this,JoinGroupActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

}
