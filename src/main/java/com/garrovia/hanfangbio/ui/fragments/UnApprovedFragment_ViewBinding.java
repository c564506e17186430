/*
 * Binds UnApprovedFragment's refresh layout and recycler view from an inflated view, and unbind
 * sets both fields back to null.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.ui.ScrollChildSwipeRefreshLayout;

public class UnApprovedFragment_ViewBinding implements Unbinder {
  private UnApprovedFragment target;

  public UnApprovedFragment_ViewBinding(UnApprovedFragment target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with the id or if the view has a different type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSwipeRefreshLayout'", ScrollChildSwipeRefreshLayout.class);
    target.mUnapprovalRecyclerView = Utils.findRequiredViewAsType(source, R.id.unapprovalRecyclerView, "field 'mUnapprovalRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UnApprovedFragment target = this.target;
    // Calling unbind a second time throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mUnapprovalRecyclerView = null;
  }
}
