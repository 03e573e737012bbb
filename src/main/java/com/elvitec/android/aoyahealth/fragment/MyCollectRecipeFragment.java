/*
 * Shows the signed-in user's collected recipes in a pull-to-refresh list that loads further pages
 * from a footer, and lets a row be removed after a confirm dialog. onCreateView builds the views,
 * the adapter and the handlers, then marks a refresh as pending. The next onResume runs that
 * refresh, and later resumes reload only when the application's recipe-collect-changed flag is
 * set. All fetching goes through loadData, with true from pull-to-refresh and false from
 * load-more; it appends rows to recipes and advances page. Removal posts a cancel request for the
 * recipe id and, on success, drops its row through the adapter.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.RecipeListAdapter;
import com.elvitec.android.aoyahealth.adapter.listener.ArticleSelectListener;
import com.elvitec.android.aoyahealth.activity.MyCollectActivity;
import com.elvitec.android.aoyahealth.activity.WebViewCookBookActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.ResipeTypeListDataItemEntity;
import com.elvitec.android.aoyahealth.widget.RefreshHeaderView;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.view.loadmore.LoadMoreContainer;
import com.elvitec.android.aoyahealth.view.loadmore.LoadMoreHandler;
import com.elvitec.android.aoyahealth.view.loadmore.LoadMoreListViewContainer;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Receives row-delete requests from its adapter through onItemDelete, which initList registers.
 */
public class MyCollectRecipeFragment extends Fragment  implements RecipeListAdapter.OnItemDeleteListener {
    private PtrFrameLayout ptrFrame;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;

    private RecipeListAdapter adapter;
    /**
     * Given to the adapter in initList. loadData clears it and appends to it, and the click and
     * delete handlers read rows from it by list position.
     */
    List<ResipeTypeListDataItemEntity> recipes;

    private KYunHealthApplication app;


    private MyCollectActivity activity;

    private LinearLayout emptyView;
    /**
     * One-based number of the server page that the next loadData call will request.
     */
    private int page = 1;

    /**
     * Set each time a view is built, so the first onResume afterwards loads page 1 even when the
     * application flag is clear; onResume resets it.
     */
    private boolean pendingRefresh;
    /**
     * Set in onCreate, so analytics page start and end are only reported from setUserVisibleHint
     * after creation.
     */
    private boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created) {
            if (isVisibleToUser) {
                com.umeng.analytics.MobclickAgent.onPageStart("MyCollectRecipeFragment");
            } else {
                com.umeng.analytics.MobclickAgent.onPageEnd("MyCollectRecipeFragment");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews finds the views and initList wires them up, and pendingRefresh
        // is set last so the following onResume triggers the first load.
        View rootView = inflater.inflate(R.layout.reciptypelistfragmentlayout, container, false);
        app = KYunHealthApplication.getInstance();
        recipes = new ArrayList<>();
        // The host must be a MyCollectActivity, otherwise this cast throws ClassCastException.
        activity = (MyCollectActivity) getActivity();
        initExtras(rootView);
        initViews(rootView);
        initList();
        pendingRefresh = true;
        return rootView;
    }


    private void initViews(View view) {

        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
        ptrFrame = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_search_reciptylist);
        RefreshHeaderView header = new RefreshHeaderView(getActivity());
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        listView = (ListView) view.findViewById(R.id.lv_data);
        // Lets the activity redraw the current rows; the search text is ignored, and no fetch is
        // made.
        activity.setArticleListener(new ArticleSelectListener() {
            @Override
            public void onSelected(String searchText) {

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches one page of collected recipes and appends it. A refresh resets page to 1 and empties
     * recipes first, so the new first page replaces the old rows; a load-more asks for the next
     * page. Example: a refresh and then one load-more request pages 1 and 2 and leave page at 3.
     */
    private void loadData(final boolean refresh) {

        if (refresh) {
            page = 1;
            recipes.clear();
            adapter.notifyDataSetChanged();
            listView.setEnabled(false);
        }
        listView.setEnabled(true);
        // The header is closed before the request is sent, so the refresh spinner never waits for
        // the server response.
        ptrFrame.refreshComplete();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            LogUtils.log("zcy", "getid" + app.getLoginUserId());

            // pageNo is sent before page is incremented, so a refresh asks for page 1 and the next
            // load-more asks for page 2. The counter moves when the request is sent and moves back
            // if the request fails; when offline no request is made and page stays as it is.
            com.elvitec.android.aoyahealth.utils.HttpUtils.post("/recipe/collect")
                    .addParams("pageNo", String.valueOf(page++))
                    .addParams("userId", app.getLoginUserId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            page--;
                            listView.setEnabled(true);
                            // Paired with page--, this lets tapping the footer retry the same page
                            // rather than skip to the next.
                            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                            ptrFrame.refreshComplete();
                            ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // An empty body changes nothing: the rows, the page counter and the
                            // footer stay as they were.
                            if (!StringUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<BaseEntity<List<ResipeTypeListDataItemEntity>>>() {
                                }.getType();
                                BaseEntity<List<ResipeTypeListDataItemEntity>> baseEntity
                                        = gson.fromJson(response, type);
                                // Success is judged by the description text. On any other
                                // description that text is shown as a toast, and the footer
                                // finishes with its second flag false.
                                if ("success".equals(baseEntity.getDescription())) {
                                    if (baseEntity.getDetail() != null && baseEntity.getDetail().size() > 0) {
                                        ptrFrame.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        recipes.addAll(baseEntity.getDetail());
                                        LogUtils.d("zcy", "综合排序size" + baseEntity.getDetail().size());
                                        loadMoreContainer.loadMoreFinish(false, true);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        loadMoreContainer.loadMoreFinish(false, false);
                                        // Only an empty first page replaces the list with the
                                        // empty view; an empty later page keeps the rows already
                                        // loaded.
                                        if (refresh) {//第一页，没数据
                                            ptrFrame.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    loadMoreContainer.loadMoreFinish(false, false);
                                    ToastUtils.show(getActivity(), baseEntity.getDescription());
                                }
                            }
                        }
                    });
        } else {
            ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * Attaches the adapter, a refresh header and handler, row clicks and the load-more footer.
     * Pull-down runs loadData(true), and the footer runs loadData(false).
     */
    private void initList() {
        adapter = new RecipeListAdapter(getActivity(), recipes);
        adapter.setOnItemDeleteListener(this);
        listView.setAdapter(adapter);
        // header
        final RefreshHeaderView header = new RefreshHeaderView(getActivity());
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Keeps the refresh indicator showing for at least 1000 ms.
        ptrFrame.setLoadingMinTime(1000);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is checked against listView itself, so a refresh starts only when the
                // list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // Without a URL, the recipe screen is still started, but the intent carries no
                // extras.
                if (!StringUtils.isEmpty(recipes.get(position).getUrl())) {

                    // The recipe URL is passed unchanged, with no tenant parameter added, along
                    // with the recipe id and name.
                    intent.putExtra("url", recipes.get(position).getUrl());

                    intent.putExtra("isCollect", "1");
                    intent.putExtra("itemId", recipes.get(position).getId());
                    intent.putExtra("title", recipes.get(position).getName());

                }
                intent.setClass(getContext(), WebViewCookBookActivity.class);
                startActivity(intent);
            }
        });
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadData(false);
            }
        });

    }

    /**
     * Starts an automatic pull-to-refresh, which reaches loadData(true) through the handler set in
     * initList.
     */
    private void finishRefresh() {
        ptrFrame.autoRefresh();
    }


    private void initExtras(View container) {



    }

    @Override
    public void onResume() {

        super.onResume();
        // Both flags are cleared before refreshing, so later resumes skip reloading until the
        // application flag is set again. This avoids reloading page 1 on every return to the
        // screen.
        if (pendingRefresh || app.isRecipeCollectChanged()) {
            pendingRefresh = false;
            app.setRecipeCollectChanged(false);
            finishRefresh();
        }
    }

    /**
     * Called by the adapter with a row position. Only the confirm button sends the cancel-collect
     * request; cancel just closes the dialog.
     */
    @Override
    public void onItemDelete(final int position) {
        // The recipe is captured when the dialog opens; its current row is looked up again when
        // the response arrives, since recipes may change in between.
        final ResipeTypeListDataItemEntity item = recipes.get(position);
        final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        dialog.setTitleText("");
        dialog.setMessageText(getActivity().getString(R.string.toast_delete));
        dialog.setCancelText(getActivity().getString(R.string.cancel));
        dialog.setConfirmText(getActivity().getString(R.string.ok));
        dialog.show();
        dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 v) {

                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 v) {


                // When offline, a toast is the only effect. Either way the dialog closes
                // immediately, before any response arrives.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    com.elvitec.android.aoyahealth.utils.HttpUtils.post("/recipe/collect/cancel/" + item.getId())
                            .addParams("userId", app.getLoginUserId())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    e.printStackTrace();
                                    ToastUtils.show(getActivity(), R.string.default_toast_net_request_failed);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<BaseEntity<Object>>() {
                                    }.getType();
                                    // Gson yields null for an empty body, which shows the
                                    // server-error toast. Success here is code "200", not the
                                    // description checked in loadData.
                                    BaseEntity baseEntity = gson.fromJson(response, type);
                                    if (baseEntity == null) {
                                        ToastUtils.show(getActivity(), R.string.default_toast_server_back_error);
                                    } else {
                                        if ("200".equals(baseEntity.getCode())) {
                                            ToastUtils.show(getActivity(), "删除成功!");
                                            int index = recipes.indexOf(item);
                                            // A negative index means the recipe is no longer
                                            // listed, for example after a refresh, so no row is
                                            // removed.
                                            if (index >= 0) {
                                                // Checked while the count is still 1: removing this
                                                // last row leaves nothing, so the empty view takes
                                                // the list's place first.
                                                if (adapter.getCount()==1){

                                                    ptrFrame.setVisibility(View.GONE);
                                                    emptyView.setVisibility(View.VISIBLE);
                                                }
                                                adapter.removeRecipe(index);
                                            }
                                        } else {

                                            // Logs the server's description together with the
                                            // recipe id and name, to help trace a failed removal.
                                            LogUtils.log("zcy"," 失败"+baseEntity.getDescription()+item.getId()+item.getName());
                                            ToastUtils.show(getActivity(), "删除失败!");
                                        }
                                    }
                                }
                            });

                } else {
                    ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                }

                dialog.dismiss();

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the application's ref watcher so that it is reported if
        // it stays in memory.
        KYunHealthApplication.getRefWatcher().watch(this);
    }
}
