/*
 * Shows the pillow history screen on BaseHistoryRecordsActivity, with its header views injected by
 * ButterKnife rather than looked up by hand. bindViews binds them through
 * PillowHistoryRecordsActivity_ViewBinding, and bindRecord then copies the date, sleep time and
 * progress of a SleepHistoryEntity into them. The parser, records path and delete path all return
 * null.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.adapter.PillowHeadAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.SleepHistoryEntity;
import com.elvitec.android.aoyahealth.view.RoundProgressBar;

import java.util.List;

/**
 * 类描述：枕头历史记录
 */
public class PillowHistoryRecordsActivity extends BaseHistoryRecordsActivity<SleepHistoryEntity> {
    /**
     * These fields are package-private because the binding class assigns them directly;
     * ButterKnife cannot set private fields.
     */
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_hour_num)
    TextView tvHourNum;
    @BindView(R.id.tv_snoring_num)
    TextView tvSnoringNum;
    @BindView(R.id.tv_stop_snoring_num)
    TextView tvStopSnoringNum;
    @BindView(R.id.tv_progressNum)
    TextView tvProgressNum;
    @BindView(R.id.roundProgressbar)
    RoundProgressBar roundProgressbar;

    @Override
    protected void applyPageTitle() {
        titleBar.setTitle("止鼾枕历史记录");
    }

    @Override
    protected void bindViews() {
        // Binds against the window's decor view; must run before bindRecord, which writes to these
        // fields.
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pillow_history_records;
    }

    @Override
    protected BaseChildAdapter createAdapter() {
        return new PillowHeadAdapter(this, "止鼾枕记录", R.drawable.history_pillow_left_selector,
                R.color.color_9350e7, R.drawable.history_pillow_middle_selector, R.drawable.history_pillow_right_selector);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<SleepHistoryEntity>>> parseHistoryRecords(String content) {
        return null;
    }

    @Override
    protected String getRecordsUrl() {
        return null;
    }

    @Override
    public String getDeleteUrl(SleepHistoryEntity entity) {
        return null;
    }

    @Override
    public void bindRecord(SleepHistoryEntity entity) {
        // A null entity leaves the header unchanged.
        if (entity != null) {
            tvDate.setText(entity.getRecordDate());
            tvHourNum.setText(entity.getSleepTime());
            tvSnoringNum.setText(entity.getSleepTime());
            tvStopSnoringNum.setText(entity.getProgress());
            tvProgressNum.setText(entity.getProgress());
            // The same progress value drives both the number text and the ring.
            roundProgressbar.setProgress(entity.getProgress());
        }
    }

}
