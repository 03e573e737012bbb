/*
 * Watches the first child ListView and, when its last item comes into view, asks the
 * LoadMoreHandler for the next page. Three flags gate requests: loading blocks overlapping calls,
 * hasMore stops requests at the end of the data, and error switches the trigger from scrolling to
 * tapping the footer. The handler closes each request with loadMoreFinish or loadMoreError, which
 * clear loading and set the footer text. useDefaultFooter must run after inflation, because it
 * adds the footer to the list found in onFinishInflate.
 */
package com.elvitec.android.aoyahealth.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 包着第一个子 ListView：滑到最后一项时加载下一页，底部显示加载状态，加载失败时点击底部重试。
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView listView;
    private TextView footer;
    private LoadMoreHandler handler;
    private boolean loading;
    /**
     * Starts false, so scrolling requests nothing until a loadMoreFinish call has reported that
     * more pages exist.
     */
    private boolean hasMore;
    private boolean error;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list must be the first child; this cast throws if that child is not a ListView.
        listView = (ListView) getChildAt(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer once it is added. This fires on every scroll
                // event while the last item is visible, e.g. first 10 plus 8 visible with 18 in
                // total; the loading flag drops the repeats.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore(false);
                }
            }
        });
    }

    private void loadMore(boolean retry) {
        // 失败后只在点击底部时重试
        if (loading || handler == null || (error ? !retry : !hasMore)) {
            return;
        }
        // Set before the handler is called, so a handler that answers synchronously still finds
        // the state it expects.
        loading = true;
        error = false;
        showFooter("加载中...");
        handler.onLoadMore(this);
    }

    private void showFooter(String text) {
        // Without useDefaultFooter there is no footer, and state changes show nothing.
        if (footer != null) {
            footer.setText(text);
            footer.setVisibility(VISIBLE);
        }
    }

    @Override
    public void useDefaultFooter() {
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        // 12 dp in pixels; e.g. density 2 gives 24 px above and below.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(true);
            }
        });
        // Passing false keeps the footer from being selectable as a list row, while its own click
        // listener still triggers a retry.
        listView.addFooterView(footer, null, false);
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.handler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        error = false;
        this.hasMore = hasMore;
        // An empty page hides the footer entirely. Otherwise the footer tells whether more can be
        // loaded.
        if (emptyResult) {
            if (footer != null) {
                footer.setVisibility(GONE);
            }
        } else {
            showFooter(hasMore ? "上拉加载更多" : "没有更多了");
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        loading = false;
        error = true;
        showFooter(errorMessage);
    }
}
