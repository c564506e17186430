/*
 * Binds GenerateTimeCodeActivity's toolbar, grid and save button fields from the layout by id, and
 * sets them back to null on unbind. The one-argument constructor searches the window's decor view,
 * so the content view must be set first. A second unbind throws IllegalStateException.
 */
package com.garrovia.hanfangbio.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

public class GenerateTimeCodeActivity_ViewBinding implements Unbinder {
  private GenerateTimeCodeActivity target;

  public GenerateTimeCodeActivity_ViewBinding(GenerateTimeCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GenerateTimeCodeActivity_ViewBinding(GenerateTimeCodeActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw an error that names the field.
    target.mHfToolbar = Utils.findRequiredViewAsType(source, R.id.hf_toolbar, "field 'mHfToolbar'", GarroviaBioToolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'mBtnSave'", Button.class);
  }

  @Override
  public void unbind() {
    GenerateTimeCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHfToolbar = null;
    target.recyclerView = null;
    target.mBtnSave = null;
  }
}
