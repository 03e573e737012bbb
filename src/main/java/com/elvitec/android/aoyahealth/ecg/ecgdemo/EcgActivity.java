/*
 * ECG history page that fills the hooks of BaseHistoryRecordsActivity. It supplies the layout, the
 * title, the header views and a grouped child adapter. It also supplies the Gson parsing of
 * ECG_HISTORY_PATH responses and the delete URL of one record. bindRecord fills the header from
 * the record it is given and clears it when given null.
 */
package com.elvitec.android.aoyahealth.ecg.ecgdemo;

import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.BaseHistoryRecordsActivity;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity.EcgBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 心电记录：ECG_HISTORY_PATH 的记录按日期分组（心率、结果、时间），最新一条在头部，长按删除。
 * 心电设备的 SDK 不在项目中，没有测量页。
 */
public class EcgActivity extends BaseHistoryRecordsActivity<EcgBean> {

    private TextView dateText;
    private TextView resultText;
    private TextView conclusionText;

    @Override
    protected int getLayoutId() {
        // Reuses the uric acid history header layout; bindViews relabels its value row for heart
        // rate.
        return R.layout.activity_uric_acid_history_head;
    }

    @Override
    protected void applyPageTitle() {
        titleBar.setTitle("心电记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.tv_date);
        resultText = (TextView) findViewById(R.id.tv_result);
        conclusionText = (TextView) findViewById(R.id.tv_conclusion_state);
        ((TextView) findViewById(R.id.item_title)).setText("心率：");
        ((TextView) findViewById(R.id.item_unit)).setText("次/分");
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        // Group rows use the each_history_group selectors and text colour, and each child row
        // shows the record time, the heart rate with its unit, and the result.
        return new BaseChildAdapter<EcgBean>(this, "心电记录", R.drawable.each_history_group_left_ic_selector,
                R.color.listitem_each_history_group_content_text_color, R.drawable.each_history_group_middle_ic_selector,
                R.drawable.each_history_group_right_ic_selector) {
            @Override
            public int getLayoutId() {
                return R.layout.item_heart_rate_head;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewHolder viewHolder) {
                EcgBean item = getChild(groupPosition, childPosition);
                ((TextView) viewHolder.findView(R.id.tv_record_time)).setText(item.getRecordDate());
                ((TextView) viewHolder.findView(R.id.tv_record_value)).setText(item.getHeartRate() + "次/分");
                ((TextView) viewHolder.findView(R.id.tv_record_state)).setText(item.getResult());
                return convertView;
            }
        };
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<EcgBean>>> parseHistoryRecords(String json) {
        // The TypeToken keeps the nested generic types, so Gson builds EcgBean objects inside each
        // date group.
        return new Gson().fromJson(json, new TypeToken<BaseEntity<List<BaseHistoryEntity<EcgBean>>>>() {
        }.getType());
    }

    @Override
    protected String getRecordsUrl() {
        return ApiConstants.ECG_HISTORY_PATH;
    }

    @Override
    public String getDeleteUrl(EcgBean item) {
        // The record id is appended straight to the path, so ECG_HISTORY_DELETE_PATH has to end
        // exactly where the id begins.
        return ApiConstants.ECG_HISTORY_DELETE_PATH + item.getId();
    }

    /** 没有记录时头部清空 */
    @Override
    public void bindRecord(EcgBean item) {
        // Passing null sets empty strings rather than null, which blanks all three header views.
        dateText.setText(item == null ? "" : item.getRecordDate());
        // The result view shows the heart rate, matching the 心率 label and 次/分 unit set in
        // bindViews; the conclusion view shows the result text.
        resultText.setText(item == null ? "" : item.getHeartRate());
        conclusionText.setText(item == null ? "" : item.getResult());
    }
}
