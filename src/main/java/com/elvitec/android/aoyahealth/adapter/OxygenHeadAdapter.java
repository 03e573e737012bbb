/*
 * Fills the child rows of a date-grouped blood oxygen history list. BaseChildAdapter supplies the
 * items through getChild, and each row gets the record date, the SpO2 and pulse rate, and the
 * description.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.OxygenEntity;

/**
 * 血氧记录：按日期分组，子项为当天的记录。
 */
public class OxygenHeadAdapter extends BaseChildAdapter<OxygenEntity> {

    public OxygenHeadAdapter(Context context, String suffix, int leftIconRes, int textColorRes, int middleIconRes, int rightIconRes) {
        super(context, suffix, leftIconRes, textColorRes, middleIconRes, rightIconRes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_oxygen_head;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, BaseChildAdapter<OxygenEntity>.ViewHolder viewHolder) {
        // For SpO2 98 and pulse rate 72, the value line reads "血氧 98%  脉率 72"; the two spaces
        // separate the two readings on one line.
        OxygenEntity item = getChild(groupPosition, childPosition);
        ((TextView) viewHolder.findView(R.id.tv_record_time)).setText(item.getRecordDate());
        ((TextView) viewHolder.findView(R.id.tv_record_value)).setText("血氧 " + item.getSpo2() + "%  脉率 " + item.getPr());
        ((TextView) viewHolder.findView(R.id.tv_record_state)).setText(item.getDescription());
        return convertView;
    }
}
