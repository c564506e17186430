/*
 * Wires AgreementActivity's return icon into its mIvBack field and sends taps on it to
 * onViewClicked; unbind later clears the field and the listener. The one-argument constructor
 * looks views up in the activity window's decor view, so the layout must already be set when it
 * runs.
 */
package com.garrovia.hanfangbio.ui.login;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;

public class AgreementActivity_ViewBinding implements Unbinder {
  private AgreementActivity target;

  private View ivReturnView;

  public AgreementActivity_ViewBinding(AgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AgreementActivity_ViewBinding(final AgreementActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_return, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.iv_return, "field 'mIvBack'", ImageView.class);
    // The view is kept so unbind can detach its listener.
    ivReturnView = view;
    // Butter Knife's DebouncingOnClickListener ignores clicks that come in quick succession, so a
    // double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    AgreementActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;

    ivReturnView.setOnClickListener(null);
    ivReturnView = null;
  }
}
