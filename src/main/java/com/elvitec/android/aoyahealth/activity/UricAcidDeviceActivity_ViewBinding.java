/*
 * Looks up UricAcidDeviceActivity's views from a root view and assigns them to the activity's
 * fields. Clicks on eight views are routed to onViewClicked through debouncing listeners. Views
 * that only carry a listener are kept in this object's own fields so unbind can detach their
 * listeners. unbind clears the activity's fields and those listeners, and a second call throws.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;

/**
 * Binds UricAcidDeviceActivity's views and sends every listed click to onViewClicked.
 */
public class UricAcidDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private UricAcidDeviceActivity target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  private View rlEnterDataView;
  private View rlLeftBottomView;
  private View rlRightBottomView;
  private View llShowNumView;
  private View rlUaNumNoColorView;
  private View tvUaNumView;
  private View kyUaDeviceIntroduceInfoView;
  private View ivUaNormView;

  @UiThread
  public UricAcidDeviceActivity_ViewBinding(UricAcidDeviceActivity target) {
    // The window's decor view is the root, so any id in the activity's content is found. The
    // content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UricAcidDeviceActivity_ViewBinding(final UricAcidDeviceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is of another type. The
    // quoted text names the field in that error.
    target.tv_ua_result = Utils.findRequiredViewAsType(source, R.id.tv_ua_result, "field 'tv_ua_result'", TextView.class);
    target.rbUaNum = Utils.findRequiredViewAsType(source, R.id.rb_ua_num, "field 'rbUaNum'", ColorCircleRingProgressView.class);
    target.rbUaNumNoColor = Utils.findRequiredViewAsType(source, R.id.rb_ua_num_no_color, "field 'rbUaNumNoColor'", ColorCircleRingProgressView.class);
    target.connectBluetooth = Utils.findRequiredViewAsType(source, R.id.connect_bluetooth, "field 'connectBluetooth'", RelativeLayout.class);
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", ActionBar.class);
    // This view is both a field and a click source, so it is looked up once, cast for the field
    // and given the listener.
    View view = Utils.findRequiredView(source, R.id.tv_ua_num, "field 'tv_start' and method 'onViewClicked'");
    target.tv_start = Utils.castView(view, R.id.tv_ua_num, "field 'tv_start'", TextView.class);
    tvUaNumView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Every click view calls the same method, so onViewClicked must tell them apart by the
        // clicked view's id.
        target.onViewClicked(clickedView);
      }
    });
    // The field rl_share is the view with id ll_all, and tv_deviceResult below is the view with id
    // high_num. Field names and ids differ here, so look up by id when changing them.
    target.rl_share = Utils.findRequiredViewAsType(source, R.id.ll_all, "field 'rl_share'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_ua_norm, "field 'iv_norm' and method 'onViewClicked'");
    target.iv_norm = Utils.castView(view, R.id.iv_ua_norm, "field 'iv_norm'", ImageView.class);
    ivUaNormView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tv_deviceResult = Utils.findRequiredViewAsType(source, R.id.high_num, "field 'tv_deviceResult'", TextView.class);
    target.kyUaBluetoothDeviceComment = Utils.findRequiredViewAsType(source, R.id.ky_ua_bluetooth_device_comment, "field 'kyUaBluetoothDeviceComment'", TextView.class);
    target.kyUaEnterStartLayout = Utils.findRequiredViewAsType(source, R.id.ky_ua_enter_start_layout, "field 'kyUaEnterStartLayout'", RelativeLayout.class);
    // From here on, the views get only a click listener and no field on the activity.
    view = Utils.findRequiredView(source, R.id.rl_enter_data, "method 'onViewClicked'");
    rlEnterDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_left_bottom, "method 'onViewClicked'");
    rlLeftBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_right_bottom, "method 'onViewClicked'");
    rlRightBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_show_num, "method 'onViewClicked'");
    llShowNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_ua_num_no_color, "method 'onViewClicked'");
    rlUaNumNoColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_ua_device_introduce_info, "method 'onViewClicked'");
    kyUaDeviceIntroduceInfoView = view;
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
    // The target is copied to a local first so the object can be marked cleared before its fields
    // are nulled.
    UricAcidDeviceActivity target = this.target;
    // A second unbind finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets it drop its references to the views.
    target.tv_ua_result = null;
    target.rbUaNum = null;
    target.rbUaNumNoColor = null;
    target.connectBluetooth = null;
    target.actionBar = null;
    target.tv_start = null;
    target.rl_share = null;
    target.iv_norm = null;
    target.tv_deviceResult = null;
    target.kyUaBluetoothDeviceComment = null;
    target.kyUaEnterStartLayout = null;

    // Each listener holds the activity through its captured target, so removing it stops a kept
    // view from keeping the activity reachable.
    rlEnterDataView.setOnClickListener(null);
    rlEnterDataView = null;
    rlLeftBottomView.setOnClickListener(null);
    rlLeftBottomView = null;
    rlRightBottomView.setOnClickListener(null);
    rlRightBottomView = null;
    llShowNumView.setOnClickListener(null);
    llShowNumView = null;
    rlUaNumNoColorView.setOnClickListener(null);
    rlUaNumNoColorView = null;
    tvUaNumView.setOnClickListener(null);
    tvUaNumView = null;
    kyUaDeviceIntroduceInfoView.setOnClickListener(null);
    kyUaDeviceIntroduceInfoView = null;
    ivUaNormView.setOnClickListener(null);
    ivUaNormView = null;
  }
}
