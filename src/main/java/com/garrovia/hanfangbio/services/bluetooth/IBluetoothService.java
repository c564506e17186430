/*
 * Client-facing contract of the Bluetooth service: scanning, connecting with a result callback,
 * listener removal, status queries, auto-connect and access to the current GATT client.
 */
package com.garrovia.hanfangbio.services.bluetooth;

import android.bluetooth.BluetoothGatt;

public interface IBluetoothService {

    void startScan(boolean enable);

    void startScan(boolean enable, LeScanCallback callback);

    boolean isScanning();

    void connectGatt(String mac, ConnectCallback callback);

    void removeCallbacks();

    boolean isConnectting();

    boolean isConnected();

    boolean isEnable();

    void disConnected();

    void autoConnect(boolean enable);

    BluetoothGatt getBluetoothGattClient();
}
