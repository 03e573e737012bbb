/*
 * Backs the uric acid history screen through the BaseHistoryRecordsActivity hooks. The reply is
 * parsed straight into grouped BaseHistoryEntity lists, with no regrouping. Records are deleted by
 * id under the uric acid path. bindRecord shows the date, description and uric acid value in the
 * header views that bindViews looked up.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.UricAcidHistoryAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.UTWHistoryEntity;

import java.util.List;

/**
 * 尿酸历史记录
 */
public class UricAcidHistoryActivity extends BaseHistoryRecordsActivity<UTWHistoryEntity> {

    private TextView dateText;
    private TextView resultText;
    private TextView conclusionText;

    @Override
    protected void applyPageTitle() {
        titleBar.setTitle("尿酸历史记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.tv_date);
        resultText = (TextView) findViewById(R.id.tv_result);
        // The shared head layout is used with its own title, unit and colors; nothing is
        // relabelled or recolored here.
        conclusionText = (TextView) findViewById(R.id.tv_conclusion_state);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_uric_acid_history_head;
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        return new UricAcidHistoryAdapter(this,"尿酸记录", R.drawable.uric_acid_history_adapter_round_icon, R.color.uric_acid_adapter_text_select_color,
                R.drawable.uric_acid_history_adapter_icon, R.drawable.uric_acid_history_adapter_up_down);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>> parseHistoryRecords(String json) {
        // Gson reads the reply straight into the grouped shape. Whatever it returns, including
        // null, is passed back unchanged.
        return new Gson().fromJson(json, new TypeToken<BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getRecordsUrl() {
        return "/uricAcid/history";
    }

    @Override
    public String getDeleteUrl(UTWHistoryEntity currentItem) {
        // The record id is appended to the delete path, so currentItem must not be null.
        return "/uricAcid/history/delete/" + currentItem.getId();
    }

    @Override
    public void bindRecord(UTWHistoryEntity currentItem) {
        if (currentItem != null) {
            // Shows the first 10 characters of recordDate, such as "yyyy-MM-dd", as "yyyy.MM.dd".
            // It throws if recordDate is shorter than 10 characters.
            dateText.setText(formatDate(currentItem.getRecordDate().substring(0, 10)));
            conclusionText.setText(currentItem.getDescription());
            resultText.setText(currentItem.getUricAcid());
        }
    }

    public String formatDate(String date) {
        // Every hyphen becomes a dot.
        return date.replace("-", ".");// 年月日期间以点号分隔
    }
}
