/*
 * Looks up the six header views of PillowHistoryRecordsActivity, stores them in its fields, and
 * clears those fields again in unbind. Each lookup is required: a missing id or a view of the
 * wrong type throws, with the quoted field description in the message. unbind works only once; a
 * second call throws IllegalStateException.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.view.RoundProgressBar;

public class PillowHistoryRecordsActivity_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can reach the fields; null after unbinding.
     */
    private PillowHistoryRecordsActivity activity;

    @UiThread
    public PillowHistoryRecordsActivity_ViewBinding(PillowHistoryRecordsActivity activity) {
        // Uses the window's decor view as the root to search for the ids.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public PillowHistoryRecordsActivity_ViewBinding(PillowHistoryRecordsActivity activity, View view) {
        this.activity = activity;
        activity.tvDate = Utils.findRequiredViewAsType(view, R.id.tv_date, "field 'tvDate'", TextView.class);
        activity.tvHourNum = Utils.findRequiredViewAsType(view, R.id.tv_hour_num, "field 'tvHourNum'", TextView.class);
        activity.tvSnoringNum = Utils.findRequiredViewAsType(view, R.id.tv_snoring_num, "field 'tvSnoringNum'", TextView.class);
        activity.tvStopSnoringNum = Utils.findRequiredViewAsType(view, R.id.tv_stop_snoring_num, "field 'tvStopSnoringNum'", TextView.class);
        activity.tvProgressNum = Utils.findRequiredViewAsType(view, R.id.tv_progressNum, "field 'tvProgressNum'", TextView.class);
        activity.roundProgressbar = Utils.findRequiredViewAsType(view, R.id.roundProgressbar, "field 'roundProgressbar'", RoundProgressBar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PillowHistoryRecordsActivity activity = this.activity;
        // Guards against a second unbind.
        if (activity == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that a repeated unbind fails the check above instead of
        // nulling the fields again.
        this.activity = null;

        activity.tvDate = null;
        activity.tvHourNum = null;
        activity.tvSnoringNum = null;
        activity.tvStopSnoringNum = null;
        activity.tvProgressNum = null;
        activity.roundProgressbar = null;
    }
}
