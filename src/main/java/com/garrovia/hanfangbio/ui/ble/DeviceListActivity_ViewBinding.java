/*
 * Butter Knife binding for DeviceListActivity. It fills the activity's list, button, spinner and
 * text fields from the layout, and sends clicks on the back view to onViewClick. Each lookup is
 * required, so a missing id or a view of the wrong type fails during binding. unbind clears the
 * fields and detaches the listener, and it can run only once.
 */
package com.garrovia.hanfangbio.ui.ble;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.garrovia.hanfangbio.R;

public class DeviceListActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind, and null marks the bindings as cleared.
     */
    private DeviceListActivity target;

    /**
     * Kept so that unbind can remove the click listener.
     */
    private View ivBackView;

    public DeviceListActivity_ViewBinding(DeviceListActivity target) {
        // Uses the window's decor view as the root for the lookups.
        this(target, target.getWindow().getDecorView());
    }

    public DeviceListActivity_ViewBinding(final DeviceListActivity target, View source) {
        this.target = target;

        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_devicelist, "field 'mRecycleView'", RecyclerView.class);
        target.mBtnScan = Utils.findRequiredViewAsType(source, R.id.btn_scan, "field 'mBtnScan'", Button.class);
        target.mLoadding = Utils.findRequiredViewAsType(source, R.id.spin_kit, "field 'mLoadding'", SpinKitView.class);
        target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
        ivBackView = view;
        // The debouncing listener ignores a click that comes right after another.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        DeviceListActivity target = this.target;
        // A second call to unbind throws instead of clearing the bindings again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecycleView = null;
        target.mBtnScan = null;
        target.mLoadding = null;
        target.mTvContent = null;

        // Detaching the listener drops its reference to the target activity.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
