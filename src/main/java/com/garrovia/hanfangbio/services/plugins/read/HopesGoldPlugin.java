/*
 * Read plugin whose authentication command counts as matched as soon as it is sent, whatever the
 * reply. hitCmd stores every reply of two or more bytes after its switch, and sets match only for
 * device-id and clear-time replies; other replies are stored with match left unchanged.
 */
package com.garrovia.hanfangbio.services.plugins.read;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.garrovia.hanfangbio.services.protocol.HopesGoldProtocol;

public class HopesGoldPlugin extends BasePlugin {

    private static volatile HopesGoldPlugin instance;

    private HopesGoldPlugin() {
    }

    public static HopesGoldPlugin getInstance() {
        if (instance == null) {
            synchronized (HopesGoldPlugin.class) {
                instance = new HopesGoldPlugin();
            }
        }
        return instance;
    }

    @Override
    public boolean match(byte sendCmd, byte[] value) {
        // For any other sent command, match() just returns the flag hitCmd left.
        if (sendCmd == HopesGoldProtocol.AUTH) {
            this.match = true;
        }
        return this.match;
    }

    @Override
    public void hitCmd(byte[] value) {
        if (value != null && value.length >= 2) {
            byte command = value[1];
            switch (command) {
                //设备id 命令
                case HopesGoldProtocol.QUERY_MCU_ID:
                    updateDeviceId(value);
                    break;
                case HopesGoldProtocol.HOPES_GOLD_CLEAR_DEVICE_TIME:
                    this.match = true;
                    break;
            }
            // Runs after the switch, so the stored reply is always the latest one, including
            // replies the switch ignores.
            this.returnCmds = value;
        }
    }

    /**
     * 更新设备ID
     */
    private void updateDeviceId(byte[] value) {
        Log.i(TAG, "updateDeviceId: 获取到 mcu id: " + ConvertUtils.bytes2HexString(value));
        if (value == null) {
            this.match = false;
        } else {
            this.match = true;
        }
        this.returnCmds = value;
    }
}
