/*
 * Base for Robolectric tests that drive the app against simulated therapy devices. Before each
 * test it grants the location and Bluetooth permissions, turns Bluetooth and GPS on, resets
 * TherapyDevice and saves a login phone. A test makes advertising devices with device(), may
 * connect one as the device list would with connectSaved(), and registers screens through
 * startMain() or track(). After each test, switchOff destroys the tracked screens, shuts every
 * device down and idles. waitFor and idle move the main looper in step with wall time so the app's
 * other threads can progress.
 */
package com.garrovia.hanfangbio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.host.TherapyDevice;
import com.garrovia.hanfangbio.services.bluetooth.ConnectCallback;
import com.garrovia.hanfangbio.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A phone with Bluetooth, location and permissions on, and the therapy devices a test switches on. */
abstract class PhoneWithDevices {
    Application app;
    /**
     * Every device made through device(); each is shut down after the test.
     */
    private final List<TherapyDevice> devices = new ArrayList<>();
    /**
     * Controllers registered through track(); each is driven to destroy after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TherapyDevice.freshAppProcess();
        // Saves a phone under the "login" preferences so the app starts with a known number.
        SPUtils.getInstance("login").put("login_phone", "13700000042");
    }

    @After
    public void switchOff() {
        // Screens are destroyed before the devices go off.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        for (TherapyDevice d : devices) d.shutdown();
        // Forty rounds of idle give about 200 ms of looper clock and 200 ms of real time for the
        // disconnect to be handled.
        for (int i = 0; i < 40; i++) idle();                           // the app hears the link drop
    }

    TherapyDevice device(String name, String address, int rssi) {
        TherapyDevice d = new TherapyDevice(name, address, TherapyDevice.modelOf(name));
        d.rssi = rssi;
        d.advertise();
        devices.add(d);
        return d;
    }

    /** What DeviceListActivity leaves behind: the device connected and saved in "sp_ble". */
    void connectSaved(TherapyDevice d) {
        SPUtils.getInstance("sp_ble").put("sp_device_name", d.name);
        SPUtils.getInstance("sp_ble").put("sp_mac_address", d.address);
        // The callback's result is ignored; the waitFor below polls isConnected instead and fails
        // after 30 seconds.
        BaseApplication.getIBluetoothService().connectGatt(d.address, new ConnectCallback() {
            @Override
            public void connectResult(boolean result, BluetoothDevice device) {
            }
        });
        waitFor("connected", () -> BaseApplication.getIBluetoothService().isConnected());
    }

    ActivityController<MainActivity> startMain() {
        // setup() runs the activity through create, start and resume; track makes switchOff
        // destroy it afterwards.
        return track(Robolectric.buildActivity(MainActivity.class).setup());
    }

    <T extends ActivityController<?>> T track(T controller) {
        screens.add(controller);
        return controller;
    }

    /** Lets the app's threads and the main looper run (its clock in step with real time) until c holds. */
    static void waitFor(String what, BooleanSupplier c) {
        // The condition is checked before each idle, so a condition that already holds returns at
        // once without idling.
        long end = System.currentTimeMillis() + 30000;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
        }
    }

    static void idle() {
        // Advances the looper clock by 5 ms and runs what is due, then sleeps 5 ms of real time.
        // An interrupt is flagged again rather than thrown.
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a toast with this text was shown: a plain one, or utilcode's, whose text is in its view. */
    static boolean toasted(String message) {
        // showedToast catches toasts whose text was set directly. Toasts with a custom view fall
        // through to the loop, which reads their message TextView.
        if (ShadowToast.showedToast(message)) return true;
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View v = t.getView();
            // A toast without a view yields null here and is skipped.
            TextView tv = v == null ? null : v.findViewById(android.R.id.message);
            if (tv != null && message.contentEquals(tv.getText())) return true;
        }
        return false;
    }

    static int icon(ImageView v) {
        // The resource id the drawable was inflated from, so tests can compare icons by resource.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
