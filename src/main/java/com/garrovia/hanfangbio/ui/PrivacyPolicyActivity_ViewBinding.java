/*
 * Butter Knife binder that fills PrivacyPolicyActivity's toolbar field from a view tree and nulls
 * it on unbind.
 */
package com.garrovia.hanfangbio.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

public class PrivacyPolicyActivity_ViewBinding implements Unbinder {
    private PrivacyPolicyActivity target;

    public PrivacyPolicyActivity_ViewBinding(PrivacyPolicyActivity target) {
        // The decor view is the lookup root, so the content view must be set first.
        this(target, target.getWindow().getDecorView());
    }

    public PrivacyPolicyActivity_ViewBinding(PrivacyPolicyActivity target, View source) {
        this.target = target;

        target.mHfToolbar = Utils.findRequiredViewAsType(source, R.id.hf_toolbar, "field 'mHfToolbar'", GarroviaBioToolbar.class);
    }

    @Override
    public void unbind() {
        PrivacyPolicyActivity target = this.target;
        // Clearing target first makes a repeated unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHfToolbar = null;
    }
}
