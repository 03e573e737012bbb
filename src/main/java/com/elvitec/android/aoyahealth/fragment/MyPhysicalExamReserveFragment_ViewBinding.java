package com.elvitec.android.aoyahealth.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvitec.android.aoyahealth.R;

/**
 * Binds the WebView and the progress bar. The fragment's onDestroyView() destroys and nulls the WebView before
 * calling unbind().
 */
public class MyPhysicalExamReserveFragment_ViewBinding implements Unbinder {
    private MyPhysicalExamReserveFragment target;

    @UiThread
    public MyPhysicalExamReserveFragment_ViewBinding(MyPhysicalExamReserveFragment target, View source) {
        this.target = target;

        target.wvPhysicalReserve = Utils.findRequiredViewAsType(source, R.id.wv_physical_reserve, "field 'wvPhysicalReserve'", WebView.class);

        target.pbPhysicalReserve = Utils.findRequiredViewAsType(source, R.id.pb_physical_reserve, "field 'pbPhysicalReserve'", ProgressBar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MyPhysicalExamReserveFragment target = this.target;
        // A second unbind throws, so unbind() must run exactly once, as the fragment's onDestroyView() does.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wvPhysicalReserve = null;
        target.pbPhysicalReserve = null;
    }
}
