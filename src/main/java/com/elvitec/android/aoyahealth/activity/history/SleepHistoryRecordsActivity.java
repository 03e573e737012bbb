/*
 * Backs the sleep history screen by filling in the hooks of BaseHistoryRecordsActivity: the page
 * title, the header views, the layout, the adapter, the records path and a parser for the server
 * reply. The parser reads a flat list of sleep records and wraps each record in its own dated
 * BaseHistoryEntity group, so it returns the same nested shape as the other history screens.
 * bindRecord writes one record into the header views that bindViews looked up. bindViews must
 * therefore run before bindRecord, or the view fields are still null.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.SleepHistoryAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.SleepHistoryEntity;
import com.elvitec.android.aoyahealth.utils.DateUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠历史记录
 */
public class SleepHistoryRecordsActivity extends BaseHistoryRecordsActivity<SleepHistoryEntity> {

    private TextView hourNumText;
    private TextView minuteNumText;
    private RoundProgressBar progressBar;
    private TextView dateText;

    private TextView progressText;

    @Override
    protected void applyPageTitle() {
        titleBar.setTitle("睡眠历史记录");
    }

    @Override
    protected void bindViews() {
        hourNumText = (TextView) findViewById(R.id.tv_hour_num);
        dateText = (TextView) findViewById(R.id.tv_date);
        minuteNumText = (TextView) findViewById(R.id.tv_minute_num);
        progressText = (TextView) findViewById(R.id.tv_progressNum);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressbar);

        // Until a record is bound, the header shows today's date.
        dateText.setText(DateUtils.formatDate(DateUtils.getCurrentDate()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_history_records_head_layout;
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        return new SleepHistoryAdapter(this,"睡眠记录", R.drawable.each_history_sleep_group_left_ic_selector, R.color.listitem_sleep_history_group_content_text_color,
                R.drawable.each_history_sleep_group_middle_ic_selector, R.drawable.each_history_sleep_group_right_ic_selector);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<SleepHistoryEntity>>> parseHistoryRecords(String json) {
        LogUtils.log("history", json);
        // The reply is read as a flat list of records. The loop below regroups it into the
        // List<BaseHistoryEntity> shape that this method must return.
        BaseEntity<List<SleepHistoryEntity>> baseEntity = new Gson().fromJson(json, new TypeToken<BaseEntity<List<SleepHistoryEntity>>>() {
        }.getType());
        BaseEntity<List<BaseHistoryEntity<SleepHistoryEntity>>> data = new BaseEntity<>();
        // When Gson yields null, the method returns null, not an empty entity with no code.
        if (baseEntity == null) {
            data = null;
        } else {
            data.setCode(baseEntity.getCode());
            data.setDescription(baseEntity.getDescription());
            // Code and description are always copied. Detail is filled only when the code is the
            // string "200"; for any other code it stays unset.
            if ("200".equals(baseEntity.getCode())) {
                List<SleepHistoryEntity> sportHistoryEntityList = baseEntity.getDetail();
                List<BaseHistoryEntity<SleepHistoryEntity>> list = new ArrayList<>();
                // Each record becomes a group of its own, dated with its recordDate. For example,
                // three records give three groups of one item each. An empty list never reaches
                // setDetail, so detail stays unset.
                for (int i = 0; i < sportHistoryEntityList.size(); i++) {
                    List<SleepHistoryEntity> item = new ArrayList<>();
                    BaseHistoryEntity<SleepHistoryEntity> bean = new BaseHistoryEntity<>();
                    bean.setDate(sportHistoryEntityList.get(i).getRecordDate());
                    item.add(sportHistoryEntityList.get(i));
                    bean.setData(item);
                    list.add(bean);
                    // The same list is set again on every pass, so the end result matches a single
                    // call after the loop.
                    data.setDetail(list);
                }
            }
        }
        return data;
    }

    @Override
    protected String getRecordsUrl() {
        return "/sleep/history";
    }

    @Override
    public String getDeleteUrl(SleepHistoryEntity currentItem) {
        // Sleep records have no delete path, so null is returned.
        return null;
    }

    @Override
    public void bindRecord(SleepHistoryEntity currentItem) {
        if (currentItem != null) {
            // sleepTime is taken as minutes and split into hours and minutes. For example, 485
            // gives "08" and "05".
            hourNumText.setText(formatHours(currentItem.getSleepTime()));
            minuteNumText.setText(formatMinutes(currentItem.getSleepTime()));
            // Keeps the first 10 characters of recordDate, such as the "yyyy-MM-dd" part, and
            // shows it as "yyyy.MM.dd". A value shorter than 10 characters makes substring throw.
            dateText.setText(formatDate(currentItem.getRecordDate().substring(0, 10)));
            // The same progress value drives both the percent label and the round bar.
            progressText.setText(currentItem.getProgress() + "%");
            progressBar.setProgress(currentItem.getProgress());
        }
    }

    /**
     * 格式化时间
     */
    private String formatHours(int length) {
        // Integer division keeps whole hours, and values under 10 get a leading zero. 125 gives
        // "02", and 6000 gives "100", because there is no upper cap.
        int mHour = (length / 60);
        String mHourString = mHour < 10 ? "0" + mHour : "" + mHour;
        return "" + mHourString;
    }

    /**
     * 格式化分钟时间
     */
    private String formatMinutes(int length) {
        // The remainder after whole hours, padded to two digits. 125 gives "05".
        int mMinute = (length % 60);
        String mMinuteString = mMinute < 10 ? "0" + mMinute : "" + mMinute;
        return "" + mMinuteString;
    }

    public String formatDate(String date) {
        // Every hyphen is replaced, not just the first.
        return date.replace("-", ".");// 年月日期间以点号分隔
    }

}
