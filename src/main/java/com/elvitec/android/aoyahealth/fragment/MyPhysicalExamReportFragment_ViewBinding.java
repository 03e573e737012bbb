/*
 * Finds the fragment's four views by id in the inflated layout, assigns them to its fields, and
 * nulls the fields again on unbind.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvitec.android.aoyahealth.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyPhysicalExamReportFragment_ViewBinding implements Unbinder {
    private MyPhysicalExamReportFragment target;

    @UiThread
    public MyPhysicalExamReportFragment_ViewBinding(MyPhysicalExamReportFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception that names the field if the id is missing
        // from source or the view has another type.
        target.expandableListView = Utils.findRequiredViewAsType(source, R.id.listview_glycosylated_hemoglobin, "field 'expandableListView'", ExpandableListView.class);
        target.mPtrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field 'mPtrFrameLayout'", PtrFrameLayout.class);
        target.rl_post_report =Utils.findRequiredViewAsType(source, R.id.rl_post_report, "field 'rl_post_report'", RelativeLayout.class);
        target.ll_empty =Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'll_empty'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MyPhysicalExamReportFragment target = this.target;
        // A second unbind() call throws instead of doing nothing, so the fragment must unbind exactly
        // once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the destroyed views. Its network
        // callbacks rely on viewCreated to avoid reaching them afterwards.
        target.expandableListView = null;
        target.mPtrFrameLayout = null;
        target.rl_post_report=null;
        target.ll_empty=null;
    }
}
