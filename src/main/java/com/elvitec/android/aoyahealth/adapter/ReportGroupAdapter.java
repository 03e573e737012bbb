/*
 * Fills the child rows of a date-grouped checkup report list. BaseChildAdapter supplies the items
 * through getChild, and each row shows only the report's title.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.ReportEntity;

/**
 * 体检报告：按日期分组，子项为当天的记录。
 */
public class ReportGroupAdapter extends BaseChildAdapter<ReportEntity> {

    public ReportGroupAdapter(Context context, String suffix, int leftIconRes, int textColorRes, int middleIconRes, int rightIconRes) {
        super(context, suffix, leftIconRes, textColorRes, middleIconRes, rightIconRes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_report_group;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, BaseChildAdapter<ReportEntity>.ViewHolder viewHolder) {
        // Only the title goes into the value text view; no date or state field is read from the
        // entity, unlike the measurement history adapters.
        ReportEntity item = getChild(groupPosition, childPosition);
        ((TextView) viewHolder.findView(R.id.tv_record_value)).setText(item.getTitle());
        return convertView;
    }
}
