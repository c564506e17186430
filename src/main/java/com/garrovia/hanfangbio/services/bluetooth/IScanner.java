/*
 * Scanner abstraction; the service picks an implementation through ScannerFactory by SDK level.
 */
package com.garrovia.hanfangbio.services.bluetooth;

public interface IScanner {

    void startScan(LeScanCallback callback);

    void startScan(String uuid,LeScanCallback callback);

    void stopScan(LeScanCallback callback);
}
