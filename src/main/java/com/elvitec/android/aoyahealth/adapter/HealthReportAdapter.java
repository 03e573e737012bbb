/*
 * Feeds a grouped list of health reports, where each child row shows a report's date range as its
 * title and an unread marker driven by isNew. The constructors pass their layout and view ids
 * straight to BaseChildAdapter, and this class fills only the child rows through that base class's
 * ViewHolder.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.KyHealthEntity;

public class HealthReportAdapter extends BaseChildAdapter<KyHealthEntity> {

    public HealthReportAdapter(Context mContext, int layoutIdByGroup, int layoutIdByChild, int groupTextViewId, int childTextViewId) {
        super(mContext, layoutIdByGroup, layoutIdByChild, groupTextViewId, childTextViewId);
    }

    public HealthReportAdapter(Context mContext, String menuType, int layoutIdByGroup, int layoutIdByChild, int groupTextViewId, int childTextViewId) {
        super(mContext, menuType, layoutIdByGroup, layoutIdByChild, groupTextViewId, childTextViewId);
    }

    public HealthReportAdapter(Context mContext, int layoutIdByGroup, int layoutIdByChild, int groupTextViewId, int childTextViewId, int contentViewResId) {
        super(mContext, layoutIdByGroup, layoutIdByChild, groupTextViewId, childTextViewId, contentViewResId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_health_report;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, BaseChildAdapter<KyHealthEntity>.ViewHolder viewHolder) {

        RelativeLayout itemLayout = (RelativeLayout) viewHolder.findView(R.id.layout_item);
        TextView orderTitleTv = (TextView) viewHolder.findView(R.id.orderTitle);
        // Each "-" in both dates becomes ".", so "a-b-c" turns into "a.b.c"; the suffix is added
        // before formatDate runs on the end date, but it has no dashes, so it comes through
        // unchanged.
        orderTitleTv.setText(formatDate(getChild(groupPosition, childPosition).getStartDate()) + "-" +
                formatDate(getChild(groupPosition, childPosition).getEndDate() + "   健康报告"));
        final ImageView imageView = (ImageView) viewHolder.findView(R.id.iv_read);

        // "0" hides the marker and "1" shows it; any other value leaves the recycled view's
        // previous visibility in place.
        if ("0".equals(getChild(groupPosition, childPosition).getIsNew())) {
            imageView.setVisibility(View.GONE);
        } else if ("1".equals(getChild(groupPosition, childPosition).getIsNew())) {
            imageView.setVisibility(View.VISIBLE);
        }

        // Returns the convertView it was given; the base class supplies the row, and this method
        // only fills it.
        return convertView;
    }


    public String formatDate(String date) {

        // Replaces every dash, not just the first.
        return date.replace("-", ".");
    }


}
