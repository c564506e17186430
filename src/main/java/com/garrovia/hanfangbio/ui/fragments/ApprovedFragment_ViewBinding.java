/*
 * Binds the two views ApprovedFragment uses from its inflated layout and clears them again on
 * unbind. Each lookup is required, so a layout that lacks either id fails at bind time with an
 * error naming the field.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.ui.ScrollChildSwipeRefreshLayout;

public class ApprovedFragment_ViewBinding implements Unbinder {
  private ApprovedFragment target;

  public ApprovedFragment_ViewBinding(ApprovedFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSwipeRefreshLayout'", ScrollChildSwipeRefreshLayout.class);
    target.mApprovalRecyclerView = Utils.findRequiredViewAsType(source, R.id.approvalRecyclerView, "field 'mApprovalRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ApprovedFragment target = this.target;
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mApprovalRecyclerView = null;
  }
}
