/*
 * Shows a centred update dialog with the title and message of an AppUpdate, and hides the close
 * row when the update is forced. Pressing OK first asks for external-storage write permission if
 * it is missing, then hands the download to the binder from BaseApplication. The download
 * callbacks swap the OK button for a progress bar, install the file three seconds after it
 * finishes, or dismiss the dialog a second after a failure. Close and ignore just dismiss.
 * setAppUpdate must be called before the view is created, because initData reads the field only
 * once, in onViewCreated.
 */
package com.garrovia.hanfangbio.services.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.AppUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.data.bean.AppUpdate;
import com.garrovia.hanfangbio.views.NumberProgressBar;

import java.io.File;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TIPS = "请授权访问存储空间权限，否则App无法更新";
    public static final String TAG = "UpdateDialogFragment";
    /**
     * Static, so every instance shares it; it is true from onCreate until onDestroyView, and the
     * error paths read it before scheduling a dismiss.
     */
    public static boolean isShow = false;

    private AppUpdate appUpdate;
    private TextView mContentTextView;
    private TextView mTitleTextView;
    private Button mUpdateOkButton;
    private NumberProgressBar mNumberProgressBar;
    private ImageView mIvClose;
    private LinearLayout mLlClose;
    private ImageView mTopIv;
    private Activity mActivity;
    /**
     * Bound to the main looper so the delayed install and dismiss run on the UI thread.
     */
    private Handler mainhandler = new Handler(Looper.getMainLooper());
    private TextView mIgnore;
    private int mDefaultColor = Color.parseColor("#E94339");
    private int mDefaultPicResId = R.mipmap.lib_update_app_top_bg;
    /**
     * Read once when the fragment is built; installApp reads it again, so a binder that became
     * available after construction is still used.
     */
    private LocationSyncService.LocationSyncBinder locationSyncBinder = BaseApplication.getLocationSyncBinder();

    /**
     * A null bundle leaves the arguments unset; the update data never comes from the bundle, only
     * from setAppUpdate.
     */
    public static UpdateDialogFragment newInstance(Bundle bundle) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShow = true;
        // setStyle has to run before the dialog is created, and onCreate comes before that.
        setStyle(STYLE_NO_TITLE, R.style.UpdateAppDialog);
        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The height is 80% of the screen height, e.g. a 2400 px screen gives 1920 px; the width
        // keeps the theme's value.
        layoutParams.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8f);
        window.setAttributes(layoutParams);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_update_app_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because the listener and data steps dereference them.
        initView(view);
        initListener();
        initData();
    }

    private void initListener() {
        mUpdateOkButton.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIgnore.setOnClickListener(this);
    }

    private void initView(View view) {
        mContentTextView = view.findViewById(R.id.tv_update_info);
        mTitleTextView = view.findViewById(R.id.tv_title);
        mUpdateOkButton = view.findViewById(R.id.btn_ok);
        mNumberProgressBar = view.findViewById(R.id.npb);
        mIvClose = view.findViewById(R.id.iv_close);
        mLlClose = view.findViewById(R.id.ll_close);
        mTopIv = view.findViewById(R.id.iv_top);
        mIgnore = view.findViewById(R.id.tv_ignore);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // Request code 1 is checked again in onRequestPermissionsResult, which calls
            // installApp when the permission is granted.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                installApp();
            }
        } else if (id == R.id.iv_close || id == R.id.tv_ignore) {
            dismiss();
        }
    }

    public void setAppUpdate(AppUpdate appUpdate) {
        this.appUpdate = appUpdate;
    }

    private void initData() {
        // Without update data the layout's own texts stay, and the close row keeps its layout
        // visibility.
        if (appUpdate == null) {
            return;
        }
        String title = appUpdate.getUpdateTitle();
        String des = appUpdate.getUpdateMessage();

        if (appUpdate.isForceUpdate()) {
            mLlClose.setVisibility(View.GONE);
        } else {
            mLlClose.setVisibility(View.VISIBLE);
        }

        // Empty or null strings keep the layout's default text instead of blanking it.
        if (!TextUtils.isEmpty(title)) {
            mTitleTextView.setText(title);
        }
        if (!TextUtils.isEmpty(des)) {
            mContentTextView.setText(des);
        }

    }

    private void installApp() {
        Log.i(TAG, "installApp: ");
        locationSyncBinder = BaseApplication.getLocationSyncBinder();
        if (locationSyncBinder != null) {
            locationSyncBinder.downloadApp(new LocationSyncService.DownloadCallback() {
                @Override
                public void onStart() {
                    Log.i(TAG, "onStart  ");
                    // Each callback skips view updates once the fragment is being removed. Each
                    // one also forces the progress bar visible and the button hidden, so whichever
                    // callback arrives first sets up the view.
                    if (!isRemoving()) {
                        mNumberProgressBar.setVisibility(View.VISIBLE);
                        mUpdateOkButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void setMax(long totalSize) {
                    if (!isRemoving()) {
                        mNumberProgressBar.setVisibility(View.VISIBLE);
                        mUpdateOkButton.setVisibility(View.GONE);
                        // The byte total is cast to int to fit the progress bar's range.
                        mNumberProgressBar.setMax((int) totalSize);
                    }
                }

                @Override
                public void onProgress(int progress, long totalSize) {
                    Log.i(TAG, "onProgress: progress: " + progress + " totalSize: " + totalSize);
                    if (!isRemoving()) {
                        mNumberProgressBar.setVisibility(View.VISIBLE);
                        mUpdateOkButton.setVisibility(View.GONE);
                        mNumberProgressBar.setProgress(progress);
                    }
                }

                @Override
                public void onFinish(File file) {
                    // This callback has no removal check: the toast uses the activity captured in
                    // onCreate, and the install waits 3000 ms and runs only while the fragment is
                    // still attached.
                    Toast.makeText(mActivity, mActivity.getString(R.string.will_to_install), Toast.LENGTH_SHORT).show();
                    mainhandler.postDelayed(() -> {
                        if (getActivity() != null) {
                            AppUtils.installApp(file);
                        }
                    }, 3000);
                }

                @Override
                public void onError(String msg) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                    // The dismiss is delayed 1000 ms after the failure toast, and skipped if the
                    // fragment is already being removed or isShow is false.
                    if (!isRemoving() && isShow) {
                        mainhandler.postDelayed(() -> UpdateDialogFragment.this.dismiss(), 1000);
                    }
                }
            });
        } else {
            // With no binder no download can start, so this takes the same failure path as
            // onError.
            Toast.makeText(mActivity, mActivity.getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
            if (!isRemoving() && isShow) {
                mainhandler.postDelayed(() -> this.dismiss(), 1000);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, counts as a denial: the
            // tip is shown and the dialog closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApp();
            } else {
                Toast.makeText(getActivity(), TIPS, Toast.LENGTH_LONG).show();
                dismiss();
            }
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // On a destroyed FragmentManager the show is dropped, which avoids the exception a commit
        // would throw; the check runs only on API levels above 16.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (manager.isDestroyed()) {

                return;
            }
        }

        super.show(manager, tag);
    }

    @Override
    public void onDestroyView() {
        // Cleared here rather than in onDestroy, so isShow turns false as soon as the dialog's
        // view goes away.
        isShow = false;
        super.onDestroyView();
    }
}
