/*
 * Binds PillowActivity's widgets and click handlers to the views of its layout. The constructor
 * looks up each view by id under the source view, casts it, and stores it in the activity's
 * fields. It also gives five views debouncing click listeners that all call target.onViewClicked,
 * which tells them apart by the clicked view. unbind is meant to run once after binding: it drops
 * the activity reference, nulls every field it set and detaches the listeners, and a second call
 * throws IllegalStateException.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;

public class PillowActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private PillowActivity target;

  /**
   * Untyped references to the clickable views, kept only so unbind can remove their listeners
   * after the activity's fields are cleared.
   */
  private View tvCompleteView;
  private View historyPillowView;
  private View dataLinePillowView;
  private View helpView;
  private View settingView;
  /**
   * Binds against the window's decor view, so every id must be reachable from the activity's
   * current content; the layout has to be set before this runs.
   */
  @UiThread
  public PillowActivity_ViewBinding(PillowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PillowActivity_ViewBinding(final PillowActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, naming the field
    // from the description string, so a layout that lacks one of these ids fails here rather than
    // later.
    target.actionbar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionbar'", ActionBar.class);
    target.rbPressNum = Utils.findRequiredViewAsType(source, R.id.rb_press_num, "field 'rbPressNum'", ColorCircleRingProgressView.class);
    target.rbPressNumNoColor = Utils.findRequiredViewAsType(source, R.id.rb_press_num_no_color, "field 'rbPressNumNoColor'", ColorCircleRingProgressView.class);
    // The completeness text is both a field and a click target, so it is fetched untyped first and
    // then cast, letting one lookup serve both uses.
    View view = Utils.findRequiredView(source, R.id.tv_completeness, "field 'tvComplete' and method 'onViewClicked'");
    target.tvComplete = Utils.castView(view, R.id.tv_completeness, "field 'tvComplete'", TextView.class);
    tvCompleteView = view;
    // The debouncing listener suppresses rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.rlPillowStart = Utils.findRequiredViewAsType(source, R.id.rl_pillow_start, "field 'rlPillowStart'", RelativeLayout.class);
    target.tvPillowTips = Utils.findRequiredViewAsType(source, R.id.tv_pillow_tips, "field 'tvPillowTips'", TextView.class);
    target.tvPillowSleepTime = Utils.findRequiredViewAsType(source, R.id.tv_pillow_sleep_time, "field 'tvPillowSleepTime'", TextView.class);
    target.tvPillowSnoringNum = Utils.findRequiredViewAsType(source, R.id.tv_pillow_snoring_num, "field 'tvPillowSnoringNum'", TextView.class);
    target.tvPillowStopNum = Utils.findRequiredViewAsType(source, R.id.tv_pillow_stop_num, "field 'tvPillowStopNum'", TextView.class);
    target.tvPillowSleepRate = Utils.findRequiredViewAsType(source, R.id.tv_pillow_sleep_rate, "field 'tvPillowSleepRate'", TextView.class);
    target.tvPillowSnoringRate = Utils.findRequiredViewAsType(source, R.id.tv_pillow_snoring_rate, "field 'tvPillowSnoringRate'", TextView.class);
    target.llPillowShare = Utils.findRequiredViewAsType(source, R.id.ll_pillow_share, "field 'llPillowShare'", LinearLayout.class);
    // The remaining four click targets are not stored on the activity; only their listeners
    // matter.
    view = Utils.findRequiredView(source, R.id.history_pillow, "method 'onViewClicked'");
    historyPillowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.data_line_pillow, "method 'onViewClicked'");
    dataLinePillowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pillow_help, "method 'onViewClicked'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pillow_setting, "method 'onViewClicked'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads and clears the target first, so a second unbind hits the null check and throws instead
    // of touching the views twice.
    PillowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbar = null;
    target.rbPressNum = null;
    target.rbPressNumNoColor = null;
    target.tvComplete = null;
    target.rlPillowStart = null;
    target.tvPillowTips = null;
    target.tvPillowSleepTime = null;
    target.tvPillowSnoringNum = null;
    target.tvPillowStopNum = null;
    target.tvPillowSleepRate = null;
    target.tvPillowSnoringRate = null;
    target.llPillowShare = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so these views no
    // longer keep it reachable.
    tvCompleteView.setOnClickListener(null);
    tvCompleteView = null;
    historyPillowView.setOnClickListener(null);
    historyPillowView = null;
    dataLinePillowView.setOnClickListener(null);
    dataLinePillowView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    settingView.setOnClickListener(null);
    settingView = null;
  }
}
