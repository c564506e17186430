package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.login.LoginActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import cn.bmob.v3.BmobQuery;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A phone on which an administrator (a number MineFragment names) logs in and opens screens. */
abstract class AdminPhone {
    Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void phone() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);   // a test that ended mid-click leaves it off
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        Dispatcher.getInstance().setCurrentDeviceId((byte) -1);
        idle(1);
    }

    /** Logs in on the login screen as a person would and opens the main screen. */
    MainActivity login(String phone) throws Exception {
        LoginActivity login = start(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        idle(1);
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** Taps an entry of the Mine tab and starts the screen it opens. */
    <T extends Activity> T openFromMine(MainActivity main, int entry) throws Exception {
        main.findViewById(R.id.navigation_mine).performClick();
        idle(1);
        View item = main.findViewById(entry);
        assertEquals(View.VISIBLE, item.getVisibility());                      // shown to administrators only
        item.performClick();
        return start(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        screens.add(c.setup());
        idle(1);
        return c.get();
    }

    /** Leaves a screen started here: it pauses, stops and is destroyed. */
    void leave(Activity screen) {
        for (ActivityController<?> c : new ArrayList<>(screens)) if (c.get() == screen && screens.remove(c)) c.pause().stop().destroy();
    }

    /** On the Treatment tab: the device connected (as DeviceListActivity saves it), tap its name, upload. */
    static void upload(MainActivity main, String mac, boolean hopes) {
        SPUtils.getInstance("sp_ble").put("sp_device_name", hopes ? "HOPE-S1" : "H02A-1");
        SPUtils.getInstance("sp_ble").put("sp_mac_address", mac);
        main.findViewById(R.id.navigation_treatment).performClick();
        main.findViewById(R.id.tv_device_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.rb_chooise)).setChecked(hopes);
        d.findViewById(R.id.btn_upload).performClick();
        idle(1);
        d.dismiss();
    }

    /** A device record as the authorisation saves it (model 5 H02A-1, 6 Hope-S1). */
    static void record(int model, String mac, String phone, String trustUser, String version, String city) {
        Dispatcher.getInstance().setCurrentDeviceId((byte) model);
        GarroviaDevice d = new GarroviaDevice();
        d.setBluetoothAddress(mac);
        d.setAuthPhoneNumber(phone);
        d.setAuth_time_count(120);
        d.setTrustUser(trustUser);
        d.setVersion(version);
        d.setCity(city);
        BaseApplication.getLocationSyncBinder().saveDevice(d, id -> {
        });
        idle(1);
    }

    /** The rows of a table matching mac (all rows when mac is null). */
    static <T> List<T> rows(Class<T> table, String mac) {
        BmobQuery<T> q = new BmobQuery<>();
        if (mac != null) q.addWhereEqualTo("bluetoothAddress", mac);
        List<T> out = new ArrayList<>();
        q.findObjectsObservable(table).subscribe(out::addAll);
        idle(1);
        return out;
    }

    /** What a scanner reads from a QR code picture. */
    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(1);
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Lets other threads (HTTP, payment) and the main looper run until c holds. */
    static void waitFor(String what, BooleanSupplier c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The text of the last toast (utilcode's carry theirs in their view). */
    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
