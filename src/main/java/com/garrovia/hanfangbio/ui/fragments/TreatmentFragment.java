/*
 * Drives a screen that shows the saved Bluetooth device and its connection icon, an image banner,
 * and a time code read from a QR scan, and passes the current code state to AuthorizedManager when
 * the auth icon is tapped. The scan path runs onViewClick, camera permission, CaptureActivity with
 * request code 1, then onActivityResult. From there, four hyphen-separated parts are checked
 * locally by checkACodeValid, and anything else is looked up on Bmob by checkTimeCodeValid, which
 * ends in updateTimeCodeUi. The fields type, timeCodeDate, hashCode, codeFlag and mACode are
 * written by these two checks and read by the auth click. onStart registers for EventBus
 * connection events and starts the banner and auth manager, and onStop reverses both.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.base.BaseFragment;
import com.garrovia.hanfangbio.data.bean.AppUpdate;
import com.garrovia.hanfangbio.data.bean.TimeCode;
import com.garrovia.hanfangbio.event.BleStatusEvent;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.garrovia.hanfangbio.services.helper.LocationSyncService;
import com.garrovia.hanfangbio.services.helper.UpdateDialogFragment;
import com.garrovia.hanfangbio.ui.AuthorizedManager;
import com.garrovia.hanfangbio.ui.CommonQuestionActivity;
import com.garrovia.hanfangbio.ui.ble.DeviceListActivity;
import com.garrovia.hanfangbio.utils.PermissionUtils;
import com.garrovia.hanfangbio.utils.VibratorUtils;
import com.garrovia.hanfangbio.views.DragViewGroup;
import com.garrovia.hanfangbio.views.GlideImageLoader;
import com.garrovia.hanfangbio.views.ServiceTermsDialog;
import com.garrovia.hanfangbio.views.UploadBleAddressDialog;
import com.garrovia.hanfangbio.views.VideoPlayerDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreatmentFragment extends BaseFragment {
    public static final String TAG = "TreatmentFragment";
    /**
     * Request code passed with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_ID = 10001;
    @BindView(R.id.banner)
    Banner banner;

    @BindView(R.id.tv_device_name)
    TextView mTvdeviceName;

    @BindView(R.id.tv_time_code)
    TextView mTvTimeCode;

    @BindView(R.id.iv_scan)
    ImageView mIvScan;

    @BindView(R.id.iv_auth)
    ImageView mIvAuth;
    @BindView(R.id.dvg_call_phone)
    DragViewGroup mCallPhone;

    /**
     * Created on the first showBleDialog and reused on every later call.
     */
    private UploadBleAddressDialog uploadBleAddressDialog;
    /**
     * Filled by initData, which must run before initBanner hands this list to the banner.
     */
    private List<Drawable> images = new ArrayList<>();

    /**
     * Both statics are read from BaseApplication once, when the class is first initialised, and
     * nothing here reassigns them, so a null at that moment stays null; every use checks for it.
     */
    private static IBluetoothService iBluetoothService = BaseApplication.getIBluetoothService();
    private static LocationSyncService.LocationSyncBinder locationSyncBinder = BaseApplication.getLocationSyncBinder();

    private AuthorizedManager mAuthManager;
    private UpdateDialogFragment dialogFragment;
    private ServiceTermsDialog mServiceTermsDialog;
    private VideoPlayerDialog videoPlayerDialog;
    /**
     * These describe the last accepted scan. A remote time code sets all of them, while an A code
     * sets mACode and codeFlag and nulls the other three.
     */
    private String timeCodeDate;
    private String type;//标志位
    private String hashCode;
    private String codeFlag;
    private boolean mACode;//A码标志
    /**
     * Time of the last auth click that was acted on, used to enforce the one second gap.
     */
    private long lastClickTimeMillis = 0L;

    @Override
    public int layoutId() {
        return R.layout.fragment_treatment;
    }

    @Override
    public void initView() {
        // mAuthManager must exist before initEvent, which calls setOnPlayListener on it without a
        // null check.
        mAuthManager = new AuthorizedManager();
        mServiceTermsDialog = new ServiceTermsDialog(getActivity());

        initBleUiData();
        initData();
        initBanner();
        initEvent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering in onAttach means the update listener is in place before the view is built.
        checkAppUpdate();
    }

    public void checkAppUpdate() {
        if (locationSyncBinder != null) {
            // The method reference keeps this fragment reachable from the static binder for as
            // long as the listener stays set.
            locationSyncBinder.setOnAppUpdateListener(this::updateApp);
        }
    }

    /**
     * A null update is ignored. If the one reused dialog is already visible and not being removed,
     * nothing happens; otherwise it gets the new data and is shown.
     */
    public void updateApp(AppUpdate appUpdate) {
        if (appUpdate != null) {
            if (dialogFragment != null && !dialogFragment.isRemoving() && dialogFragment.isVisible()) {
                return;
            }

            if (dialogFragment == null) {
                dialogFragment = new UpdateDialogFragment();
            }

            dialogFragment.setAppUpdate(appUpdate);
            dialogFragment.show(getFragmentManager(), "update_dialog");
        }
    }

    /**
     * Same reuse pattern as updateApp: a dialog already showing keeps its current manual, and
     * otherwise the single instance is loaded and shown.
     */
    public void showPlayer(AuthorizedManager.UserManual userManual) {
        if (videoPlayerDialog != null && videoPlayerDialog.isShowing()) {
            return;
        }
        if (videoPlayerDialog == null) {
            videoPlayerDialog = new VideoPlayerDialog(getActivity());
        }
        videoPlayerDialog.setUserManual(userManual);
        videoPlayerDialog.show();
    }

    /**
     * Forgets the saved device name and MAC and disconnects, so the redraw shows the no-device
     * text in red with the disconnected icon.
     */
    private void refreshBleTitle() {
        SPUtils.getInstance("sp_ble").put("sp_device_name", "");
        SPUtils.getInstance("sp_ble").put("sp_mac_address", "");
        if (iBluetoothService != null) {
            iBluetoothService.disConnected();
        }

        initBleUiData();
    }

    @Override
    protected void onDialogPositive(int requestCode) {
        // requestCode is treated as a string resource id. The action runs only when that string
        // matches remove_enjoy, ignoring case.
        if (getString(R.string.remove_enjoy).equalsIgnoreCase(getString(requestCode))) {
            SPUtils.getInstance("sp_ble").put("sp_device_name", "");
            SPUtils.getInstance("sp_ble").put("sp_mac_address", "");
            if (iBluetoothService != null) {
                iBluetoothService.disConnected();
            }

            initBleUiData();
        }
    }

    @Override
    protected void onDialogNegative(int requestCode) {

    }

    private void initEvent() {
        // Both a long press and a tap open the device dialog.
        mTvdeviceName.setOnLongClickListener(view -> {
            showBleDialog();
            return false;
        });

        mTvdeviceName.setOnClickListener(view -> {
            showBleDialog();
        });

        mIvAuth.setOnClickListener(view -> {
            // Reads the default preferences file, not sp_ble. Until the terms are agreed, the only
            // effect is showing the terms dialog.
            boolean agreeTerms = SPUtils.getInstance().getBoolean("service_terms", false);
            if (!agreeTerms) {
                if (mServiceTermsDialog != null && !mServiceTermsDialog.isShowing()) {
                    mServiceTermsDialog.show();
                }
                return;
            }

            if (mAuthManager != null) {
                long currentTimeMillis = System.currentTimeMillis();
                // Example: an accepted click at 10000 ms followed by one at 10600 ms gives 600, so
                // the second is ignored. Only accepted clicks update lastClickTimeMillis, so the
                // window counts from the last accepted click.
                if (currentTimeMillis - lastClickTimeMillis < 1000) { //1s内只能点击一次，防止多次点击
                    return;
                }

                VibratorUtils.getInstance(getContext()).shock();
                // The displayed text is sent together with the stored scan state. After an A code
                // this includes three nulls.
                String content = mTvTimeCode.getText().toString().trim();
                mAuthManager.auth(content, codeFlag, type, timeCodeDate, hashCode, mACode);
                lastClickTimeMillis = currentTimeMillis;
            }
        });

        mCallPhone.setOnClickListener((DragViewGroup.OnClickListener) view ->
                ActivityUtils.startActivity(new Intent(getActivity(), CommonQuestionActivity.class)));

        mAuthManager.setOnPlayListener(userManual -> showPlayer(userManual));
    }

    private void showBleDialog() {
        String mac = SPUtils.getInstance("sp_ble").getString("sp_mac_address");
        String name = SPUtils.getInstance("sp_ble").getString("sp_device_name", "");
        // The dialog opens only when a device name is saved. Its dismiss listener is set again on
        // every show and clears the saved device through refreshBleTitle.
        if (!TextUtils.isEmpty(name)) {
            if (uploadBleAddressDialog == null) {
                uploadBleAddressDialog = new UploadBleAddressDialog(getContext());
            }

            uploadBleAddressDialog.setOnDismissListener((UploadBleAddressDialog.OnDismissListener) view -> {
                refreshBleTitle();
            });

            uploadBleAddressDialog.updateUI();
            uploadBleAddressDialog.show();
        }
    }

    private void initBleUiData() {
        // A missing or empty name shows the not_device text in red. The icon shows connected only
        // when the service exists and reports isConnected.
        String deviceName = SPUtils.getInstance("sp_ble").getString("sp_device_name");
        if (TextUtils.isEmpty(deviceName)) {
            mTvdeviceName.setText(R.string.not_device);
            mTvdeviceName.setTextColor(getActivity().getResources().getColor(R.color.red));
        } else {
            mTvdeviceName.setText(deviceName);
            mTvdeviceName.setTextColor(getActivity().getResources().getColor(R.color.black));
        }

        if (iBluetoothService != null) {
            if (iBluetoothService.isConnected()) {
                mIvScan.setImageResource(R.mipmap.ble_connect);
            } else {
                mIvScan.setImageResource(R.mipmap.ble_diconnect);
            }
        } else {
            mIvScan.setImageResource(R.mipmap.ble_diconnect);
        }
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread. A connectStatus of 2 shows the connected icon,
     * and any other value shows the disconnected one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleStatus(BleStatusEvent event) {
        if (event.connectStatus == 2) {
            mIvScan.setImageResource(R.mipmap.ble_connect);
        } else {
            mIvScan.setImageResource(R.mipmap.ble_diconnect);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAuthManager != null) {
            mAuthManager.onStart(getActivity());
        }
        banner.startAutoPlay();
        // The isRegistered check keeps a repeated onStart from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so a device chosen in DeviceListActivity appears when the user
        // returns.
        initBleUiData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthManager != null) {
            mAuthManager.onStop();
        }

        banner.stopAutoPlay();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAuthManager != null) {
            mAuthManager.onDestroy();
        }
    }

    private void initData() {
        // The order of this array is the order the banner shows the pictures.
        int[] bannerImageIds = {R.drawable.pic1, R.drawable.pic2, R.drawable.pic3};
        for (int i = 0; i < bannerImageIds.length; i++) {
            images.add(getResources().getDrawable(bannerImageIds[i]));
        }
    }

    private void initBanner() {
        // Auto-play moves to the next page every 1500 ms.
        banner.setBannerStyle(2)
                .setImageLoader(new GlideImageLoader())
                .setImages(images)
                .setBannerAnimation(Transformer.Accordion)
                .isAutoPlay(true)
                .setDelayTime(1500)
                .setIndicatorGravity(7)
                .start();
    }

    private void updateTimeCodeUi(String type, String timeCodeDate, String hashCode) {
        // The look-up answers after a delay; a fragment that has left its screen has nothing to show.
        if (!isAdded()) {
            return;
        }
        // The type must have exactly four hyphen-separated parts. Because && binds tighter than
        // ||, the APP check applies only to NoLimit. For example, "ZhenGarroVia-Auth-24H-APP" and
        // "X-Limit-24H-WEB" pass, while "X-NoLimit-24H-WEB" fails.
        if (!TextUtils.isEmpty(type)) {
            String[] split = type.split("-");
            if (split != null && split.length == 4) {
                if ((split[0].equals("ZhenGarroVia") && split[1].equals("Auth"))//兼容新的时间码
                        || (split[1].equals("Limit"))//兼容老的时间码
                    || split[1].equals("TrustUser")
                    || split[1].equals("NoTrustUser")
                        || split[1].equals("Factory")
                    || split[1].equals("NoLimit")
                        && split[3].equals("APP")) {

                    String timeString;
                    // "0H" shows the clear-device text and NoLimit shows the long-term text. Any
                    // other value is shown as written, for example "24H".
                    if (split[2].equals("0H")) {
                        timeString = getString(R.string.clear_device_code);
                    } else {
                        if (split[1].equals("NoLimit")) {
                            timeString = getString(R.string.long_time_code);
                        } else {
                            timeString = split[2];
                        }
                    }

                    // Only a type that passes updates the stored state; an error leaves the
                    // previous state in place for the next auth click.
                    codeFlag = split[1];
                    this.timeCodeDate = timeCodeDate;
                    this.hashCode = hashCode;
                    this.type = type;
                    mACode = false;

                    mTvTimeCode.setTextColor(getContext().getResources().getColor(R.color.black));
                    mTvTimeCode.setText(timeString);
                } else {
                    mTvTimeCode.setTextColor(getContext().getResources().getColor(R.color.red));
                    mTvTimeCode.setText(getString(R.string.time_code_error));
                }
            } else {
                mTvTimeCode.setTextColor(getContext().getResources().getColor(R.color.red));
                mTvTimeCode.setText(getString(R.string.time_code_error));
            }
        } else {
            mTvTimeCode.setTextColor(getContext().getResources().getColor(R.color.red));
            mTvTimeCode.setText(getString(R.string.time_code_error));
        }
    }

    @OnClick({R.id.iv_scan, R.id.iv_time_code_scan})
    public void onViewClick(View v) {
        // The device icon opens the device list. The time code icon scans straight away if the
        // camera is allowed, and otherwise asks for permission and continues in
        // onRequestPermissionsResult.
        switch (v.getId()) {
            case R.id.iv_scan:
                ActivityUtils.startActivity(new Intent(getActivity(), DeviceListActivity.class));
                break;

            case R.id.iv_time_code_scan:
                if (PermissionUtils.hasPermission(getActivity(), "android.permission.CAMERA")) {
                    startScanTimeActivity();
                } else {
                    PermissionUtils.requestPermissions(this, new String[]{"android.permission.CAMERA"}, CAMERA_ID);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches startScanTimeActivity. For example, "ZhenGarroVia-A-30D-APP"
        // splits into four parts and is checked locally, while a result with any other number of
        // parts is looked up remotely as a hash code.
        if (requestCode == 1 && data != null) {
            String result = data.getStringExtra("result");
            try {
                String[] split = result.split("-");
                if (split != null && split.length == 4) {
                    checkACodeValid(split);
                } else {
                    checkTimeCodeValid(result);
                }
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkACodeValid(String[] split) {
        //检查A码是否有效
        String headFlag = split[0];
        String tag = split[1];
        String time = split[2];
        String role = split[3];

        // Only the first, second and fourth parts decide the kind of code; the third part is the
        // time.
        if ("ZhenGarroVia".equals(headFlag)
                && "A".equals(tag)
                && "APP".equals(role)) {

            // Any value other than CLEAR must be an integer followed by one character. "30D"
            // parses "30" and passes; "D" leaves an empty string, and "" makes substring throw, so
            // both show the error.
            if ("CLEAR".equals(time)) {
                time = getString(R.string.clear_device_code);
            } else {
                try {
                    Integer.parseInt(time.substring(0, time.length() - 1));
                } catch (Exception e) {
                    getActivity().runOnUiThread(() -> {
                        mTvTimeCode.setTextColor(getContext().getResources().getColor(R.color.red));
                        mTvTimeCode.setText(getString(R.string.time_code_error));
                    });

                    return;
                }
            }

            // From here the auth click sends codeFlag "Limit", mACode true and null type, date and
            // hash. The screen shows the time part as scanned, for example "30D".
            mACode = true;
            codeFlag = "Limit";
            timeCodeDate = null;
            hashCode = null;
            type = null;

            String finalTime = time;
            getActivity().runOnUiThread(() -> {
                mTvTimeCode.setTextColor(getContext().getResources().getColor(R.color.black));
                mTvTimeCode.setText(finalTime);
            });
        } else {
            //类型解析错误
            getActivity().runOnUiThread(() -> {
                mTvTimeCode.setTextColor(getContext().getResources().getColor(R.color.red));
                mTvTimeCode.setText(getString(R.string.time_code_error));
            });
        }
    }

    private void checkTimeCodeValid(String result) {
        Log.d(TAG, "读取到当前的时间码: " + result);
        // The loading dialog stays open until one of the delayed updates closes it, or it is
        // switched to its failed text.
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setLoadingText("正在验证时间码...");
        loadingDialog.setFailedText("未查到时间码");
        loadingDialog.show();

        // The query has no conditions, so each TimeCode row returned is searched. Each row's
        // timeCodes string is a JSON array of objects with type, createDate and hashCode, and the
        // scan is matched against hashCode ignoring case.
        BmobQuery<TimeCode> query = new BmobQuery<>();
        query.findObjects(new FindListener<TimeCode>() {
            @Override
            public void done(List<TimeCode> list, BmobException e) {
                if (e == null) {
                    // Once a row holds the code, later rows post no error over it.
                    boolean isValidTimeCode = false;
                    for (TimeCode timeCode : list) {
                        String timeCodes = timeCode.getTimeCodes();
                        //解析时间码
                        try {
                            JSONArray array = new JSONArray(timeCodes);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject timeCodeObject = array.getJSONObject(i);
                                String type = (String) timeCodeObject.get("type");
                                String timeCodeDate = (String) timeCodeObject.get("createDate");
                                String hashCode = (String) timeCodeObject.get("hashCode");

                                if (result.equalsIgnoreCase(hashCode)) {
                                    // Both success and failure updates are posted 800 ms later on
                                    // mainHandler, which also closes the dialog.
                                    mainHandler.postDelayed(() -> {
                                        loadingDialog.close();
                                        updateTimeCodeUi(type, timeCodeDate, hashCode);
                                    }, 800);
                                    isValidTimeCode = true;
                                    // break only leaves this row's array; the outer loop still
                                    // visits the rows that follow.
                                    break;
                                }
                            }
                        } catch (JSONException jsonException) {
                            // A row that fails to parse shows the failed text, but the finally
                            // block below still posts an error update for it.
                            loadingDialog.loadFailed();
                            jsonException.printStackTrace();
                        } finally {
                            // The finally block runs once per row. Each row visited before a match
                            // posts an error update, and the match posted later, with the same 800
                            // ms delay, is shown after it and stays on screen.
                            if (!isValidTimeCode) {
                                mainHandler.postDelayed(() -> {
                                    loadingDialog.close();
                                    updateTimeCodeUi(null, null, null);
                                }, 800);
                            }
                        }
                    }
                    // An empty result posts no update, so only the failed text is shown.
                    if (list.isEmpty()) {
                        loadingDialog.loadFailed();
                    }
                } else {
                    loadingDialog.loadFailed();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_ID: {
                // Only the first grant result is checked; a denial or an empty result shows a
                // toast explaining why the camera is needed.
                if (grantResults == null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showLong("为了可以正常扫描二维码，应用需要获取您的相机权限");
                } else {
                    startScanTimeActivity();
                }
            }
            break;
        }
    }

    private void startScanTimeActivity() {
        // onActivityResult acts on request code 1 and reads the scanned text from the "result"
        // extra.
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("device", "device1");
        startActivityForResult(intent, 1);
    }
}
