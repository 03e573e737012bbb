/*
 * Lists recipe search results with pull-to-refresh and paged load-more. The keyword starts as the
 * application's default and is replaced when the hosting RegimenGoodActivity reports a selected
 * text. Every search, refresh or load-more goes through loadRecipes, which posts to
 * /discovery/recipe/search with the current page and appends the results to both the adapter and
 * the recipes list. page and requestSeq are shared by all these paths: a new search or refresh
 * resets page to 1 and bumps requestSeq, and replies tagged with an older sequence are dropped.
 * Tapping a row opens a web page activity built from the recipe at the same position in recipes.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.RecipeListAdapter;
import com.elvitec.android.aoyahealth.adapter.listener.OnTextResultListener;
import com.elvitec.android.aoyahealth.activity.RegimenGoodActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.ResipeTypeListDataItemEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.loadmore.LoadMoreContainer;
import com.elvitec.android.aoyahealth.view.loadmore.LoadMoreHandler;
import com.elvitec.android.aoyahealth.view.loadmore.LoadMoreListViewContainer;
import com.elvitec.android.aoyahealth.widget.RefreshHeaderView;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class RecipeSearchFragment extends Fragment {

    private PtrFrameLayout ptrFrame;
    private LoadMoreListViewContainer loadMoreContainer;
    private int page = 1;
    /**
     * Generation counter for requests: each request captures the value when sent, and a new search
     * or refresh increments it. Example: a load is sent with seq 3, then the user picks a new
     * keyword, making it 4; when the old reply arrives, 3 != 4, so it changes neither page nor the
     * list.
     */
    private int requestSeq = 0;
    /**
     * Set in onCreate, not when the view is made; its only job is to gate setUserVisibleHint.
     */
    private boolean viewCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
        // Calls before onCreate has run are ignored. Both branches pass the same tag so the onPageStart and onPageEnd calls
        // pair up.
        if(viewCreated) {
            if (hidden) {
                com.umeng.analytics.MobclickAgent.onPageStart("SearchRecipeTypeListSynthesizeFragment");
            } else {
                com.umeng.analytics.MobclickAgent.onPageEnd("SearchRecipeTypeListSynthesizeFragment");
            }
        }
    }

    private KYunHealthApplication app;
    List<ResipeTypeListDataItemEntity> recipes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reciptypelistfragmentlayout, container, false);
        app = KYunHealthApplication.getInstance();
        recipes = new ArrayList<>();
        // The host must be a RegimenGoodActivity or this cast throws; initViews registers the
        // search listener on it.
        activity = (RegimenGoodActivity) getActivity();
        searchKeyword = app.getDefaultKeyword();
        // Order matters. initViews finds listView and ptrFrame, then initListView creates the
        // adapter that loadRecipes uses, and only after both does finishRefresh start the first
        // load.
        initViews(view);
        initListView();
        finishRefresh();
        return view;
    }

    private RegimenGoodActivity activity;
    private String searchKeyword = "";

    private void initViews(View view){
        ptrFrame = (PtrFrameLayout) view
                .findViewById(R.id.ptr_frame_search_reciptylist);
        // custom pull to refresh header
        RefreshHeaderView header = new RefreshHeaderView(getActivity());
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        loadMoreContainer = (LoadMoreListViewContainer) view
                .findViewById(R.id.load_more_list_view_container);
        listView = (ListView) view.findViewById(R.id.lv_data);
        // Resets page, sequence and both lists itself, then calls loadRecipes with refresh false,
        // so the request sent is for page 1 under the new sequence number.
        activity.setOnTextResultListener(new OnTextResultListener() {
            @Override
            public void onSelected(String text) {
                page = 1;
                requestSeq++;
                adapter.clear();
                recipes.clear();
                searchKeyword = text;
                loadRecipes(false, text);
            }
        });
    }

    private RecipeListAdapter adapter;
    private ListView listView;
        /**
         * With refresh true, resets paging and empties the list before asking for page 1; with
         * refresh false, asks for whatever page is next. Without a network, only a toast is shown
         * and page stays unchanged.
         */
        private void loadRecipes(boolean refresh, final String keyword){
        if(refresh){
            page =1;
            requestSeq++;
            recipes.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            listView.setEnabled(false);
        }
        listView.setEnabled(true);
        // The pull-to-refresh header is closed before the request is sent, not when the reply
        // arrives.
        ptrFrame.refreshComplete();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            LogUtils.debug("dev","getid" + app.getLoginUserId() + "");
            // Captured so the callbacks can tell whether a newer search or refresh started after
            // this request was sent.
            final int seq = requestSeq;
            // pageNo sends the current page and then advances it, so the first call asks for page
            // 1 and the next for page 2. The increment happens before any reply arrives and is
            // undone if the request fails.
            HttpUtils.post("/discovery/recipe/search")
                    .addParams("keywords", keyword)
                    .addParams("sortType", 0+"")
                    .addParams("pageNo", String.valueOf(page++))
                    .addParams("userId", app.getLoginUserId())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    if (seq != requestSeq) return;
                    // For example, page 3 was sent and page became 4; it returns to 3, so the next
                    // load-more asks for page 3 again.
                    page--;
                    listView.setEnabled(true);
                    loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                    ptrFrame.refreshComplete();
                    ToastUtils.showToast(getActivity(), R.string.ky_toast_net_failed_again);
                }

                @Override
                public void onResponse(Object response, int id) {
                    if (seq != requestSeq) return;
                    parseResponse((String) response, id);
                }

                // An empty body changes nothing. A "success" description with items appends them
                // to the adapter and to recipes, which must stay in the same order because item
                // clicks index recipes by list position; only in this case is the footer finished
                // with true as its second argument. Success with no items, or any other
                // description, finishes it with false, and the latter also shows the description
                // as a toast.
                public void parseResponse(String response, int id) {
                    // 利用第三方的json解析框架
                    if (!StringUtils.isEmpty(response)) {
                        BaseEntity<List<ResipeTypeListDataItemEntity>> result = new Gson().fromJson(response, new TypeToken<BaseEntity<List<ResipeTypeListDataItemEntity>>>() {
                        }.getType());
                        if ("success".equals(result.getDescription())) {
                            if (result.getDetail() != null && result.getDetail().size() > 0) {
                                adapter.addRecipes(result.getDetail());
                                recipes.addAll(result.getDetail());
                                loadMoreContainer.loadMoreFinish(false, true);
                                adapter.notifyDataSetChanged();
                                // 刷新DataList
                            }else{
                                loadMoreContainer.loadMoreFinish(false, false);
                            }
                        } else {
                            loadMoreContainer.loadMoreFinish(false, false);
                            ToastUtils.showToast(getActivity(), result.getDescription());
                        }
                    }

                }

            });
        }else{
            ToastUtils.showToast(getActivity(), R.string.ky_toast_net_failed_again);
        }

    }

    private void initListView(){
        adapter = new RecipeListAdapter(getActivity());
        listView.setAdapter(adapter);

        // Keeps the refresh header shown for at least 1000 ms.
        ptrFrame.setLoadingMinTime(1000);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list cannot scroll further up, that is, when
                // it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Also reached through autoRefresh in finishRefresh, which gives the first load.
                loadRecipes(true, searchKeyword);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (!StringUtils.isEmpty(recipes.get(position).getUrl())) {
                    intent.putExtra("url", recipes.get(position).getUrl());
                    intent.putExtra("isCollect", recipes.get(position).getIsCollected());
                    intent.putExtra("collectUrl", "/discovery/recipe/collect/");
                    intent.putExtra("cancelcollectUrl", "/discovery/recipe/collect/cancel/");
                    intent.putExtra("itemId", recipes.get(position).getId());
                    intent.putExtra("title", recipes.get(position).getName());
                    intent.putExtra("shareUrl", recipes.get(position).getShareUrl());
                    intent.putExtra("sharetitle", "养生食谱");
                    intent.putExtra("flag", "1");
                    intent.putExtra("shareImgUrl", recipes.get(position).getIcon());
                    intent.putExtra("sharePoint", "20");
                }
                intent.setClass(getContext(), com.elvitec.android.aoyahealth.activity.WebTestItem_activity.class);
                startActivity(intent);
            }
        });

        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Asks for the value page holds after the previous send, which is the next page.
                loadRecipes( false, searchKeyword);
            }
        });

    }

    private void finishRefresh(){
        // Starts a refresh programmatically; this runs onRefreshBegin and so loads page 1.
        ptrFrame.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the destroyed fragment to the application's reference watcher.
        KYunHealthApplication.getRefWatcher().watch(this);
    }
}
