/*
 * Singleton read plugin that dispatches on the reply's second byte. Error and start replies raise
 * their flag and are stored; status replies are gathered from numbered 13-byte packets into one
 * buffer; device-id replies and any unlisted reply are stored and matched. match() returns the
 * flag hitCmd left, and also pairs a stored start reply with a sent start command. During a status
 * sequence clear stays false, so releaseResource does not drop the stored first packet.
 */
package com.garrovia.hanfangbio.services.plugins.read;

import com.garrovia.hanfangbio.services.protocol.CommonProtocol;
import com.garrovia.hanfangbio.services.protocol.H02A3Protocol;

public class H02A3Plugin extends BasePlugin {


    private static volatile H02A3Plugin instance;
    private byte[] resutls = null;

    private H02A3Plugin() {
    }

    public static H02A3Plugin getInstance() {
        if (instance == null) {
            synchronized (H02A3Plugin.class) {
                if (instance == null)
                    instance = new H02A3Plugin();
            }
        }
        return instance;
    }

    @Override
    public boolean match(byte sendCmd, byte[] value) {
        // Only the start command is checked against the stored reply; every other sent command
        // gets the flag hitCmd last set, until releaseResource clears it.
        if (this.returnCmds != null && this.returnCmds.length >= 2) {
            byte command = returnCmds[1];
            if (sendCmd == H02A3Protocol.H02A3_START) {
                if (command == H02A3Protocol.H02A3_START) {
                    this.match = true;
                }
            }
        }
        return this.match;
    }

    @Override
    public void hitCmd(byte[] value) {
        if (value != null && value.length >= 2) {
            byte command = value[1];
            switch (command) {
                case CommonProtocol.ERROR:
                    this.error = true;
                    this.returnCmds = value;
                    break;
                case H02A3Protocol.H02A3_START:
                    this.working = true;
                    this.returnCmds = value;
                    break;
                case H02A3Protocol.H02A3_QUERY_ALL_STATUS:
                    queryAllStatus(value);
                    break;
                case H02A3Protocol.H02A3_MCU_ID:
                    updateDeviceId(value);
                    break;
                default:
                    this.match = true;
                    this.returnCmds = value;
                    break;
            }
        }
    }

    /**
     * 查询所有状态
     */
    private void queryAllStatus(byte[] value) {
        // A status reply that is not exactly 13 bytes is refused, and the stored reply and buffer
        // stay as they were.
        if (value == null || value.length != 13) {
            this.match = false;
        } else {
            this.clear = false;
            // Byte 8 carries the packet index, from 1 upward with 0 for the last packet, and byte
            // 9 carries the unsigned packet count.
            byte currentIndex = value[8];
            byte total = value[9];
            // Index 1 opens a new sequence: returnCmds is dropped so the packet is taken as the
            // first, and the buffer is sized at 13 bytes per packet, e.g. 4 packets give 52 bytes.
            // A count of 0 gives an empty buffer that never completes.
            if (currentIndex == (byte) 0x01) {
                returnCmds = null;
                //初始化返回给上位机的包
                resutls = new byte[13 * (total & 0xFF)];
            }
            if (resutls != null) {
                // A stored first packet means this is a later one. Packet n goes into 13-byte slot
                // n - 1, and the last packet (index 0) into the final slot.
                if (returnCmds != null) {
                    //表示后续包
                    int slot = ((currentIndex == (byte) 0x00 ? total : currentIndex) & 0xFF) - 1;
                    // With 4 packets, packet 3 lands in slot 2 (bytes 26 to 38) and the index-0
                    // packet lands in slot 3 (bytes 39 to 51). Slot 0 is left alone here, and any
                    // slot past the buffer end is ignored.
                    if (slot > 0 && resutls.length >= 13 * (slot + 1)) {
                        System.arraycopy(value, 0, resutls, 13 * slot, 13);
                    }
                } else if (resutls.length >= 13) {
                    System.arraycopy(value, 0, resutls, 0, 13);
                    // Keeping the first packet in returnCmds signals that the sequence has
                    // started; clear being false protects it from releaseResource.
                    returnCmds = value;
                }
            }
            // The index-0 packet finishes the sequence and publishes the full buffer; any earlier
            // packet sets match false, so nothing is reported yet.
            if (currentIndex == (byte) 0x00 && resutls != null && resutls.length >= 13) {
                this.returnCmds = resutls;
                this.clear = true;
                this.match = true;
            } else {
                this.match =false;
            }
        }
    }

    /**
     * 更新设备ID
     */
    private void updateDeviceId(byte[] value) {
        // A non-null device-id reply is matched and kept unchanged.
        if (value == null) {
            this.match = false;
        } else {
            this.match = true;
        }
        this.returnCmds = value;
    }
}
