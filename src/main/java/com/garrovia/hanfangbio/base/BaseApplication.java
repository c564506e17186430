/*
 * Starts the app. It initialises the utilcode Utils with the application, then binds
 * BluetoothService and LocationSyncService with BIND_AUTO_CREATE, which creates each service if
 * needed. Screens fetch the binders through the static getters. A getter returns null before
 * onServiceConnected has run or after onServiceDisconnected, so every caller has to cope with
 * null.
 */
package com.garrovia.hanfangbio.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.blankj.utilcode.util.Utils;
import com.garrovia.hanfangbio.services.bluetooth.BluetoothService;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.garrovia.hanfangbio.services.helper.LocationSyncService;

/**
 * 应用入口
 * Binds the Bluetooth service and the location sync service once at start. Their binders are kept
 * in static fields and stay null until onServiceConnected has run on the main looper.
 */
public class BaseApplication extends Application {

    /**
     * Static, so screens reach the binder without a reference to the Application instance.
     */
    private static IBluetoothService sIBluetoothService;
    private static LocationSyncService.LocationSyncBinder sLocationSyncBinder;

    private final ServiceConnection mBluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // BluetoothService.onBind returns its BluetoothServiceBinder, which implements IBluetoothService.
            sIBluetoothService = (IBluetoothService) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, getIBluetoothService returns null until the service connects
            // again.
            sIBluetoothService = null;
        }
    };

    private final ServiceConnection mLocationSyncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because LocationSyncService.onBind returns its LocationSyncBinder.
            sLocationSyncBinder = (LocationSyncService.LocationSyncBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sLocationSyncBinder = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);

        //绑定蓝牙服务和定位同步服务
        bindService(new Intent(this, BluetoothService.class), mBluetoothConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, LocationSyncService.class), mLocationSyncConnection, BIND_AUTO_CREATE);
    }

    public static IBluetoothService getIBluetoothService() {
        return sIBluetoothService;
    }

    public static LocationSyncService.LocationSyncBinder getLocationSyncBinder() {
        return sLocationSyncBinder;
    }
}
