/*
 * Binds the nine views of ClearRemoteDeviceActivity's layout into the activity's fields by
 * resource id, and releases them again. A constructor looks up each view under a root view, which
 * by default is the window's decor view. unbind sets every bound field back to null, so this
 * binding no longer reaches the views through the activity. unbind may run once per binding, and a
 * second call throws.
 */
package com.garrovia.hanfangbio.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;

public class ClearRemoteDeviceActivity_ViewBinding implements Unbinder {
  private ClearRemoteDeviceActivity target;

  /**
   * The window's decor view is the search root, so the activity's content view must be set before
   * this constructor runs or the required lookups fail.
   */
  public ClearRemoteDeviceActivity_ViewBinding(ClearRemoteDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ClearRemoteDeviceActivity_ViewBinding(ClearRemoteDeviceActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws if the id is absent under source or the view has
    // another type. The quoted text names the field in that error.
    target.mEtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.rbH02A1 = Utils.findRequiredViewAsType(source, R.id.rb_h02a1, "field 'rbH02A1'", RadioButton.class);
    target.rbHopes1 = Utils.findRequiredViewAsType(source, R.id.rb_hopes1, "field 'rbHopes1'", RadioButton.class);
    target.mBtnClear = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'mBtnClear'", Button.class);
    target.mBtnDeleteAll = Utils.findRequiredViewAsType(source, R.id.btn_deleteAll, "field 'mBtnDeleteAll'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.mRlEmptyContainer = Utils.findRequiredViewAsType(source, R.id.rl_empty_container, "field 'mRlEmptyContainer'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ClearRemoteDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call hits the check above and
    // throws.
    this.target = null;

    target.mEtPhoneNumber = null;
    target.recyclerView = null;
    target.rbH02A1 = null;
    target.rbHopes1 = null;
    target.mBtnClear = null;
    target.mBtnDeleteAll = null;
    target.progressBar = null;
    target.mRlEmptyContainer = null;
    target.swipeRefreshLayout = null;
  }
}
