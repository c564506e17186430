/*
 * Binds CommonQuestionActivity's toolbar and drag button fields from the layout by id, and clears
 * them on unbind. The one-argument constructor searches the window's decor view, so the content
 * view must already be set. A second unbind throws.
 */
package com.garrovia.hanfangbio.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.views.DragViewGroup;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

public class CommonQuestionActivity_ViewBinding implements Unbinder {
  private CommonQuestionActivity target;

  public CommonQuestionActivity_ViewBinding(CommonQuestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CommonQuestionActivity_ViewBinding(CommonQuestionActivity target, View source) {
    this.target = target;

    // Either lookup throws if its id is missing or its view has a different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.hf_toolbar, "field 'toolbar'", GarroviaBioToolbar.class);
    target.dvgCallPhone = Utils.findRequiredViewAsType(source, R.id.dvg_call_phone, "field 'dvgCallPhone'", DragViewGroup.class);
  }

  @Override
  public void unbind() {
    CommonQuestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.dvgCallPhone = null;
  }
}
