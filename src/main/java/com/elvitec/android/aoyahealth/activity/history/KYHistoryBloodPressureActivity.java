/*
 * Shows a blood-pressure history screen on BaseHistoryRecordsActivity. It supplies the title,
 * header layout, adapter, Gson parser, records path and a per-record delete path, and fills the
 * header in bindRecord. Besides the text views, bindRecord copies the shown high pressure, low
 * pressure and pulse into the KYunHealthApplication instance, so those application fields follow
 * whatever record the header displays. bindRecord needs applyPageTitle (for app) and bindViews
 * (for the views and currentDate) to have run.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.BloodPressHistoryAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.BloodPressHistoryEntity;
import com.elvitec.android.aoyahealth.utils.DateUtils;

import java.util.List;

/**
 * 血压历史记录
 */

public class KYHistoryBloodPressureActivity extends BaseHistoryRecordsActivity<BloodPressHistoryEntity> {

    /**
     * pulseText is found under the id AfterMealBloodSugar, so the layout must define that id.
     */
    private TextView highPressText, lowPressText, pulseText, dateText;
    private TextView conclusionText;
    /**
     * Application instance that receives the values of the record on display.
     */
    private KYunHealthApplication app;
    /**
     * Set to today's formatted date in bindViews. It is shown again whenever there is no
     * entity to display.
     */
    private String currentDate = "";

    @Override
    protected void applyPageTitle() {
        // bindRecord writes through app, so this must have run before any entity is shown.
        app = KYunHealthApplication.getInstance();
        titleBar.setTitle("血压历史记录");
    }

    @Override
    protected void bindViews() {
        // Computed before the views so that one string seeds both the date view here and the empty
        // state in bindRecord.
        currentDate = DateUtils.formatDate(DateUtils.getCurrentDate());
        highPressText = (TextView) findViewById(R.id.high_press_num);
        lowPressText = (TextView) findViewById(R.id.low_press_num);
        pulseText = (TextView) findViewById(R.id.AfterMealBloodSugar);
        dateText = (TextView) findViewById(R.id.tv_date);
        conclusionText = (TextView) findViewById(R.id.tv_conclusion_state);
        dateText.setText(currentDate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_press_history_records_head_layout;
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        return new BloodPressHistoryAdapter(this, "血压记录", R.drawable.blood_press_each_history_group_left_ic_selector,
                R.color.bloodpress_listitem_each_history_group_content_text_color, R.drawable.blood_press_each_history_group_middle_ic_selector, R.drawable.blood_press_each_history_group_right_ic_selector);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<BloodPressHistoryEntity>>> parseHistoryRecords(String content) {
        // TypeToken carries the full generic type so the list items become BloodPressHistoryEntity
        // objects.
        return new Gson().fromJson(content, new TypeToken<BaseEntity<List<BaseHistoryEntity<BloodPressHistoryEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getRecordsUrl() {
        return "/bloodPressure/history";
    }

    @Override
    public String getDeleteUrl(BloodPressHistoryEntity entity) {
        // Appends the entity id, e.g. id 42 gives /bloodPressure/history/delete/42; entity must
        // not be null.
        return "/bloodPressure/history/delete/" + entity.getId();
    }

    @Override
    public void bindRecord(BloodPressHistoryEntity entity) {
        // No entity: blank every value, both on screen and in the application fields, and fall
        // back to today's date with the 未测 label.
        if (entity == null) {
            highPressText.setText("");
            lowPressText.setText("");
            pulseText.setText("");

            app.setHighPress("");
            app.setLowPress("");
            app.setPulse("");
            dateText.setText(currentDate);
            conclusionText.setText("未测");
        } else {

            highPressText.setText(entity.getHighPress());
            lowPressText.setText(entity.getLowPress());
            pulseText.setText(entity.getPulse());
            // recordDate must have at least ten characters; its yyyy-MM-dd prefix is kept and
            // shown as yyyy.MM.dd.
            dateText.setText(formatDate(entity.getRecordDate().substring(0, 10)));
            // The verdict text comes straight from the server's description rather than being
            // computed here.
            conclusionText.setText(entity.getDescription());
            app.setHighPress(entity.getHighPress());
            app.setLowPress(entity.getLowPress());
            app.setPulse(entity.getPulse());
            // type is written only in this branch, so after a null record the application keeps
            // the type of the last record shown.
            app.setType(entity.getType());
        }
    }

    /**
     * Replaces every dash with a dot.
     */
    public String formatDate(String time) {
        return time.replace("-", ".");
    }
}
