/*
 * Backs the sport history screen through the same BaseHistoryRecordsActivity hooks: title, header
 * views, layout, adapter, records path and reply parser. The parser reads a flat list of sport
 * records and wraps each one in its own dated BaseHistoryEntity group. bindRecord shows one
 * record's steps, distance, date and progress in the header. It depends on bindViews having looked
 * up those views first.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.SportHistoryAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.SportHistoryEntity;
import com.elvitec.android.aoyahealth.utils.DateUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动历史记录
 */
public class SportHistoryRecordsActivity extends BaseHistoryRecordsActivity<SportHistoryEntity> {

    private RoundProgressBar progressBar;
    private TextView progressText;
    private TextView dateText;
    private TextView resultText;
    private TextView distanceText;

    @Override
    protected void applyPageTitle() {
        titleBar.setTitle("运动历史记录");
    }

    @Override
    protected void bindViews() {
        resultText = (TextView) findViewById(R.id.tv_result);
        dateText = (TextView) findViewById(R.id.tv_date);
        distanceText = (TextView) findViewById(R.id.tv_disdance);
        progressText = (TextView) findViewById(R.id.tv_progressNum);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressbar);

        // The header starts on today's date until a record is bound.
        dateText.setText(DateUtils.formatDate(DateUtils.getCurrentDate()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport_history_records_head_layout;
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        return new SportHistoryAdapter(this,"运动记录", R.drawable.each_history_sport_group_left_ic_selector, R.color.listitem_sport_history_group_content_text_color,
                R.drawable.each_history_sport_group_middle_ic_selector, R.drawable.each_history_sport_group_right_ic_selector);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<SportHistoryEntity>>> parseHistoryRecords(String json) {
        LogUtils.log("history", json);
        // Parsed as a flat record list, which the loop below regroups into the nested shape this
        // method returns.
        BaseEntity<List<SportHistoryEntity>> baseEntity = new Gson().fromJson(json, new TypeToken<BaseEntity<List<SportHistoryEntity>>>() {
        }.getType());
        BaseEntity<List<BaseHistoryEntity<SportHistoryEntity>>> data = new BaseEntity<>();
        // A null parse result is passed on as null.
        if (baseEntity == null) {
            data = null;
        } else {
            data.setCode(baseEntity.getCode());
            data.setDescription(baseEntity.getDescription());
            // The description and code are always copied. Detail is set only for the code "200"
            // and only when at least one record exists; otherwise it stays unset.
            if ("200".equals(baseEntity.getCode())) {
                List<SportHistoryEntity> sportHistoryEntityList = baseEntity.getDetail();
                List<BaseHistoryEntity<SportHistoryEntity>> list = new ArrayList<>();
                // Each record becomes a one-item group dated with its own recordDate, so n records
                // give n groups.
                for (int i = 0; i < sportHistoryEntityList.size(); i++) {
                    List<SportHistoryEntity> item = new ArrayList<>();
                    BaseHistoryEntity<SportHistoryEntity> bean = new BaseHistoryEntity<>();
                    bean.setDate(sportHistoryEntityList.get(i).getRecordDate());
                    item.add(sportHistoryEntityList.get(i));
                    bean.setData(item);
                    list.add(bean);
                    data.setDetail(list);
                }
            }
        }
        return data;
    }

    @Override
    protected String getRecordsUrl() {
        return "/sport/history";
    }

    @Override
    public String getDeleteUrl(SportHistoryEntity currentItem) {
        // Sport records have no delete path, so null is returned.
        return null;
    }

    @Override
    public void bindRecord(SportHistoryEntity currentItem) {
        if (currentItem != null) {
            // Concatenating with "" makes a String. On a TextView, a bare int would be read as a
            // resource id.
            resultText.setText("" + currentItem.getRunSteps());
            // The first 10 characters of recordDate, with hyphens turned into dots. This throws if
            // recordDate is shorter than 10 characters.
            dateText.setText(formatDate(currentItem.getRecordDate().substring(0, 10)));
            distanceText.setText("" + currentItem.getRunDistance());
            progressText.setText(currentItem.getProgress() + "%");
            // One progress value feeds both the percent label and the round bar.
            progressBar.setProgress(currentItem.getProgress());
        }
    }

    public String formatDate(String date) {
        // Replaces every hyphen with a dot.
        return date.replace("-", ".");// 年月日期间以点号分隔
    }

}
