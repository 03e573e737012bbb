/*
 * Backs the weight and body fat history screen through the BaseHistoryRecordsActivity hooks, with
 * its own header layout. The reply is parsed directly into grouped BaseHistoryEntity lists.
 * Records are deleted by id, and bindRecord fills the header with a record's date, weight, BMI,
 * fat rate and description.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.WeightHistoryAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.WeightItemEntity;
import com.elvitec.android.aoyahealth.utils.DateUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;

import java.util.List;

/**
 * 体重体脂历史记录
 */
public class WeightHistoryActivity extends BaseHistoryRecordsActivity<WeightItemEntity> {

    private TextView dateText;
    private TextView weightText;
    private TextView bmiText;
    private TextView fatRateText;
    private TextView stateText;

    @Override
    protected void applyPageTitle() {
        titleBar.setTitle("体重体脂历史记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.weight_time_date);
        weightText = (TextView) findViewById(R.id.weight_kg_data);
        bmiText = (TextView) findViewById(R.id.weight_bmi_data);
        fatRateText = (TextView) findViewById(R.id.weight_fat_rate_data);
        stateText = (TextView) findViewById(R.id.weight_history_head_state);

        // The header shows today's date until a record is bound.
        dateText.setText(DateUtils.formatDate(DateUtils.getCurrentDate()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.weight_history_head_layout;
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        return new WeightHistoryAdapter(this,"体重体脂记录", R.drawable.weight_history_adapter_round_icon, R.color.weight_history_adapter_text_select_color,
                R.drawable.weight_history_adapter_icon, R.drawable.weight_history_adapter_up_down);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<WeightItemEntity>>> parseHistoryRecords(String json) {
        LogUtils.log("weight",json);
        // The reply is logged, then read straight into the grouped shape. Gson's result, null
        // included, is returned unchanged.
        return new Gson().fromJson(json, new TypeToken<BaseEntity<List<BaseHistoryEntity<WeightItemEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getRecordsUrl() {
        return "/weight/history";
    }

    @Override
    public String getDeleteUrl(WeightItemEntity currentItem) {
        // The record id is appended to the delete path, so currentItem must not be null.
        return "/weight/history/delete/"+currentItem.getId();
    }

    @Override
    public void bindRecord(WeightItemEntity currentItem) {
        if (currentItem != null) {
            // Shows the first 10 characters of recordDate with dots for hyphens. It throws if
            // recordDate has fewer than 10 characters.
            dateText.setText(formatDate(currentItem.getRecordDate().substring(0, 10)));
            weightText.setText(currentItem.getWeight());
            bmiText.setText(currentItem.getBmi());
            // The fat rate view shows the record's bf value.
            fatRateText.setText(currentItem.getBf());
            stateText.setText(currentItem.getDescription());
        }
    }

    public String formatDate(String date) {
        // Every hyphen becomes a dot.
        return date.replace("-", ".");// 年月日期间以点号分隔
    }


}
