/*
 * Singleton read plugin that dispatches on the reply's second byte. Start replies set working and
 * are stored; a status reply is a single 13-byte packet stored as it is; device-id replies and
 * unlisted replies are stored and matched. Error replies only raise the error flag, and the
 * hot-efficacy reply sets match without storing anything. match() returns that flag, and also
 * pairs a stored start reply with a sent start command.
 */
package com.garrovia.hanfangbio.services.plugins.read;

import com.blankj.utilcode.util.ConvertUtils;
import com.garrovia.hanfangbio.services.protocol.CommonProtocol;
import com.garrovia.hanfangbio.services.protocol.H02BProtocol;

public class H02BPlugin extends BasePlugin {

    public static final String TAG = "H02BPlugin";
    private static volatile H02BPlugin instance;

    private H02BPlugin() {
    }

    public static H02BPlugin getInstance() {
        if (instance == null) {
            synchronized (H02BPlugin.class) {
                if (instance == null)
                    instance = new H02BPlugin();
            }
        }
        return instance;
    }

    @Override
    public boolean match(byte sendCmd, byte[] value) {
        // Reads returnCmds[1]; hitCmd stores only replies of two or more bytes, which this index
        // relies on.
        if (this.returnCmds != null) {
            byte command = returnCmds[1];
            if (sendCmd == H02BProtocol.H02B_START) {
                if (command == H02BProtocol.H02B_START) {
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
                // Unlike the H02A plugins, 0x07 leaves returnCmds unchanged.
                case CommonProtocol.ERROR:
                    this.error = true;
                    break;
                case H02BProtocol.H02B_START:
                    this.working = true;
                    this.returnCmds = value;
                    break;
                //查询指令
                case H02BProtocol.H02B_QUERY_ALL_STATUS:
                    queryAllStatus(value);
                    break;
                case H02BProtocol.H02B_MCU_ID:
                    updateDeviceId(value);
                    break;
                case H02BProtocol.H02B_HOT_EFFICACY:
                    handleHotEfficacy(value);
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
        // A status reply of any other length is still stored below, but match stays false.
        if (value == null || value.length != 13) {
            this.match = false;
        } else {
            this.match = true;
        }
        this.returnCmds = value;
    }

    /**
     * 处理热效应事件
     */
    private void handleHotEfficacy(byte[] value) {
        // The reply bytes are not kept, so returnCmds still holds whatever was stored before.
        this.match = true;
    }

    /**
     * 更新设备ID
     */
    private void updateDeviceId(byte[] value) {
        ConvertUtils.bytes2HexString(value);
        if (value == null) {
            this.match = false;
        } else {
            this.match = true;
        }
        this.returnCmds = value;
    }

}
