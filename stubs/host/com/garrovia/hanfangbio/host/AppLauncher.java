package com.garrovia.hanfangbio.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host under Robolectric (not a test; `mvn test` does not run it): it plays the phone and
 * its user. It starts the manifest's launcher activity, follows each started activity, prints each
 * screen's visible texts and writes a PNG of it to target/screens/. With -Dphone and -Dpassword it
 * fills the login screen and goes on to the main screen and its three tabs. With -Ddevice=H02A-1 (or
 * H02A-3, H02B, HOPE-S1, Hopes) a TherapyDevice of that name advertises near the phone.
 * Start: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostGeocoder.class, qualifiers = "w360dp-h720dp-xhdpi")
public class AppLauncher {
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        preparePhone(app);
        String deviceName = System.getProperty("device");
        if (deviceName != null) {                               // a therapy device switched on nearby
            new TherapyDevice(deviceName, "C0:FF:EE:00:00:01", TherapyDevice.modelOf(deviceName)).advertise();
            System.out.println("== device " + deviceName + " C0:FF:EE:00:00:01 advertising");
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = follow(launch);
        String phone = System.getProperty("phone"), password = System.getProperty("password");
        if (phone != null && password != null && current.getClass().getSimpleName().equals("LoginActivity")) {
            List<EditText> fields = views(current.getWindow().getDecorView(), EditText.class);
            fields.get(0).setText(phone);
            fields.get(1).setText(password);
            for (Button b : views(current.getWindow().getDecorView(), Button.class)) {
                if (b.getText().toString().contains("登录")) b.performClick();
            }
            idle(1);
            report(current);
            current = follow(shadowOf(app).getNextStartedActivity());
        }
        if (current.getClass().getSimpleName().equals("MainActivity")) {
            for (String tab : new String[]{"navigation_controller", "navigation_mine", "navigation_treatment"}) {
                current.findViewById(app.getResources().getIdentifier(tab, "id", app.getPackageName())).performClick();
                idle(1);
                report(current);
            }
        }
    }

    /** What a phone's user and its surroundings give: permissions granted, Bluetooth on, a location. */
    private void preparePhone(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
    }

    /** Starts the intent's activity, then each activity it starts in turn, until one stays. */
    private Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
            activity = c.get();
            idle(1);
            report(activity);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null && !activity.isFinishing()) {
                idle(3);                                        // timed screens, such as the welcome delay
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent != null) report(activity);
            }
        }
        return activity;
    }

    private void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    private void report(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        for (TextView t : views(root, TextView.class)) {
            if (t.isShown() && t.getText().length() > 0) System.out.println("   " + t.getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            for (TextView t : views(dialog.getWindow().getDecorView(), TextView.class)) {
                if (t.isShown() && t.getText().length() > 0) System.out.println("   " + t.getText());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        screens.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png);
    }

    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
