/*
 * Connects each bound field of H02A1ControllerView to its widget in the inflated layout, and
 * clears those fields again on unbind. The constructor looks up every field by resource id under
 * source and casts it to the declared type; Butter Knife's findRequiredViewAsType throws, naming
 * the quoted field, if a view is missing or has another type. unbind nulls every field so the view
 * no longer holds its widgets, and it works once only.
 */
package com.garrovia.hanfangbio.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;

public class H02A1ControllerView_ViewBinding implements Unbinder {
  private H02A1ControllerView target;

  /**
   * The single-argument form searches the view's own hierarchy, so every id must be inside
   * H02A1ControllerView itself.
   */
  public H02A1ControllerView_ViewBinding(H02A1ControllerView target) {
    this(target, target);
  }

  public H02A1ControllerView_ViewBinding(H02A1ControllerView target, View source) {
    this.target = target;

    // Each lookup pairs a field with the same id as its @BindView annotation, so renaming a field
    // or id requires changing both places.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.hf_toolbar, "field 'toolbar'", GarroviaBioToolbar.class);
    target.mIbSwitch = Utils.findRequiredViewAsType(source, R.id.ib_switch, "field 'mIbSwitch'", ImageButton.class);
    target.mIvAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'mIvAdd'", ImageButton.class);
    target.mIbSub = Utils.findRequiredViewAsType(source, R.id.iv_sub, "field 'mIbSub'", ImageButton.class);
    target.mTvHotEfficacy = Utils.findRequiredViewAsType(source, R.id.tv_hot_efficacy, "field 'mTvHotEfficacy'", TextView.class);
    target.mIbHotEfficacy = Utils.findRequiredViewAsType(source, R.id.ib_hot_efficacy, "field 'mIbHotEfficacy'", ImageButton.class);
    target.mIbTime = Utils.findRequiredViewAsType(source, R.id.ib_time, "field 'mIbTime'", ImageButton.class);
    target.mIbElectrotherapy1 = Utils.findRequiredViewAsType(source, R.id.ib_electrotherapy1, "field 'mIbElectrotherapy1'", ImageButton.class);
    target.mTvMode1 = Utils.findRequiredViewAsType(source, R.id.tv_mode1, "field 'mTvMode1'", TextView.class);
    target.mIbElectrotherapy2 = Utils.findRequiredViewAsType(source, R.id.ib_electrotherapy2, "field 'mIbElectrotherapy2'", ImageButton.class);
    target.mTvMode2 = Utils.findRequiredViewAsType(source, R.id.tv_mode2, "field 'mTvMode2'", TextView.class);
    target.mRlShowDisplay = Utils.findRequiredViewAsType(source, R.id.rl_show, "field 'mRlShowDisplay'", RelativeLayout.class);
    target.mRlAddSub = Utils.findRequiredViewAsType(source, R.id.rl_add_sub, "field 'mRlAddSub'", RelativeLayout.class);
    target.mRlFunc = Utils.findRequiredViewAsType(source, R.id.rl_func, "field 'mRlFunc'", RelativeLayout.class);
    target.mTvHotEfficacyLevel = Utils.findRequiredViewAsType(source, R.id.tv_hot_efficacy_level, "field 'mTvHotEfficacyLevel'", TextView.class);
    target.mTvTimeLevel = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTimeLevel'", TextView.class);
    target.mTvElectrotherapy1 = Utils.findRequiredViewAsType(source, R.id.tv_electrotherapy1, "field 'mTvElectrotherapy1'", TextView.class);
    target.mTvElectrotherapy2 = Utils.findRequiredViewAsType(source, R.id.tv_electrotherapy2, "field 'mTvElectrotherapy2'", TextView.class);
    target.mFrLoadding = Utils.findRequiredViewAsType(source, R.id.fr_loadding, "field 'mFrLoadding'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // target is cleared before the fields are nulled, so a second unbind call finds null and
    // throws IllegalStateException instead of running again.
    H02A1ControllerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mIbSwitch = null;
    target.mIvAdd = null;
    target.mIbSub = null;
    target.mTvHotEfficacy = null;
    target.mIbHotEfficacy = null;
    target.mIbTime = null;
    target.mIbElectrotherapy1 = null;
    target.mTvMode1 = null;
    target.mIbElectrotherapy2 = null;
    target.mTvMode2 = null;
    target.mRlShowDisplay = null;
    target.mRlAddSub = null;
    target.mRlFunc = null;
    target.mTvHotEfficacyLevel = null;
    target.mTvTimeLevel = null;
    target.mTvElectrotherapy1 = null;
    target.mTvElectrotherapy2 = null;
    target.mFrLoadding = null;
  }
}
