/*
 * Backs the waistline history screen by borrowing the uric acid header layout, then recoloring it
 * and relabelling it with a waist title and a cm unit. The reply is parsed straight into grouped
 * BaseHistoryEntity lists. Records are deleted by id, and bindRecord shows the date, description
 * and waistline value in the header.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.WaistlineHistoryAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.UTWHistoryEntity;

import java.util.List;

/**
 * 腰围历史记录
 */
public class WaistHistoryActivity extends BaseHistoryRecordsActivity<UTWHistoryEntity> {

    private TextView dateText;
    private TextView resultText;
    private TextView conclusionText;
    private TextView unitText;
    private TextView titleText;

    @Override
    protected void applyPageTitle() {
        titleBar.setTitle("腰围历史记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.tv_date);
        resultText = (TextView) findViewById(R.id.tv_result);
        conclusionText = (TextView) findViewById(R.id.tv_conclusion_state);
        titleText = (TextView) findViewById(R.id.item_title);
        unitText = (TextView) findViewById(R.id.item_unit);

        // The layout is shared with the uric acid screen, so the background, the date color, the
        // title and the unit are set here to fit waistline records.
        findViewById(R.id.rl_history).setBackgroundColor(getResources().getColor(R.color.ky_color_8fc31f));
        titleText.setText("腰围：");
        dateText.setTextColor(getResources().getColor(R.color.ky_color_8fc31f));
        unitText.setText("cm");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_uric_acid_history_head;
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        return new WaistlineHistoryAdapter(this,"腰围记录", R.drawable.waist_history_adapter_round_icon, R.color.waist_adapter_text_select_color,
                R.drawable.waist_history_adapter_icon, R.drawable.waist_history_adapter_up_down);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>> parseHistoryRecords(String json) {
        // Read directly into the nested group shape, with no regrouping. A null result from Gson
        // is returned as null.
        return new Gson().fromJson(json, new TypeToken<BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getRecordsUrl() {
        return "/waistline/history";
    }

    @Override
    public String getDeleteUrl(UTWHistoryEntity currentItem) {
        // The record id is appended to the delete path, which requires a non-null currentItem.
        return "/waistline/history/delete/" + currentItem.getId();
    }

    @Override
    public void bindRecord(UTWHistoryEntity currentItem) {
        if (currentItem != null) {
            // Keeps the first 10 characters of recordDate and swaps hyphens for dots. A shorter
            // value makes substring throw.
            dateText.setText(formatDate(currentItem.getRecordDate().substring(0, 10)));
            conclusionText.setText(currentItem.getDescription());
            resultText.setText(currentItem.getWaistline());
        }
    }

    public String formatDate(String date) {
        // Every hyphen is replaced with a dot.
        return date.replace("-", ".");// 年月日期间以点号分隔
    }
}
