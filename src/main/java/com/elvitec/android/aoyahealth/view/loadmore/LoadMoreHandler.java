/*
 * Gets the container itself so it can report the page's result back.
 */
package com.elvitec.android.aoyahealth.view.loadmore;

/** 列表到底时加载下一页。 */
public interface LoadMoreHandler {
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
