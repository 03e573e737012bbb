/*
 * Fills one row per health detection item with its name and result text, reading items from the
 * base class's list field through the holder that the base class passes in.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.HealthDetectionList;

import java.util.List;

/**
 * 首页健康检测：横向排列的检测项（名称与结果），每项宽度固定。
 */
public class DetectionAdapter extends BaseListAdapter<HealthDetectionList> {

    public DetectionAdapter(Context context, List<HealthDetectionList> detections) {
        super(context, detections);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_detection;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter<HealthDetectionList>.ViewHolder holder) {
        // The position comes from the host view and must fall within the list's size; the item is
        // read again on every bind, so a reused row always shows the current item.
        HealthDetectionList detection = list.get(position);
        ((TextView) holder.findViewById(R.id.tv_detection_name)).setText(detection.getName());
        ((TextView) holder.findViewById(R.id.tv_detection_value)).setText(detection.getValue());
        return convertView;
    }
}
