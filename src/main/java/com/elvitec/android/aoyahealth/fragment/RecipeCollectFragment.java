/*
 * Shows a paged list of recipes for the application's current category, requested from the
 * "/discovery/recipe" endpoint with sortType "1" and the logged-in user id. onCreateView builds
 * the views, wires the listeners and then starts an automatic pull-to-refresh. The refresh handler
 * calls loadData(true) to clear everything and fetch page 1, and the load-more footer calls
 * loadData(false) to fetch the next page. Each parsed page is appended to both recipeList and the
 * adapter, and item clicks read recipeList by list position, so the two must stay in the same
 * order. A click opens a web item activity with the recipe's link, collect state and share data.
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
import com.elvitec.android.aoyahealth.activity.WebTestItem_activity;
import com.elvitec.android.aoyahealth.widget.RefreshHeaderView;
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
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class RecipeCollectFragment extends Fragment {

    private LoadMoreListViewContainer loadMoreContainer;
    private PtrFrameLayout ptrFrame;
    private ListView listView;
    private RecipeListAdapter adapter;
    private KYunHealthApplication app;
    /**
     * Next page number to send. Each request post-increments it, a refresh sets it back to 1, and
     * onError moves it back only if no later request has changed it.
     */
    private int pageNo = 1;

    /**
     * Set only in the onCreate override, so the setUserVisibleHint override sends nothing to the analytics calls before onCreate
     * has run.
     */
    private boolean isCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
        if (isCreated) {
            // A true hint reports an analytics page start and a false hint reports a page end,
            // both under the same fixed page name.
            if(hidden)
                com.umeng.analytics.MobclickAgent.onPageStart("RecipeTypeListCollectFragment");
            else
                com.umeng.analytics.MobclickAgent.onPageEnd("RecipeTypeListCollectFragment");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipecollectfragmentlayout, container, false);
        app = KYunHealthApplication.getInstance();
        // The list must exist before autoRefresh runs, because the refresh path clears it and then
        // appends to it.
        recipeList=new ArrayList<ResipeTypeListDataItemEntity>();
        initData();
        // Order matters: initViews finds the views and creates the adapter that setListeners
        // attaches, and autoRefresh comes last so the refresh handler is already installed when
        // the refresh fires.
        initViews(view);
        setListeners();
        autoRefresh();
        return view;
    }

    /**
     * Recipes loaded so far, in the same order as the adapter's rows, so a clicked position maps
     * to the right entry.
     */
    List<ResipeTypeListDataItemEntity> recipeList;
    private void initViews(View view) {
        ptrFrame = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_search_collect_list);
        RefreshHeaderView header = new RefreshHeaderView(getActivity());
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        listView = (ListView) view.findViewById(R.id.lv_data_collect);
        // Created here so that setListeners can attach it to the list.
        adapter=new RecipeListAdapter(getActivity());
    }

    private void setListeners(){
        listView.setAdapter(adapter);
        // Keeps the refresh header shown for at least 1000 ms.
        ptrFrame.setLoadingMinTime(1000);
        ptrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list itself can be pulled down, meaning it
                // is scrolled to the top.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent itemIntent=new Intent();
                // With an empty url no extras are added, but the activity below is still started.
                if(!StringUtils.isEmpty(recipeList.get(position).getUrl())){
                    itemIntent.putExtra("url", recipeList.get(position).getUrl());
                    itemIntent.putExtra("isCollect", recipeList.get(position).getIsCollected());
                    // The collect and cancel paths are sent along with the item id and its current
                    // collected flag.
                    itemIntent.putExtra("collectUrl","/discovery/recipe/collect/");
                    itemIntent.putExtra("cancelcollectUrl","/discovery/recipe/collect/cancel/");
                    itemIntent.putExtra("itemId",recipeList.get(position).getId());
                    itemIntent.putExtra("title", recipeList.get(position).getName());
                    itemIntent.putExtra("shareUrl", recipeList.get(position).getShareUrl());
                    LogUtils.d("dev","shareurl"+recipeList.get(position).getShareUrl());
                    // The flag, share title and share point are fixed strings for every recipe.
                    itemIntent.putExtra("flag", "1");
                    itemIntent.putExtra("sharetitle", "养生食谱");
                    itemIntent.putExtra("shareImgUrl", recipeList.get(position).getIcon());
                    itemIntent.putExtra("sharePoint", "20");

                }
                itemIntent.setClass(getContext(), WebTestItem_activity.class);
                startActivity(itemIntent);
            }
        });

        // Load-more runs loadData(false), which keeps the rows already shown and asks for the page
        // held in pageNo.
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadData(false);
            }
        });
    }

    private void loadData(boolean isRefresh){
        //如果为刷新，则重置标志位
        if(isRefresh){
            // A refresh restarts at page 1 and empties both recipeList and the adapter before any
            // new page arrives.
            pageNo = 1;
            recipeList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            listView.setEnabled(false);
        }
        listView.setEnabled(true);
        // The pull header is finished here, before the request goes out, and onError finishes it
        // again.
        ptrFrame.refreshComplete();
        //网络可用，调用对应的Http请求接口
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // For example, with pageNo at 3 this sends page 3 and leaves pageNo at 4 for the next
            // load-more.
            final int requestedPage = pageNo++;
            HttpUtils.request("/discovery/recipe")
                    .addParams("categoryId", app.getCategoryId())
                    .addParams("sortType", "1")
                    .addParams("pageNo", String.valueOf(requestedPage))
                    .addParams("userId", app.getLoginUserId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            parseResponse(response,id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            // Request this page again on the next load-more.
                            if (pageNo == requestedPage + 1) {
                                pageNo = requestedPage;
                            }
                            listView.setEnabled(true);
                            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                            ptrFrame.refreshComplete();
                            ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                        }

                        public void parseResponse(String response, int id){
                            if(!StringUtils.isEmpty(response)){

                                Gson gson=new Gson();
                                LogUtils.log("dev","收藏最多"+response);
                                // The TypeToken gives Gson the full generic type, so the detail
                                // list holds recipe entities and not generic maps.
                                BaseEntity<List<ResipeTypeListDataItemEntity>> t = gson.fromJson(response,new TypeToken<BaseEntity<List<ResipeTypeListDataItemEntity>>>(){}.getType());
                                // Only a description of exactly "success" is treated as a good
                                // page. An empty body is skipped with no change to the UI.
                                if("success".equals(t.getDescription())){
                                    if(t.getDetail()!=null&&t.getDetail().size()>0) {
                                        // Each page is appended to both lists in the same order,
                                        // and the footer is told more data may follow.
                                        recipeList.addAll(t.getDetail());
                                        adapter.addRecipes(t.getDetail());
                                        LogUtils.log("dev","collectsize"+t.getDetail().size());
                                        loadMoreContainer.loadMoreFinish(false, true);
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        //没有更多数据了
                                        loadMoreContainer.loadMoreFinish(false, false);
                                    }
                                }else{
                                    //操作失败，提示用户重新操作。
                                    loadMoreContainer.loadMoreFinish(false, false);
                                    // A non-success reply ends load-more and shows the same retry
                                    // toast that network failures show.
                                    ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                                }


                            }
                        }
                    });
        }
        //网络不可用，提示用户
        else {
            // With no network nothing is sent and pageNo stays as it is, so the next attempt asks
            // for the same page.
            ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    private void initData(){
    }

    private void autoRefresh() {
        // Starting a refresh invokes onRefreshBegin, which runs loadData(true).
        ptrFrame.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the application's reference watcher.
        KYunHealthApplication.getRefWatcher().watch(this);
    }
}
