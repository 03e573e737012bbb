package com.elvitec.android.aoyahealth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.HealthNewsActivity;
import com.elvitec.android.aoyahealth.activity.MyMessageActivity;
import com.elvitec.android.aoyahealth.activity.WebTestItem_activity;
import com.elvitec.android.aoyahealth.activity.WebViewActivity;
import com.elvitec.android.aoyahealth.activity.WebViewCookBookActivity;
import com.elvitec.android.aoyahealth.adapter.NewsTabAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.FindPageEntity;
import com.elvitec.android.aoyahealth.entity.NewsTypeEntity;
import com.elvitec.android.aoyahealth.entity.TopicEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.BadgeTextView;
import com.elvitec.android.aoyahealth.view.scroll.UCView;
import com.elvitec.android.aoyahealth.viewpager.RollViewPager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 发现页面
 */
public class FindFragment extends Fragment implements View.OnClickListener, UCView.UCViewFinishListener {

    private static final String TAG = FindFragment.class.getSimpleName();
    private KYunHealthApplication app;
    /**
     * Starts true and is cleared in onCreateView, so onHiddenChanged(hidden) leaves unreadBadge alone until the
     * views have been built.
     */
    private boolean created = true;
    private ActionBar actionBar;
    private BadgeTextView unreadBadge;
    private LocalBroadcastManager localBroadcastManager;
    private UnreadCountReceiver unreadReceiver;
    private UCView ucView;
    private OnFragmentInteractionListener listener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NewsTabAdapter tabAdapter;
    private LinearLayout dotsLayout;
    private TextView topTitle;
    private RollViewPager rollViewPager;
    private ArrayList<TopicEntity> topics;
    /**
     * imageUrls and titles are rebuilt in step with topics, so index n in each list refers to the
     * same topic.
     */
    private List<String> imageUrls=new ArrayList<>();
    private List<ImageView> dotViews=new ArrayList<>();
    private List<String> titles=new ArrayList<>();
    /**
     * Stays empty until /discovery answers, so tapping rl_test_one before then opens the page with
     * an empty url.
     */
    private String knowledgeUrl="";

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getRefWatcher().watch(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = KYunHealthApplication.getInstance();
        View view = inflater.inflate(R.layout.fragment_find1, container, false);
        created = false;
        initActionBar(view);
        initViews(view);
        initListeners();
        // initData runs last because it uses viewPager, tabLayout and rollViewPager, which
        // initViews creates.
        initData();
        return view;
    }
    private void initData() {
        topics=new ArrayList<>();
        tabAdapter = new NewsTabAdapter(getFragmentManager());
        // The adapter starts with no news types. loadNewsTypes fills it later, and the tabs linked
        // on the next line follow the adapter's contents.
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        //加载轮播图数据
        loadTopics();
        //加载知识类型
        loadNewsTypes();
    }



    private void initViews(View view) {
        unreadBadge = new BadgeTextView(getActivity(), (TextView) view.findViewById(R.id.actionbar_plus));
        unreadBadge.setTextSize(9);
        unreadBadge.setBadgeMargin(0, 0);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_find);
        // Scrollable, because the number of tabs depends on how many news types the server
        // returns.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager=(ViewPager)view.findViewById(R.id.viewpager_content_find);
        //轮播图布局
        LinearLayout idTopNewsLayout=(LinearLayout)view.findViewById(R.id.top_news_viewpager);
        dotsLayout=(LinearLayout)view.findViewById(R.id.dots_ll);
        topTitle=(TextView)view.findViewById(R.id.top_title);
        rollViewPager=new RollViewPager(getActivity());
        idTopNewsLayout.addView(rollViewPager);
        rollViewPager.set_RollViewPager_OnclickLisener(new RollViewPager.OnRollItemClickListener() {
            @Override
            public void onClick(int position) {
                // Before /discovery has answered, topics is empty, so a click does nothing instead
                // of throwing from topics.get.
                if (topics.size()>0){
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    LogUtils.d("dbg","发现轮播图"+position+topics.get(position).getArticleUrl());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "");
                    bundle.putString("url",
                            topics.get(position).getArticleUrl() + "?tenant=yunnan");
                    bundle.putString("shareurl",
                            topics.get(position).getShareUrl()  + "?tenant=yunnan");
                    bundle.putString("shareImgUrl",
                            topics.get(position).getImageUrl());
                    bundle.putString("TAG", "0");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });





        view.findViewById(R.id.rl_test_one).setOnClickListener(this);
        view.findViewById(R.id.rl_test_two).setOnClickListener(this);
        view.findViewById(R.id.rl_test_three).setOnClickListener(this);
        ucView = (UCView) view.findViewById(R.id.ucView_find);
        ucView.setFinishedListener(this);
        // Only created here. It is registered in onResume() and unregistered in onPause(), always as a pair on
        // this same instance.
        unreadReceiver = new UnreadCountReceiver();
    }

    private void initListeners() {
    }

    private void initActionBar(View view) {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        actionBar = (ActionBar) view.findViewById(R.id.actionBar);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View v) {
                actionBar.settDisplayBackAsUpEnabled(false);
                ucView.collapse();
            }
        });
        // The bar starts without a back arrow, and onUcViewOpened turns it on.
        actionBar.settDisplayBackAsUpEnabled(false);
        actionBar.setTitle(R.string.ky_str_found);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.tab_btn_remaind_btn_selector;
            }

            @Override
            public void performAction(View v) {
                startActivity(new Intent(getActivity(), MyMessageActivity.class));
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Before onCreateView, unreadBadge is still null, so nothing may be refreshed yet.
        if (!created) {
            if (!hidden) {
                // Both branches use the same "FindFragment" key, so the call made on showing has a
                // counterpart on hiding.
                com.umeng.analytics.MobclickAgent.onPageStart("FindFragment");
                refreshUnreadCount();
            } else {
                com.umeng.analytics.MobclickAgent.onPageEnd("FindFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            com.umeng.analytics.MobclickAgent.onPageStart("FindFragment");
            refreshUnreadCount();
        }
        // This action string must match the one UnreadCountReceiver checks, and the registration
        // is undone in onPause().
        localBroadcastManager.registerReceiver(unreadReceiver, new IntentFilter("com.elvitec.android.aoyahealth.unreadCount"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            com.umeng.analytics.MobclickAgent.onPageEnd("FindFragment");
        }
        localBroadcastManager.unregisterReceiver(unreadReceiver);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.rl_test_one:
                // knowledgeUrl is empty until the first /discovery response has been handled.
                i.putExtra("url", knowledgeUrl);
                i.putExtra("isCollect", "");
                i.putExtra("title", "健康知识");
                i.putExtra("collectUrl", "");
                i.putExtra("cancelcollectUrl", "");
                i.putExtra("itemId", "");
                i.putExtra("shareContent", "");
                i.putExtra("flag","2");
                i.putExtra("sharePoint","20");
                i.setClass(getActivity(), WebTestItem_activity.class);
                startActivity(i);
                break;
            case R.id.rl_test_two:
                // The recipe page takes the current user id from the query string.
                i.putExtra("url","https://www.healthapp.example/sys/recipe/index?userId="+app.getLoginUserId());
                i.putExtra("isCollect", "0");
                i.putExtra("title", "健康菜谱");
                i.putExtra("sharePoint","0");
                i.setClass(getActivity(), WebViewCookBookActivity.class);
                startActivity(i);
                break;
            case R.id.rl_test_three:
                startActivity(new Intent(getActivity(),HealthNewsActivity.class));
                break;

        }
    }

    /**
     * Loads the carousel topics and the knowledge link. When offline, only a toast is shown.
     * Rolling starts in every case, before any response has arrived.
     */
    private void loadTopics(){
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            HttpUtils.request("/discovery").addParams("userId",app.getLoginUserId()).build().execute(new StringCallback() {
                @Override
                public void onError(Call request, Exception e, int i) {
                    ToastUtils.show(getActivity(),R.string.ky_toast_net_failed_again);
                }

                @Override
                public void onResponse(String response, int id) {
                    if (!StringUtils.isEmpty(response)){
                        Gson gson = new Gson();
                        BaseEntity<FindPageEntity> entity = gson.fromJson(response,new TypeToken<BaseEntity<FindPageEntity>>(){}.getType());
                        // Success here depends on the description text being "success", whereas
                        // loadNewsTypes checks the code "200".
                        if ("success".equals(entity.getDescription())){
                            // topics is replaced rather than appended, so repeated loads do not
                            // duplicate slides or dots.
                            topics.clear();
                            topics.addAll(entity.getDetail().getTopic());
                            imageUrls.clear();
                            titles.clear();
                            // For example, 3 topics give 3 image urls and 3 titles, and updateDots
                            // then makes 3 dots.
                            for (int i=0;i<topics.size();i++){
                                imageUrls.add(topics.get(i).getImageUrl());
                                titles.add(topics.get(i).getTitle());
                            }
                            rollViewPager.setImageUrls(imageUrls);
                            rollViewPager.setTitles(topTitle,titles);
                            // Dots are rebuilt before they are handed to the pager, so the pager
                            // gets the current list.
                            updateDots();
                            rollViewPager.setDots(dotViews);
                        }else {
                            ToastUtils.show(getActivity(), entity.getDescription());
                        }
                        knowledgeUrl=entity.getDetail().getKnowledge();

                    }else {
                        ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                    }
                }
            });
        }else {
            ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
        }
        rollViewPager.startRoll();
    }
    /**
     * Fetches the news categories. On code "200" the adapter gets the list, and the tabs follow
     * it.
     */
    private void loadNewsTypes(){
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            HttpUtils.request("/discovery/news/type").build().execute(new StringCallback() {
                @Override
                public void onError(Call request, Exception e, int i) {
                    ToastUtils.show(getActivity(),R.string.ky_toast_net_failed_again);
                }

                @Override
                public void onResponse(String response, int id) {
                    if (!StringUtils.isEmpty(response)){
                        Gson gson = new Gson();
                        BaseEntity<List<NewsTypeEntity>> entity = gson.fromJson(response,new TypeToken<BaseEntity<List<NewsTypeEntity>>>(){}.getType());
                        if ("200".equals(entity.getCode())){
                            tabAdapter.setNewsTypes(entity.getDetail());
                        }else {
                            ToastUtils.show(getActivity(), entity.getDescription());
                        }
                    }else {
                        LogUtils.d("dbg","null");
                        ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                    }
                }
            });
        }else {
            LogUtils.d("dbg","网络未开启");
            ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
        }

    }

    /**
     * Makes one dot per topic, with the first one marked as the current page. For example, 4
     * topics give 4 dots spaced 15px apart, with the first one pressed.
     */
    private void updateDots() {
        // Clearing first stops a reload from stacking a second set of dots.
        dotsLayout.removeAllViews();
        dotViews.clear();
        for (int i=0;i<topics.size();i++){
            ImageView imageView=new ImageView(getActivity());
            if (i==0){
                imageView.setBackgroundResource(R.drawable.home_icon_oval_pressed);
            }else {
                imageView.setBackgroundResource(R.drawable.home_icon_oval_normal);
            }

            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin=15;
            dotsLayout.addView(imageView,lp);
            dotViews.add(imageView);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener. Any other host makes attaching
        // fail at once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void refreshUnreadCount() {
        int count = KYunHealthApplication.getInstance().getUnreadCount();
        // A count of zero hides the badge instead of showing "0".
        if (count != 0) {
            unreadBadge.setText(String.valueOf(count));
            unreadBadge.show();
        } else {
            unreadBadge.hide();
        }
    }

    @Override
    public void onUcViewOpened() {
        actionBar.settDisplayBackAsUpEnabled(true);
        actionBar.setTitle("健康资讯");
        actionBar.setViewPlusVisibility(false);
        listener.onUserVisibilityChanged(true);
    }

    @Override
    public void onUcViewClosed() {
        actionBar.settDisplayBackAsUpEnabled(false);
        actionBar.setTitle(R.string.ky_str_found);
        actionBar.setViewPlusVisibility(true);
        listener.onUserVisibilityChanged(false);
    }

    /**
     * Lets the host reset the bar to the closed state before collapsing. Unlike onUcViewClosed, it
     * does not call listener itself.
     */
    public void collapseUcView() {
        actionBar.settDisplayBackAsUpEnabled(false);
        actionBar.setTitle(R.string.ky_str_found);
        actionBar.setViewPlusVisibility(true);
        ucView.collapse();
    }

    class UnreadCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignores any action other than the one used in the registration filter.
            if ("com.elvitec.android.aoyahealth.unreadCount".equals(action)) {
                refreshUnreadCount();
            }
        }
    }

    public boolean isUcViewExpanded() {
        // May be called before onCreateView, when ucView is still null.
        return ucView != null && ucView.isExpanded();
    }

    public interface OnFragmentInteractionListener {
        void onUserVisibilityChanged(boolean fragmentVisible);
    }
}
