/*
 * Exercises authorisation from the treatment tab: each test connects a simulated TherapyDevice,
 * may seed a device record with city, trust level, minute count and pay state, scans a code,
 * presses the authorise button, then checks the toast, the device's authorisedMinutes and the
 * stored record. The refusals come in a fixed order, so each test clears one condition and presses
 * again. open, scan, code, pressAuth, record, update, one, shown and waitFor are inherited from
 * TreatmentTab, and HostGeocoder is installed as a Robolectric shadow.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrovia.hanfangbio.data.bean.GarroviaDevice;
import com.garrovia.hanfangbio.data.bean.H02A1Bean;
import com.garrovia.hanfangbio.data.bean.HopesGoldBean;
import com.garrovia.hanfangbio.host.HostGeocoder;
import com.garrovia.hanfangbio.host.TherapyDevice;
import com.garrovia.hanfangbio.ui.MemberServiceActivity;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** AuthorizedManager's rules: the refusals, the device record, membership for A codes, clearing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class AuthorizeTest extends TreatmentTab {

    /** In order: no code, the error text (nothing happens), not connected, no network, no location. */
    @Test
    public void refusalsBeforeTheDevice() {
        open();
        pressAuth();
        assertTrue(shown(R.string.auth_time_null));
        // Text that is not a known code is dropped without any toast; idling makes sure nothing
        // was posted late.
        scan("no code of ours");
        pressAuth();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getShownToasts().isEmpty());
        // A known code is refused next only because no device is connected yet.
        scan("ZhenGarroVia-A-30H-APP");
        pressAuth();
        assertTrue(shown(R.string.ble_dissconnected));

        TherapyDevice d = device("H02A-3", "C0:FF:EE:09:09:02", -50);
        connectSaved(d);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is removed and then restored so that the next refusal can only be about
        // location.
        shadowOf(cm).setActiveNetworkInfo(null);
        pressAuth();
        assertTrue(shown(R.string.network_not_available));
        shadowOf(cm).setActiveNetworkInfo(network);
        // With no last known GPS location no address can be found, which gives no_valid_address.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        pressAuth();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(R.string.no_valid_address));
        // None of the refusals wrote anything to the device.
        assertTrue(d.writes.isEmpty());
    }

    /** The record keeps its first city and caps the count at 21600 minutes (NoLimit passes: TimeCodeRulesTest). */
    @Test
    public void recordCityAndCap() {
        TherapyDevice d = device("HOPE-S1", "C0:FF:EE:09:06:03", -50);
        connectSaved(d);
        GarroviaDevice held = new GarroviaDevice();
        held.setCity("北京市");
        held.setTrustUser("B");
        held.setAuth_time_count(20000);
        // The record names a city other than the one looked up, and already holds 20000 minutes.
        record(held);
        open();
        // A 30-hour code dated now is worth 1800 minutes.
        scan(code("ZhenGarroVia-Limit-30H-APP", new Date()));
        pressAuth();
        waitFor("other city", () -> shown(R.string.no_valid_address));
        held.setCity("深圳市");
        update(held);
        pressAuth();
        // With the city matching, 20000 + 1800 = 21800 exceeds 21600, so the code is refused and
        // neither the device nor the stored count changes.
        waitFor("cap", () -> shown(R.string.max_auth_time));
        assertEquals(0, d.authorisedMinutes);
        // The record for a HOPE-S1 device is read back from the HopesGoldBean table.
        assertEquals(20000, one(HopesGoldBean.class, "mcu_id", held.getMcu_id()).getAuth_time_count());
    }

    /** A record that holds no count yet (read back without one) takes the code's time. */
    @Test
    public void recordWithoutCountTakesTheTime() {
        TherapyDevice d = device("HOPE-S1", "C0:FF:EE:09:06:07", -50);
        connectSaved(d);
        GarroviaDevice held = new GarroviaDevice();
        held.setCity("深圳市");
        held.setTrustUser("B");
        record(held);
        open();
        scan(code("ZhenGarroVia-Limit-30H-APP", new Date()));
        pressAuth();
        waitFor("authorised", () -> d.authorisedMinutes == 1800);
        // With no count on the record the stored total is the code's 30 hours, 1800 minutes,
        // alone.
        assertEquals(1800, one(HopesGoldBean.class, "mcu_id", held.getMcu_id()).getAuth_time_count());
    }

    /** On an A record any code but TrustUser needs a paid period or a trial under 365 days; TrustUser makes it B. */
    @Test
    public void aCodesNeedMembership() throws Exception {
        login("13700000904");
        TherapyDevice d = device("H02A-1", "C0:FF:EE:09:05:04", -50);
        connectSaved(d);
        GarroviaDevice held = new GarroviaDevice();
        held.setCity("深圳市");
        held.setTrustUser("A");
        held.setAuth_time_count(0);
        held.setPayStatus(true);
        // While paid, a factory date one day past counts as the paid period being over and sends
        // the user to MemberServiceActivity.
        held.setFactoryDate(day(ago(1, TimeUnit.DAYS)));
        record(held);
        open();
        scan("ZhenGarroVia-A-30H-APP");
        pressAuth();
        waitFor("paid period over", this::memberService);

        // A date two days ahead counts as still paid, and the 30-hour code adds 1800 minutes.
        held.setFactoryDate(day(ago(-2, TimeUnit.DAYS)));
        update(held);
        pressAuth();
        waitFor("paid", () -> d.authorisedMinutes == 1800);

        GarroviaDevice paid = one(H02A1Bean.class, "mcu_id", held.getMcu_id());
        paid.setPayStatus(false);
        update(paid);
        // Unpaid now, and with the record made 400 days ago the trial of under 365 days is over,
        // so the device keeps its 1800 minutes.
        madeAt(paid, ago(400, TimeUnit.DAYS));
        pressAuth();
        waitFor("trial over", this::memberService);
        assertEquals(1800, d.authorisedMinutes);

        // A TrustUser code passes without membership: 1800 + 40 × 60 = 4200 minutes, and the
        // record turns from A to B.
        scan(code("ZhenGarroVia-TrustUser-40H-APP", new Date()));
        pressAuth();
        waitFor("trusted", () -> d.authorisedMinutes == 1800 + 2400);
        GarroviaDevice after = one(H02A1Bean.class, "mcu_id", held.getMcu_id());
        assertEquals("B 4200", after.getTrustUser() + " " + after.getAuth_time_count());
    }

    /** No record, or an untrusted record with an A code: refused. A Factory code also wipes the record's owner and place. */
    @Test
    public void clearingRules() {
        login("13700000905");
        TherapyDevice d = device("H02A-1", "C0:FF:EE:09:05:05", -50);
        connectSaved(d);
        d.authorisedMinutes = 300;
        open();
        scan("ZhenGarroVia-A-CLEAR-APP");
        pressAuth();
        // With no record the clear is refused.
        waitFor("no record", () -> shown(R.string.clear_device_time_fail));
        GarroviaDevice held = new GarroviaDevice();
        held.setAuth_time_count(300);
        record(held);
        pressAuth();
        // A record without a trust level is refused too, and the device keeps its 300 minutes.
        waitFor("untrusted", () -> shown(R.string.clear_device_time_fail));
        assertEquals(300, d.authorisedMinutes);

        held.setTrustUser("B");
        held.setCity("深圳市");
        held.setAuthPhoneNumber("13700000905");
        update(held);
        scan(code("ZhenGarroVia-Factory-0H-APP", new Date()));
        pressAuth();
        waitFor("cleared", () -> shown(R.string.clear_device_time_success));
        assertEquals(0, d.authorisedMinutes);
        GarroviaDevice after = one(H02A1Bean.class, "mcu_id", held.getMcu_id());
        // The string is "0" only if the count is 0 and trust level, city and phone are all empty
        // strings.
        assertEquals("0", after.getAuth_time_count() + after.getTrustUser() + after.getCity() + after.getAuthPhoneNumber());
    }

    private boolean memberService() {
        // Takes the next started intent off the queue, so each waitFor poll checks a newly started
        // screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && MemberServiceActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(date);
    }

    /** The server's record as made then (the Bmob stand-in stamps createdAt itself). */
    @SuppressWarnings("unchecked")
    private static void madeAt(GarroviaDevice record, Date when) throws Exception {
        // The store sets createdAt when it saves, so the row is rewritten in its static TABLES
        // map, keyed by table name and object id.
        Field tables = Class.forName("cn.bmob.v3.BmobStore").getDeclaredField("TABLES");
        tables.setAccessible(true);
        JsonObject row = ((Map<String, Map<String, JsonObject>>) tables.get(null)).get("H02A1Bean").get(record.getObjectId());
        row.addProperty("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when));
    }
}
