package com.garrovia.hanfangbio.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.SystemClock;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.services.bluetooth.BluetoothService;
import com.garrovia.hanfangbio.services.bluetooth.ScannerNew;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.communication.TransferDataEngine;
import com.garrovia.hanfangbio.services.protocol.InstructionUtils;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.fragments.TreatmentFragment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for a Garrovia Bluetooth therapy device (H02A-1, H02A-3, H02B, Hope-S1, Hopes), which
 * can't be had here. It plays the device on Robolectric's Bluetooth shadows: it advertises service
 * fff0 with its name, accepts the app's connection, offers fff0 with the notify characteristic
 * fff1 (and its 2902 descriptor) and the write characteristic fff2, and answers each 13-byte frame
 * written to fff2 with a notification on fff1 one connection interval (30 ms) later, worked out
 * from the app's own write and read plugins: byte 0 the model id (5 H02A-1, 9 H02A-3, 4 H02B,
 * 6 Hope-S1, 2 Hopes), byte 1 the command, bytes 2-9 data, byte 10 the checksum (sum of the other
 * bytes, times 7 except on Hopes frames, low 8 bits), 0d 0a. A frame with a bad checksum, a command the model does not have or a
 * value out of range is answered with error 0x07. The H02A ports refuse a time change while the
 * device runs: they answer 0x15 ("working"). The H02B answers start with its status frame.
 * The public fields are the device's state; a test or the launcher may read them or turn the
 * device's knobs (e.g. mode1) as a person at the device would.
 */
public class TherapyDevice {
    static final UUID SERVICE = UUID.fromString(BluetoothService.UUID_SERVICE);
    static final UUID NOTIFY = UUID.fromString(BluetoothService.UUID_CHARACTER_READ);
    static final UUID WRITE = UUID.fromString(BluetoothService.UUID_CHARACTER_WRITE);
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final long ANSWER_MS = 30;

    public final String name;
    public final String address;
    public final int model;
    public final BluetoothDevice device;
    /** bytes 2-9 of its id reply */
    public final byte[] mcuId = new byte[8];
    /** every frame the app wrote to fff2 */
    public final List<byte[]> writes = new CopyOnWriteArrayList<>();

    /** signal strength of the next advertisement */
    public volatile int rssi = -55;
    /** false: still listed by earlier scans, but takes no connection and answers nothing */
    public volatile boolean inRange = true;
    public volatile boolean connected;
    public volatile boolean power;
    /** 10 to 13 (零, 低, 中, 高) */
    public volatile int heatLevel = 12;
    /** 0 to 30 minutes */
    public volatile int workMinutes = 15;
    /** port modes: 0 port (timed), 1 electrotherapy */
    public volatile int mode1;
    public volatile int mode2;
    /** electrotherapy levels, 0 to 40 */
    public volatile int level1;
    public volatile int level2;
    /** port times in seconds, up to 30:00 */
    public volatile int port1Seconds;
    public volatile int port2Seconds;
    public volatile int authorisedMinutes;

    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notifyCh = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic writeCh = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    /** plays the binder thread that delivers GATT callbacks on a phone */
    private final ScheduledExecutorService binder;
    private volatile boolean notifying;
    private volatile ShadowBluetoothGatt link;

    public TherapyDevice(String name, String address, int model) {
        this.name = name;
        this.address = address;
        this.model = model;
        binder = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "device-" + address);
            t.setDaemon(true);
            return t;
        });
        String[] mac = address.split(":");
        for (int i = 0; i < mac.length && i < 6; i++) {
            mcuId[i] = (byte) Integer.parseInt(mac[i], 16);
        }
        mcuId[6] = (byte) model;
        notifyCh.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCh);
        service.addCharacteristic(writeCh);

        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {          // inside the app's connectGatt
            if (!inRange) return;
            ShadowBluetoothGatt sg = Shadow.extract(gatt);
            sg.addDiscoverableService(service);
            sg.allowCharacteristicNotification(notifyCh);
            sg.setGattCallback(new Tap(sg.getGattCallback()));
            link = sg;
            post(() -> sg.notifyConnection(address));
        });
    }

    /** The model id its name stands for: H02A-1 5, H02A-3 9, H02B 4, Hope-S1 6, Hopes 2. */
    public static int modelOf(String name) {
        switch (name.toUpperCase(Locale.ROOT)) {
            case "H02A-1": return 5;
            case "H02A-3": return 9;
            case "H02B": return 4;
            case "HOPE-S1": return 6;
            case "HOPES": return 2;
            default: throw new IllegalArgumentException("no such device: " + name);
        }
    }

    /** Starts advertising: scans from now on find it, and so do the scans already running. */
    public void advertise() {
        byte[] label = name.getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[7 + 2 + label.length];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) (label.length + 1), 0x09};
        System.arraycopy(head, 0, adv, 0, head.length);
        System.arraycopy(label, 0, adv, head.length, label.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), rssi, SystemClock.elapsedRealtimeNanos());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Switches the device off: the link drops, nothing more is answered. */
    public void shutdown() {
        inRange = false;
        ShadowBluetoothGatt sg = link;
        if (sg != null && connected) sg.notifyDisconnection(address);
        binder.shutdown();
    }

    /**
     * Each Robolectric test is a new app on a new phone, but in one JVM the app's static fields keep
     * the Bluetooth objects of the test before (the binder MainActivity and TreatmentFragment read
     * when they load, InstructionUtils' and ScannerNew's singletons, the model the Dispatcher last
     * saw, SPUtils' cached "sp_ble"), and so do two libraries: a test that ends right after a
     * ButterKnife click leaves its debounce off (every @OnClick then ignored), and one that ends
     * with an EventBus main-thread event queued leaves that poster waiting for a message the reset
     * looper dropped (no ThreadMode.MAIN event, e.g. BleStatusEvent, is delivered again). This gives
     * them the state a fresh process on this phone has.
     */
    public static void freshAppProcess() {
        ShadowLooper.idleMainLooper();                                   // the services get bound
        try {
            setStatic(MainActivity.class, "iBluetoothService", BaseApplication.getIBluetoothService());
            setStatic(TreatmentFragment.class, "iBluetoothService", BaseApplication.getIBluetoothService());
            setStatic(MainActivity.class, "locationSyncBinder", BaseApplication.getLocationSyncBinder());
            setStatic(TreatmentFragment.class, "locationSyncBinder", BaseApplication.getLocationSyncBinder());
            setStatic(InstructionUtils.class, "instance", null);
            setStatic(ScannerNew.class, "instance", null);
            setStatic(DebouncingOnClickListener.class, "enabled", true);
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Handler main = (Handler) poster.get(EventBus.getDefault());
            main.sendMessage(main.obtainMessage());                       // drains it, clears its flag
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
        Dispatcher.getInstance().releaseResources();
        TransferDataEngine.getInstance().releaseResources();
        SPUtils.getInstance("sp_ble").clear();
    }

    private static void setStatic(Class<?> cls, String field, Object value) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void post(Runnable r) {
        if (!binder.isShutdown()) binder.execute(r);
    }

    /** a notification comes one connection interval after the write */
    private void answer(Runnable r) {
        if (!binder.isShutdown()) binder.schedule(r, ANSWER_MS, TimeUnit.MILLISECONDS);
    }

    /** The device's answer to one frame the app wrote. */
    protected List<byte[]> respond(byte[] f) {
        if (f.length != 13 || f[11] != 0x0d || f[12] != 0x0a || (f[10] & 0xff) != checksum(f)) {
            return one(frame(0x07));
        }
        int cmd = f[1] & 0xff;
        switch (cmd) {
            case 0x17:                                                    // id query (sent as 0x1F)
                return one(frame(0x17, mcuId));
            case 0x5D:
                if (model == 2) return one(frame(0x5D, mcuId));
                break;
            case 0x1A:                                                    // clear the run time
                authorisedMinutes = 0;
                return one(frame(0x1A));
            case 0x29:                                                    // authorise minutes
                authorisedMinutes += model == 2
                        ? Integer.parseInt(new String(f, 2, 6, StandardCharsets.US_ASCII)) : intAt(f);
                return one(frame(0x29, intBytes(authorisedMinutes)));
        }
        boolean ports = model == 5 || model == 9;
        if (!ports && model != 4) return one(frame(0x07));               // Hope-S1, Hopes: no panel
        int value = f[9] & 0xff;
        switch (cmd) {
            case 0x11:
                if (intAt(f) > 30) break;
                workMinutes = intAt(f);
                return one(frame(0x11, intBytes(workMinutes)));
            case 0x12:
                if (value < 10 || value > 13) break;
                heatLevel = value;
                return one(frame(0x12, 0, 0, 0, 0, 0, 0, 0, heatLevel));
            case 0x13:
            case 0x14:
                if (value > 40) break;
                if (cmd == 0x13) level1 = value; else level2 = value;
                return one(frame(cmd, 0, 0, 0, 0, 0, 0, 0, value));
            case 0x15:
                power = true;
                return model == 4 ? status() : one(frame(0x15));
            case 0x18:
                power = false;
                return one(frame(0x18));
            case 0x16:
                return status();
            case 0x23:
            case 0x24:
                if (!ports) break;
                if (power) return one(frame(0x15));                       // working: time stays
                int seconds = (f[8] & 0xff) * 60 + value;
                if (seconds > 30 * 60) break;
                if (cmd == 0x23) port1Seconds = seconds; else port2Seconds = seconds;
                return one(frame(cmd, 0, 0, 0, 0, 0, 0, seconds / 60, seconds % 60));
        }
        return one(frame(0x07));
    }

    /** H02B: one frame; H02A: two, byte 8 the packet index (1 first, 0 last), byte 9 the count. */
    private List<byte[]> status() {
        int on = power ? 1 : 0;
        if (model == 4) {
            return one(frame(0x16, on, 0, 0, workMinutes, 0, heatLevel, level1, level2));
        }
        byte[] first = frame(0x16, mode1, mode1 == 0 ? port1Seconds / 60 : 0, mode1 == 0 ? port1Seconds % 60 : level1,
                mode2, mode2 == 0 ? port2Seconds / 60 : 0, mode2 == 0 ? port2Seconds % 60 : level2, 1, 2);
        byte[] last = frame(0x16, on, 0, 0, workMinutes, 0, heatLevel, 0, 2);
        return Arrays.asList(first, last);
    }

    private byte[] frame(int cmd, int... data) {
        byte[] b = new byte[13];
        b[0] = (byte) model;
        b[1] = (byte) cmd;
        for (int i = 0; i < data.length; i++) b[2 + i] = (byte) data[i];
        b[11] = 0x0d;
        b[12] = 0x0a;
        b[10] = (byte) checksum(b);
        return b;
    }

    private byte[] frame(int cmd, byte[] data) {
        int[] d = new int[data.length];
        for (int i = 0; i < data.length; i++) d[i] = data[i];
        return frame(cmd, d);
    }

    private static int checksum(byte[] b) {
        int sum = 0;
        for (int i = 0; i < b.length; i++) if (i != 10) sum += b[i] & 0xff;
        return (b[0] == 2 ? sum : sum * 7) & 0xff;
    }

    private static int intAt(byte[] f) {
        return ((f[6] & 0xff) << 24) | ((f[7] & 0xff) << 16) | ((f[8] & 0xff) << 8) | (f[9] & 0xff);
    }

    private static byte[] intBytes(int v) {
        return new byte[]{0, 0, 0, 0, (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static List<byte[]> one(byte[] b) {
        return Collections.singletonList(b);
    }

    /**
     * Wraps the app's callback. The shadow calls it synchronously inside connect, discoverServices,
     * writeDescriptor and writeCharacteristic; the Tap sees each write and hands every callback to
     * the device's binder thread, so the app gets them later and on another thread, as on a phone.
     */
    private class Tap extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Tap(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            connected = state == BluetoothProfile.STATE_CONNECTED;
            if (!connected) notifying = false;
            post(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCCD)) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            post(() -> app.onCharacteristicWrite(g, c, status));
            if (!c.getUuid().equals(WRITE)) return;
            byte[] cmd = c.getValue().clone();                           // on the app's writing thread
            writes.add(cmd);
            answer(() -> {
                if (!notifying || !inRange) return;
                for (byte[] r : respond(cmd)) {
                    notifyCh.setValue(r);
                    app.onCharacteristicChanged(g, notifyCh, r);
                }
            });
        }
    }
}
