/*
 * Robolectric tests of the Bluetooth protocol layer. They check the write plugins' frames as hex
 * and the read plugins' parsing of reply packets. They also check how TransferDataEngine and
 * Dispatcher turn a TransferDataEvent into a callback outcome. The plugins, Dispatcher and engine
 * are singletons, so release() resets all of them after each test. Device links a shadow GATT to
 * the engine and records each write. When an answer is set for the frame's command byte, it posts
 * a DataTransmissionEvent from one background thread. Each outcome arrives as text in a
 * StringBuilder that waitFor polls.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.services.bluetooth.BluetoothService;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.communication.TransferDataEngine;
import com.garrovia.hanfangbio.services.event.DataTransmissionEvent;
import com.garrovia.hanfangbio.services.event.TransferDataEvent;
import com.garrovia.hanfangbio.services.plugins.read.BasePlugin;
import com.garrovia.hanfangbio.services.plugins.read.H02A1Plugin;
import com.garrovia.hanfangbio.services.plugins.read.H02A3Plugin;
import com.garrovia.hanfangbio.services.plugins.read.H02BPlugin;
import com.garrovia.hanfangbio.services.plugins.read.HopesGoldPlugin;
import com.garrovia.hanfangbio.services.plugins.read.HopesPlugin;
import com.garrovia.hanfangbio.services.plugins.write.BaseGeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.BoseGeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.H02A1GeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.H02BGeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.HopesGeneratePlugin;
import com.garrovia.hanfangbio.services.protocol.TimeOutConstants;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The rules the Bluetooth jobs rest on: frames written, replies read, the engine's outcomes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    @After
    public void release() {
        // Each read-plugin singleton gets clear set and is released, so parsed packets and flags
        // from one test don't reach the next.
        for (BasePlugin p : new BasePlugin[]{H02A1Plugin.getInstance(), H02A3Plugin.getInstance(), H02BPlugin.getInstance(), HopesPlugin.getInstance(), HopesGoldPlugin.getInstance()}) {
            p.clear = true;
            p.releaseResource();
        }
        Dispatcher.getInstance().releaseResources();
        TransferDataEngine.getInstance().releaseResources();
    }

    @Test
    public void writePluginsFrameModelCommandPayloadAndChecksum() {
        // A frame is the model byte, the command byte, eight payload bytes, the checksum, then 0D
        // 0A. Here the checksum is (5 + 0x15 + 0x0D + 0x0A) × 7 = 343 = 0x157, keeping the low
        // byte 0x57. For Bose it is (0x1F + 0x17 + 0x0D + 0x0A) × 7 = 539 = 0x21B, giving 0x1B.
        assertEquals("0515000000000000000057" + "0D0A", frame(H02A1GeneratePlugin.getInstance(), 0x15, null));
        assertEquals("1F1700000000000000001B" + "0D0A", frame(BoseGeneratePlugin.getInstance(), 0x17, null));
        // payload right-aligned before the checksum: hex data, big-endian minutes, port min:sec
        assertEquals("0512" + "00000000000000" + "0C" + sum7(5 + 0x12 + 0x0C) + "0D0A", frame(H02A1GeneratePlugin.getInstance(), 0x12, "C"));
        // "20MIN" becomes the single last payload byte 0x14 (20), and the checksum adds those 20.
        assertEquals("04110000000000000014" + sum7(4 + 0x11 + 20) + "0D0A", frame(H02BGeneratePlugin.getInstance(), 0x11, "20MIN"));
        // "2H" is converted to minutes: 120 = 0x78 in the last payload byte.
        assertEquals("05290000000000000078" + sum7(5 + 0x29 + 120) + "0D0A", frame(H02A1GeneratePlugin.getInstance(), 0x29, "2H"));
        // For command 0x23, "90MIN" becomes the two bytes 01 and 1E (1 and 30), and the checksum
        // adds both.
        assertEquals("0523000000000000011E" + sum7(5 + 0x23 + 1 + 30) + "0D0A", frame(H02A1GeneratePlugin.getInstance(), 0x23, "90MIN"));
        // Hopes: minutes as six ASCII digits, checksum without the times 7
        assertEquals("0229" + "303030303930" + "0000" + "6B" + "0D0A", frame(HopesGeneratePlugin.getInstance(), 0x29, "90MIN"));
    }

    @Test
    public void readPluginsParseReplies() {
        H02A1Plugin a1 = H02A1Plugin.getInstance();
        // In these packets byte 9 is the packet count and byte 8 the packet's index, 0 marking the
        // last: here 01 of 02, then 00 of 02.
        byte[] first = bytes("051600010F0100050102000D0A");
        byte[] last = bytes("051601000014000C0002000D0A");
        a1.hitCmd(first);
        assertFalse(a1.match((byte) 0x16, null));                     // index 1 of 2: not yet
        // Releasing between packets must keep the first packet, since both are expected together
        // below.
        a1.releaseResource();                                         // a poll round between packets
        a1.hitCmd(last);
        assertTrue(a1.match((byte) 0x16, null));
        // returnCmds is the packets joined in the order they arrived.
        assertEquals(ConvertUtils.bytes2HexString(first) + ConvertUtils.bytes2HexString(last), ConvertUtils.bytes2HexString(a1.returnCmds));
        a1.releaseResource();
        for (BasePlugin p : new BasePlugin[]{a1, H02A3Plugin.getInstance()}) {   // a reply in three packets: 1, 2, then 0 (last)
            String all = "";
            for (String packet : new String[]{"05160102030405060103000D0A", "05161112131415160203000D0A", "05162122232425260003000D0A"}) {
                p.hitCmd(bytes(packet));
                all += packet;
            }
            assertTrue(p.match((byte) 0x16, null));
            assertEquals(all, ConvertUtils.bytes2HexString(p.returnCmds));
            p.releaseResource();
        }
        a1.hitCmd(bytes("0515000000000000000000" + "0D0A"));          // 0x15: working, a match only for a start
        assertTrue(a1.working);
        assertFalse(a1.match((byte) 0x23, null));
        assertTrue(a1.match((byte) 0x15, null));
        a1.releaseResource();
        // A reply with command 0x07 sets error, and the pending command then does not match.
        a1.hitCmd(bytes("0507000000000000000000" + "0D0A"));
        assertTrue(a1.error);
        assertFalse(a1.match((byte) 0x12, null));

        H02BPlugin b = H02BPlugin.getInstance();
        // Unlike H02A1, H02B takes this single frame as the whole reply, although its bytes 8 and
        // 9 read 03 and 04.
        b.hitCmd(bytes("041601000014000B0304000D0A"));                // one status frame
        assertTrue(b.match((byte) 0x16, null));
        b.releaseResource();
        b.hitCmd(bytes("0415000000000000000000" + "0D0A"));          // 0x15: working, a match for a start
        assertTrue(b.working);
        assertTrue(b.match((byte) 0x15, null));

        // Hopes' 0x5D reply returns the MAC saved in sp_ble, without colons, rather than the
        // reply's own bytes.
        SPUtils.getInstance("sp_ble").put("sp_mac_address", "C0:FF:EE:00:00:02");
        HopesPlugin hopes = HopesPlugin.getInstance();
        hopes.hitCmd(bytes("025D0102030405060708000D0A"));
        assertTrue(hopes.match((byte) 0x5D, null));                   // the id is the saved MAC
        assertEquals("C0FFEE000002", ConvertUtils.bytes2HexString(hopes.returnCmds));
        hopes.releaseResource();
        hopes.hitCmd(bytes("0207000000000000000000" + "0D0A"));
        assertFalse(hopes.match((byte) 0x29, null));
        // HopesGoldPlugin matches 0x29 here even though this test fed it no reply.
        assertTrue(HopesGoldPlugin.getInstance().match((byte) 0x29, null));
    }

    @Test
    public void engineReportsMatchWorkingErrorAndTimeOut() {
        Device device = new Device();
        // Id 5 matches the model byte of the H02A1 frames and replies used below.
        Dispatcher.getInstance().setCurrentDeviceId((byte) 5);
        // A match reports the reply as hex; an error below reports the reply itself as its
        // message.
        assertEquals("match " + SET_HOT, device.send(0x12, "C", 40, SET_HOT));
        assertEquals("working", device.send(0x23, "80MIN", 40, "0515000000000000000000" + "0D0A"));
        assertEquals("error 0507000000000000000000" + "0D0A", device.send(0x12, "F", 40, "0507000000000000000000" + "0D0A"));
        long start = System.currentTimeMillis();
        // With no answer set, the engine stops after the event's 4 polls. Ending under 2 s shows
        // that the poll count, not the six-second wait, bounds the time.
        assertEquals("no match", device.send(0x11, "20MIN", 4, null));
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertEquals(6000, TimeOutConstants.SIX_SECONDS * 50);     // the commands' wait: 120 polls of 50 ms
        // Four sends give four writes: each command is written once, including the one that got no
        // reply.
        assertEquals(4, device.writes.size());

        // two commands in a row, the main thread busy meanwhile: each still gets its own reply
        device.answers.put((byte) 0x12, bytes(SET_HOT));
        device.answers.put((byte) 0x11, bytes(SET_TIME));
        // Both events are posted before either is answered; the answers map holds replies for both
        // commands at once.
        StringBuilder hot = device.post(0x12, "C", 40);
        StringBuilder time = device.post(0x11, "20MIN", 40);
        try {
            // Keeps the test thread, which runs the main looper, busy while both commands are in
            // flight.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        PhoneWithDevices.waitFor("two outcomes", () -> hot.length() > 0 && time.length() > 0);
        assertEquals("match " + SET_HOT, hot.toString());
        assertEquals("match " + SET_TIME, time.toString());

        Dispatcher.getInstance().setCurrentDeviceId((byte) Dispatcher.BAD_DEVICE_ID);
        assertEquals("no match", device.send(0x12, "C", 40, SET_HOT));
        // The two posted commands bring the count to 6; the unknown id adds none.
        assertEquals(6, device.writes.size());                        // no model known: nothing written
        Dispatcher.getInstance().setCurrentDeviceId((byte) 5);
        // Releasing the engine drops the GATT link set in Device's constructor.
        TransferDataEngine.getInstance().releaseResources();
        assertEquals("no match", device.send(0x12, "C", 40, SET_HOT));
        assertEquals(6, device.writes.size());                        // no link: nothing written
        // Stops the reply thread so it doesn't outlive the test.
        device.replies.shutdownNow();
    }

    private static final String SET_HOT = "0512000000000000000C000D0A";
    private static final String SET_TIME = "05110000000000000014000D0A";

    /** A GATT link whose other end answers each write with the notification given for its command. */
    private static class Device {
        /**
         * Filled from the GATT callback and read by the test thread, so the list must tolerate
         * concurrent access.
         */
        final List<byte[]> writes = new CopyOnWriteArrayList<>();
        final Map<Byte, byte[]> answers = new ConcurrentHashMap<>();
        /**
         * One thread posts replies in the order of the writes, outside the write callback.
         */
        final ExecutorService replies = Executors.newSingleThreadExecutor();

        Device() {
            // A shadow GATT for a made-up remote address, carrying only the service and write
            // characteristic the engine needs.
            BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:99:01"));
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(BluetoothService.UUID_SERVICE), 0);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(BluetoothService.UUID_CHARACTER_WRITE),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(write);
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    writes.add(c.getValue().clone());
                    // Byte 1 of a written frame is its command, which picks the answer.
                    byte[] reply = answers.get(c.getValue()[1]);
                    if (reply != null) replies.execute(() -> EventBus.getDefault().post(new DataTransmissionEvent(reply)));
                }
            });
            // The engine writes frames to this characteristic, which triggers the callback above.
            TransferDataEngine.getInstance().initGattClient(gatt, write);
        }

        String send(int cmd, String data, int polls, String reply) {
            // Clearing first stops an answer left from an earlier send from replying to this
            // command.
            answers.clear();
            if (reply != null) answers.put((byte) cmd, bytes(reply));
            StringBuilder outcome = post(cmd, data, polls);
            PhoneWithDevices.waitFor("an outcome", () -> outcome.length() > 0);
            return outcome.toString();
        }

        StringBuilder post(int cmd, String data, int polls) {
            StringBuilder outcome = new StringBuilder();
            EventBus.getDefault().post(new TransferDataEvent((byte) cmd, data, polls, new BaseCallback() {
                @Override
                public void onMatchResult(boolean result, String message) {
                    // Each callback appends once, so a non-empty builder means an outcome has
                    // arrived.
                    outcome.append(result ? "match " + message : "no match");
                }

                @Override
                public void onWorking() {
                    outcome.append("working");
                }

                @Override
                public void onError(String message) {
                    outcome.append("error ").append(message);
                }
            }));
            return outcome;
        }
    }

    private static String frame(BaseGeneratePlugin plugin, int module, String data) {
        plugin.generate((byte) module, data);
        // generate leaves the built frame in cacheCmds.
        return ConvertUtils.bytes2HexString(plugin.cacheCmds);
    }

    /** the checksum of a frame whose other bytes add up to sum + 0d + 0a */
    private static String sum7(int sum) {
        // The cast keeps only the low 8 bits: 343 becomes 0x57.
        return ConvertUtils.bytes2HexString(new byte[]{(byte) ((sum + 0x0d + 0x0a) * 7)});
    }

    private static byte[] bytes(String hex) {
        return ConvertUtils.hexString2Bytes(hex);
    }
}
