package com.elvitec.android.aoyahealth.fragment;

import android.support.annotation.au;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.elvitec.android.aoyahealth.R;

/**
 * Binds the WebView and the progress bar. The fragment's l() destroys and nulls the WebView before
 * calling a().
 */
public class MyPhysicalExamReserveFragment_ViewBinding implements Unbinder {
    private MyPhysicalExamReserveFragment target;

    @au
    public MyPhysicalExamReserveFragment_ViewBinding(MyPhysicalExamReserveFragment target, View source) {
        this.target = target;

        target.wvPhysicalReserve = butterknife.a.e.b(source, R.id.wv_physical_reserve, "field 'wvPhysicalReserve'", WebView.class);

        target.pbPhysicalReserve = butterknife.a.e.b(source, R.id.pb_physical_reserve, "field 'pbPhysicalReserve'", ProgressBar.class);
    }

    @android.support.annotation.i
    @Override
    public void a() {
        MyPhysicalExamReserveFragment target = this.target;
        // A second unbind throws, so a() must run exactly once, as the fragment's l() does.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wvPhysicalReserve = null;
        target.pbPhysicalReserve = null;
    }
}
