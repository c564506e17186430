/*
 * Binds the three controller views of ControllerFragment from its layout and clears them again on
 * unbind. Each lookup is required, so a missing id or a wrong view type fails at bind time with an
 * error naming the field.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.views.H02A1ControllerView;
import com.garrovia.hanfangbio.views.H02BControllerView;
import com.garrovia.hanfangbio.views.H0PES1ControlView;

public class ControllerFragment_ViewBinding implements Unbinder {
  private ControllerFragment target;

  public ControllerFragment_ViewBinding(ControllerFragment target, View source) {
    this.target = target;

    target.mH02A1ControlView = Utils.findRequiredViewAsType(source, R.id.h02a1ControlView, "field 'mH02A1ControlView'", H02A1ControllerView.class);
    target.mH02BControlView = Utils.findRequiredViewAsType(source, R.id.h02bControlView, "field 'mH02BControlView'", H02BControllerView.class);
    target.mHopes1ControlView = Utils.findRequiredViewAsType(source, R.id.hopes1ControlView, "field 'mHopes1ControlView'", H0PES1ControlView.class);
  }

  @Override
  public void unbind() {
    ControllerFragment target = this.target;
    // The target is nulled on the first unbind, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mH02A1ControlView = null;
    target.mH02BControlView = null;
    target.mHopes1ControlView = null;
  }
}
