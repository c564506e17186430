/*
 * Holds one controller view at a time for an Activity, gives it the Activity as context when it is
 * bound, and forwards connection status changes to it.
 */
package com.garrovia.hanfangbio.helper;

import android.app.Activity;
import android.util.Log;

import com.garrovia.hanfangbio.views.BaseControllerView;
import com.garrovia.hanfangbio.views.H02A1ControllerView;
import com.garrovia.hanfangbio.views.H02BControllerView;

public class ControllerManager {
    public static final String TAG = "ControllerManager";
    private Activity mActivity;
    private BaseControllerView mControlView;

    public ControllerManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Binding replaces the previous view reference; the new view gets the context and
     * onHiddenChanged(false) before any status is forwarded.
     */
    public void bind(BaseControllerView baseControllerView) {
        mControlView = baseControllerView;
        mControlView.setContext(mActivity);
        mControlView.onHiddenChanged(false);
        if (mControlView instanceof H02A1ControllerView) {
            Log.d(TAG, "bind H02A1ControlView: ");
        } else if (mControlView instanceof H02BControllerView) {
            Log.d(TAG, "bind H02BControlView: ");
        }
    }

    public void bleStatusChanged(int connectStatus) {
        // Status that arrives before any bind is dropped, because mControlView is still null.
        if (mControlView != null) {
            mControlView.bleStatusChanged(connectStatus);
        }
    }
}
