/*
 * Authorizes a connected Bluetooth device from a time code. auth() checks the input, the Bluetooth
 * link and the network, then either clears stored time or takes one location fix. A fix leads
 * through an optional manual, account checks against the Bmob ApprovalManager and ApprovalUser
 * tables, and queryMcuID's TimeCode check. authorizedCertificationByRemote then creates or updates
 * the remote GarroviaDevice record under city, minute-cap and payment rules, and realAuth sends
 * the instruction. Request values such as codeFlag, hashCode, mACode and the location live in
 * fields shared by these asynchronous callbacks, so onStart must supply a Context before auth.
 */
package com.garrovia.hanfangbio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.constant.Constants;
import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;
import com.garrovia.hanfangbio.data.bean.TimeCode;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.helper.LocationSyncService;
import com.garrovia.hanfangbio.services.protocol.InstructionUtils;
import com.garrovia.hanfangbio.utils.CustomToast;
import com.garrovia.hanfangbio.utils.DateUtils;
import com.garrovia.hanfangbio.utils.DialogUtil;
import com.garrovia.hanfangbio.utils.NetworkUtil;
import com.garrovia.hanfangbio.utils.SystemUtils;
import com.garrovia.hanfangbio.views.AuthDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves successive requests: each auth call overwrites the request fields, while the
 * loading dialog, location client and Handler are created once and kept.
 */
public class AuthorizedManager {
    /**
     * Upper bound, in the minutes calcAuthTime produces, for a device's accumulated
     * auth_time_count; 21600 minutes is 360 hours. A total above it blocks authorization unless
     * codeFlag is NoLimit.
     */
    public static final int MAX_AUTH_TIME_COUNT = 21600;
    public static final String TAG = "AuthorizedManager";

    /**
     * Manager phone number for which hope-s1 approval requests are stored as already approved in
     * submitAuthCertification.
     */
    private static final String administor = "13800000000";
    private final IBluetoothService iBluetoothService;
    /**
     * Taken from BaseApplication at construction; used to read, update and save the remote
     * GarroviaDevice record keyed by the device id.
     */
    LocationSyncService.LocationSyncBinder locationSyncBinder;
    /**
     * Bound to the main looper, so posted toasts, dialog results and activity starts run on the UI
     * thread; onStop drops everything still queued on it.
     */
    Handler mainHandler;

    /**
     * Manuals the player listener can be asked to play; this class only ever requests H02A_1.
     */
    public enum UserManual {
        H02A_1, HOPE_S1
    }

    /**
     * Re-read from the login preferences at each permission check and in queryMcuID. It is written
     * as the auth phone on the device record and as the requester in submitAuthCertification.
     */
    String userLoginPhone = "";
    /**
     * Single loading dialog, built lazily with the Context current at first use and reused by
     * every show and close helper below.
     */
    private LoadingDialog ld;
    private AMapLocationClient mLocationClient;
    /**
     * Device id read from the hardware in queryMcuID; it becomes the id of a newly created remote
     * record.
     */
    private String mcuId = "";
    /**
     * Raw time string of the current request, such as 2H or 30MIN, kept for calcAuthTime and
     * realAuth after the asynchronous steps.
     */
    private String authTime;
    /**
     * Bluetooth address read from the sp_ble preferences in queryMcuID and written to the device
     * record.
     */
    private String macAddress = "";
    private AuthDialog mAuthDialog;
    private AlertDialog mAlertDialog;
    /**
     * Device family label chosen in submitAuthCertification and compared with the manager's
     * permissions.
     */
    String deviceType = "";
    /**
     * Hash of the scanned code; checkTimeDateValid looks for the entry carrying it in the TimeCode
     * JSON list.
     */
    private String hashCode;

    /**
     * Host callback that plays a manual; once it is invoked, this class does not continue the
     * authorization flow.
     */
    public interface OnPlayerListener {
        void play(UserManual manual);
    }

    private OnPlayerListener mOnPlayerListener;
    private String type;
    private String createDate;
    /**
     * Kind of code in use. The values tested here are Auth, Limit, TrustUser, NoTrustUser, NoLimit
     * and Factory; the kind decides the validity rule and the trust level written to the device
     * record.
     */
    String codeFlag;
    private String noTrustUserCode;
    private String trustUserCode;

    private Context mContext;
    /**
     * Location fields hold the last successful fix as strings; they are compared with and copied
     * into the remote record.
     */
    private String longitude;
    private String latitude;
    private String province;
    private String city;
    private String country;
    private String address;
    private String district;
    /**
     * Whether the request uses an A code. It skips the TimeCode check in queryMcuID and is forced
     * to true in authorizedCertificationByRemote when the record's trust user is A and the code is
     * not TrustUser. The value lasts until the next auth call.
     */
    boolean mACode;

    /**
     * Services are fetched once here, so BaseApplication must have created them before this
     * manager is built.
     */
    public AuthorizedManager() {
        this.iBluetoothService = BaseApplication.getIBluetoothService();
        locationSyncBinder = BaseApplication.getLocationSyncBinder();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 授权
     *
     * @param time       时间 ，如 （1H , 2H, ）
     */
    public void auth(String time, String codeFlag, String type, String createDate, String hashCode, boolean mACode) {
        // The guards run in order and each stops with a toast, except the time-code-error string,
        // which returns silently. mContext is dereferenced here, so onStart must already have been
        // called.
        if (TextUtils.isEmpty(time)) {
            ToastUtils.showShort(R.string.auth_time_null);
            return;
        }

        if (time.equalsIgnoreCase(mContext.getString(R.string.time_code_error))) {
            return;
        }

        if (iBluetoothService.isConnected() == false) {
            ToastUtils.showShort(R.string.ble_dissconnected);
            return;
        }

        if (NetworkUtil.isNetworkAvailable(mContext) == false) {
            ToastUtils.showShort(R.string.network_not_available);
            return;
        }
        // Request fields are stored only after every guard passes, so a rejected call leaves the
        // previous request's values in place.
        authTime = time;

        this.codeFlag = codeFlag;
        this.hashCode = hashCode;
        this.createDate = createDate;
        this.type = type;
        this.mACode = mACode;
        // The clear-device string goes to clearDeviceTime without a location fix; every other time
        // string needs a fix, and the location listener continues the flow.
        if (time.equals(mContext.getString(R.string.clear_device_code))) {
            clearDeviceTime();
        } else {
            startLocation();
        }


    }

    /**
     * The client is created once and kept; later calls just start it again. Once-location mode
     * gives each start a single result in aMapLocationListener, with mock locations and cached
     * fixes turned off.
     */
    private void startLocation() {
        if (mLocationClient == null) {
            // The client is given the application Context, not mContext.
            mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            option.setOnceLocation(true);
            option.setMockEnable(false);
            option.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(aMapLocationListener);
        }
        //启动定位
        mLocationClient.startLocation();
    }


    /**
     * Returns true only when the TimeCode JSON list has an entry whose hashCode equals the stored
     * hashCode and that entry's createDate passes the rule chosen by codeFlag. The first argument
     * is only checked for emptiness; the date actually tested comes from the matching entry.
     */
    private boolean checkTimeDateValid(String timeCodeCreateDate, String json) {
        if (TextUtils.isEmpty(timeCodeCreateDate)) {
            return false;
        }
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        if (TextUtils.isEmpty(hashCode)) {
            return false;
        }
        boolean valid = false;
        // 取匹配到的时间码自身的创建时间
        String codeCreateDate = null;

        try {

            // Scans in list order and stops at the first hash match, so with duplicate hashes the
            // earliest entry's createDate is used. A parse error is logged and leaves valid false,
            // so the method returns false below.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String type = (String) jsonObject.get("type");
                codeCreateDate = (String) jsonObject.get("createDate");
                String hashCode = (String) jsonObject.get("hashCode");
                if (this.hashCode.equals(hashCode)) {
                    valid = true;
                    break;
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "checkTimeDateValid: json解析错误");
            e.printStackTrace();
        }

        // Without a hash match the date rules are never consulted.
        if (valid == false) {
            return false;
        }
        if (TextUtils.isEmpty(codeCreateDate)) {
            return false;
        }
        if (TextUtils.isEmpty(codeFlag)) {
            return false;
        }

        Log.d(TAG, "checkTimeDateValid timeCodeCreateDate: " + codeCreateDate);
        valid = false;
        // Dispatch by code kind. NoLimit passes without a date check; any other flag, Factory
        // included, yields false.
        if ("Auth".equals(codeFlag)) {
            valid = authValid(codeCreateDate);
        } else if ("Limit".equals(codeFlag)) {
            valid = limitUserValid(codeCreateDate);
        } else if ("TrustUser".equals(codeFlag)) {
            valid = trustUserValid(codeCreateDate);
        } else if ("NoTrustUser".equals(codeFlag)) {
            valid = noTrustUserValid(codeCreateDate);
        } else if ("NoLimit".equals(codeFlag)) {
            valid = true;
        }
        Log.d(TAG, "当前的二维码类型是: " + codeFlag + " 二维码有效：" + valid);
        return valid;

    }

    /**
     * Accepts a createDate of the form year-month-day-H:M:S only when it falls on the same
     * calendar day and hour as now and the current minute is 0 to 30 past the created minute.
     * Example: created at 14:10, now 14:35 gives 25 and passes; now 14:45 gives 35 and fails; now
     * 15:05 fails on the hour although under an hour has passed. It also sets codeFlag to
     * TrustUser.
     */
    private boolean trustUserValid(String timeCodeCreateDate) {
        codeFlag = "TrustUser";
        // Splitting on '-' must give exactly four parts, the last being the clock time; any other
        // shape returns false. Non-numeric parts make parseInt throw out of this method.
        String[] times = timeCodeCreateDate.split("-");
        boolean valid = false;
        if (times.length == 4) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, hence month + 1 when it is compared with the code's
            // month below.
            int month = calendar.get(Calendar.MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int timeCodeCreateYear = Integer.parseInt(times[0]);
            int timeCodeCreateMonth = Integer.parseInt(times[1]);
            int timeCodeCreateDay = Integer.parseInt(times[2]);
            String timeCodeCreate = times[3];// 18:05:65
            timeCodeCreate = timeCodeCreate.trim();
            // The seconds part must be present but is never compared.
            String[] trustCode = timeCodeCreate.split(":");
            if (trustCode.length == 3) {
                int timeCodeCreateHour = Integer.parseInt(trustCode[0]);
                int timeCodeCreateMinute = Integer.parseInt(trustCode[1]);
                if (year - timeCodeCreateYear == 0 && month + 1 - timeCodeCreateMonth == 0 && day - timeCodeCreateDay == 0 && hour - timeCodeCreateHour == 0 && (minute - timeCodeCreateMinute >= 0 && minute - timeCodeCreateMinute <= 30)) {
                    valid = true;
                }
            }
        }
        return valid;

    }

    /**
     * Limit codes use the same day-window rule as Auth codes; only the codeFlag value differs.
     */
    private boolean limitUserValid(String timeCodeCreateDate) {
        codeFlag = "Limit";
        boolean valid = authValid(timeCodeCreateDate);
        return valid;
    }

    /**
     * Same same-hour, 0 to 30 minute window as trustUserValid, applied to NoTrustUser codes; it
     * also sets codeFlag.
     */
    private boolean noTrustUserValid(String timeCodeCreateDate) {
        codeFlag = "NoTrustUser";
        String[] times = timeCodeCreateDate.split("-");
        boolean valid = false;
        if (times.length == 4) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int timeCodeCreateYear = Integer.parseInt(times[0]);
            int timeCodeCreateMonth = Integer.parseInt(times[1]);
            int timeCodeCreateDay = Integer.parseInt(times[2]);
            String timeCodeCreate = times[3];// 18:05:65
            timeCodeCreate = timeCodeCreate.trim();
            String[] trustCode = timeCodeCreate.split(":");
            if (trustCode.length == 3) {
                int timeCodeCreateHour = Integer.parseInt(trustCode[0]);
                int timeCodeCreateMinute = Integer.parseInt(trustCode[1]);
                if (year - timeCodeCreateYear == 0 && month + 1 - timeCodeCreateMonth == 0 && day - timeCodeCreateDay == 0 && hour - timeCodeCreateHour == 0 && (minute - timeCodeCreateMinute >= 0 && minute - timeCodeCreateMinute <= 30)) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Compares only the year, month and day of createDate. At least three '-' parts are required,
     * so both date-only and date-time strings are accepted.
     */
    private boolean authValid(String timeCodeCreateDate) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String[] times = timeCodeCreateDate.split("-");
        if (times.length >= 3) {
            int timeCodeCreateYear = Integer.parseInt(times[0]);
            int timeCodeCreateMonth = Integer.parseInt(times[1]);
            int timeCodeCreateDay = Integer.parseInt(times[2]);
            Log.d(TAG, "timeCodeCreateYear: " + timeCodeCreateYear + " timeCodeCreateMonth: " + timeCodeCreateMonth + " timeCodeCreateDay: " + timeCodeCreateDay);
            // The two year tests are equivalent: both pass only when the code's year is not
            // earlier than the current year.
            if (timeCodeCreateYear - year >= 0 && year - timeCodeCreateYear <= 0) {
                //TODO 可验证限制天数小于30天
                int mons = timeCodeCreateMonth - (month + 1);
                boolean isDiff = mons == 0 && timeCodeCreateDay - day >= 0 && timeCodeCreateDay - day <= 30;
                if (isDiff) {
                    return true;
                } else {
                    if (mons == 1 && ((31 - timeCodeCreateDay) + day) <= 30) {
                        return true;
                    }
                }


                //TODO 可验证限制天数小于30天
                boolean isDiffUpper = (month + 1 - timeCodeCreateMonth) == 0 && day - timeCodeCreateDay <= 30;
                // The second pair covers a code dated before today: the same month with today at
                // most 30 days after it, or the previous month. Example: a code on day 20 of last
                // month with today on day 5 gives (31 - 20) + 5 = 16 and passes; a code on day 1
                // gives 30 + 5 = 35 and fails.
                if (isDiffUpper) {
                    return true;
                } else {
                    boolean isDiffUpperOneMonth = month + 1 - timeCodeCreateMonth == 1 && ((31 - timeCodeCreateDay) + day) <= 30;
                    if (isDiffUpperOneMonth) {
                        return true;
                    }
                }


            }
        }
        return false;

    }


    /**
     * 检查设备是否需要手册说明
     */
    public void checkDeviceUserManual() {

        // Re-reads the device id before anything else; a failed or empty reply ends the flow with
        // a retry toast. For device id 0x05 the H02A-1 manual is offered first unless the video
        // preferences mark it done, and after the manual plays the permission checks are not
        // started here.
        InstructionUtils.getInstance().queryDeviceId(new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String hexData) {
                if (result && !TextUtils.isEmpty(hexData)) {
                    if (Dispatcher.getInstance().getCurrentDeviceId() == (byte) 0x05) {
                        SPUtils spUtils = SPUtils.getInstance("video");
                        boolean isNeedShowTimeUserManual2 = spUtils.getBoolean("H02A-1-done", false);
                        if (isNeedShowTimeUserManual2) {
                            checkRootPermissions();
                        } else {
                            // With no listener set, an unwatched manual ends the flow with nothing
                            // shown.
                            if (mOnPlayerListener != null) {
                                mOnPlayerListener.play(UserManual.H02A_1);
                            }
                        }
                    } else {
                        checkRootPermissions();
                    }


                } else {
                    CustomToast.showSafeToast(R.string.try_agin, 2 * 1000);
                }
            }

            @Override
            public void onError(String hexData) {
                CustomToast.showSafeToast(R.string.data_error, 4 * 1000);
            }
        });
    }


    //若Bmob中存在管理员配置，则直接授权；
    //否则检查用户权限；
    private void checkRootPermissions() {
        // A phone found in ApprovalManager skips the per-user approval check and goes straight to
        // queryMcuID; otherwise checkUserPermissions runs. The loading dialog opened here stays
        // up, and later steps close it.
        userLoginPhone = SPUtils.getInstance("login").getString(Constants.LOGIN_PHONE, "");
        showAuthLoadding();
        // 判断是高级账号吗
        BmobQuery query = new BmobQuery();
        query.addWhereEqualTo("phoneNumber", userLoginPhone);
        // Results are observed on the main thread; any query error closes the dialog and shows a
        // network toast.
        query.findObjectsObservable(ApprovalManager.class).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // A null result and an empty result are both treated as not a manager.
            if (result == null || result.size() == 0) {
                checkUserPermissions();
            } else {
                // 2 验证成功，允许授权
                queryMcuID();
            }
        }, throwable -> {
            closeLoadding();
            ToastUtils.showShort("网络异常，请稍后再试");
        });


    }


    /**
     * 检查用户是否存在权限
     */
    private void checkUserPermissions() {

        // Looks up the user's own approval request by login phone. Whether a request exists, and
        // for which device type, decides which device ids may continue to queryMcuID; a query
        // error closes the dialog with a network toast.
        userLoginPhone = SPUtils.getInstance("login").getString(Constants.LOGIN_PHONE, "");
        BmobQuery<ApprovalUser> approvalCodeBmobQuery = new BmobQuery();
        approvalCodeBmobQuery.addWhereEqualTo("needApprovalNumber", userLoginPhone);
        approvalCodeBmobQuery.findObjectsObservable(ApprovalUser.class).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (result != null && result.size() != 0) {//存在Bmob权限表中
                // Only the first matching request is used; its approval status and device type are
                // captured for the device-id callback.
                ApprovalUser approvalUser = result.get(0);
                boolean approvalStatus = approvalUser.isApprovalStatus();
                // 查询设备ID
                InstructionUtils.getInstance().queryDeviceId(new BaseCallback() {
                    @Override
                    public void onMatchResult(boolean result, String hexData) {
                        if (result && !TextUtils.isEmpty(hexData)) {
                            byte currentDevice = Dispatcher.getInstance().getCurrentDeviceId();
                            // These ids return right after queryMcuID, so approval status is never
                            // consulted for them.
                            if (currentDevice == (byte) 0x05) {
                                queryMcuID();
                                return;
                            } else if (currentDevice == (byte) 0x09) {
                                queryMcuID();
                            } else if (currentDevice == (byte) 0x04) {
                                // For id 0x04, a request for another device type ends the flow; an
                                // h02b request continues to the approval-status check.
                                if (!"h02b".equalsIgnoreCase(approvalUser.getDeviceType())) {
                                    closeLoadding();
                                    CustomToast.showSafeToast(R.string.cannot_auth, 2 * 1000);
                                    return;
                                }
                            } else if (currentDevice == (byte) 0x06) {
                                queryMcuID();
                                return;
                            } else if (currentDevice == (byte) 0x02) {
                                queryMcuID();
                                return;
                            }


                            // Reached by every id whose branch above did not return; an unapproved
                            // request ends with the pending-approval toast.
                            if (!approvalStatus) {
                                closeLoadding();
                                CustomToast.showSafeToast(R.string.approval_now, 2 * 1000);
                            } else {
                                queryMcuID();
                            }


                        } else {
                            closeLoadding();
                            CustomToast.showSafeToast(R.string.try_agin, 2 * 1000);
                        }
                    }
                });


            } else {//不存在Bmob权限表中--未审批
                InstructionUtils.getInstance().queryDeviceId(new BaseCallback() {
                    @Override
                    public void onMatchResult(boolean result, String hexData) {
                        if (result && !TextUtils.isEmpty(hexData)) {
                            byte currentDevice = Dispatcher.getInstance().getCurrentDeviceId();
                            // Without a request these ids still go to queryMcuID; any other id is
                            // sent to the approval dialog.
                            if (currentDevice == (byte) 0x06 || currentDevice == (byte) 0x05 || (byte) 0x02 == currentDevice || currentDevice == (byte) 0x09) {
                                queryMcuID();
                            } else {
                                // The 300 ms delay runs on the main handler, so an onStop before
                                // it fires drops the dialog.
                                mainHandler.postDelayed(() -> {
                                    closeLoadding();
                                    showDialog();
                                }, 300);
                            }

                        } else {
                            closeLoadding();
                            CustomToast.showSafeToast(R.string.try_agin, 2 * 1000);
                        }
                    }

                });


            }
        }, throwable -> {
            closeLoadding();
            CustomToast.showSafeToast(R.string.network_error, 1 * 1000);
        });
    }


    /**
     * 清空机器时间，在硬件没有时间的情况下面，可以直接将远程的auth_time_count清空
     */
    private void clearDeviceTime() {

        // Device id 0x02 clears only the remote count and leaves the device memory alone. For
        // other ids the remote record decides. With no trust user and a code other than Auth, the
        // clear code must fall inside the 30-minute window. With a trust user, only a Factory
        // code, an A record with an A code, or a B record or Auth code is accepted. Accepted cases
        // clear the device first and the remote record only after the device confirms.
        InstructionUtils.getInstance().queryDeviceId(new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String hexData) {
                if (result && !TextUtils.isEmpty(hexData)) {
                    if (Dispatcher.getInstance().getCurrentDeviceId() == (byte) 0x02) {
                        clearRemoteTime(hexData);
                    } else {
                        // For other ids the remote record for this device id is needed before
                        // anything is cleared.
                        locationSyncBinder.queryMcu(hexData, object -> {
                            if (object != null) {
                                GarroviaDevice garroviaDevice = (GarroviaDevice) object;
                                String trustUser = garroviaDevice.getTrustUser();
                                // isNotTrust marks a record with no trust user; an Auth code is
                                // sent to the second branch even then.
                                boolean isNotTrust = TextUtils.isEmpty(trustUser) && !"Auth".equals(codeFlag);

                                if (isNotTrust) {
                                    if (checkClearCodeValid()) {
                                        InstructionUtils.getInstance().clearDeviceTime(new BaseCallback() {
                                            @Override
                                            public void onMatchResult(boolean cleared, String data) {
                                                if (cleared) {
                                                    clearRemoteTime(hexData);
                                                } else {
                                                    CustomToast.showSafeToast(R.string.clear_device_time_fail, 500);
                                                }
                                            }
                                        });
                                    } else {
                                        CustomToast.showSafeToast(R.string.clear_device_time_fail, 500);
                                    }


                                } else {
                                    // These zero counts are set on this fetched copy only;
                                    // clearRemoteTime queries the record again and saves its own
                                    // zero.
                                    if ("Factory".equals(codeFlag)) {
                                        garroviaDevice.setAuth_time_count(0);
                                    } else if ("A".equals(trustUser) && mACode) {
                                        garroviaDevice.setAuth_time_count(0);
                                    } else if ("B".equals(trustUser) || "Auth".equals(codeFlag)) {
                                        garroviaDevice.setAuth_time_count(0);
                                    } else {
                                        CustomToast.showSafeToast(R.string.clear_device_time_fail, 500);
                                        return;
                                    }
                                    //清空设备存储的时间
                                    InstructionUtils.getInstance().clearDeviceTime(new BaseCallback() {
                                        @Override
                                        public void onMatchResult(boolean cleared, String data) {
                                            if (cleared) {
                                                clearRemoteTime(hexData);
                                            } else {
                                                CustomToast.showSafeToast(R.string.clear_device_time_fail, 500);
                                            }
                                        }
                                    });

                                }

                            } else {
                                // A missing remote record fails the clear without contacting the
                                // device.
                                CustomToast.showSafeToast(R.string.clear_device_time_fail, 500);
                            }
                        });
                    }

                } else {
                    CustomToast.showSafeToast(R.string.clear_device_time_fail, 500);
                }
            }
        });

    }

    /**
     * Applies trustUserValid's same-hour, 0 to 30 minute window to the createDate passed to auth;
     * an empty createDate fails at once. Example: created at 09:00, a check at 09:30 gives 30 and
     * passes, while one at 09:31 fails.
     */
    final boolean checkClearCodeValid() {
        if (TextUtils.isEmpty(createDate)) {
            return false;
        }
        boolean valid = false;
        String[] times = createDate.split("-");
        if (times.length == 4) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int timeCodeCreateYear = Integer.parseInt(times[0]);
            int timeCodeCreateMonth = Integer.parseInt(times[1]);
            int timeCodeCreateDay = Integer.parseInt(times[2]);
            String timeCodeCreate = times[3];// 18:05:65
            timeCodeCreate = timeCodeCreate.trim();
            String[] trustCode = timeCodeCreate.split(":");
            if (trustCode.length == 3) {
                int timeCodeCreateHour = Integer.parseInt(trustCode[0]);
                int timeCodeCreateMinute = Integer.parseInt(trustCode[1]);
                if (year - timeCodeCreateYear == 0 && month + 1 - timeCodeCreateMonth == 0 && day - timeCodeCreateDay == 0 && hour - timeCodeCreateHour == 0 && (minute - timeCodeCreateMinute >= 0 && minute - timeCodeCreateMinute <= 30)) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Re-fetches the record by device id and always saves auth_time_count as 0. A record with a
     * trust user and a Factory code also loses its location, trust user, factory date, phone and
     * version data, so isNotTrust treats it as unclaimed afterwards. With no binder or no record
     * nothing happens, not even a toast, and the success toast waits for the update callback.
     */
    final void clearRemoteTime(String hexData) {
        if (locationSyncBinder != null) {
            locationSyncBinder.queryMcu(hexData, object -> {
                Log.i(TAG, "clearRemoteData: " + object);

                if (object != null) {
                    GarroviaDevice garroviaDevice = (GarroviaDevice) object;
                    String clearTrustUser = garroviaDevice.getTrustUser();
                    if (!TextUtils.isEmpty(clearTrustUser) && "Factory".equals(codeFlag)) {
                        garroviaDevice.setAuth_time_count(0);
                        garroviaDevice.setDistrict("");
                        garroviaDevice.setCountry("");
                        garroviaDevice.setLongitude("");
                        garroviaDevice.setLatitude("");
                        garroviaDevice.setCity("");
                        garroviaDevice.setAddress("");
                        garroviaDevice.setProvince("");
                        garroviaDevice.setTrustUser("");
                        garroviaDevice.setFactoryDate("");
                        garroviaDevice.setPhoneInfo("");
                        garroviaDevice.setAuthPhoneNumber("");
                        garroviaDevice.setVersion("");
                    }


                    // Applied on every path, so a non-factory clear keeps the claim and location
                    // and loses only the counted minutes.
                    garroviaDevice.setAuth_time_count(0);
                    locationSyncBinder.updateDevice(garroviaDevice, garroviaDevice1 -> {
                        ToastUtils.showShort(R.string.clear_device_time_success);
                    });


                }
            });
        }
    }


    /**
     * Continues the flow after startLocation. Error code zero stores the fix and moves on to
     * checkDeviceUserManual; any other code shows a no-address toast and ends the request. The
     * stored city later pins the device's remote record.
     */
    private AMapLocationListener aMapLocationListener = (AMapLocation amapLocation) -> {
        if (amapLocation.getErrorCode() == 0) {
            //可在其中解析amapLocation获取相应内容。
            Log.d(TAG, "onLocationChanged: " + amapLocation.getAddress() + " \n 国家: " + amapLocation.getCountry() + " 省: " + amapLocation.getProvince() + " 城市: " + amapLocation.getCity());
            city = amapLocation.getCity();
            district = amapLocation.getDistrict();
            country = amapLocation.getCountry();
            // Coordinates are stored as their decimal string form by string concatenation.
            latitude = amapLocation.getLatitude() + "";
            longitude = amapLocation.getLongitude() + "";
            province = amapLocation.getProvince();
            address = amapLocation.getAddress();
            checkDeviceUserManual();

        } else {
            //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
            Log.e("AmapError", "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
            ToastUtils.showLong(mContext.getResources().getString(R.string.no_valid_address));


        }
    };

    /**
     * Reuses the shared dialog with the given submission texts; back presses are intercepted while
     * it shows.
     */
    private void showSubmitLoadding(String loading, String success, String failed) {
        if (ld == null) {
            ld = new LoadingDialog(mContext);
        }

        ld.setLoadingText(loading)
                .setSuccessText(success)
                .setFailedText(failed)
                .setInterceptBack(true).show();
    }

    /**
     * The same shared dialog with authorization texts; it is shown when the permission checks
     * start and again in queryMcuID.
     */
    private void showAuthLoadding() {
        if (ld == null) {
            ld = new LoadingDialog(mContext);
        }
        ld.setLoadingText("正在授权")
                .setSuccessText("授权成功")
                .setFailedText("授权失败")
                .setInterceptBack(true).show();

    }

    /**
     * The success and failure helpers play the dialog's result animation instead of a plain close;
     * before the dialog exists they do nothing.
     */
    private void showAuthSuccess() {
        if (ld != null) {
            ld.loadSuccess();
            ld.closeSuccessAnim();
        }
    }

    private void showAuthFail() {
        if (ld != null) {
            ld.loadFailed();
            ld.closeFailedAnim();
        }
    }

    /**
     * Plain close used on error and rejection paths; it does nothing when no dialog was ever
     * built.
     */
    final void closeLoadding() {
        if (ld != null) {
            ld.close();
        }
    }


    /**
     * 查询MCUID
     */
    final void queryMcuID() {
        // Final gate before the record is written. It reads the device id and maps it to a
        // TimeCode type. Unless this is an A code, the scanned hash must be listed and valid in
        // that type's single TimeCode row. A codes skip the check and go to authorization for any
        // device id; non-A codes on ids with no type string are reported as expired.
        userLoginPhone = SPUtils.getInstance("login").getString(Constants.LOGIN_PHONE, "");
        SPUtils spUtilBlue = SPUtils.getInstance("sp_ble");
        macAddress = spUtilBlue.getString("sp_mac_address");

        showAuthLoadding();
        InstructionUtils.getInstance().queryDeviceId(new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String hexData) {
                // mcuId is kept for creating a new record; hexData is also passed on directly.
                if (result && !TextUtils.isEmpty(hexData)) {
                    mcuId = hexData;
                    byte currentDevice = Dispatcher.getInstance().getCurrentDeviceId();

                    String deviceStr = null;
                    // Ids 0x05 and 0x09 share the h02a1 TimeCode row and 0x06 uses hopes1; other
                    // ids leave deviceStr null.
                    if (currentDevice == (byte) 0x05 || currentDevice == (byte) 0x09) {
                        deviceStr = "h02a1";
                    } else if (currentDevice == (byte) 0x06) {
                        deviceStr = "hopes1";
                    }
                    if (!mACode && deviceStr != null) {
                        BmobQuery bmobQuery = new BmobQuery();
                        bmobQuery.addWhereEqualTo("type", deviceStr);
                        bmobQuery.findObjects(new FindListener<TimeCode>() {
                            @Override
                            public void done(List<TimeCode> codes, BmobException e) {
                                if (e == null) {
                                    // Only a single matching row is evaluated; with zero or
                                    // several rows neither branch here runs.
                                    if (codes.size() == 1) {
                                        TimeCode timeCode = codes.get(0);
                                        String createDate = timeCode.getCreateDate();
                                        String json = timeCode.getTimeCodes();
                                        boolean isValid = checkTimeDateValid(createDate, json);
                                        if (isValid) {
                                            authorizedCertification(hexData);
                                            return;

                                        } else {
                                            closeLoadding();
                                            // Posted with zero delay, so the toast runs on the
                                            // main thread after the dialog is closed.
                                            mainHandler.postDelayed(() -> CustomToast.showSafeToast(R.string.auth_time_expired, 6 * 1000), 0);
                                            return;
                                        }
                                    }
                                } else {
                                    closeLoadding();
                                    ToastUtils.showShort("网络异常，请稍后再试");
                                }
                            }
                        });

                    } else {
                        if (mACode) {
                            authorizedCertification(hexData);
                        } else {
                            closeLoadding();
                            mainHandler.postDelayed(() -> CustomToast.showSafeToast(R.string.auth_time_expired, 6 * 1000), 0);

                        }

                    }
                } else {
                    // A failed or empty reply plays the failure animation instead of closing the
                    // dialog.
                    showAuthFail();
                }
            }

            @Override
            public void onError(String hexData) {
                closeLoadding();
                mainHandler.postDelayed(() -> CustomToast.showSafeToast(R.string.data_error, 4 * 1000), 0);

            }
        });

    }


    /**
     * Delegates to MainActivity, so mContext must be a MainActivity or the cast throws. The device
     * id picks the label passed along with authTime, and ids with no label give false.
     */
    private boolean checkTimeCodeValid() {
        MainActivity mainActivity = (MainActivity) mContext;
        byte currentDevice = Dispatcher.getInstance().getCurrentDeviceId();
        if (currentDevice == (byte) 0x05) {
            return mainActivity.checkTimeCodeByDeivceValid("A1", authTime);
        } else if (currentDevice == (byte) 0x04) {
            return mainActivity.checkTimeCodeByDeivceValid("B", authTime);
        } else if (currentDevice == (byte) 0x06 || currentDevice == (byte) 0x02) {
            return mainActivity.checkTimeCodeByDeivceValid("hopes_gold", authTime);
        }
        return false;
    }

    /**
     * 根据远程设备记录进行授权
     *
     * @param mcuId
     */
    private void authorizedCertificationByRemote(String mcuId) {
        // Updates an existing record, or creates one, and only then sends the instruction. For an
        // existing record, an empty remote city adopts the current fix and a different city stops
        // the flow. The new total minutes must then stay within MAX_AUTH_TIME_COUNT unless the
        // code is NoLimit. The trust level written depends on the current trust user, codeFlag and
        // mACode.
        locationSyncBinder.queryMcu(mcuId, object -> {
            if (object != null) {

                GarroviaDevice garroviaDevice = (GarroviaDevice) object;

                String remoteCity = garroviaDevice.getCity();
                if (TextUtils.isEmpty(remoteCity)) {
                    garroviaDevice.setCity(city);
                    garroviaDevice.setDistrict(district);
                    garroviaDevice.setLatitude(latitude);
                    garroviaDevice.setLongitude(longitude);
                    garroviaDevice.setCountry(country);
                    garroviaDevice.setProvince(province);
                    garroviaDevice.setAddress(address);

                } else {
                    // The city comparison ignores case. Each rejection first closes the dialog,
                    // then shows its toast 200 ms later through the main handler.
                    if (!remoteCity.equalsIgnoreCase(city)) {
                        mainHandler.post(() -> closeLoadding());
                        mainHandler.postDelayed(() -> ToastUtils.showLong(mContext.getResources().getString(R.string.no_valid_address)), 200);
                        return;
                    }
                }

                // Example: a record holding 21000 minutes with a 12H code adds 720 for 21720,
                // above 21600, so the request is refused; a 2H code gives 21120 and continues.
                int addAuthTime = calcAuthTime(authTime);
                int auth_time_count = garroviaDevice.getAuth_time_count() + addAuthTime;
                if (auth_time_count > MAX_AUTH_TIME_COUNT && !"NoLimit".equals(codeFlag)) {
                    mainHandler.post(() -> closeLoadding());
                    mainHandler.postDelayed(() -> ToastUtils.showShort(R.string.max_auth_time), 200);
                    return;
                }
                String trustUser = garroviaDevice.getTrustUser();
                Log.e(TAG, "授权, 当前用户是: " + trustUser + ",用的码是: " + codeFlag + ",A码: " + mACode);
                // A TrustUser code upgrades an A record to B and saves it at once. Any other code
                // on an A record is treated as an A code from here on, which puts it through the
                // payment checks below.
                if (!TextUtils.isEmpty(trustUser) && "A".equals(trustUser)) {
                    if ("TrustUser".equals(codeFlag)) {
                        garroviaDevice.setTrustUser("B");
                        garroviaDevice.setBluetoothAddress(macAddress);
                        garroviaDevice.setAuthPhoneNumber(userLoginPhone);
                        garroviaDevice.setAuth_time_count(auth_time_count);
                        garroviaDevice.setPhoneInfo(SystemUtils.getSystemModel() + " : " + SystemUtils.getSystemVersion());
                        // This save runs alongside the later update, which writes the whole record
                        // again with trust user B because mACode is now false.
                        locationSyncBinder.updateDevice(garroviaDevice, device -> {
                        mainHandler.postDelayed(() -> {
                                    ToastUtils.showShort("验证成功，正在授权");
                                }, 200);
                        });
                        mACode = false;
                    } else {
                        if (!mACode)
                            mACode = true;
                    }
                }

                // A-code path. A paid record's factory date must give a positive day count from
                // DateUtils against now, and an unpaid record must be under 365 days from
                // creation. Either failure closes the dialog and opens MemberServiceActivity after
                // 2 seconds, and an unparsable date ends with a toast.
                if (mACode) {
                    Date date = new Date(System.currentTimeMillis());
                    if (garroviaDevice.isPayStatus()) {
                        String timeDate = garroviaDevice.getFactoryDate();
                        Log.d(TAG, "支付时间: " + timeDate);
                        SimpleDateFormat java_sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Date systemFactoryDate = null;
                        try {
                            systemFactoryDate = java_sdf.parse(timeDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A failed parse is caught and leaves the date null, which this check
                        // turns into the expiry toast.
                        if (systemFactoryDate == null) {
                            mainHandler.post(() -> {
                                closeLoadding();

                            });

                            mainHandler.post(() -> {
                                ToastUtils.showShort("您的服务已到期，请联系售后");
                            });

                            return;
                        }
                        int day = DateUtils.differentDaysByMillisecond(date, systemFactoryDate);
                        Log.d(TAG, "已经支付是否过期: " + day);
                        // A day count of zero or less means the paid period has run out.
                        if (day <= 0) {
                            mainHandler.post(() -> closeLoadding());
                            mainHandler.postDelayed(() -> ActivityUtils.startActivity(new Intent(mContext, MemberServiceActivity.class)), 2000);

                            return;
                        }
                    } else {
                        String createdAt = garroviaDevice.getCreatedAt();
                        SimpleDateFormat java_sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Date systemFactoryDate = null;
                        try {
                            systemFactoryDate = java_sdf.parse(createdAt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (systemFactoryDate == null) {
                            mainHandler.post(() -> {
                                closeLoadding();
                            });

                            mainHandler.post(() -> ToastUtils.showShort("授权失败，请联系售后"));

                            return;
                        }
                        int day = DateUtils.differentDaysByMillisecond(systemFactoryDate, date);
                        Log.d(TAG, "未支付，还剩可用天数: " + day + " 创建的时间是: " + createdAt + " 当前的时间是: " + java_sdf.format(date));
                        // Example: a record created 400 days ago gives 400, at least 365, so the
                        // user is sent to member service; 100 days continues.
                        if (day >= 365) {
                            mainHandler.post(() -> closeLoadding());
                            mainHandler.postDelayed(() -> ActivityUtils.startActivity(new Intent(mContext, MemberServiceActivity.class)), 2000);
                            return;
                        }

                    }

                    // Passing the A checks keeps or sets the record's trust user as A.
                    garroviaDevice.setTrustUser("A");

                } else {
                    // Non-A codes: NoTrustUser claims the record as A and stamps the factory date
                    // with the current time; Auth and every other code write B.
                    if ("Auth".equals(codeFlag)) {

                        garroviaDevice.setTrustUser("B");

                    } else if ("NoTrustUser".equals(codeFlag)) {
                        Date date = new Date(System.currentTimeMillis());

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd- hh:mm:ss");
                        String factoryDate = format.format(date);
                        garroviaDevice.setFactoryDate(factoryDate);
                        garroviaDevice.setTrustUser("A");
                    } else {
                        garroviaDevice.setTrustUser("B");

                    }
                }

                // Every path that gets here sets these shared fields. The update callback is
                // empty, and realAuth starts at once without waiting for the save.
                garroviaDevice.setBluetoothAddress(macAddress);
                garroviaDevice.setAuthPhoneNumber(userLoginPhone);
                garroviaDevice.setAuth_time_count(auth_time_count);
                garroviaDevice.setPhoneInfo(SystemUtils.getSystemModel() + " : " + SystemUtils.getSystemVersion());
                garroviaDevice.setVersion("Android: " + AppUtils.getAppVersionName());
                locationSyncBinder.updateDevice(garroviaDevice, device -> {
                });
                realAuth(authTime);

            } else {
                //第一次插入数据
                GarroviaDevice garroviaDevice = new GarroviaDevice();

                // First record for this device id. Limit and NoTrustUser codes claim it as A and
                // all other codes as B. Unlike the existing-record path, no city or total-minute
                // check applies.
                if ("Limit".equals(codeFlag)) {
                    garroviaDevice.setTrustUser("A");

                } else if ("Auth".equals(codeFlag)) {
                    garroviaDevice.setTrustUser("B");

                } else if ("NoTrustUser".equals(codeFlag)) {
                    garroviaDevice.setTrustUser("A");
                } else {
                    garroviaDevice.setTrustUser("B");

                }
                garroviaDevice.setMcu_id(mcuId);
                garroviaDevice.setBluetoothAddress(macAddress);
                garroviaDevice.setAuthPhoneNumber(userLoginPhone);
                garroviaDevice.setAuth_time_count(calcAuthTime(authTime));
                //定位
                garroviaDevice.setCity(city);
                garroviaDevice.setDistrict(district);
                garroviaDevice.setLatitude(latitude);
                garroviaDevice.setLongitude(longitude);

                garroviaDevice.setCountry(country);
                garroviaDevice.setProvince(province);
                garroviaDevice.setAddress(address);

                garroviaDevice.setVersion("Android: " + AppUtils.getAppVersionName());
                garroviaDevice.setPhoneInfo(SystemUtils.getSystemModel() + " : " + SystemUtils.getSystemVersion());
                // The instruction is sent only after the save returns a non-empty object id;
                // otherwise the failure animation plays.
                locationSyncBinder.saveDevice(garroviaDevice, s -> {
                    if (!TextUtils.isEmpty(s)) {
                        realAuth(authTime);
                        return;
                    }
                    showAuthFail();
                });
            }


        });

    }

    /**
     * Passes straight through to the remote-record step used by queryMcuID.
     */
    private void authorizedCertification(String mcuId) {
        authorizedCertificationByRemote(mcuId);
    }

    /**
     * Sends the time string to the device as the auth instruction. DialogUtil.hide runs on either
     * result, and the shared loading dialog shows success or failure 200 ms later through the main
     * handler.
     */
    private void realAuth(String authTime) {
        InstructionUtils.getInstance().auth(authTime, new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String hexData) {
                DialogUtil.hide();
                if (result) {
                    mainHandler.postDelayed(() -> showAuthSuccess(), 200);

                } else {
                    mainHandler.postDelayed(() -> showAuthFail(), 200);
                }
            }
        });
    }


    /**
     * Converts the time string to minutes. A string containing H drops its last character and
     * multiplies by 60; one containing MIN drops three characters; anything else gives 0.
     * Examples: 2H gives 120, 30MIN gives 30, an empty string gives 0. A number part that is not
     * an integer, such as 1.5H, makes parseInt throw.
     */
    private int calcAuthTime(String authTime) {
        if (TextUtils.isEmpty(authTime)) {
            return 0;
        }
        boolean minFlat = authTime.contains("MIN");
        boolean hourFlat = authTime.contains("H");
        int authMinTime = 0;
        if (hourFlat) {
            int value = Integer.parseInt(authTime.substring(0, authTime.length() - 1));
            authMinTime = value * 60;
        } else {
            if (minFlat) {
                int value = Integer.parseInt(authTime.substring(0, authTime.length() - 3));
                authMinTime = value;
            }
        }
        return authMinTime;
    }

    /**
     * Must be called before auth. The Context is used for strings, the location client, dialogs
     * and activity starts, and the loading dialog keeps the Context it was first built with.
     */
    public void onStart(Context context) {
        this.mContext = context;
    }

    /**
     * Cancels pending main-handler posts, so delayed toasts, dialog results and a scheduled
     * member-service start never run.
     */
    public void onStop() {
        refreshResource();
    }

    /**
     * Releases the location client if one was created.
     */
    public void onDestroy() {
        if (mLocationClient != null)
            mLocationClient.onDestroy();
    }

    /**
     * The dialog's submit button passes the entered manager phone to submitAuthCertification, and
     * show is skipped while the dialog is already up.
     */
    final void showDialog() {
        AuthorizedManager authorizedManager = this;
        if (mAlertDialog == null) {
            mAuthDialog = new AuthDialog(mContext);
            mAuthDialog.setOnSubmitClickListener((phoneNumber) -> {
                authorizedManager.submitAuthCertification(phoneNumber);
            });
        }
        if (!mAuthDialog.isShowing())
            mAuthDialog.show();

    }

    /**
     * 提交授权
     */
    private void submitAuthCertification(String approvalManagerPhoneNumber) {
        // Files an approval request with the manager whose phone was entered. The device id picks
        // the device type, and the manager must exist and be root or hold that type or all as
        // permission. The request is merged into the manager's approveds list by requester phone,
        // then saved as its own ApprovalUser row, which checkUserPermissions later finds.
        showSubmitLoadding("正在提交", "提交成功", "提交失败");
        InstructionUtils.getInstance().queryDeviceId(new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String hexData) {
                if (result && !TextUtils.isEmpty(hexData)) {
                    byte currentDevice = Dispatcher.getInstance().getCurrentDeviceId();
                    // Only ids 0x05, 0x04 and 0x06 can request approval; the others end with a
                    // not-found toast.
                    if (currentDevice == (byte) 0x05) {
                        deviceType = "h02a";
                    } else if (currentDevice == (byte) 0x04) {
                        deviceType = "h02b";
                    } else if (currentDevice == (byte) 0x06) {
                        deviceType = "hope-s1";
                    } else {
                        CustomToast.showSafeToast(R.string.not_found_device, 2 * 1000);
                        return;
                    }
                    // 判断是高级账号吗
                    BmobQuery query = new BmobQuery();
                    query.addWhereEqualTo("phoneNumber", approvalManagerPhoneNumber);
                    query.findObjectsObservable(ApprovalManager.class).observeOn(AndroidSchedulers.mainThread()).subscribe(result1 -> {
                        if (result1 != null && result1.size() != 0) {
                            // Only the first manager with that phone is used.
                            ApprovalManager approvalManager = result1.get(0);
                            Boolean root = approvalManager.isRoot();
                            String permissions = approvalManager.getPermissions();
                            List<ApprovalUser> approveds = approvalManager.getApproveds();
                            // A null list is replaced by an empty one so the merge loop below can
                            // run.
                            if (approveds == null) {
                                approveds = new ArrayList<>();
                            }
                            // The permission test ignores case; a non-root manager whose
                            // permission names another type is rejected.
                            if (!deviceType.equalsIgnoreCase(permissions) && !root && !"all".equalsIgnoreCase(permissions)) {
                                closeLoadding();
                                CustomToast.showSafeToast(R.string.not_found_approval_manager, 2 * 1000);
                                return;
                            }
                            ApprovalUser insert = new ApprovalUser();


                            // hope-s1 requests made to the administor number are stored as
                            // approved, so the next checkUserPermissions passes; all others start
                            // unapproved.
                            if ("hope-s1".equalsIgnoreCase(deviceType) && administor.equalsIgnoreCase(approvalManagerPhoneNumber)) {
                                insert.setApprovalStatus(true);
                            } else {
                                insert.setApprovalStatus(false);
                            }

                            insert.setDeviceType(deviceType);
                            // The approval date is stamped as year-month-day- hour:minute:second
                            // on a 24-hour clock.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
                            String approvalDate = format.format(new Date(System.currentTimeMillis()));
                            insert.setApprovalDate(approvalDate);
                            // The requester number is the userLoginPhone left by the last
                            // permission check; it is not re-read here.
                            insert.setNeedApprovalNumber(userLoginPhone);
                            insert.setManagerNumber(approvalManagerPhoneNumber);

                            boolean hasApproval = false;
                            // A repeat request from the same phone overwrites the existing list
                            // entry, matched ignoring case, instead of adding a duplicate.
                            for (ApprovalUser userApproval : approveds) {
                                String phoneNumber = userApproval.getNeedApprovalNumber();
                                if (phoneNumber.equalsIgnoreCase(insert.getNeedApprovalNumber())) {
                                    userApproval.setManagerNumber(insert.getManagerNumber());
                                    userApproval.setApprovalDate(insert.getApprovalDate());
                                    userApproval.setDeviceType(deviceType);
                                    userApproval.setApprovalStatus(insert.isApprovalStatus());
                                    hasApproval = true;
                                    break;
                                }
                            }
                            if (!hasApproval) {
                                approveds.add(insert);
                            }
                            // The manager record is updated first; the separate ApprovalUser row
                            // is saved only if that update succeeds.
                            approvalManager.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    closeLoadding();
                                    if (e == null) {
                                        insert.save(new SaveListener<String>() {
                                            @Override
                                            public void done(String objectId, BmobException e) {
                                                if (e == null) {
                                                    // Both branches show the same pending-approval
                                                    // toast.
                                                    if (root) {
                                                        CustomToast.showSafeToast(R.string.approval_now, 2 * 1000);
                                                    } else {
                                                        CustomToast.showSafeToast(R.string.approval_now, 2 * 1000);
                                                    }

                                                } else {
                                                    closeLoadding();
                                                    CustomToast.showSafeToast(R.string.network_error, 1 * 1000);
                                                }
                                            }
                                        });


                                    } else {
                                        CustomToast.showSafeToast(R.string.network_error, 1 * 1000);

                                    }
                                }
                            });
                        } else {
                            closeLoadding();
                            CustomToast.showSafeToast(R.string.not_found_approval_manager, 2 * 1000);
                        }

                    }, throwable -> {
                        closeLoadding();
                        CustomToast.showSafeToast(R.string.network_error, 1 * 1000);
                    });


                } else {
                    closeLoadding();
                    CustomToast.showSafeToast(R.string.ble_already_dissconnected, 1 * 1000);
                }

            }


        });


    }

    /**
     * Passing null removes every callback and message queued on mainHandler.
     */
    private void refreshResource() {
        mainHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Without a listener, a device that needs the H02A-1 manual stops the flow silently.
     */
    public void setOnPlayListener(OnPlayerListener listener) {
        this.mOnPlayerListener = listener;
    }
}
