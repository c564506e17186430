/*
 * Binds MemberServiceActivity's six @BindView fields to views from its layout, and nulls them
 * again on unbind. Each lookup throws if its id is missing or if the view has a different type.
 * The single-argument constructor searches the window's decor view, which holds the whole content
 * layout. unbind works once: it clears the stored target first, so a second call finds null and
 * throws IllegalStateException.
 */
package com.garrovia.hanfangbio.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

public class MemberServiceActivity_ViewBinding implements Unbinder {
  private MemberServiceActivity target;

  @UiThread
  public MemberServiceActivity_ViewBinding(MemberServiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemberServiceActivity_ViewBinding(MemberServiceActivity target, View source) {
    this.target = target;

    target.mHfToolbar = Utils.findRequiredViewAsType(source, R.id.hf_toolbar, "field 'mHfToolbar'", GarroviaBioToolbar.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mBtnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'mBtnPay'", Button.class);
    target.mCbAlipay = Utils.findRequiredViewAsType(source, R.id.cb_alipay, "field 'mCbAlipay'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberServiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHfToolbar = null;
    target.mLoading = null;
    target.mRecyclerView = null;
    target.mTvPrice = null;
    target.mBtnPay = null;
    target.mCbAlipay = null;
  }
}
