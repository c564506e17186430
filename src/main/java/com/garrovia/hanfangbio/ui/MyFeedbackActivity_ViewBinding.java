/*
 * Butter Knife binder that fills MyFeedbackActivity's four @BindView fields from a view tree and
 * clears them again on unbind.
 */
package com.garrovia.hanfangbio.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

public class MyFeedbackActivity_ViewBinding implements Unbinder {
    private MyFeedbackActivity target;

    public MyFeedbackActivity_ViewBinding(MyFeedbackActivity target) {
        // Uses the window's decor view as the search root, so the activity's layout must already
        // be set when this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public MyFeedbackActivity_ViewBinding(MyFeedbackActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is absent from the tree or the view is not
        // of the requested type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.hf_toolbar, "field 'mToolbar'", GarroviaBioToolbar.class);
        target.mEtFeedback = Utils.findRequiredViewAsType(source, R.id.et_feedback_info, "field 'mEtFeedback'", EditText.class);
        target.mTvLimitInfo = Utils.findRequiredViewAsType(source, R.id.tv_limit_info, "field 'mTvLimitInfo'", TextView.class);
        target.mBtnFeedback = Utils.findRequiredViewAsType(source, R.id.btn_feedback, "field 'mBtnFeedback'", Button.class);
    }

    @Override
    public void unbind() {
        MyFeedbackActivity target = this.target;
        // A second unbind call throws, because target was nulled by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mEtFeedback = null;
        target.mTvLimitInfo = null;
        target.mBtnFeedback = null;
    }
}
