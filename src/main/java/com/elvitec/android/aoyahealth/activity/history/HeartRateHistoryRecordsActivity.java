/*
 * Shows a heart-rate history screen on top of BaseHistoryRecordsActivity. It supplies the page
 * title, the header layout, the list adapter, the records path and a Gson parser for the server's
 * JSON, and fills the header in bindRecord. bindRecord writes into text views that bindViews looks
 * up, so bindViews has to have run first. The header shows the beats value, a date and a verdict
 * chosen from fixed bands around 60 and 100.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.HeartRateHeadAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.HeartRateEntity;
import com.elvitec.android.aoyahealth.utils.DateUtils;
import com.elvitec.android.aoyahealth.view.RoundProgressBar;

import java.util.List;

/**
 * 心率历史记录
 */
public class HeartRateHistoryRecordsActivity extends BaseHistoryRecordsActivity<HeartRateEntity> {
    private static final String TAG = "HeartRateHistoryRecords";
    private TextView resultText, dateText;
    private TextView headerText, subtitleText;
    private RoundProgressBar progressBar;
    private RelativeLayout historyLayout;
    private TextView conclusionText;

    @Override
    protected void applyPageTitle() {
        titleBar.setTitle("心率历史记录");
    }

    @Override
    protected void bindViews() {
        resultText = (TextView) findViewById(R.id.tv_result);
        dateText = (TextView) findViewById(R.id.tv_date);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressbar);
        historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
        conclusionText = (TextView) findViewById(R.id.tv_conclusion_state);
        // Starts the header on today's date, formatted by DateUtils, until a record is bound.
        dateText.setText(DateUtils.formatDate(DateUtils.getCurrentDate()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heart_rate_history_records_head_layout;
    }
    @Override
    protected BaseChildAdapter createAdapter() {
        // Passes the group label plus drawable and colour selector resources to
        // HeartRateHeadAdapter.
        return new HeartRateHeadAdapter(this, "心率记录", R.drawable.each_history_heart_rate_left_ic_selector,
                R.color.heart_rate_text_tilte_selector, R.drawable.each_history_heart_rate_middle_ic_selector, R.drawable.each_history_heart_rate_right_ic_selector);

    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<HeartRateEntity>>> parseHistoryRecords(String content) {
        Log.e(TAG, "parseHistoryRecordsData: " + content);
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
        // HeartRateEntity objects inside the list rather than untyped maps; a body that does not
        // match this JSON shape makes fromJson throw.
        return new Gson().fromJson(content, new TypeToken<BaseEntity<List<BaseHistoryEntity<HeartRateEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getRecordsUrl() {
        return "/heartRate/history";
    }

    @Override
    public String getDeleteUrl(HeartRateEntity entity) {
        return null;
    }

    @Override
    public void bindRecord(HeartRateEntity entity) {
        if (entity != null) {
            // An empty heart-rate string is shown as 0; getHeartRate must not return null, since
            // equals is called on it.
            if (!entity.getHeartRate().equals("")) {
                resultText.setText(entity.getHeartRate());
            } else {
                resultText.setText("0");
            }
            try {
                // Keeps the first ten characters, the yyyy-MM-dd part of a longer timestamp, so
                // formatDate shows yyyy.MM.dd; a string shorter than ten characters throws
                // StringIndexOutOfBoundsException and the catch formats the whole string instead.
                String time =entity.getTime().substring(0,10);
                dateText.setText(formatDate(time));
            } catch (Exception e) {
                dateText.setText(formatDate(entity.getTime()));
                e.printStackTrace();
            }
            dateText.setText(entity.getTime());
            // Same empty-as-zero rule as above, parsed to an int for the verdict below.
            int data = entity.getHeartRate().equals("") ? 0 : Integer.parseInt(entity.getHeartRate());
            if (TextUtils.isEmpty(entity.getDescription())) {
                conclusionText.setText("未测");
            }
            // Bands: below 60 is slow, 60 to 100 inclusive is normal, above 100 is fast; for
            // example "72" gives 正常, and an empty value, read as 0, gives 心动\n过缓, where \n splits
            // the label over two lines.
            if (data < 60) {
                conclusionText.setText("心动\n过缓");
            } else if (data >= 60 && data <= 100) {
                conclusionText.setText("正常");
            } else if (data > 100) {
                conclusionText.setText("心动\n过速");
            }
        }
    }

    /**
     * Turns every dash into a dot, so yyyy-MM-dd becomes yyyy.MM.dd; other characters are left as
     * they are.
     */
    public String formatDate(String time) {
        return time.replace("-", ".");
    }
}
