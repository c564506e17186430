/*
 * Binds six fields of TreatmentFragment to views in its layout and sends clicks on the scan icon
 * and the time code scan view to onViewClick. The clicks go through Butterknife's
 * DebouncingOnClickListener, which drops repeat clicks that arrive before it resets. The two click
 * views are kept in this object so unbind can detach their listeners after clearing the fragment's
 * fields.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.views.DragViewGroup;
import com.youth.banner.Banner;

public class TreatmentFragment_ViewBinding implements Unbinder {
  private TreatmentFragment target;

  /**
   * The time code scan view has no field in the fragment, so this object is the only place that
   * keeps a reference to it for unbinding.
   */
  private View ivScanView;

  private View timeCodeScanView;

  public TreatmentFragment_ViewBinding(final TreatmentFragment target, View source) {
    this.target = target;

    View view;
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.mTvdeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'mTvdeviceName'", TextView.class);
    target.mTvTimeCode = Utils.findRequiredViewAsType(source, R.id.tv_time_code, "field 'mTvTimeCode'", TextView.class);
    // One lookup serves both the field and the click listener; castView then checks the view is an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.iv_scan, "field 'mIvScan' and method 'onViewClick'");
    target.mIvScan = Utils.castView(view, R.id.iv_scan, "field 'mIvScan'", ImageView.class);
    ivScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.mIvAuth = Utils.findRequiredViewAsType(source, R.id.iv_auth, "field 'mIvAuth'", ImageView.class);
    target.mCallPhone = Utils.findRequiredViewAsType(source, R.id.dvg_call_phone, "field 'mCallPhone'", DragViewGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_time_code_scan, "method 'onViewClick'");
    timeCodeScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind works only once; a second call finds target null and throws.
    TreatmentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.mTvdeviceName = null;
    target.mTvTimeCode = null;
    target.mIvScan = null;
    target.mIvAuth = null;
    target.mCallPhone = null;

    // Removing the listeners stops the views from reaching the fragment through these anonymous
    // classes.
    ivScanView.setOnClickListener(null);
    ivScanView = null;
    timeCodeScanView.setOnClickListener(null);
    timeCodeScanView = null;
  }
}
