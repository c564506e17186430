/*
 * Singleton read plugin that dispatches on the reply's second byte. Error and start replies raise
 * their flag and are stored; status replies are assembled from numbered 13-byte packets; device-id
 * replies and any unlisted reply are stored and matched. match() returns the flag that hitCmd
 * left, and also matches a stored start reply against a sent start command. While a status
 * sequence is in progress, clear is false, so releaseResource keeps the first packet that marks
 * the sequence as begun.
 */
package com.garrovia.hanfangbio.services.plugins.read;

import com.garrovia.hanfangbio.services.protocol.CommonProtocol;
import com.garrovia.hanfangbio.services.protocol.H02A1Protocol;

public class H02A1Plugin extends BasePlugin {

    private static volatile H02A1Plugin instance;
    private byte[] resutls = null;

    private H02A1Plugin() {
    }

    public static H02A1Plugin getInstance() {
        if (instance == null) {
            synchronized (H02A1Plugin.class) {
                if (instance == null)
                    instance = new H02A1Plugin();
            }
        }
        return instance;
    }

    @Override
    public boolean match(byte sendCmd, byte[] value) {
        // Only the start command is decided here; for any other sent command the result is
        // whatever hitCmd last set, until releaseResource resets it.
        if (this.returnCmds != null && this.returnCmds.length >= 2) {
            byte command = returnCmds[1];
            if (sendCmd == H02A1Protocol.H02A1_START) {
                if (command == H02A1Protocol.H02A1_START) {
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
                case H02A1Protocol.H02A1_START:
                    this.working = true;
                    this.returnCmds = value;
                    break;
                case H02A1Protocol.H02A1_QUERY_ALL_STATUS:
                    queryAllStatus(value);
                    break;
                case H02A1Protocol.H02A1_MCU_ID:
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
        // A reply of any length other than 13 is rejected, leaving returnCmds and the packet
        // buffer untouched.
        if (value == null || value.length != 13) {
            this.match = false;
        } else {
            this.clear = false;
            // Byte 8 is the packet index, counting up from 1, with 0 marking the last packet; byte
            // 9 is the packet total, read as unsigned through the 0xFF mask.
            byte currentIndex = value[8];
            byte total = value[9];
            // Index 1 starts a sequence. Clearing returnCmds makes the next block treat this
            // packet as the first, and the buffer gets one 13-byte slot per packet, e.g. a total
            // of 3 gives 39 bytes. A total of 0 gives an empty buffer that never completes.
            if (currentIndex == (byte) 0x01) {
                returnCmds = null;
                //初始化返回给上位机的包
                resutls = new byte[13 * (total & 0xFF)];
            }
            if (resutls != null) {
                // A non-null returnCmds means the first packet is already stored. Packet n fills
                // 13-byte slot n - 1, and the last packet (index 0) the final slot.
                if (returnCmds != null) {
                    //表示后续包
                    int slot = ((currentIndex == (byte) 0x00 ? total : currentIndex) & 0xFF) - 1;
                    // Trace for a total of 3: packet 2 goes to slot 1 (bytes 13 to 25), and the
                    // index-0 packet goes to slot 2 (bytes 26 to 38). Slot 0 is never written here
                    // because the first packet already filled it, and slots beyond the buffer are
                    // dropped.
                    if (slot > 0 && resutls.length >= 13 * (slot + 1)) {
                        System.arraycopy(value, 0, resutls, 13 * slot, 13);
                    }
                } else if (resutls.length >= 13) {
                    System.arraycopy(value, 0, resutls, 0, 13);
                    // Storing the first packet in returnCmds marks the sequence as begun; since
                    // clear is false, releaseResource keeps it.
                    returnCmds = value;
                }
            }
            // Only the index-0 packet completes a sequence and hands out the whole buffer; every
            // earlier packet leaves match false, so match() reports no result yet.
            if (currentIndex == (byte) 0x00 && resutls != null && resutls.length >= 13) {
                returnCmds = resutls;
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
        // Any non-null device-id reply is matched and stored whole.
        if (value == null) {
            this.match = false;
        } else {
            this.match = true;
        }
        this.returnCmds = value;
    }
}
