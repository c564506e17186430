/*
 * Calls LocationSyncService's binder directly and checks what it answers. Device records are
 * saved, found and updated in the table that the Dispatcher's current device id selects, and the
 * update listener reports the highest AppUpdate row above BuildConfig.VERSION_CODE. Replies arrive
 * as callbacks on the main thread, so each callback writes into the shared got slot and answer()
 * idles the looper and takes the value out. Dispatcher resources are released after every test so
 * that no model id carries over to the next one.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.data.bean.AppUpdate;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;
import com.garrovia.hanfangbio.data.bean.H02A1Bean;
import com.garrovia.hanfangbio.data.bean.H02A3Bean;
import com.garrovia.hanfangbio.data.bean.H02BBean;
import com.garrovia.hanfangbio.data.bean.HopesGoldBean;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.helper.LocationSyncService;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** LocationSyncService's binder: device records per model, the app update and its download's errors (job 15 has the rest). */
@RunWith(RobolectricTestRunner.class)
public class LocationSyncTest {
    private LocationSyncService.LocationSyncBinder binder;
    /**
     * A one-element holder that the lambdas write into, since a lambda cannot reassign a local
     * variable.
     */
    private final Object[] got = new Object[1];

    @Before
    public void bind() {
        // Idling first lets the application finish binding the service so the binder is ready.
        ShadowLooper.idleMainLooper();
        binder = BaseApplication.getLocationSyncBinder();
    }

    @After
    public void noModel() {
        Dispatcher.getInstance().releaseResources();
    }

    /** The connected model picks the table; save, find by mcu id and update (objectId kept) work there only. */
    @Test
    public void recordsLiveInTheModelsTable() {
        // These are parallel arrays: model 5 maps to H02A1Bean, 6 to HopesGoldBean, 4 to H02BBean
        // and 9 to H02A3Bean.
        Class<?>[] tables = {H02A1Bean.class, HopesGoldBean.class, H02BBean.class, H02A3Bean.class};
        byte[] models = {5, 6, 4, 9};
        for (int i = 0; i < models.length; i++) {
            Dispatcher.getInstance().setCurrentDeviceId(models[i]);
            GarroviaDevice device = new GarroviaDevice();
            device.setMcu_id("LS-" + models[i]);
            device.setAuth_time_count(60);
            binder.saveDevice(device, id -> got[0] = id);
            String id = (String) answer();
            binder.queryMcu("LS-" + models[i], record -> got[0] = record);
            GarroviaDevice found = (GarroviaDevice) answer();
            assertTrue(tables[i].isInstance(found));
            // The record found by mcu id is the row that was just saved.
            assertEquals(id, found.getObjectId());
            found.setAuth_time_count(120);
            binder.updateDevice(found, result -> got[0] = result);
            assertEquals("success", answer());
            // Reads the row straight from the table to confirm the update was stored, not just
            // acknowledged.
            assertEquals(120, ((GarroviaDevice) TreatmentTab.one(tables[i], "mcu_id", "LS-" + models[i])).getAuth_time_count());
        }
        // The loop ends on model 9, so LS-6, saved under model 6, is not found, because lookups
        // search only the current model's table.
        binder.queryMcu("LS-6", record -> got[0] = record);
        assertNull(answer());
        GarroviaDevice gone = new GarroviaDevice();
        gone.setObjectId("noSuchRow");
        gone.setAuth_time_count(0);
        // Updating an object id that has no row gives an answer other than success.
        binder.updateDevice(gone, result -> got[0] = result);
        assertNotEquals("success", answer());
    }

    /** The newest AppUpdate above the app's version is reported, none when none is newer; no update or no file: an error. */
    @Test
    public void newestUpdateAndDownloadErrors() throws Exception {
        List<String> events = new ArrayList<>();
        LocationSyncService.DownloadCallback callback = new LocationSyncService.DownloadCallback() {
            public void onStart() {
                events.add("start");
            }

            public void setMax(long totalSize) {
                events.add("max");
            }

            public void onProgress(int progress, long totalSize) {
                events.add("at");
            }

            public void onFinish(File file) {
                events.add("file");
            }

            public void onError(String msg) {
                events.add("error");
            }
        };
        // With no update known yet, downloadApp reports an error at once, which is the first
        // event.
        binder.downloadApp(callback);
        ShadowLooper.idleMainLooper();
        // The server serves only /app.apk, while every row points at /missing.apk.
        HttpServer server = TreatmentJobsTest.serve("/app.apk", new byte[10]);
        // Versions 0, 2 and 1 above the app: the row at 2 is newest, and the row at 0 is not newer
        // at all.
        AppUpdate[] rows = {update(0, server), update(2, server), update(1, server)};
        try {
            binder.setOnAppUpdateListener(u -> got[0] = u);
            assertEquals(rows[1].getObjectId(), ((AppUpdate) answer()).getObjectId());
            binder.downloadApp(callback);
            // The known update's download starts and then fails on the missing file, making three
            // events in all.
            PhoneWithDevices.waitFor("error", () -> events.size() == 3);
            assertEquals("[error, start, error]", events.toString());
            // With the row at +2 deleted, the row at +1 becomes the newest.
            TreatmentJobsTest.delete(rows[1]);
            binder.setOnAppUpdateListener(u -> got[0] = u);
            assertEquals(rows[2].getObjectId(), ((AppUpdate) answer()).getObjectId());
            // Only the equal-version row is left, so nothing is newer and the listener gets null.
            TreatmentJobsTest.delete(rows[2]);
            binder.setOnAppUpdateListener(u -> got[0] = u);
            assertNull(answer());
        } finally {
            server.stop(0);
            for (AppUpdate row : rows) TreatmentJobsTest.delete(row);
        }
    }

    /** What the binder answered on the main thread; cleared for the next question. */
    private Object answer() {
        ShadowLooper.idleMainLooper();
        Object answer = got[0];
        // Clearing the slot makes a missing reply read as null instead of the previous answer.
        got[0] = null;
        return answer;
    }

    /** An AppUpdate row this many versions above the app, its apk missing on the server. */
    private static AppUpdate update(int above, HttpServer server) {
        // versionCode is VERSION_CODE plus above, so above 2 gives a row two versions newer.
        AppUpdate row = new Gson().fromJson("{versionName:'v',versionCode:" + (BuildConfig.VERSION_CODE + above)
                + ",apkFile:{url:'" + TreatmentJobsTest.url(server, "/missing.apk") + "'}}", AppUpdate.class);
        TreatmentJobsTest.save(row);
        return row;
    }
}
