/*
 * Looks up fourteen views in the fragment's layout by resource id and stores each in a field of
 * the fragment, then sets those fields back to null on unbind. Each lookup goes through
 * Butterknife's findRequiredViewAsType, which throws if the id is absent from the layout or the
 * view has a different type, so the fragment's layout must contain every one of these ids. The
 * constructor and unbind must be called as a pair: after unbind, this binding holds no fragment
 * and cannot be used again.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;

/**
 * Holds the fragment only between construction and unbind; unbind uses the null value to refuse a
 * second call.
 */
public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // The quoted text only names the field in the exception message if the lookup fails; it plays
    // no part in finding the view.
    target.mTvLogout = Utils.findRequiredViewAsType(source, R.id.tv_logout, "field 'mTvLogout'", TextView.class);
    target.mRlAuthCertification = Utils.findRequiredViewAsType(source, R.id.rl_item00, "field 'mRlAuthCertification'", RelativeLayout.class);
    target.mRlFeedback = Utils.findRequiredViewAsType(source, R.id.rl_item0, "field 'mRlFeedback'", RelativeLayout.class);
    target.mRlHelpDocs = Utils.findRequiredViewAsType(source, R.id.rl_item1, "field 'mRlHelpDocs'", RelativeLayout.class);
    target.mRlAboutMe = Utils.findRequiredViewAsType(source, R.id.rl_item3, "field 'mRlAboutMe'", RelativeLayout.class);
    target.mRlTrash = Utils.findRequiredViewAsType(source, R.id.rl_item6, "field 'mRlTrash'", RelativeLayout.class);
    target.mRlClearRemoteDevice = Utils.findRequiredViewAsType(source, R.id.rl_item7, "field 'mRlClearRemoteDevice'", RelativeLayout.class);
    target.mRlResetTimeCode = Utils.findRequiredViewAsType(source, R.id.rl_item8, "field 'mRlResetTimeCode'", RelativeLayout.class);
    target.mTvVersionCode = Utils.findRequiredViewAsType(source, R.id.tv_version_code, "field 'mTvVersionCode'", TextView.class);
    target.mRlCommonQuestion = Utils.findRequiredViewAsType(source, R.id.rl_common_question, "field 'mRlCommonQuestion'", RelativeLayout.class);
    target.mRlResetLocation = Utils.findRequiredViewAsType(source, R.id.rl_item9, "field 'mRlResetLocation'", RelativeLayout.class);
    target.mPay = Utils.findRequiredViewAsType(source, R.id.rl_pay, "field 'mPay'", RelativeLayout.class);
    target.mRlServiceTerms = Utils.findRequiredViewAsType(source, R.id.rl_service_terms, "field 'mRlServiceTerms'", RelativeLayout.class);
    target.mRlPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.rl_privacy_policy, "field 'mRlPrivacyPolicy'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The fragment is copied into a local before the field is cleared, so the nulling below still
    // has an object to work on.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the fragment outlive its view hierarchy without holding on to
    // the old views.
    target.mTvLogout = null;
    target.mRlAuthCertification = null;
    target.mRlFeedback = null;
    target.mRlHelpDocs = null;
    target.mRlAboutMe = null;
    target.mRlTrash = null;
    target.mRlClearRemoteDevice = null;
    target.mRlResetTimeCode = null;
    target.mTvVersionCode = null;
    target.mRlCommonQuestion = null;
    target.mRlResetLocation = null;
    target.mPay = null;
    target.mRlServiceTerms = null;
    target.mRlPrivacyPolicy = null;
  }
}
