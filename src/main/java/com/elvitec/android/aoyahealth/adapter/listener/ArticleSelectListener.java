package com.elvitec.android.aoyahealth.adapter.listener;

/**
 * 收藏文章页的编辑状态回调（MyCollectActivity.setArticleListener）。
 */
public interface ArticleSelectListener extends OnTextChangeListener {
}
