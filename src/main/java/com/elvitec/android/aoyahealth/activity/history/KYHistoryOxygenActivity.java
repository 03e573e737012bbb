/*
 * Shows a blood-oxygen history screen on BaseHistoryRecordsActivity, supplying title, header
 * layout, adapter, Gson parser, records path and a per-record delete path. bindRecord fills the
 * header and mirrors the displayed spo2, pr and pi values into the KYunHealthApplication instance,
 * so those fields follow the record on screen. It relies on app from applyPageTitle and on the
 * views and currentDate from bindViews.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.OxygenHeadAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.OxygenEntity;
import com.elvitec.android.aoyahealth.utils.DateUtils;

import java.util.List;

/**
 * 血氧历史记录
 */

public class KYHistoryOxygenActivity extends BaseHistoryRecordsActivity<OxygenEntity> {

    /**
     * spo2Text, prText and piText are found under the ids high_press_num, low_press_num and
     * AfterMealBloodSugar, so this layout must define those ids.
     */
    private TextView spo2Text, prText, piText, dateText;
    private TextView conclusionText;
    private KYunHealthApplication app;
    /**
     * Set to today's formatted date in bindViews. It is restored whenever no entity is shown.
     */
    private String currentDate = "";

    @Override
    protected void applyPageTitle() {
        // bindRecord writes through app, so this must have run before any entity is shown.
        app = KYunHealthApplication.getInstance();
        titleBar.setTitle("血氧历史记录");
    }

    @Override
    protected void bindViews() {
        // Stored so the empty state in bindRecord can restore the same date shown here.
        currentDate = DateUtils.formatDate(DateUtils.getCurrentDate());
        spo2Text = (TextView) findViewById(R.id.high_press_num);
        prText = (TextView) findViewById(R.id.low_press_num);
        piText = (TextView) findViewById(R.id.AfterMealBloodSugar);
        dateText = (TextView) findViewById(R.id.tv_date);
        conclusionText = (TextView) findViewById(R.id.tv_conclusion_state);
        dateText.setText(currentDate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oxygen_history_records_head_layout;
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        return new OxygenHeadAdapter(this, "血氧记录", R.drawable.oxygen_each_history_group_left_ic_selector,
                R.color.oxygen_each_history_group_content_text_color, R.drawable.oxygen_each_history_group_middle_ic_selector, R.drawable.oxygen_each_history_group_right_ic_selector);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<OxygenEntity>>> parseHistoryRecords(String content) {
        // TypeToken keeps the nested generic type so Gson builds OxygenEntity items.
        return new Gson().fromJson(content, new TypeToken<BaseEntity<List<BaseHistoryEntity<OxygenEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getRecordsUrl() {
        return "/bloodOxygen/history";
    }

    @Override
    public String getDeleteUrl(OxygenEntity entity) {
        // Appends the entity id to the delete path; entity must not be null.
        return "/bloodOxygen/history/delete/" + entity.getId();
    }

    @Override
    public void bindRecord(OxygenEntity entity) {
        // No entity: clear the three values on screen and in the application, show today's date
        // and 未测.
        if (entity == null) {
            spo2Text.setText("");
            prText.setText("");
            piText.setText("");
            app.setSpo2("");
            app.setPr("");
            app.setPi("");
            dateText.setText(currentDate);
            conclusionText.setText("未测");
        } else {

            spo2Text.setText(entity.getSpo2());
            prText.setText(entity.getPr());
            piText.setText(entity.getPi());
            // Needs a recordDate of at least ten characters; the yyyy-MM-dd prefix is shown with
            // dots.
            dateText.setText(formatDate(entity.getRecordDate().substring(0, 10)));
            // The verdict is the server's description, not derived from the numbers here.
            conclusionText.setText(entity.getDescription());
            app.setSpo2(entity.getSpo2());
            app.setPr(entity.getPr());
            app.setPi(entity.getPi());
            // Only this branch sets type, so a null record leaves the previous type in place.
            app.setType(entity.getType());
        }
    }

    public String formatDate(String time) {
        return time.replace("-", ".");
    }
}
