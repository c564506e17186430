/*
 * Binder returned to bound clients. It forwards scan, connect, status and auto-connect calls to
 * the BluetoothService that created it. It also holds the scan and connect listener lists that the
 * service reads directly when reporting results.
 */
package com.garrovia.hanfangbio.services.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

public class BluetoothServiceBinder extends Binder implements IBluetoothService {

    private final BluetoothService mBluetoothService;

    public List<LeScanCallback>leScanCallbacks = new ArrayList<>();
    public List<ConnectCallback>connectCallbacks = new ArrayList<>();

    public BluetoothServiceBinder(BluetoothService service){
        mBluetoothService = service;
    }

    @Override
    public void startScan(boolean scan) {
        mBluetoothService.scanLeDevice(scan);

    }

    @Override
    public void startScan(boolean scan, LeScanCallback callback) {
        // A callback already listed is not added again; only removeCallbacks empties the lists.
        if (!leScanCallbacks.contains(callback)) {
            leScanCallbacks.add(callback);
        }
        // The listener is registered even when scan is false, so a stop call also adds it.
        mBluetoothService.scanLeDevice(scan);
    }

    @Override
    public boolean isScanning() {
        return mBluetoothService.isScanning();
    }

    @Override
    public void connectGatt(String address, ConnectCallback callback) {
        // There is no duplicate check here, unlike startScan, so a callback registered twice hears
        // each result twice.
        connectCallbacks.add(callback);

        mBluetoothService.connectGatt(address);
    }

    @Override
    public void removeCallbacks() {
        connectCallbacks.clear();
        leScanCallbacks.clear();
    }

    @Override
    public boolean isConnectting() {
        return mBluetoothService.isConnectting();
    }

    @Override
    public boolean isConnected() {
        return mBluetoothService.isConnected();
    }

    @Override
    public boolean isEnable() {
        return mBluetoothService.isEnable();
    }

    @Override
    public void disConnected() {
        // Connect listeners are dropped first, so none of them hears this disconnect; scan
        // listeners stay registered.
        connectCallbacks.clear();
        mBluetoothService.disConnected();
    }

    @Override
    public void autoConnect(boolean enable) {
        mBluetoothService.autoConnect(enable);
    }


    /**
     * 获取连接的Gatt
     */
    @Override
    public BluetoothGatt getBluetoothGattClient() {

        return mBluetoothService.getBluetoothGattClient();
    }
}
