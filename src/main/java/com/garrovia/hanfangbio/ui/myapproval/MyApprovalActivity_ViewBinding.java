/*
 * Binds the activity's toolbar, tab layout and ViewPager2 fields to views found by id, and clears
 * them again when unbound.
 */
package com.garrovia.hanfangbio.ui.myapproval;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

public class MyApprovalActivity_ViewBinding implements Unbinder {
  private MyApprovalActivity target;

  public MyApprovalActivity_ViewBinding(MyApprovalActivity target) {
    // With no source view given, the window's decor view is used as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  public MyApprovalActivity_ViewBinding(MyApprovalActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the requested type; the quoted
    // field name is used in that error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.hf_toolbar, "field 'mToolbar'", GarroviaBioToolbar.class);
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTablayout'", TabLayout.class);
    target.mApprovalViewpager2 = Utils.findRequiredViewAsType(source, R.id.my_approval_viewpager2, "field 'mApprovalViewpager2'", ViewPager2.class);
  }

  @Override
  public void unbind() {
    MyApprovalActivity target = this.target;
    // A second unbind fails here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTablayout = null;
    target.mApprovalViewpager2 = null;
  }
}
