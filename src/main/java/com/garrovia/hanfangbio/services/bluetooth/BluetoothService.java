/*
 * Android service that scans for BLE devices, opens a GATT connection to one, and enables
 * notifications on the UUID_CHARACTER_READ characteristic. It posts every notified byte array to
 * EventBus as a DataTransmissionEvent. Bound clients get BluetoothServiceBinder, whose public
 * listener lists this service walks to report scan results, scan end and connect results.
 * Connection state lives in four flags (mScanning, mConnectting, isConnected, mAutoConnect), which
 * clearAlltask resets together. A connection runs connectGatt, then onConnectionStateChange
 * requests discovery, then onServicesDiscovered enables notifications and hands the client to
 * TransferDataEngine. Auto-connect uses a Timer that starts a scan every 5 seconds until
 * foundDevice sees the saved MAC and connects.
 */
package com.garrovia.hanfangbio.services.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.event.BleStatusEvent;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.communication.TransferDataEngine;
import com.garrovia.hanfangbio.services.event.DataTransmissionEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc   : 蓝牙连接管理，负责连接，断开，重连
 */
public class BluetoothService extends Service {


    private static final String TAG = "BluetoothService";
    //12秒扫描周期
    private static final int SCAN_PERIOD = 3 * 4 * 1000;
    //10秒连接周期
    private static final int CONNECT_PERIOD = 10 * 1000;

    /**
     * Period of the auto-connect timer; the first scan starts at once, with delay 0.
     */
    private static final long PERIOD_5_SECONDS =  5 * 1000;

    private BluetoothAdapter mBleAdapter;
    private BluetoothGatt mGattClient;

    private boolean mScanning = false;
    private boolean mConnectting = false;
    private boolean mAutoConnect = false;
    private boolean isConnected = false;
    /**
     * Bumped on every disconnect, whatever its status; a 133 disconnect retries only while the new
     * count is below 5. Example: counts 1 to 4 retry, and the fifth reports failure and resets the
     * count to 0. Setting it to 5 makes the next disconnect report failure.
     */
    private int status133Count = 0;
    private int foundServiceCount = 1;

    private BluetoothServiceBinder mBluetoothServiceBinder;

    /**
     * Bound to the looper of the thread that creates this service; every listener notification
     * is posted through it.
     */
    private Handler mainHandler = new Handler();

    private Timer mTimer;
    private TimerTask autoConnectTask;


    /**
     * UUID_SERVICE is both the scan filter and the GATT service looked up after discovery; READ
     * delivers notifications and WRITE is passed to TransferDataEngine.
     */
    public static final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_CHARACTER_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_CHARACTER_READ = "0000fff1-0000-1000-8000-00805f9b34fb";

    //蓝牙扫描回调
    private LeScanCallback leScanCallback = new LeScanCallback() {
        // Both the legacy and the newer scan entry points feed foundDevice; onResultDevice stays
        // empty because this instance forwards results to listeners instead of being one.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            foundDevice(device, rssi, scanRecord);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            foundDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }

        @Override
        public void onScanFailed(int errorCode) {
        }

        @Override
        public void onResultDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }
    };

    //把扫描到的设备回调给各个监听者
    private void foundDevice(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        // A result whose address equals the MAC saved under sp_mac_address in the sp_ble
        // preferences triggers connectGatt(String). Its connecting and connected checks keep
        // repeated results from starting another attempt.
        if (mAutoConnect && device.getAddress().equals(SPUtils.getInstance("sp_ble").getString("sp_mac_address"))) {
            mainHandler.post(() -> connectGatt(device.getAddress()));
        }
        for (final LeScanCallback scanCallback : mBluetoothServiceBinder.leScanCallbacks) {
            //处理扫描后回调
            mainHandler.post(() -> scanCallback.onResultDevice(device, rssi, scanRecord));
        }
    }


    //蓝牙传输结果回调
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            List<ConnectCallback> connectCallbacks = mBluetoothServiceBinder.connectCallbacks;
            switch (newState) {
                // Listeners hear success once the link is up, before discovery; isConnected turns
                // true only in onServicesDiscovered.
                case BluetoothGatt.STATE_CONNECTED:
                    for (ConnectCallback connectCallback : connectCallbacks) {
                        mainHandler.post(() -> connectCallback.connectResult(true, gatt.getDevice()));
                    }
                    mConnectting = false;
                    try {
                        // discoverServices only starts discovery, whose result arrives in
                        // onServicesDiscovered. The return value is just logged, and the callback
                        // thread then sleeps 300 ms.
                        boolean result = gatt.discoverServices();
                        Thread.sleep(300);
                        Log.e(TAG, "discoverServices: " + result);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                    Log.e(TAG, "disconnected... ");
                    // Every disconnect closes this client, and clearAlltask resets all flags,
                    // mAutoConnect included, before deciding whether to retry.
                    gatt.close();
                    clearAlltask();
                    status133Count++;
                    // Only status 133 retries; any other status, or a fifth disconnect without a
                    // reset, falls through to the failure report.
                    if (status == 133 && status133Count < 5) {//状态133时最多重试4次
                        try {
                            // Waits 600 ms on the callback thread, then reconnects through the
                            // device overload, which posts no connect timeout.
                            Thread.sleep(200 * 3);
                            connectGatt(gatt.getDevice());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A retry tells listeners nothing and keeps the count.
                        return;
                    }
                    for (ConnectCallback connectCallback : connectCallbacks) {
                        mainHandler.post(() -> connectCallback.connectResult(false, gatt.getDevice()));
                    }
                    // The failure is reported here, so the attempt's connect timeout must not
                    // report it again.
                    mainHandler.removeCallbacks(connectRunable);
                    status133Count = 0;
                    // Status 0 is posted here and on failed discovery; 2 is posted once
                    // notifications are set up.
                    EventBus.getDefault().post(new BleStatusEvent(0));
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                UUID serviceUuid = UUID.fromString(UUID_SERVICE);//获取蓝牙的服务的uid
                BluetoothGattService readService = gatt.getService(serviceUuid);
                // A missing service or descriptor returns without an event, leaving isConnected
                // false. A connect timeout already posted still reports failure after
                // CONNECT_PERIOD.
                if (readService == null) {
                    return;
                }
                UUID readUuid = UUID.fromString(UUID_CHARACTER_READ);//获取读取通道的服务uid
                BluetoothGattCharacteristic character = readService.getCharacteristic(readUuid);

                UUID desUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                BluetoothGattDescriptor descriptor = character.getDescriptor(desUUID);//搜索通知用的GattDescriptor
                if (descriptor == null) return;
                // setValue only stages the bytes on the local descriptor; writeDescriptor below
                // sends them to the device.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);//这一串十六进制为 01 00 这个是使能通知
                // （蓝牙一发送数据上来，就会回调onCharacteristicChanged）

                if (mGattClient == null) {
                    isConnected = false;
                    return;//没有Gatt客户端，无法继续
                }
                //开启onCharacteristicChanged  那个回调
                boolean result = mGattClient.setCharacteristicNotification(character, true);
                if (!result) {
                    return;
                }

                mGattClient.writeDescriptor(descriptor);//写入描述符以开启通知
                // The write characteristic comes from the same service and goes with the client to
                // TransferDataEngine.
                mWriteCharacteristic = readService.getCharacteristic(UUID.fromString(UUID_CHARACTER_WRITE));

                isConnected = true;
                stopTimer();
                if(mAutoConnect){
                    autoConnect(true);
                }
                Log.e(TAG, "connected... ");

                if(mTransferDataEngine != null){
                    mTransferDataEngine.initGattClient(mGattClient,mWriteCharacteristic);
                }

                // Success clears the retry count and cancels the pending connect timeout, so the
                // timeout cannot report failure afterwards.
                status133Count = 0;
                mainHandler.removeCallbacks(connectRunable);
                EventBus.getDefault().post(new BleStatusEvent(2));
            } else {
                status133Count = 5;
                isConnected = false;
                EventBus.getDefault().post(new BleStatusEvent(0));
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i(TAG, "onCharacteristicWrite 写入蓝牙的数据: " + ConvertUtils.bytes2HexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            Log.e(TAG, "onCharacteristicChanged 蓝牙返回数据:  " + ConvertUtils.bytes2HexString(data));
            // EventBus delivers from this GATT callback thread unless subscribers choose another
            // thread mode.
            EventBus.getDefault().post(new DataTransmissionEvent(data));
        }
    };

    private Dispatcher mDispatcher;
    private TransferDataEngine mTransferDataEngine;
    private BluetoothGattCharacteristic mWriteCharacteristic;

    /**
     * Ends a scan SCAN_PERIOD (12 s) after scanLeDevice(true). It already runs on mainHandler, so
     * listeners are called directly rather than posted.
     */
    private Runnable scanRunable = () -> {
        mScanning = false;
        IScanner scanner = ScannerFactory.connectScanner(this);
        scanner.stopScan(leScanCallback);
        for (LeScanCallback callback : mBluetoothServiceBinder.leScanCallbacks) {
            callback.onScanFinish();
        }
    };

    /**
     * Posted only by the address overload of connectGatt. It reports failure with a null device
     * once CONNECT_PERIOD passes, unless discovery or a reported disconnect removes it first.
     */
    private Runnable connectRunable = () -> {
        mConnectting = false;
        isConnected = false;
        List<ConnectCallback> connectCallbacks = mBluetoothServiceBinder.connectCallbacks;
        if(connectCallbacks != null){
            // Iterating a copy lets a listener change the list from connectResult without a
            // ConcurrentModificationException.
            for (ConnectCallback connectCallback : new ArrayList<>(connectCallbacks)) {
                connectCallback.connectResult(false,null);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mBleAdapter = BluetoothAdapter.getDefaultAdapter();
        mDispatcher = Dispatcher.getInstance();
        mTransferDataEngine = TransferDataEngine.getInstance();

        mBluetoothServiceBinder = new BluetoothServiceBinder(this);//创建供绑定方使用的Binder
    }

    @Override
    public IBinder onBind(Intent intent) {
        // There is one binder per service instance, so every bound client shares the same listener
        // lists.
        return mBluetoothServiceBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task stops the timer and the scan timeout, disconnects, and stops the
        // service.
        super.onTaskRemoved(rootIntent);
        clearAlltask();
        stopTimer();
        disConnected();//断开链接
        mainHandler.removeCallbacks(scanRunable);
        // mainHandler is null from here on, so nothing may post to it after this.
        mainHandler = null;
        stopSelf();
    }

    /**
     * Resets all four flags and releases the Dispatcher and TransferDataEngine resources. It
     * leaves mGattClient, the timer and posted runnables as they are.
     */
    private void clearAlltask() {
        mScanning = false;
        mConnectting = false;
        isConnected = false;
        mAutoConnect = false;

        mDispatcher.releaseResources();
        mTransferDataEngine.releaseResources();

    }

    //开始或停止扫描BLE设备
    public void scanLeDevice(final boolean enable) {
        // A repeated enable is ignored, so the 12 s timeout is not posted twice. A disable always
        // runs, even when idle, and still sends onScanFinish.
        if (mScanning && enable) {//正在扫描，和需要扫描都成立
            Log.i(TAG, "scanning... ");
            return;
        }
        if (enable) {
            //扫描周期
            mainHandler.postDelayed(scanRunable, SCAN_PERIOD);
            Log.i(TAG, "start scan: ");
            mScanning = true;
            if (mBleAdapter.isEnabled()) {
                IScanner scanner = ScannerFactory.connectScanner(this);

                scanner.startScan(UUID_SERVICE,leScanCallback);
            }
        } else {
            Log.i(TAG, "stop scan... ");
            mScanning = false;
            mainHandler.removeCallbacks(scanRunable);
            if (mBleAdapter.isEnabled()) {
                //通过ScannerFactory 获取 scanner
                IScanner scanner = ScannerFactory.connectScanner(this);
                scanner.stopScan(leScanCallback);
            }

            //停止扫描   回调扫描的结果（扫描结束）
            for (final LeScanCallback scanCallback : mBluetoothServiceBinder.leScanCallbacks) {
                mainHandler.post(() -> scanCallback.onScanFinish());
            }
        }
    }

    //通过蓝牙地址连接设备
    public void connectGatt(final String address) {
        Objects.requireNonNull(address, "Need to connect address cannot null.");
        if (mScanning) {
            scanLeDevice(false);
        }


        // A call while connected or connecting returns quietly; the callback the binder already
        // added stays listed and hears later results.
        if (isConnected) return;//已经连接了
        if (mConnectting) return;
        mConnectting = true;
        BluetoothDevice device = mBleAdapter.getRemoteDevice(address);
        mainHandler.postDelayed(connectRunable, CONNECT_PERIOD);
        // autoConnect=false asks Android for a direct connection; onServicesDiscovered needs the
        // client kept in mGattClient.
        mGattClient = device.connectGatt(this, false, gattCallback);//蓝牙连接，设置GATT回调
    }

    /**
     * Same guards as the address overload, but without the connect timeout; the status-133 retry
     * uses it.
     */
    public void connectGatt(final BluetoothDevice device) {
        Objects.requireNonNull(device, "Need to connect device cannot null.");
        if (mScanning) {
            scanLeDevice(false);
        }
        if (isConnected) return;

        if (mConnectting) return;
        mConnectting = true;
        mGattClient = device.connectGatt(this, false, gattCallback);
    }

    //自动扫描链接
    public void autoConnect(boolean enable) {
        // The flag is set before the MAC check, but an empty saved MAC makes clearAlltask clear it
        // and every other flag.
        mAutoConnect = enable;

        SPUtils spUtils = SPUtils.getInstance("sp_ble");
        String mac = spUtils.getString("sp_mac_address");
        if (TextUtils.isEmpty(mac)) {
            clearAlltask();
            return;
        }

        if (enable){
            if (mConnectting) return;
            if(isConnected) return;
            if(!mScanning) {
                mScanning = false;
            }
            // Scans start now and then every 5 s; foundDevice connects when the saved MAC shows
            // up.
            startTimer();
        } else {
            if (mScanning) {
                scanLeDevice(false);
            }
            stopTimer();
        }
    }

    private synchronized void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        } else {
            // stopTimer drops the timer and clears mAutoConnect, so both are set up again.
            stopTimer();
            mTimer = new Timer();
            mAutoConnect = true;
        }

        // A TimerTask can be scheduled only once, and stopTimer nulls it, so each start builds a
        // new one here.
        if (autoConnectTask == null){
            autoConnectTask = new TimerTask() {
                @Override
                public void run() {

                    // Runs on the Timer thread, not the main thread.
                    scanLeDevice(true);
                }
            };
        }

        if (mTimer != null && autoConnectTask != null )
            mTimer.schedule(autoConnectTask, 0, PERIOD_5_SECONDS);

    }

    /**
     * Because it also clears mAutoConnect, any stop, including the one after a successful
     * discovery, turns auto-connect off.
     */
    private synchronized void stopTimer() {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (autoConnectTask != null) {
            autoConnectTask.cancel();
            autoConnectTask = null;
        }
        mAutoConnect = false;
    }

    /**
     * Does nothing when there is no client. Otherwise it disconnects, refreshes the cache, closes,
     * drops the client and resets all state.
     */
    public synchronized void disConnected(){
        if (mGattClient != null) {
            Log.e(TAG, "disconnectGatt... ");
            mGattClient.disconnect();
            gattClientClose();
            clearAlltask();
        }
    }

    private void gattClientClose(){
        if(mGattClient != null){
            boolean isRefresh = refreshDeviceCache(mGattClient);
            Log.i(TAG, "gattClientClose: refresh cache? "+isRefresh);
            // Closed after the refresh, since a closed client can no longer refresh.
            mGattClient.close();
            mGattClient = null;
        }
    }

    /**
     * Invokes a public no-argument method named refresh on the client by reflection and returns
     * its Boolean result. Any exception, such as the method not existing, is logged and gives
     * false.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            final Method refresh = BluetoothGatt.class.getMethod("refresh");
            if(refresh != null){
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception e) {
            Log.e(TAG, "refreshDeviceCache exception: "+e.getMessage());
        }

        return false;
    }


    /**
     * 获取连接的Gatt
     */
    public  BluetoothGatt getBluetoothGattClient(){
        return mGattClient;
    }


    public boolean isConnectting() {
        return mConnectting;
    }

    public boolean isScanning() {
        return this.mScanning;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * False when getDefaultAdapter found no adapter or Bluetooth is off.
     */
    public boolean isEnable() {
        return mBleAdapter!= null && mBleAdapter.isEnabled();
    }
}
