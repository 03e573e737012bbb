/*
 * Contract for a list that asks a handler for its next page; the handler reports the outcome back
 * through loadMoreFinish or loadMoreError, which end the loading state.
 */
package com.elvitec.android.aoyahealth.view.loadmore;

/** 包着列表、到底时向 LoadMoreHandler 要下一页的容器。 */
public interface LoadMoreContainer {
    void useDefaultFooter();

    void setLoadMoreHandler(LoadMoreHandler handler);

    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);
}
