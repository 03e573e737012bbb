/*
 * Looks up sixteen views of HeartRateActivity by id, casts each one to its field's type and
 * assigns it to that activity field; unbind() later clears the same fields so the activity stops
 * holding the views. The views are searched under the window's decor view unless a root view is
 * passed in. A missing id or a wrong type fails at bind time in Utils.findRequiredViewAsType,
 * whose error message names the field.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;
import com.elvitec.android.aoyahealth.view.ColorfulRingProgressView;

/**
 * Binds HeartRateActivity's views.
 */
public class HeartRateActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it becomes null after unbind(), which is how a second call to unbind() is
   * detected.
   */
  private HeartRateActivity target;

  @UiThread
  public HeartRateActivity_ViewBinding(HeartRateActivity target) {
    // This searches the whole window, so the content view must already be set when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HeartRateActivity_ViewBinding(HeartRateActivity target, View source) {
    this.target = target;

    // Each string only labels the field in the failure message, and every id must exist in the
    // layout being bound.
    target.tvHeartRateNum = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate_num, "field 'tvHeartRateNum'", TextView.class);
    target.rlLeftBottom = Utils.findRequiredViewAsType(source, R.id.rl_left_bottom, "field 'rlLeftBottom'", LinearLayout.class);
    target.kyHeartRateBluetoothDeviceComment = Utils.findRequiredViewAsType(source, R.id.ky_heart_rate_bluetooth_device_comment, "field 'kyHeartRateBluetoothDeviceComment'", TextView.class);
    // Field names don't follow the ids here: deviceRotation is bound to rb_heart_rate_num and
    // webview to heart_rate_web_view, so look things up by id, not by field name, when editing the
    // layout.
    target.deviceRotation = Utils.findRequiredViewAsType(source, R.id.rb_heart_rate_num, "field 'deviceRotation'", ColorCircleRingProgressView.class);
    target.deviceRotationNoColor = Utils.findRequiredViewAsType(source, R.id.rb_heart_rate_no_color, "field 'deviceRotationNoColor'", ColorCircleRingProgressView.class);
    target.kyHeartRateEnterStartLayout = Utils.findRequiredViewAsType(source, R.id.ky_heart_rate_enter_start_layout, "field 'kyHeartRateEnterStartLayout'", RelativeLayout.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.heart_rate_web_view, "field 'webview'", WebView.class);
    target.kyHeartRateDeviceIntroduceInfo = Utils.findRequiredViewAsType(source, R.id.ky_heart_rate_device_introduce_info, "field 'kyHeartRateDeviceIntroduceInfo'", ImageView.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
    target.tv_heart_rate_desc = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate_desc, "field 'tv_heart_rate_desc'", TextView.class);
    target.llTwoTwo = Utils.findRequiredViewAsType(source, R.id.ll_two_two, "field 'llTwoTwo'", LinearLayout.class);
    // The class given here must match the element in the XML: ll_show_num and ll_all are
    // RelativeLayouts, and rl_left_bottom is a LinearLayout, whatever their prefixes suggest.
    target.llShowNum = Utils.findRequiredViewAsType(source, R.id.ll_show_num, "field 'llShowNum'", RelativeLayout.class);
    target.llTwo = Utils.findRequiredViewAsType(source, R.id.ll_two, "field 'llTwo'", LinearLayout.class);
    target.llAll = Utils.findRequiredViewAsType(source, R.id.ll_all, "field 'llAll'", RelativeLayout.class);
    target.connectBluetooth = Utils.findRequiredViewAsType(source, R.id.connect_bluetooth, "field 'connectBluetooth'", RelativeLayout.class);
    target.colorfulRingProgressView = Utils.findRequiredViewAsType(source, R.id.colorful_progress_view, "field 'colorfulRingProgressView'", ColorfulRingProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied and then nulled first, so a repeated call throws IllegalStateException
    // instead of clearing the fields twice.
    HeartRateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Keep this list in step with the constructor: every field assigned there must be cleared
    // here.
    target.tvHeartRateNum = null;
    target.rlLeftBottom = null;
    target.kyHeartRateBluetoothDeviceComment = null;
    target.deviceRotation = null;
    target.deviceRotationNoColor = null;
    target.kyHeartRateEnterStartLayout = null;
    target.webview = null;
    target.kyHeartRateDeviceIntroduceInfo = null;
    target.tv_hint = null;
    target.tv_heart_rate_desc = null;
    target.llTwoTwo = null;
    target.llShowNum = null;
    target.llTwo = null;
    target.llAll = null;
    target.connectBluetooth = null;
    target.colorfulRingProgressView = null;
  }
}
