/*
 * Fills H02BControllerView's annotated fields by looking up each view by id and casting it to the
 * field's type, and unbind clears them again. Lookups use ButterKnife's Utils, which fails if a
 * required view is missing or has the wrong type.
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

public class H02BControllerView_ViewBinding implements Unbinder {
  private H02BControllerView target;

  public H02BControllerView_ViewBinding(H02BControllerView target) {
    // H02BControllerView is itself a view, so it serves as its own source for the lookups.
    this(target, target);
  }

  public H02BControllerView_ViewBinding(H02BControllerView target, View source) {
    this.target = target;

    // The quoted field description is used only in the error message when the view with this id is
    // missing or of another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.hf_toolbar, "field 'toolbar'", GarroviaBioToolbar.class);
    target.mIbSwitch = Utils.findRequiredViewAsType(source, R.id.ib_switch, "field 'mIbSwitch'", ImageButton.class);
    target.mIvAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'mIvAdd'", ImageButton.class);
    target.mIbSub = Utils.findRequiredViewAsType(source, R.id.iv_sub, "field 'mIbSub'", ImageButton.class);
    target.mIbHotEfficacy = Utils.findRequiredViewAsType(source, R.id.ib_hot_efficacy, "field 'mIbHotEfficacy'", ImageButton.class);
    target.mIbTime = Utils.findRequiredViewAsType(source, R.id.ib_time, "field 'mIbTime'", ImageButton.class);
    target.mIbElectrotherapy1 = Utils.findRequiredViewAsType(source, R.id.ib_electrotherapy1, "field 'mIbElectrotherapy1'", ImageButton.class);
    target.mIbElectrotherapy2 = Utils.findRequiredViewAsType(source, R.id.ib_electrotherapy2, "field 'mIbElectrotherapy2'", ImageButton.class);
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
    H02BControllerView target = this.target;
    // A second unbind call fails here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is nulled so the views are no longer referenced through the target once
    // bindings are cleared.
    target.toolbar = null;
    target.mIbSwitch = null;
    target.mIvAdd = null;
    target.mIbSub = null;
    target.mIbHotEfficacy = null;
    target.mIbTime = null;
    target.mIbElectrotherapy1 = null;
    target.mIbElectrotherapy2 = null;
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
