/*
 * Fills the child rows of a date-grouped follow-up list. BaseChildAdapter supplies the groups and
 * the items through getChild, and this class shows one text per record.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.FollowUpRecordEntity;

/**
 * 随访记录：按日期分组，子项为当天的记录。
 */
public class FollowUpRecordAdapter extends BaseChildAdapter<FollowUpRecordEntity> {

    public FollowUpRecordAdapter(Context context, String suffix, int leftIconRes, int textColorRes, int middleIconRes, int rightIconRes) {
        super(context, suffix, leftIconRes, textColorRes, middleIconRes, rightIconRes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_follow_up_record;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, BaseChildAdapter<FollowUpRecordEntity>.ViewHolder viewHolder) {
        // Only the record's name is bound, into the value text view; no time or state field is
        // read from the entity, unlike the measurement history adapters.
        FollowUpRecordEntity item = getChild(groupPosition, childPosition);
        ((TextView) viewHolder.findView(R.id.tv_record_value)).setText(item.getName());
        return convertView;
    }
}
