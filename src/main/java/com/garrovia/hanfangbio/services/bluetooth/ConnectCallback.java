/*
 * Connect result listener; the device is null when the connect attempt times out.
 */
package com.garrovia.hanfangbio.services.bluetooth;

import android.bluetooth.BluetoothDevice;

public abstract class ConnectCallback {

    public abstract void connectResult(boolean result, BluetoothDevice device);
}
