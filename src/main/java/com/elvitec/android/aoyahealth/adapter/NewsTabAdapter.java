/*
 * Shows one pager page per news type, titled with that type's name. setNewsTypes replaces the
 * types and notifies the pager, and getItem builds a new NewsPageFragment from the id of the type
 * at that position. Inside a page, fetched articles go into one list that both the row adapter and
 * the click listener use, so a row's position maps straight to its article.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.WebTestItem_activity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.NewsTypeEntity;
import com.elvitec.android.aoyahealth.entity.RecommendEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 资讯分类：每个分类一页（标题为分类名），页内是该分类的资讯列表。
 */
public class NewsTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Never null: it starts empty, and setNewsTypes turns null into an empty list, so getCount
     * returns 0 rather than throwing.
     */
    private List<NewsTypeEntity> newsTypes = new ArrayList<>();

    public NewsTabAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setNewsTypes(List<NewsTypeEntity> newsTypes) {
        this.newsTypes = newsTypes == null ? new ArrayList<NewsTypeEntity>() : newsTypes;
        // getItemPosition is not overridden, so FragmentStatePagerAdapter treats pages that
        // already exist as unchanged and keeps their fragments; only new positions get fragments
        // from getItem.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return NewsPageFragment.newInstance(newsTypes.get(position).getId());
    }

    @Override
    public int getCount() {
        return newsTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return newsTypes.get(position).getName();
    }

    /**
     * One news type's list (ApiConstants.NEWS_PATH + type id); a row opens the article.
     */
    public static class NewsPageFragment extends Fragment {

        /**
         * The type id travels in the arguments Bundle, so it is still there when the
         * FragmentManager recreates the fragment.
         */
        public static NewsPageFragment newInstance(String typeId) {
            NewsPageFragment fragment = new NewsPageFragment();
            Bundle args = new Bundle();
            args.putString("typeId", typeId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list, adapter and listener are made anew each time the view is created, so each
            // view creation fetches the list again.
            ListView listView = new ListView(getActivity());
            final List<RecommendEntity> news = new ArrayList<>();
            final RecommendListAdapter adapter = new RecommendListAdapter(getActivity(), news);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // news is the same list the adapter shows, so position indexes both.
                    RecommendEntity item = news.get(position);
                    Intent intent = new Intent(getActivity(), WebTestItem_activity.class);
                    // The tenant parameter is joined with "&" here, so the article URL must
                    // already carry a query string, while the share URL below gets it with "?".
                    intent.putExtra("url", item.getArticleUrl() + "&tenant=yunnan");
                    intent.putExtra("collectUrl", ApiConstants.NEWS_COLLECT_PATH);
                    intent.putExtra("cancelcollectUrl", ApiConstants.NEWS_COLLECT_CANCEL_PATH);
                    intent.putExtra("itemId", item.getId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("flag", "3");
                    intent.putExtra("shareUrl", item.getShareUrl() + "?tenant=yunnan");
                    intent.putExtra("shareImgUrl", item.getImageUrl());
                    intent.putExtra("shareContent", item.getSummary());
                    intent.putExtra("sharePoint", "20");
                    startActivity(intent);
                }
            });
            // The type id is read back from the arguments and appended directly to NEWS_PATH, with
            // no separator added.
            HttpUtils.get(ApiConstants.NEWS_PATH + getArguments().getString("typeId")).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // When the request fails, the list stays empty and only a toast is shown.
                    ToastUtils.show(getActivity(), R.string.ky_toast_net_failed_again);
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseEntity<List<RecommendEntity>> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<List<RecommendEntity>>>() {
                    }.getType());
                    // Rows are added only when the reply parses, its code is the string "200" and
                    // detail is not null; any other reply is dropped without a message.
                    if (entity != null && "200".equals(entity.getCode()) && entity.getDetail() != null) {
                        // Appends rather than replaces, then notifies the adapter, because it
                        // holds this same list.
                        news.addAll(entity.getDetail());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return listView;
        }
    }
}
