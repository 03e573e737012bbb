package com.elvitec.android.aoyahealth.adapter.listener;

/**
 * 收藏食谱页的编辑状态回调（MyCollectActivity.setRecipeListener）。
 */
public interface RecipeSelectListener extends OnTextSelectListener {
}
