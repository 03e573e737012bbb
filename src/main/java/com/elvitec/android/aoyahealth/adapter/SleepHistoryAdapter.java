/*
 * Fills the child rows of a date-grouped sleep history list: the record date, the sleep duration
 * split into hours and minutes, and progress as a percent. PillowHeadAdapter extends this class
 * and keeps this binding with its own layout.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.SleepHistoryEntity;

/**
 * 睡眠记录：按日期分组，子项为当天的记录。
 */
public class SleepHistoryAdapter extends BaseChildAdapter<SleepHistoryEntity> {

    public SleepHistoryAdapter(Context context, String suffix, int leftIconRes, int textColorRes, int middleIconRes, int rightIconRes) {
        super(context, suffix, leftIconRes, textColorRes, middleIconRes, rightIconRes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_sleep_history;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, BaseChildAdapter<SleepHistoryEntity>.ViewHolder viewHolder) {
        // With an integer value, getSleepTime is treated as minutes: 450 gives 450 / 60 = 7 and
        // 450 % 60 = 30, shown as "7小时30分". Progress 85 shows as "85%".
        SleepHistoryEntity item = getChild(groupPosition, childPosition);
        ((TextView) viewHolder.findView(R.id.tv_record_time)).setText(item.getRecordDate());
        ((TextView) viewHolder.findView(R.id.tv_record_value)).setText(item.getSleepTime() / 60 + "小时" + item.getSleepTime() % 60 + "分");
        ((TextView) viewHolder.findView(R.id.tv_record_state)).setText(item.getProgress() + "%");
        return convertView;
    }
}
