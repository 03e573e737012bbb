/*
 * Connects PillowDataActivity to its layout. It fills the actionbar field and makes the sleep and
 * snore tabs call onViewClicked through debouncing listeners. unbind clears the activity
 * reference, the field and both listeners, and throws IllegalStateException if it is called again.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.view.ActionBar;

public class PillowDataActivity_ViewBinding implements Unbinder {
  private PillowDataActivity target;

  /**
   * Kept only so unbind can detach the listeners; the activity has no fields for these tabs.
   */
  private View sleepView;
  private View snoreView;

  @UiThread
  public PillowDataActivity_ViewBinding(PillowDataActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PillowDataActivity_ViewBinding(final PillowDataActivity target, View source) {
    this.target = target;

    target.actionbar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionbar'", ActionBar.class);
    // A missing id throws here, with the method name in the message, because onViewClicked needs
    // both tabs to exist.
    View view = Utils.findRequiredView(source, R.id.tv_pillow_data_sleep, "method 'onViewClicked'");
    sleepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pillow_data_snore, "method 'onViewClicked'");
    snoreView = view;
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
    // Clearing target before anything else is what makes a second unbind throw.
    PillowDataActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbar = null;

    sleepView.setOnClickListener(null);
    sleepView = null;
    snoreView.setOnClickListener(null);
    snoreView = null;
  }
}
