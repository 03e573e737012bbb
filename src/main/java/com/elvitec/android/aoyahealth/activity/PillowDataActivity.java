/*
 * Shows today's pillow sleep and snore periods as a text list, switching between the two with the
 * sleep and snore tabs. loadData reads both record lists for today's date key from DataBaseManager
 * and turns each record into one "HH:mm-HH:mm" line through span. It caches the two texts in
 * fields and shows the sleep list first. onViewClicked then swaps the shown text without querying
 * again.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.pillow.model.SleepRecord;
import com.elvitec.android.aoyahealth.pillow.model.SleepRecordDetail;
import com.elvitec.android.aoyahealth.pillow.util.DateUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PillowDataActivity extends BaseActivity {

    private KYunHealthApplication app;
    @BindView(R.id.actionbar)
    ActionBar actionbar;
    /**
     * Looked up with findViewById in initViews rather than through ButterKnife, so it stays null
     * until initViews has run.
     */
    private TextView tvPillowDataList;
    /**
     * List texts built by loadData, one line per record; with no records the list stays blank.
     */
    private String sleepSpans = "";
    private String snoreSpans = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pillow_data;
    }

    @Override
    protected void initParams() {
        ButterKnife.bind(this);
        actionbar.setTitle("止鼾枕数据统计");
        actionbar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        app = KYunHealthApplication.getInstance();
    }

    @Override
    protected void initViews() {
        tvPillowDataList = (TextView) findViewById(R.id.tv_pillow_data_list);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {
        // 与 PillowActivity 相同：今天的日期键
        String day = DateUtils.formatDay(System.currentTimeMillis());
        DataBaseManager dbManager = DataBaseManager.getInstance();
        // Sleep and snore records are converted the same way; the snore text is only shown after
        // the snore tab is clicked.
        for (SleepRecord record : dbManager.selectPillowSleep(day)) {
            sleepSpans += span(record.getStartTime(), record.getEndTime());
        }
        for (SleepRecordDetail record : dbManager.selectPillowSnore(day)) {
            snoreSpans += span(record.getStartTime(), record.getEndTime());
        }
        tvPillowDataList.setText(sleepSpans);
    }

    /** 秒级起止时间，显示为一行 HH:mm-HH:mm */
    private static String span(long start, long end) {
        // Start and end are in seconds, so they are scaled to milliseconds for the formatter; for
        // example, 1500000000 becomes 1500000000000. Hours and minutes come out in the device's
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return format.format(start * 1000) + "-" + format.format(end * 1000) + "\n";
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Both ids are wired in PillowDataActivity_ViewBinding; any other id falls through the switch
     * and leaves the text unchanged.
     */
    @OnClick({R.id.tv_pillow_data_sleep, R.id.tv_pillow_data_snore})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_pillow_data_sleep:
                tvPillowDataList.setText(sleepSpans);
                break;
            case R.id.tv_pillow_data_snore:
                tvPillowDataList.setText(snoreSpans);
                break;
        }
    }
}
