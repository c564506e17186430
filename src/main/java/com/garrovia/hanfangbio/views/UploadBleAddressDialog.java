/*
 * Shows the Bluetooth name and address held in the "sp_ble" preferences and lets the user register
 * that address in the Bmob DeviceList table. Upload first looks for rows with the same address and
 * saves a new row only when none is found, using the login phone number and a device type picked
 * by the checkbox. The disconnect button reports to the registered listener and then closes, while
 * cancel only closes. updateUI rereads the preferences so the text can be refreshed after they
 * change.
 */
package com.garrovia.hanfangbio.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.constant.Constants;
import com.garrovia.hanfangbio.data.bean.DeviceList;

import java.util.List;

public class UploadBleAddressDialog extends Dialog {

    private View rootView;
    private Button mBtnCancel;
    private Button mBtnDisconnected;
    private TextView mTvContent;
    private Button mBtnUpload;
    /**
     * Set through the overload below; it is called only from the disconnect button, not on every
     * close of the dialog.
     */
    private OnDismissListener onDismissListener;
    /**
     * Checked means the "hopes1" device type on upload, unchecked means "h02a".
     */
    private CheckBox mRbChooise;

    public UploadBleAddressDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public UploadBleAddressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected UploadBleAddressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.upload_bleaddress_layout, null);
        // The MATCH_PARENT values are overwritten at once, e.g. a 1080x1920 screen gives 900 x
        // 1280.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = ScreenUtils.getScreenWidth() * 5 / 6;
        params.height = ScreenUtils.getScreenHeight() * 2 / 3;
        setContentView(rootView, params);

        // init
        mBtnCancel = rootView.findViewById(R.id.btn_cancel);
        mBtnDisconnected = rootView.findViewById(R.id.btn_disconnected);
        mTvContent = rootView.findViewById(R.id.tv_content);
        mBtnUpload = rootView.findViewById(R.id.btn_upload);
        mRbChooise = rootView.findViewById(R.id.rb_chooise);

        // click
        mBtnCancel.setOnClickListener(view -> {
            dismiss();
        });
        mBtnDisconnected.setOnClickListener(view -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(rootView);
            }
            dismiss();
        });
        mBtnUpload.setOnClickListener(view -> {
            // upload
            upload();
        });

        // Missing or empty values are replaced by readable placeholders before the text is built.
        SPUtils spBle = SPUtils.getInstance("sp_ble");
        String deviceName = spBle.getString("sp_device_name", "");
        String macAddress = spBle.getString("sp_mac_address", "");
        if (TextUtils.isEmpty(deviceName)) deviceName = "未知名称";
        if (TextUtils.isEmpty(macAddress)) macAddress = "未知蓝牙地址";
        mTvContent.setText("您当前的蓝牙地址为: " + macAddress + "蓝牙名称为: " + deviceName);
    }

    /**
     * Same text as built in init; call it after "sp_ble" changes while this dialog instance is
     * kept.
     */
    public void updateUI() {
        SPUtils spBle = SPUtils.getInstance("sp_ble");
        String deviceName = spBle.getString("sp_device_name", "");
        String macAddress = spBle.getString("sp_mac_address", "");
        if (TextUtils.isEmpty(deviceName)) deviceName = "未知名称";
        if (TextUtils.isEmpty(macAddress)) macAddress = "未知蓝牙地址";
        mTvContent.setText("您当前的蓝牙地址为: " + macAddress + "蓝牙名称为: " + deviceName);
    }

    private void upload() {
        String phone = SPUtils.getInstance("login").getString(Constants.LOGIN_PHONE, "");
        String macAddress = SPUtils.getInstance("sp_ble").getString("sp_mac_address", "");
        BmobQuery<DeviceList> listBmobQuery = new BmobQuery<>();
        // The lookup matches on address alone, so a row saved under any phone number blocks a new
        // upload.
        listBmobQuery.addWhereEqualTo("bluetoothAddress", macAddress);
        listBmobQuery.findObjects(new FindListener<DeviceList>() {
            @Override
            public void done(List<DeviceList> list, BmobException e) {
                // When the query fails nothing is shown to the user.
                if (e == null) {
                    // An existing row only produces a long toast; no row is saved.
                    if (list != null && list.size() > 0) {
                        // 数据已经存在弹出提示框
                        ToastUtils.showLong("该设备已经存在，请联系售后处理");
                    } else {
                        // 我的设备没有, 开始上传我的设备
                        DeviceList deviceList = new DeviceList();
                        deviceList.setPhoneNumber(phone);
                        deviceList.setBluetoothAddress(macAddress);
                        if (mRbChooise.isChecked()) {
                            deviceList.setDeviceType("hopes1");
                        } else {
                            deviceList.setDeviceType("h02a");
                        }
                        // The save runs asynchronously; the returned string is logged whatever the
                        // outcome, and only success shows a toast.
                        deviceList.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                Log.d("UploadBleAddress", "done s: " + s);
                                if (e == null) {
                                    ToastUtils.showLong("上传设备成功");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Declared inside this Dialog, this name hides the inherited DialogInterface.OnDismissListener
     * within the class.
     */
    public interface OnDismissListener {
        /**
         * 断开连接
         */
        void onDismiss(View view);
    }

    /**
     * An overload, not an override: the Dialog's own dismiss listener is left as it is.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
