/*
 * Fills PillowSettingActivity's ten widget fields from its layout and clears them again. The
 * constructor looks up each id under the source view and throws if one is missing or has the wrong
 * type. No listeners are attached here, since the activity installs its own in initEvents. unbind
 * nulls the activity reference and every field, and throws IllegalStateException on a second call.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.view.ActionBar;

public class PillowSettingActivity_ViewBinding implements Unbinder {
  private PillowSettingActivity target;

  /**
   * Uses the window's decor view, so the layout must already be set; PillowSettingActivity reaches
   * this through ButterKnife.bind(this) in initParams.
   */
  @UiThread
  public PillowSettingActivity_ViewBinding(PillowSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PillowSettingActivity_ViewBinding(PillowSettingActivity target, View source) {
    this.target = target;

    target.actionbar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionbar'", ActionBar.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    // The light-color group comes from rg_pillow_set_light, and the mode group on the next line
    // comes from rg_pillow_set.
    target.rg_light_color = Utils.findRequiredViewAsType(source, R.id.rg_pillow_set_light, "field 'rg_light_color'", RadioGroup.class);
    target.rg_light_mode = Utils.findRequiredViewAsType(source, R.id.rg_pillow_set, "field 'rg_light_mode'", RadioGroup.class);
    target.rb_Always = Utils.findRequiredViewAsType(source, R.id.rb_pillow_set_always, "field 'rb_Always'", RadioButton.class);
    target.rb_Breath = Utils.findRequiredViewAsType(source, R.id.rb_pillow_set_breath, "field 'rb_Breath'", RadioButton.class);
    target.rb_Yellow = Utils.findRequiredViewAsType(source, R.id.rb_pillow_set_yellow, "field 'rb_Yellow'", RadioButton.class);
    target.rb_Green = Utils.findRequiredViewAsType(source, R.id.rb_pillow_set_green, "field 'rb_Green'", RadioButton.class);
    target.rb_White = Utils.findRequiredViewAsType(source, R.id.rb_pillow_set_white, "field 'rb_White'", RadioButton.class);
    target.rb_Blue = Utils.findRequiredViewAsType(source, R.id.rb_pillow_set_blue, "field 'rb_Blue'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target before the fields is what makes a second unbind throw instead of running
    // twice.
    PillowSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbar = null;
    target.seekBar = null;
    target.rg_light_color = null;
    target.rg_light_mode = null;
    target.rb_Always = null;
    target.rb_Breath = null;
    target.rb_Yellow = null;
    target.rb_Green = null;
    target.rb_White = null;
    target.rb_Blue = null;
  }
}
