/*
 * Covers Bluetooth connection flows against simulated TherapyDevice peripherals made with
 * device(name, address, rssi): auto-connect from the main screen, scanning and picking in
 * DeviceListActivity, failures and time-outs in the shared IBluetoothService, and the device
 * dialog's upload and disconnect. The saved device sits in the "sp_ble" preferences under
 * sp_device_name and sp_mac_address, which auto-connect reads and a successful pick or a
 * disconnect rewrites. Several tests advance the main looper's clock to reach the service's
 * timers, so those lengths matter. startMain, track, waitFor, toasted, text, icon, connectSaved
 * and idle are inherited from PhoneWithDevices.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.data.bean.DeviceList;
import com.garrovia.hanfangbio.host.TherapyDevice;
import com.garrovia.hanfangbio.services.bluetooth.BluetoothService;
import com.garrovia.hanfangbio.services.bluetooth.ConnectCallback;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.ble.DeviceListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 4, 5 and 6: auto-connect, connecting a device from the device list, the device dialog. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest extends PhoneWithDevices {

    /** Job 5: iv_scan -> scan -> rows by signal -> tap -> saved, toast, closed; the tab shows it. */
    @Test
    public void connectDeviceFromTheList() {
        TherapyDevice near = device("H02A-1", "C0:FF:EE:00:05:01", -52);
        // The weaker device makes a second row, so the test can check both order and strength
        // labels.
        device("H02B", "C0:FF:EE:00:05:02", -75);
        ActivityController<MainActivity> main = startMain();
        main.get().findViewById(R.id.iv_scan).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), open.getComponent().getClassName());
        // The main screen is paused and stopped while the list covers it, and restarted below to
        // see whether it shows the new connection.
        main.pause().stop();

        // Built from the very intent iv_scan started, as the app would open it.
        DeviceListActivity list = track(Robolectric.buildActivity(DeviceListActivity.class, open).setup()).get();
        list.findViewById(R.id.btn_scan).performClick();
        RecyclerView rows = list.findViewById(R.id.rv_devicelist);
        waitFor("two rows", () -> rows.getChildCount() == 2);
        // While a scan runs the button shows its stop label.
        assertEquals("停止扫描", text(list.getWindow().getDecorView(), R.id.btn_scan));
        assertEquals("H02A-1 C0:FF:EE:00:05:01 信号强度: 强", row(rows.getChildAt(0)));
        assertEquals("H02B C0:FF:EE:00:05:02 信号强度: 中", row(rows.getChildAt(1)));

        // Tapping the strongest row connects it, saves it and closes the list.
        rows.getChildAt(0).performClick();
        waitFor("screen closes", list::isFinishing);
        waitFor("toast", () -> toasted("连接成功"));
        assertTrue(near.connected);
        assertEquals("H02A-1", SPUtils.getInstance("sp_ble").getString("sp_device_name"));
        assertEquals("C0:FF:EE:00:05:01", SPUtils.getInstance("sp_ble").getString("sp_mac_address"));

        main.restart().resume();
        // Idling lets the resumed main screen show the connected device's name and icon.
        idle();
        assertEquals("H02A-1", text(main.get().getWindow().getDecorView(), R.id.tv_device_name));
        assertEquals(R.mipmap.ble_connect, icon(main.get().findViewById(R.id.iv_scan)));
    }

    /** Job 5, failure: a listed device that takes no connection -> connect_fail, scanning again. */
    @Test
    public void failedConnectionSaysSoAndScansAgain() {
        TherapyDevice away = device("H02A-1", "C0:FF:EE:00:05:03", -60);
        // A device out of range never answers, so the connection can only end by the service's
        // time-out.
        away.inRange = false;
        DeviceListActivity list = track(Robolectric.buildActivity(DeviceListActivity.class).setup()).get();
        list.findViewById(R.id.btn_scan).performClick();
        RecyclerView rows = list.findViewById(R.id.rv_devicelist);
        waitFor("a row", () -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);   // the service's connect time-out
        waitFor("toast", () -> toasted("连接失败，请重新选择设备"));
        assertFalse(list.isFinishing());
        // After the failure the list stays open and scans again, with nothing saved and the
        // spinner hidden.
        assertEquals("停止扫描", text(list.getWindow().getDecorView(), R.id.btn_scan));
        assertEquals("", SPUtils.getInstance("sp_ble").getString("sp_mac_address"));
        assertEquals(View.GONE, list.findViewById(R.id.spin_kit).getVisibility());
    }

    /** Job 5's checks before a scan: Bluetooth on, location permission, location service. */
    @Test
    public void scanAsksForBluetoothPermissionAndLocationFirst() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);   // no scanner while it is off
        BaseApplication.getIBluetoothService().startScan(true);               // a scan period ends while Bluetooth is off
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        // Location permission is denied and the location service switched off, so each click below
        // clears one check in order: Bluetooth, then permission, then location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DeviceListActivity list = track(Robolectric.buildActivity(DeviceListActivity.class).setup()).get();
        View scan = list.findViewById(R.id.btn_scan);

        scan.performClick();
        // The first click asks to enable Bluetooth instead of scanning.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(list).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scan.performClick();
        // With Bluetooth on, the second click requests the permission under the activity's own
        // request code.
        assertEquals(DeviceListActivity.BLUETOOTH_PERMISSION_ID, shadowOf(list).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        scan.performClick();
        // With permission granted, the third click only shows a location prompt; the button keeps
        // its start label, so no scan began.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("开始扫描", text(list.getWindow().getDecorView(), R.id.btn_scan));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        scan.performClick();
        assertEquals("停止扫描", text(list.getWindow().getDecorView(), R.id.btn_scan));
        assertTrue(BaseApplication.getIBluetoothService().isScanning());
        // A device that starts advertising after the scan began is still listed.
        device("H02B", "C0:FF:EE:00:05:05", -60);
        waitFor("a row", () -> ((RecyclerView) list.findViewById(R.id.rv_devicelist)).getChildCount() == 1);
    }

    /** Job 4: a saved device that advertises is connected while the main screen is open. */
    @Test
    public void mainScreenConnectsTheSavedDevice() {
        TherapyDevice saved = device("H02A-1", "C0:FF:EE:00:04:01", -60);
        SPUtils.getInstance("sp_ble").put("sp_device_name", "H02A-1");
        // The saved device is written before the main screen starts, so its auto-connect has an
        // address to look for.
        SPUtils.getInstance("sp_ble").put("sp_mac_address", "C0:FF:EE:00:04:01");
        ActivityController<MainActivity> main = startMain();
        waitFor("connected", () -> saved.connected && BaseApplication.getIBluetoothService().isConnected());
        waitFor("connected icon", () -> icon(main.get().findViewById(R.id.iv_scan)) == R.mipmap.ble_connect);
        assertEquals("H02A-1", text(main.get().getWindow().getDecorView(), R.id.tv_device_name));
    }

    /** Job 5: a link refused at once, then tapped again: the first attempt's time-out fails no later attempt. */
    @Test
    public void quickFailureLeavesNoTimeOutBehind() {
        TherapyDevice d = device("H02A-1", "C0:FF:EE:00:05:04", -60);
        d.inRange = false;
        IBluetoothService s = BaseApplication.getIBluetoothService();
        List<Boolean> heard = new ArrayList<>();
        ConnectCallback listener = new ConnectCallback() {
            @Override
            public void connectResult(boolean result, BluetoothDevice device) {
                heard.add(result);
            }
        };
        s.connectGatt(d.address, listener);
        BluetoothGatt gatt = s.getBluetoothGattClient();
        // A disconnected state reported at once stands for a link refused before the time-out.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 62, BluetoothProfile.STATE_DISCONNECTED);
        waitFor("failure", () -> heard.contains(false));
        s.disConnected();                                                      // as the device list does
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        d.inRange = true;
        heard.clear();
        s.connectGatt(d.address, listener);
        // 5 s and then 6 s make 11 s since the first attempt, past its 10 s timer; a timer left
        // running would add a false to heard.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);                      // past the first attempt's 10 s
        waitFor("connected", s::isConnected);
        // Exactly one result, true, proves the old time-out failed nothing.
        assertEquals("[true]", heard.toString());
    }

    /** Job 4: auto-connect asked for twice (a second main screen) still connects the saved device. */
    @Test
    public void autoConnectAskedTwiceStillConnects() {
        SPUtils.getInstance("sp_ble").put("sp_mac_address", "C0:FF:EE:00:04:02");
        IBluetoothService s = BaseApplication.getIBluetoothService();
        // Asked twice before the device exists; the device appearing afterwards must still be
        // connected.
        s.autoConnect(true);
        s.autoConnect(true);
        TherapyDevice saved = device("H02A-1", "C0:FF:EE:00:04:02", -60);
        waitFor("connected", () -> saved.connected && s.isConnected());
    }

    /** Job 4: the task swiped away mid auto-connect: no crash on the timer; a service made again still scans. */
    @Test
    public void taskRemovalStopsAutoConnectAndANewServiceScans() throws InterruptedException {
        SPUtils.getInstance("sp_ble").put("sp_mac_address", "C0:FF:EE:00:04:03");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads, such as a timer's, are collected instead of being
        // lost, and the old handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            BluetoothService gone = Robolectric.buildService(BluetoothService.class).create().get();
            gone.autoConnect(true);
            waitFor("scanning", gone::isScanning);
            gone.onTaskRemoved(null);
            // A real sleep, since the timer's tick is awaited on its own thread and not through
            // the main looper.
            Thread.sleep(5500);                                                // past the timer's next tick
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("[]", crashes.toString());
        BluetoothService again = Robolectric.buildService(BluetoothService.class).create().get();
        // A service made after the removal must still be able to start and stop a scan.
        again.scanLeDevice(true);
        assertTrue(again.isScanning());
        again.scanLeDevice(false);
    }

    /** Job 6: the device name opens the dialog; upload stores the device once; disconnect forgets it. */
    @Test
    public void deviceDialogUploadsAndForgets() {
        TherapyDevice d = device("HOPE-S1", "C0:FF:EE:00:06:01", -60);
        connectSaved(d);
        ActivityController<MainActivity> main = startMain();
        View tab = main.get().getWindow().getDecorView();
        tab.findViewById(R.id.tv_device_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog text carries the saved address and name.
        assertEquals("您当前的蓝牙地址为: C0:FF:EE:00:06:01蓝牙名称为: HOPE-S1", text(dialog.getWindow().getDecorView(), R.id.tv_content));

        ((CheckBox) dialog.findViewById(R.id.rb_chooise)).setChecked(true);
        dialog.findViewById(R.id.btn_upload).performClick();
        // Upload is pressed with the check box ticked.
        waitFor("uploaded", () -> toasted("上传设备成功"));
        List<DeviceList> rows = devicesAt("C0:FF:EE:00:06:01");
        assertEquals(1, rows.size());
        // The stored row's type derives from the device name and its phone number from the
        // signed-in user.
        assertEquals("hopes1", rows.get(0).getDeviceType());
        assertEquals("13700000042", rows.get(0).getPhoneNumber());
        // A second upload of the same address is refused, and the count stays at one.
        dialog.findViewById(R.id.btn_upload).performClick();
        waitFor("exists", () -> toasted("该设备已经存在，请联系售后处理"));
        assertEquals(1, devicesAt("C0:FF:EE:00:06:01").size());

        dialog.findViewById(R.id.btn_disconnected).performClick();
        // Disconnect drops the link, closes the dialog, clears the saved address and resets the
        // tab's name and icon.
        waitFor("device dropped", () -> !d.connected);
        assertFalse(dialog.isShowing());
        assertEquals("", SPUtils.getInstance("sp_ble").getString("sp_mac_address"));
        assertEquals("未连接设备", text(tab, R.id.tv_device_name));
        assertEquals(R.mipmap.ble_diconnect, icon((ImageView) tab.findViewById(R.id.iv_scan)));
    }

    private static String row(View v) {
        // Joins a row's name, address and signal label with spaces, as the tests compare them.
        return text(v, R.id.tv_device_name) + " " + text(v, R.id.tv_mac_address) + " " + text(v, R.id.tv_rssi);
    }

    private static List<DeviceList> devicesAt(String address) {
        List<DeviceList> out = new ArrayList<>();
        BmobQuery<DeviceList> q = new BmobQuery<>();
        q.addWhereEqualTo("bluetoothAddress", address);
        q.findObjects(new FindListener<DeviceList>() {
            @Override
            public void done(List<DeviceList> list, BmobException e) {
                out.addAll(list);
            }
        });
        // Idling the main looper delivers the query's callback, so the method returns the rows
        // that arrived by then.
        ShadowLooper.idleMainLooper();
        return out;
    }
}
