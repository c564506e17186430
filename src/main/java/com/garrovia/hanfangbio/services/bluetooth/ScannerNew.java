/*
 * Scans for Bluetooth LE devices through the platform BluetoothLeScanner, either for every
 * advertiser or only for those that advertise one service UUID, and reports results to a callback
 * the caller supplies. A single shared instance is handed out by getInstance. Each scan method
 * rejects a null callback. When the adapter gave no scanner, which happens while Bluetooth is off,
 * each scan method does nothing.
 */
package com.garrovia.hanfangbio.services.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScannerNew implements IScanner {

    private final static String TAG = "ScannerNew";

    private final BluetoothLeScanner mBluetoothLeScanner;
    private static ScannerNew instance;

    private ScannerNew(Context context) {
        // The scanner comes from the default adapter when the object is built, so its value
        // reflects the Bluetooth state at that moment.
        mBluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context they pass, unless it was made while Bluetooth was off and has no scanner.
     */
    public static ScannerNew getInstance(Context context) {
        // A held instance whose scanner is null is rebuilt, so a call made after Bluetooth is
        // switched on gets a working scanner. The second check inside the lock stops two threads
        // from both building one.
        if (null == instance || null == instance.mBluetoothLeScanner) {
            synchronized (ScannerNew.class) {
                if (null == instance || null == instance.mBluetoothLeScanner) {
                    instance = new ScannerNew(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void startScan(String uuId, LeScanCallback callback) {
        Objects.requireNonNull(callback, "The callback cannot null.");
        List<ScanFilter> scanFilters = new ArrayList<>();
        // The UUID string is parsed before the null-scanner check, so a malformed string throws
        // IllegalArgumentException even when no scan could run.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuId)).build();
        scanFilters.add(filter);
        // Default scan settings are used, with no scan mode or report delay chosen.
        ScanSettings scanSettings = new ScanSettings.Builder().build();
        if (null != mBluetoothLeScanner) {
            mBluetoothLeScanner.startScan(scanFilters, scanSettings, callback);
        }
    }

    @Override
    public void startScan(LeScanCallback callback) {
        Objects.requireNonNull(callback, "The callback cannot null.");
        if (null != mBluetoothLeScanner) {
            mBluetoothLeScanner.startScan(callback);
        }
    }

    @Override
    public void stopScan(LeScanCallback callback) {
        Objects.requireNonNull(callback, "The callback cannot null.");
        if (null != mBluetoothLeScanner) {
            // The platform identifies a scan by its callback, so stopping works only with the same
            // object that started the scan.
            mBluetoothLeScanner.stopScan(callback);
        }
    }
}
