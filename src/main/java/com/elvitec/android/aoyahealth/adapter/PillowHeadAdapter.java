/*
 * Reuses SleepHistoryAdapter's child binding unchanged and only swaps the layout, so
 * item_pillow_head must contain the same tv_record_time, tv_record_value and tv_record_state ids.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;

import com.elvitec.android.aoyahealth.R;

/**
 * 止鼾枕记录：与睡眠记录同样显示，用自己的子项布局。
 */
public class PillowHeadAdapter extends SleepHistoryAdapter {

    public PillowHeadAdapter(Context context, String suffix, int leftIconRes, int textColorRes, int middleIconRes, int rightIconRes) {
        super(context, suffix, leftIconRes, textColorRes, middleIconRes, rightIconRes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_pillow_head;
    }
}
