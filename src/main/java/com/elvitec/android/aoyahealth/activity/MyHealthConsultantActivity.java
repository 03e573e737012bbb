/*
 * Shows the user's health consultants: a chat list of doctors with the organisation's logo and
 * name above it, and a pager of guidance, follow-up and medical-record fragments. onCreate builds
 * the views and then calls loadDoctors. A "success" reply fills doctors, refreshes the chat list,
 * loads the logo, and starts a background task that saves the doctors through MIMCContactsDao. Any
 * non-empty String posted on the default EventBus redraws the chat list. The tab strip and the
 * pager drive each other, and onPause cancels the save task if it is still running.
 */
package com.elvitec.android.aoyahealth.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.ConsultantChatAdapter;
import com.elvitec.android.aoyahealth.base.BaseFragmentActivity;
import com.elvitec.android.aoyahealth.entity.DoctorInfoEntity;
import com.elvitec.android.aoyahealth.entity.DoctorsEntity;
import com.elvitec.android.aoyahealth.entity.ServerBaseEntity;
import com.elvitec.android.aoyahealth.entity.TabEntity;
import com.elvitec.android.aoyahealth.fragment.FollowUpRecordsFragment;
import com.elvitec.android.aoyahealth.fragment.GuidanceFragment;
import com.elvitec.android.aoyahealth.fragment.MedicalRecordsFragment;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyHealthConsultantActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Three titles, one per fragment returned by ConsultantPagerAdapter, in the same order.
     */
    private String[] tabTitles = {"医生指导", "随访记录", "病历病程"};
    private ArrayList<com.flyco.tablayout.listener.CustomTabEntity> tabEntities = new ArrayList<>();
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private RecyclerView chatList = null;
    private ConsultantChatAdapter chatAdapter;
    private AppCompatTextView hospitalNameView = null;
    private View headLayout;
    private View chatButton;
    private ImageView headImage;
    private ContactsSyncTask contactsTask;
    /**
     * Passed to chatAdapter when the views are built and appended to when the doctor list arrives;
     * ContactsSyncTask reads it from a background thread.
     */
    private ArrayList<DoctorInfoEntity> doctors = new ArrayList<>();
    /**
     * Collects each doctor's getHxUserName value after the list arrives.
     */
    private ArrayList<String> doctorNames = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Registered here and unregistered in onDestroy, so onMessageEvent is delivered only while
        // the activity exists.
        EventBus.getDefault().register(this);
        initActionBar();
        // initWidgets must run before initListeners, which attaches listeners to the views found
        // here.
        initWidgets();
        initListeners();
        loadDoctors();
    }

    protected int getLayoutId() {
        return R.layout.activity_my_health_consultant;
    }

    protected void initActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

        actionBar.setTitle(R.string.person_center_my_consultant);

        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void performAction(View view) {
                MyHealthConsultantActivity.this.finish();
            }

            @Override
            public int getDrawable() {
                return -1;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String  msg) {
        if (chatAdapter != null) {
            if (!TextUtils.isEmpty(msg)) {
                LogUtils.log("TAG", "onMessageEvent: " + msg);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }
    protected void initWidgets() {
        //tab布局初始化
        for (int i = 0; i < tabTitles.length; i++) {
            // The entries are built before setTabData below; the pager adapter also counts three,
            // so tab and page positions match one to one.
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }

        chatList = (RecyclerView) findViewById(R.id.rv_chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        // chatAdapter receives the doctors field while it is still empty; loadDoctors later adds
        // to it and calls notifyDataSetChanged.
        chatAdapter = new ConsultantChatAdapter(MyHealthConsultantActivity.this, doctors);
        chatAdapter.setHasStableIds(true);
        chatList.setAdapter(chatAdapter);
        hospitalNameView = (AppCompatTextView) findViewById(R.id.tv_hospital_name);

        tabLayout = (CommonTabLayout) findViewById(R.id.tab_layout_health_consultant);
        viewPager = (ViewPager) findViewById(R.id.view_pager_health_consultant);
        viewPager.setAdapter(new ConsultantPagerAdapter(getSupportFragmentManager()));
        tabLayout.setTabData(tabEntities);
        headLayout = findViewById(R.id.rlayout_health_consultant_head);
        chatButton = findViewById(R.id.imgView_health_consultant_to_chat);
        headImage = (ImageView) findViewById(R.id.imgView_health_consultant_head);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    protected void initListeners() {
        headLayout.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        // Tab clicks move the pager and page swipes move the tab strip, keeping both on the same
        // position.
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {


            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    protected void loadDoctors() {
        // Sends the logged-in user's id as appUserId along with a fixed orgId; only onCreate calls
        // this, so doctors is filled once per activity.
        HttpUtils.post("/rest/doctor/tenantDoctorList")
                .addParams("appUserId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams("orgId", "443")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(MyHealthConsultantActivity.this,R.string.default_toast_net_request_failed );
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.d("privatedoctor", response);
                        // Glide refuses a load for a destroyed activity: the list came too late.
                        if (isDestroyed()) {
                            return;
                        }
                        ServerBaseEntity<DoctorsEntity> baseEntity = new Gson().fromJson(response, new TypeToken<ServerBaseEntity<DoctorsEntity>>(){}.getType());

                        // A reply that parses to null shows the generic server-error toast and
                        // stops there.
                        if (null == baseEntity) {
                            ToastUtils.show(MyHealthConsultantActivity.this, R.string.default_toast_server_back_error);
                            return;
                        }

                        if ("success".equals(baseEntity.getStatus())) {
                            // Appended before startContactsSync so the save task sees the whole
                            // list; doctorNames and the chat list are updated after the task has
                            // started.
                            doctors.addAll(baseEntity.getData().getDoctorList());
                            startContactsSync();
                            for (DoctorInfoEntity doc : doctors) {
                                doctorNames.add(doc.getHxUserName());
                            }

                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }

                            // The organisation block drives the header: its logo goes into
                            // headImage, with a placeholder shown while it loads, and its name
                            // into hospitalNameView.
                            DoctorsEntity.OrgBean org = baseEntity.getData().getOrg();

                            com.bumptech.glide.Glide.with(MyHealthConsultantActivity.this)
                                    .load(org.getOrgLogo())
                                    .placeholder(R.drawable.ic_health_consultant_head_photo_new)
                                    .centerCrop()
                                    .into(headImage);

                            hospitalNameView.setText(org.getOrgName());
                        } else {
                            // Any status other than "success" shows the server's errorMsg and
                            // leaves the lists unchanged.
                            ToastUtils.show(MyHealthConsultantActivity.this, baseEntity.getErrorMsg());
                        }
                    }
                });
    }
    private void startContactsSync() {
        // A new task is made per call, and the reference is kept so that onPause can cancel it.
        contactsTask = new ContactsSyncTask();
        contactsTask.execute();
    }
    @Override
    protected void onPause() {
        // Only a running task is cancelled; cancel(true) also interrupts its thread.
        if (contactsTask != null && contactsTask.getStatus() == AsyncTask.Status.RUNNING) {
            contactsTask.cancel(true);
        }
        super.onPause();
    }

    public class ConsultantPagerAdapter extends FragmentPagerAdapter {
        public ConsultantPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position maps to one fragment, and the position is also stored under "state" in
            // that fragment's arguments.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = GuidanceFragment.newInstance();
                    break;
                case 1:
                    fragment = FollowUpRecordsFragment.newInstance();
                    break;
                case 2:
                    fragment = MedicalRecordsFragment.newInstance();
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("state", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three to match tabTitles.
            return 3;
        }
    }
    /**
     * An inner class, so it reads the activity's doctors list and application context directly.
     */
    class ContactsSyncTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params){
            // The cancel flag is checked once, before the save begins.
            if(!isCancelled()){

                    MIMCContactsDao dao = new MIMCContactsDao(getApplicationContext());
                    dao.saveContactList(doctors);
                }
            return null;
            }
        }

}
