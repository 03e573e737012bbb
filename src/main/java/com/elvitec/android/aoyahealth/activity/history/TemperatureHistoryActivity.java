/*
 * Backs the temperature history screen. It reuses the uric acid header layout, then recolors it
 * and sets a temperature title and a ℃ unit in bindViews. Unlike the sleep and sport screens, its
 * parser asks Gson for the grouped List<BaseHistoryEntity> shape directly and returns the result
 * unchanged. Records can be deleted by id, and bindRecord puts a record's date, description and
 * temperature into the header views that bindViews found.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.TemperatureHistoryAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.UTWHistoryEntity;

import java.util.List;

/**
 * @function: 体温历史记录界面
 * @category page
 */

public class TemperatureHistoryActivity extends BaseHistoryRecordsActivity<UTWHistoryEntity> {

    private TextView dateText;
    private TextView resultText;
    private TextView conclusionText;
    private TextView titleText;
    private TextView unitText;

    @Override
    protected void applyPageTitle() {
        titleBar.setTitle("体温历史记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.tv_date);
        resultText = (TextView) findViewById(R.id.tv_result);
        conclusionText = (TextView) findViewById(R.id.tv_conclusion_state);
        titleText= (TextView) findViewById(R.id.item_title);
        unitText= (TextView) findViewById(R.id.item_unit);

        // The layout is shared with the uric acid screen, so its background color, the date color,
        // the title and the unit are all overridden here.
        findViewById(R.id.rl_history).setBackgroundColor(getResources().getColor(R.color.ky_color_EF4D72));
        titleText.setText("体温：");
        dateText.setTextColor(getResources().getColor(R.color.ky_color_EF4D72));
        unitText.setText("℃");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_uric_acid_history_head;
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        return new TemperatureHistoryAdapter(this,"体温记录", R.drawable.temperature_history_adapter_round_icon, R.color.temperature_adapter_text_select_color,
                R.drawable.temperature_history_adapter_icon, R.drawable.temperature_history_adapter_up_down);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>> parseHistoryRecords(String json) {
        Log.e("Temperature", "parseHistoryRecordsData: " + json);
        // No regrouping happens here. The reply is read straight into the nested group shape, and
        // a null or non-"200" result is returned as is.
        return new Gson().fromJson(json, new TypeToken<BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getRecordsUrl() {
        return "/temperature/history";
    }

    @Override
    public String getDeleteUrl(UTWHistoryEntity currentItem) {
        // The record id is appended to the delete path. currentItem must not be null here, since
        // getId is called on it.
        return "/temperature/history/delete/" + currentItem.getId();
    }

    @Override
    public void bindRecord(UTWHistoryEntity currentItem) {
        if (currentItem != null) {
            // Shows the first 10 characters of recordDate with dots in place of hyphens. Shorter
            // values make substring throw.
            dateText.setText(formatDate(currentItem.getRecordDate().substring(0, 10)));
            conclusionText.setText(currentItem.getDescription());
            resultText.setText(currentItem.getTemperature());
        }
    }

    public String formatDate(String date) {
        // Replaces every hyphen with a dot.
        return date.replace("-", ".");// 年月日期间以点号分隔
    }
}
