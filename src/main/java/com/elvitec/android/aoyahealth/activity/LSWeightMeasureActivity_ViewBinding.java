/*
 * Connects the views in LSWeightMeasureActivity's layout to its fields and click handlers, using
 * Butter Knife's Utils. The second constructor looks up each id in the source view, assigns the
 * target's fields and attaches a DebouncingOnClickListener to sixteen views, all of which forward
 * to target.onViewClicked. Those sixteen views are also kept in this object's own fields so unbind
 * can detach their listeners. unbind clears the target's view fields and those listeners, and it
 * may run only once.
 */
package com.elvitec.android.aoyahealth.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;

/**
 * Binds LSWeightMeasureActivity's views and sends every listed click to onViewClicked.
 */
public class LSWeightMeasureActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It becomes null once unbind has run, which is how a second unbind is
   * detected.
   */
  private LSWeightMeasureActivity target;

  /**
   * Each clickable view is kept here, apart from the target's fields, because several are bound
   * only for clicks and have no field in the activity. unbind needs these references to remove the
   * listeners.
   */
  private View weightWriteDataView;
  private View historyWeightView;
  private View dataLineWeightView;
  private View tvCompletenessView;
  private View kyPhysiqueWeightExplainImageView;
  private View kyPhysiqueBmiExplainImageView;
  private View kyPhysiqueBodyAgeExplainImageView;
  private View kyPhysiqueFatRateExplainImageView;
  private View kyPhysiqueWaterRateExplainImageView;
  private View kyPhysiqueMuscleRateExplainImageView;
  private View kyPhysiqueSkeletonWeightExplainImageView;
  private View kyPhysiqueBaseMetabolismExplainImageView;
  private View kyPhysiqueVisceralExplainImageView;
  private View kyPhysiqueScfExplainImageView;
  private View kyPhysiqueDeviceIntroduceInfoView;
  private View llLSWeightIndexIntroduceView;

  /**
   * Uses the window's decor view as the root, so ids are looked up across the whole window. This
   * must run after the activity's content view is set, or the required lookups fail.
   */
  @UiThread
  public LSWeightMeasureActivity_ViewBinding(LSWeightMeasureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LSWeightMeasureActivity_ViewBinding(final LSWeightMeasureActivity target, View source) {
    this.target = target;

    // Plain field bindings. Each id must exist under source and be an instance of the given class,
    // and the view is assigned straight to the named field of target.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionBar'", ActionBar.class);
    target.iv_weightType = Utils.findRequiredViewAsType(source, R.id.weight_type, "field 'iv_weightType'", ImageView.class);
    target.tv_weightNum = Utils.findRequiredViewAsType(source, R.id.weight_num, "field 'tv_weightNum'", TextView.class);
    target.iv_boneType = Utils.findRequiredViewAsType(source, R.id.bone_type, "field 'iv_boneType'", ImageView.class);
    target.tv_boneNum = Utils.findRequiredViewAsType(source, R.id.bone_num, "field 'tv_boneNum'", TextView.class);
    target.iv_metabolicType = Utils.findRequiredViewAsType(source, R.id.metabolic_type, "field 'iv_metabolicType'", ImageView.class);
    target.tv_metabolicNum = Utils.findRequiredViewAsType(source, R.id.metabolic_num, "field 'tv_metabolicNum'", TextView.class);
    target.iv_ageType = Utils.findRequiredViewAsType(source, R.id.age_type, "field 'iv_ageType'", ImageView.class);
    target.tv_ageNum = Utils.findRequiredViewAsType(source, R.id.age_num, "field 'tv_ageNum'", TextView.class);
    target.iv_bmiType = Utils.findRequiredViewAsType(source, R.id.bmi_type, "field 'iv_bmiType'", ImageView.class);
    target.tv_bmiNum = Utils.findRequiredViewAsType(source, R.id.bmi_num, "field 'tv_bmiNum'", TextView.class);
    target.iv_waterType = Utils.findRequiredViewAsType(source, R.id.water_type, "field 'iv_waterType'", ImageView.class);
    target.tv_waterNum = Utils.findRequiredViewAsType(source, R.id.water_num, "field 'tv_waterNum'", TextView.class);
    target.iv_visceralType = Utils.findRequiredViewAsType(source, R.id.visceral_type, "field 'iv_visceralType'", ImageView.class);
    target.tv_visceralNum = Utils.findRequiredViewAsType(source, R.id.visceral_num, "field 'tv_visceralNum'", TextView.class);
    target.iv_fatType = Utils.findRequiredViewAsType(source, R.id.fat_type, "field 'iv_fatType'", ImageView.class);
    target.tv_fatNum = Utils.findRequiredViewAsType(source, R.id.fat_num, "field 'tv_fatNum'", TextView.class);
    target.iv_muscleType = Utils.findRequiredViewAsType(source, R.id.muscle_type, "field 'iv_muscleType'", ImageView.class);
    target.tv_muscleNum = Utils.findRequiredViewAsType(source, R.id.muscle_num, "field 'tv_muscleNum'", TextView.class);
    target.iv_scfType = Utils.findRequiredViewAsType(source, R.id.scf_type, "field 'iv_scfType'", ImageView.class);
    target.tv_scfNum = Utils.findRequiredViewAsType(source, R.id.scf_num, "field 'tv_scfNum'", TextView.class);
    // Both rings are found by their own ids, and each is checked against
    // ColorCircleRingProgressView.
    target.pgPressNum = Utils.findRequiredViewAsType(source, R.id.rb_press_num, "field 'pgPressNum'", ColorCircleRingProgressView.class);
    target.pgNumNoColor = Utils.findRequiredViewAsType(source, R.id.rb_press_num_no_color, "field 'pgNumNoColor'", ColorCircleRingProgressView.class);
    target.tv_Intro = Utils.findRequiredViewAsType(source, R.id.tv_lsWeight_intro, "field 'tv_Intro'", TextView.class);
    target.iv_Intro = Utils.findRequiredViewAsType(source, R.id.iv_lsWeight_intro, "field 'iv_Intro'", ImageView.class);
    // This view has both a field and a click handler. It is found untyped first, then cast to
    // RelativeLayout for ll_Introduce, and the same instance is stored for unbind.
    View view = Utils.findRequiredView(source, R.id.ll_LSWeight_index_introduce, "field 'll_Introduce' and method 'onViewClicked'");
    target.ll_Introduce = Utils.castView(view, R.id.ll_LSWeight_index_introduce, "field 'll_Introduce'", RelativeLayout.class);
    llLSWeightIndexIntroduceView = view;
    // Debouncing listeners share one enabled state. A second click on any bound view before the
    // main thread re-enables it is dropped, so a fast double tap delivers only one onViewClicked
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Every handler in this class calls the same method with the clicked view. onViewClicked
        // must tell the sources apart, for example by clickedView.getId().
        target.onViewClicked(clickedView);
      }
    });
    target.kll_screenShot = Utils.findRequiredViewAsType(source, R.id.ky_screen_shot_layout, "field 'kll_screenShot'", LinearLayout.class);
    // Field tv_start is bound to id tv_completeness and also gets a click handler, following the
    // same find, cast and store steps as above.
    view = Utils.findRequiredView(source, R.id.tv_completeness, "field 'tv_start' and method 'onViewClicked'");
    target.tv_start = Utils.castView(view, R.id.tv_completeness, "field 'tv_start'", TextView.class);
    tvCompletenessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.ky_physique_bluetooth_device_comment, "field 'tv_tips'", TextView.class);
    target.ll_share = Utils.findRequiredViewAsType(source, R.id.share, "field 'll_share'", LinearLayout.class);
    // From here on, the views are bound only for clicks. The activity has no field for them, so
    // the references stored here are the only way unbind can reach them.
    view = Utils.findRequiredView(source, R.id.weight_write_data, "method 'onViewClicked'");
    weightWriteDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.history_weight, "method 'onViewClicked'");
    historyWeightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.data_line_weight, "method 'onViewClicked'");
    dataLineWeightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The ten explain images and the device info view that follow are wired the same way, each to
    // onViewClicked with its own stored reference.
    view = Utils.findRequiredView(source, R.id.ky_physique_weight_explain_image, "method 'onViewClicked'");
    kyPhysiqueWeightExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_bmi_explain_image, "method 'onViewClicked'");
    kyPhysiqueBmiExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_body_age_explain_image, "method 'onViewClicked'");
    kyPhysiqueBodyAgeExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_fat_rate_explain_image, "method 'onViewClicked'");
    kyPhysiqueFatRateExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_water_rate_explain_image, "method 'onViewClicked'");
    kyPhysiqueWaterRateExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_muscle_rate_explain_image, "method 'onViewClicked'");
    kyPhysiqueMuscleRateExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_skeleton_weight_explain_image, "method 'onViewClicked'");
    kyPhysiqueSkeletonWeightExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_base_metabolism_explain_image, "method 'onViewClicked'");
    kyPhysiqueBaseMetabolismExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_visceral_explain_image, "method 'onViewClicked'");
    kyPhysiqueVisceralExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_scf_explain_image, "method 'onViewClicked'");
    kyPhysiqueScfExplainImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ky_physique_device_introduce_info, "method 'onViewClicked'");
    kyPhysiqueDeviceIntroduceInfoView = view;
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
    // Copies target to a local and nulls the field before clearing anything, so a later unbind
    // throws instead of clearing twice.
    LSWeightMeasureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field set in the constructor, so the activity no longer holds views after
    // unbinding. Code that reads these fields afterwards sees null.
    target.actionBar = null;
    target.iv_weightType = null;
    target.tv_weightNum = null;
    target.iv_boneType = null;
    target.tv_boneNum = null;
    target.iv_metabolicType = null;
    target.tv_metabolicNum = null;
    target.iv_ageType = null;
    target.tv_ageNum = null;
    target.iv_bmiType = null;
    target.tv_bmiNum = null;
    target.iv_waterType = null;
    target.tv_waterNum = null;
    target.iv_visceralType = null;
    target.tv_visceralNum = null;
    target.iv_fatType = null;
    target.tv_fatNum = null;
    target.iv_muscleType = null;
    target.tv_muscleNum = null;
    target.iv_scfType = null;
    target.tv_scfNum = null;
    target.pgPressNum = null;
    target.pgNumNoColor = null;
    target.tv_Intro = null;
    target.iv_Intro = null;
    target.ll_Introduce = null;
    target.kll_screenShot = null;
    target.tv_start = null;
    target.tv_tips = null;
    target.ll_share = null;

    // Each stored clickable view has its listener removed and its reference cleared. A view added
    // to the click bindings must also be added here, or its listener keeps holding target after
    // unbind.
    weightWriteDataView.setOnClickListener(null);
    weightWriteDataView = null;
    historyWeightView.setOnClickListener(null);
    historyWeightView = null;
    dataLineWeightView.setOnClickListener(null);
    dataLineWeightView = null;
    tvCompletenessView.setOnClickListener(null);
    tvCompletenessView = null;
    kyPhysiqueWeightExplainImageView.setOnClickListener(null);
    kyPhysiqueWeightExplainImageView = null;
    kyPhysiqueBmiExplainImageView.setOnClickListener(null);
    kyPhysiqueBmiExplainImageView = null;
    kyPhysiqueBodyAgeExplainImageView.setOnClickListener(null);
    kyPhysiqueBodyAgeExplainImageView = null;
    kyPhysiqueFatRateExplainImageView.setOnClickListener(null);
    kyPhysiqueFatRateExplainImageView = null;
    kyPhysiqueWaterRateExplainImageView.setOnClickListener(null);
    kyPhysiqueWaterRateExplainImageView = null;
    kyPhysiqueMuscleRateExplainImageView.setOnClickListener(null);
    kyPhysiqueMuscleRateExplainImageView = null;
    kyPhysiqueSkeletonWeightExplainImageView.setOnClickListener(null);
    kyPhysiqueSkeletonWeightExplainImageView = null;
    kyPhysiqueBaseMetabolismExplainImageView.setOnClickListener(null);
    kyPhysiqueBaseMetabolismExplainImageView = null;
    kyPhysiqueVisceralExplainImageView.setOnClickListener(null);
    kyPhysiqueVisceralExplainImageView = null;
    kyPhysiqueScfExplainImageView.setOnClickListener(null);
    kyPhysiqueScfExplainImageView = null;
    kyPhysiqueDeviceIntroduceInfoView.setOnClickListener(null);
    kyPhysiqueDeviceIntroduceInfoView = null;
    // The introduce layout was bound first but is released last; the order of these releases does
    // not matter.
    llLSWeightIndexIntroduceView.setOnClickListener(null);
    llLSWeightIndexIntroduceView = null;
  }
}
