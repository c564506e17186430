/*
 * One callback type usable by both the legacy adapter scan and the newer ScanCallback API. Legacy
 * results go straight to onResultDevice, and onScanFinish is an optional no-op hook.
 */
package com.garrovia.hanfangbio.services.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;

public abstract class LeScanCallback extends ScanCallback implements BluetoothAdapter.LeScanCallback {

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        onResultDevice(device, rssi, scanRecord);
    }

    public abstract void onResultDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

    public void onScanFinish(){

    }
}
