/*
 * Offers the same start and stop scan operations through the older BluetoothAdapter startLeScan
 * and stopLeScan calls. The adapter comes from the BluetoothManager system service. Unlike the
 * newer scanner, the single instance is built once and never rebuilt.
 */
package com.garrovia.hanfangbio.services.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.Objects;
import java.util.UUID;

public class ScannerOld implements IScanner {
    private final BluetoothAdapter mBleAdapter;
    private static ScannerOld instance;


    private ScannerOld(Context context) {
        // The context is read only here, during the first getInstance call, and later contexts are
        // ignored.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBleAdapter = manager.getAdapter();
    }

    public static ScannerOld getInstance(Context context) {
        if (null == instance) {
            synchronized (ScannerOld.class) {
                if (null == instance) {
                    instance = new ScannerOld(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void startScan(String uuId, LeScanCallback callback) {
        Objects.requireNonNull(callback, "The callback cannot null.");
        // The scan is limited to devices that advertise this one service UUID. A malformed string
        // throws IllegalArgumentException.
        mBleAdapter.startLeScan(new UUID[]{UUID.fromString(uuId)}, callback);
    }

    @Override
    public void startScan(LeScanCallback callback) {
        Objects.requireNonNull(callback, "The callback cannot null.");
        mBleAdapter.startLeScan(callback);
    }

    @Override
    public void stopScan(LeScanCallback callback) {
        Objects.requireNonNull(callback, "The callback cannot null.");
        // The callback must be the same object passed to startLeScan for that scan to stop.
        mBleAdapter.stopLeScan(callback);
    }

}
