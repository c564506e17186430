package com.garrovia.hanfangbio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;
import com.garrovia.hanfangbio.data.bean.TimeCode;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.protocol.InstructionUtils;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.utils.MD5Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Treatment tab of a user who agreed to the terms and watched the H02A-1 video; the phone has a location. */
abstract class TreatmentTab extends PhoneWithDevices {
    MainActivity main;
    private long lastPress;

    @Before
    public void user() throws Exception {
        // butterknife's click guard is static and re-armed by a posted task: a test that ended before it ran leaves it off
        Field guard = DebouncingOnClickListener.class.getDeclaredField("enabled");
        guard.setAccessible(true);
        guard.set(null, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);   // utilcode toasts
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SPUtils.getInstance().put("service_terms", true);
        SPUtils.getInstance("video").put("H02A-1-done", true);
    }

    static void login(String phone) {
        SPUtils.getInstance("login").put("login_phone", phone);
    }

    void open() {
        main = startMain().get();
    }

    /** A code as ResetTimeCodeActivity makes it, added to every TimeCode row; returns its text. */
    static String code(String type, Date made) {
        return code(null, type, made);
    }

    /** The same, added only to the TimeCode row of the given model ("h02a1", "hopes1"), or to all rows when null. */
    static String code(String model, String type, Date made) {
        String date = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss").format(made);
        String hash = "此二维码归\"示例集团\"所有，侵权必究" + MD5Utils.encode(type + "-" + date);
        for (TimeCode row : rows(TimeCode.class, model == null ? null : "type", model)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("type", type);
            entry.addProperty("createDate", date);
            entry.addProperty("hashCode", hash);
            JsonArray codes = JsonParser.parseString(row.getTimeCodes()).getAsJsonArray();
            codes.add(entry);
            row.setCreateDate(date);
            row.setTimeCodes(codes.toString());
            row.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                }
            });
        }
        ShadowLooper.idleMainLooper();
        return hash;
    }

    static Date ago(long amount, TimeUnit unit) {
        return new Date(System.currentTimeMillis() - unit.toMillis(amount));
    }

    /** The camera scan handing its text to the tab; the tab's look-up answers after 0.8 s. */
    void scan(String text) {
        main.findViewById(R.id.iv_time_code_scan).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", text));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    TextView timeCode() {
        return main.findViewById(R.id.tv_time_code);
    }

    /** Presses 授权 (taken once a second); earlier toasts are forgotten. */
    void pressAuth() {
        while (System.currentTimeMillis() < lastPress + 1100) idle();
        lastPress = System.currentTimeMillis();
        ShadowToast.reset();
        main.findViewById(R.id.iv_auth).performClick();
    }

    boolean shown(int text) {
        return toasted(app.getString(text));
    }

    /** The server's record of the connected device (keyed by its id reply, as the app reads it), in its model's table. */
    static void record(GarroviaDevice record) {
        String[] got = new String[1];
        InstructionUtils.getInstance().queryDeviceId(new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String message) {
                record.setMcu_id(message);
                BaseApplication.getLocationSyncBinder().saveDevice(record, id -> got[0] = id);
            }
        });
        waitFor("record saved", () -> got[0] != null);
        record.setObjectId(got[0]);
    }

    /** The server's record changed (say, by an admin). */
    static void update(GarroviaDevice record) {
        String[] result = new String[1];
        BaseApplication.getLocationSyncBinder().updateDevice(record, r -> result[0] = r);
        waitFor("record updated", () -> "success".equals(result[0]));
    }

    static <T> List<T> rows(Class<T> table, String column, Object value) {
        List<T> out = new ArrayList<>();
        BmobQuery<T> q = new BmobQuery<>();
        if (column != null) q.addWhereEqualTo(column, value);
        q.findObjectsObservable(table).subscribe(out::addAll);
        ShadowLooper.idleMainLooper();
        return out;
    }

    static <T> T one(Class<T> table, String column, Object value) {
        return rows(table, column, value).get(0);
    }
}
