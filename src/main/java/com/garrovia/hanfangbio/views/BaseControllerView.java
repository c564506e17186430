/*
 * Base for custom controller panels that inflate a subclass-chosen layout into themselves and bind
 * their ButterKnife fields at construction. Subclasses supply the layout id and handle the alert,
 * status and visibility callbacks; the hosting activity is given separately through setContext.
 */
package com.garrovia.hanfangbio.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

public abstract class BaseControllerView extends FrameLayout {
    protected Context mContext;

    protected Activity mActivity;
    protected View mContentView;
    public static final String TAG = "BaseControlView";

    public BaseControllerView(@NonNull Context context) {
        this(context, null);
    }

    public BaseControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // onLayoutId runs from the superclass constructor, before subclass field initializers, so
        // it must return its id without reading subclass fields.
        init(onLayoutId());
    }


    public abstract int onLayoutId();

    public abstract void showAlertDialog(int mResId,String mMsg);

    public abstract void bleStatusChanged(int status);

    public abstract void onHiddenChanged(boolean hidden);


    private void init(int layoutResId) {
        // With attachToRoot true, inflate returns the root, so mContentView is this view and
        // binding targets the subclass's annotated fields.
        mContentView = LayoutInflater.from(mContext).inflate(layoutResId, this, true);
        ButterKnife.bind(mContentView);
    }

    public void scaleAnimation(View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        // Both axes go from normal size up to triple and back over 300 ms, played together so the
        // view pulses around its pivot.
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view,"scaleY",1.0F,3.0f,1.0f);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view,"scaleX",1.0f,3.0f,1.0f);

        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    public void setContext(Activity context){
        // mActivity stays null until this is called.
        this.mActivity = context;
    }
}
