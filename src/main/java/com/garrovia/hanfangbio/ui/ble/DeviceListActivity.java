/*
 * Scans for Bluetooth LE devices through mIBluetoothService, lists them by signal strength, and
 * connects to the device the user taps. Results are stored in a map keyed by MAC address, and each
 * result rebuilds a sorted list that is pushed into the adapter. The scan button switches between
 * start and stop using mScanMode, which becomes 1 when a scan starts and returns to 0 when the
 * service reports the scan finished. A successful connection saves the device name and address to
 * preferences and then closes the screen. A failed connection disconnects and scans again.
 */
package com.garrovia.hanfangbio.ui.ble;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.ybq.android.spinkit.SpinKitView;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.adapter.DeviceItemAdapter;
import com.garrovia.hanfangbio.adapter.SimpleDividerItemDecoration;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.data.bean.Device;
import com.garrovia.hanfangbio.services.bluetooth.ConnectCallback;
import com.garrovia.hanfangbio.services.bluetooth.LeScanCallback;
import com.garrovia.hanfangbio.utils.CustomToast;
import com.garrovia.hanfangbio.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListActivity extends BaseActivity {

    public static final String TAG = "DeviceListActivity";
    @BindView(R.id.rv_devicelist)
    RecyclerView mRecycleView;//展示扫描到的设备的列表
    @BindView(R.id.btn_scan)
    Button mBtnScan;//扫描按钮
    @BindView(R.id.spin_kit)
    SpinKitView mLoadding;//旋转控件
    @BindView(R.id.tv_content)
    TextView mTvContent;//扫描界面绘制的文本

    private DeviceItemAdapter mDeviceItemAdapter;//适配器

    /**
     * Used to delay closing the screen after a successful connection.
     */
    protected Handler mainHandler = new Handler();
    /**
     * Keyed by MAC address, so a device that is reported again replaces its earlier entry with the
     * latest RSSI.
     */
    private Map<String, Device> scannedDevices = new HashMap<>();
    /**
     * Set while the list is being rebuilt; scan results that arrive meanwhile are still stored in
     * scannedDevices and shown with the next rebuild.
     */
    private boolean processing = false;
    /**
     * Rebuilt from scannedDevices on every scan result, sorted, and then handed to the adapter.
     */
    private List<Device> datas = new ArrayList<>();
    private int mScanMode = 0; //0 => 扫描 1 => 停止
    /**
     * Request code that onRequestPermissionsResult matches to identify the location permission
     * request.
     */
    public static final int BLUETOOTH_PERMISSION_ID = 10001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置该界面为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int loadLayoutid() {
        return R.layout.activity_device;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // The adapter must exist before initEvent runs, because initEvent registers the item click
        // listener on it.
        mDeviceItemAdapter = new DeviceItemAdapter(this);
        mBtnScan.setText(R.string.start_scan);

        initEvent();

        mRecycleView.addItemDecoration(new SimpleDividerItemDecoration(DeviceListActivity.this));
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.setAdapter(mDeviceItemAdapter);
    }

    @OnClick(R.id.iv_back)
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 开始扫描方法
     */
    public void startScan() {
        // With no service available, nothing happens.
        if (null == mIBluetoothService) {
            return;
        }

        // When Bluetooth is off, this only asks for it to be enabled, and the scan has to be
        // started again by another call.
        if (!isBleEnable()) {
            enableBle();
            return;
        }
        // Only coarse location is checked, but both location permissions are requested. The result
        // handler only shows a toast, so the scan is not retried automatically.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, BLUETOOTH_PERMISSION_ID);
        } else if (!openLocationServer()) {
            displayPromptForEnablingGPS();
        } else { // 具备蓝牙权限、系统有开启定位、蓝牙打开之后进行扫描
            // The adapter, the map and the list are all cleared so that the new scan starts from
            // an empty list.
            mDeviceItemAdapter.clear();
            mDeviceItemAdapter.notifyDataSetChanged();
            mBtnScan.setText(R.string.stop_scan);
            mScanMode = 1;
            scannedDevices.clear();
            datas.clear();
            // Passing true starts the scan, and startScan(false) elsewhere stops it.
            mIBluetoothService.startScan(true, new LeScanCallback() {
                @Override
                public void onResultDevice(BluetoothDevice bleDevice, int rssi, byte[] bytes) {
                    Device device = new Device(bleDevice.getName(), bleDevice.getAddress(), rssi);
                    // The device is stored before the processing check, so a result that arrives
                    // during a rebuild still appears in the next one.
                    scannedDevices.put(device.getMacAddress(), device);
                    if (processing) {
                        return;
                    }

                    datas.clear();
                    // The map always holds at least the device just added, so processing is set to
                    // true here and the sort below always runs.
                    for (Map.Entry<String, Device> entry : scannedDevices.entrySet()) {
                        mDeviceItemAdapter.clear();
                        processing = true;
                        datas.add(entry.getValue());
                    }

                    if (processing) {
                        // Sorts by RSSI in descending order: -40 comes before -70 because -40 >
                        // -70 returns -1.
                        Collections.sort(datas, (Device o1, Device o2) -> {
                            if (o1.getRssi() > o2.getRssi()) {
                                return -1;
                            } else if (o1.getRssi() < o2.getRssi()) {
                                return 1;
                            }

                            return 0;
                        });
                        mDeviceItemAdapter.addDatas(datas);
                        mDeviceItemAdapter.notifyDataSetChanged();
                    }
                    // Cleared so the next result can rebuild the list.
                    processing = false;
                }

                @Override
                public void onScanFinish() {
                    // The next click on the button will start a new scan, because mScanMode is
                    // back to 0.
                    mBtnScan.setText(R.string.rescan);
                    mScanMode = 0;
                }
            });
        }
    }

    private void initEvent() {

        mBtnScan.setOnClickListener(v -> {
            // A mode of 1 means a scan is running, so the click stops it instead of starting
            // another.
            if (mScanMode == 1) {
                if (null != mIBluetoothService)
                    mIBluetoothService.startScan(false);
            } else {
                startScan();
            }
        });

        // 设备列表选择事件
        mDeviceItemAdapter.setOnItemClickListener((view, device) -> {
            if (null != mIBluetoothService) {
                mBtnScan.setText(R.string.rescan);
                // A second connection is refused while one is still in progress.
                if (mIBluetoothService.isConnectting()) {
                    ToastUtils.showShort(R.string.connectting_now);
                    return;
                }
                // The spinner and the text stay visible until connectCallback hides them, on
                // either success or failure.
                mLoadding.setVisibility(View.VISIBLE);
                mTvContent.setVisibility(View.VISIBLE);
                mIBluetoothService.connectGatt(device.getMacAddress(), connectCallback);
            }
        });
    }

    private ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void connectResult(boolean connectresult, BluetoothDevice device) { //连接结果回调方法
            if (connectresult) {
                // The connected device's name and address are saved in the "sp_ble" preferences
                // under fixed keys.
                SPUtils.getInstance("sp_ble").put("sp_device_name", device.getName());
                SPUtils.getInstance("sp_ble").put("sp_mac_address", device.getAddress());
                // Waits 1500 ms before hiding the progress views, showing the success toast and
                // closing the screen.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadding.setVisibility(View.GONE);
                        mTvContent.setVisibility(View.GONE);
                        CustomToast.showSafeToast(R.string.connect_success, 3000);
                        finish();
                    }
                }, 1500);
            } else {
                if (mIBluetoothService != null) {
                    // On failure, it disconnects and then calls startScan, which checks the
                    // service, Bluetooth, permission and location again.
                    mIBluetoothService.disConnected(); //已连接状态断开连接
                }
                mLoadding.setVisibility(View.GONE);
                mTvContent.setVisibility(View.GONE);
                CustomToast.showSafeToast(R.string.connect_fail, 3000);
                startScan();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan that is still running and then removes the service callbacks, so no results
        // arrive after the screen is destroyed.
        if (null != mIBluetoothService && mIBluetoothService.isScanning()) {
            mIBluetoothService.startScan(false);
        }
        if (null != mIBluetoothService) {
            mIBluetoothService.removeCallbacks();
        }
        scannedDevices.clear();
        datas.clear();
        mainHandler = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BLUETOOTH_PERMISSION_ID) {
            // Only the first result is checked, which is the coarse location permission. A denial
            // shows a toast and nothing else.
            if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showLong("为了可以正常扫描蓝牙设备，应用需要获取您的位置权限");
            }
        }
    }
}
