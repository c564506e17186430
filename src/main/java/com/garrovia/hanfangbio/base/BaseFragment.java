/*
 * Base for the app's fragments. It gives subclasses a main-thread Handler for posting work from
 * background callbacks. It also offers a two-button confirm dialog whose choice comes back through
 * onDialogPositive or onDialogNegative, keyed by the title resource so one fragment can tell
 * several dialogs apart.
 */
package com.garrovia.hanfangbio.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.garrovia.hanfangbio.R;

/**
 * Fragment基类
 * Inflates layoutId, binds the views with ButterKnife, then calls initView.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Tied to the main looper, so Runnables posted from any thread run on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        View view = inflater.inflate(layoutId(), container, false);
        ButterKnife.bind(this, view);
        // Runs after ButterKnife binding, so bound views are usable in initView, but before the
        // view is returned and attached.
        initView();
        return view;
    }

    public abstract int layoutId();

    public abstract void initView();

    /**
     * 确定和取消两个按钮的对话框，titleRes 同时作为回调的标识
     */
    protected void showAlertDialog(final int titleRes, String message) {
        // getActivity returns null while the fragment is detached, so call this only while
        // attached.
        new AlertDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(R.string.sure, (dialog, which) -> {
                    dialog.dismiss();
                    onDialogPositive(titleRes);
                })
                .setNegativeButton(R.string.negative, (dialog, which) -> {
                    dialog.dismiss();
                    onDialogNegative(titleRes);
                })
                .show();
    }

    /**
     * Empty by default; override to act on the confirm button of the dialog with this title.
     */
    protected void onDialogPositive(int titleRes) {
    }

    protected void onDialogNegative(int titleRes) {
    }
}
