/*
 * Turns high-level device commands into TransferDataEvents posted on the default EventBus, through
 * one lazily built shared instance. Each public method first checks that the Bluetooth service
 * exists and is connected. When it is, most methods look up the command byte for the current
 * device model through Dispatcher and post an event with that byte, an optional payload, a timeout
 * and the caller's callback. When it is not, the method reports (false, "") to a non-null callback
 * and shows a toast. Results come back only through the callback, and queryAllStatus chains an MCU
 * id query before its status query.
 */
package com.garrovia.hanfangbio.services.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.event.TransferDataEvent;
import com.garrovia.hanfangbio.utils.CustomToast;

import org.greenrobot.eventbus.EventBus;

/**
 * Description :
 * 指令集合 构建指令集
 */
public class InstructionUtils {
    /**
     * volatile so that a thread passing the unsynchronised null check in getInstance never sees a
     * partly built instance.
     */
    private static volatile InstructionUtils instance;
    /**
     * Read once in the constructor and never reassigned. If BaseApplication returns null at that
     * moment, every command here takes the disconnected branch for the life of the singleton.
     */
    private IBluetoothService mIBluetoothService;

    private InstructionUtils() {
        mIBluetoothService = BaseApplication.getIBluetoothService();
    }

    /**
     * The first call builds the instance, so BaseApplication should already hold its Bluetooth
     * service by then.
     */
    public static InstructionUtils getInstance() {


        if (instance == null) {
            synchronized (InstructionUtils.class) {
                // Checked again under the lock because two threads can both pass the first test
                // before either one assigns.
                if (instance == null) {
                    instance = new InstructionUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 鉴权
     *
     * @param authCode 鉴权码
     */
    public void auth(String authCode, BaseCallback callback) {
        // A null service and a disconnected one are treated the same. This guard opens every
        // public method, so a command is only posted if the link is up at call time.
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            // The byte depends on Dispatcher's current id: ids 0x05, 0x04, 0x06, 0x02 and 0x09 all
            // map TYPE_AUTH to 0x29, and any other id yields -1. authCode travels as the payload,
            // with SIX_SECONDS (120) as the timeout.
            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_AUTH),
                    authCode,
                    TimeOutConstants.SIX_SECONDS,
                    callback);
            // The caller gets no return value; the outcome arrives later through callback, from
            // whichever subscriber handles TransferDataEvent.
            EventBus.getDefault().post(event);

        } else {
            // A null callback is tolerated on this path; in that case only the toast reports the
            // failure.
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }

    }

    /**
     * 清空设备时间
     */
    public void clearDeviceTime(BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {
            // Uses the fixed 0x1A for every device instead of the per-device lookup, so it is
            // posted even when no model is recognised. Every model class here that defines a
            // clear-time byte also uses 0x1A.
            TransferDataEvent event = new TransferDataEvent(CommonProtocol.CLEAR_DEVICE_TIME, true,
                    TimeOutConstants.SIX_SECONDS, callback);
            EventBus.getDefault().post(event);
        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * 查询设备id
     */
    public void queryDeviceId(BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            // Passes the boolean true where auth passes a string. TYPE_QUERY_MCU_ID is the only
            // type that still resolves when Dispatcher reports BAD_DEVICE_ID (to 0x17), so the id
            // can be asked for before the model is known.
            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_QUERY_MCU_ID),
                    true,
                    TimeOutConstants.SIX_SECONDS,
                    callback);
            EventBus.getDefault().post(event);

        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * 启动命令
     */
    public void boot(BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            // This overload carries no payload, only the byte, timeout and callback. TYPE_STAER
            // gives 0x15 on models 0x05, 0x04 and 0x09, and -1 on HopesProtocol and
            // HopesGoldProtocol devices.
            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_STAER),
                    TimeOutConstants.SIX_SECONDS, callback);
            EventBus.getDefault().post(event);

        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * 停止命令
     */
    public void shutDown(BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            // Same shape as boot; TYPE_STOP gives 0x18 on the three models that map it.
            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_STOP),
                    TimeOutConstants.SIX_SECONDS, callback);
            EventBus.getDefault().post(event);

        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * 查询所有状态
     */
    public void queryAllStatus(BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {
            // Two-step exchange: the MCU id query runs first, and the status query is posted from
            // inside its callback, so the two never overlap. queryDeviceId repeats the connection
            // check, which handles a disconnect between the outer check and the first send.
            queryDeviceId(new BaseCallback() {
                @Override
                public void onMatchResult(boolean isSucess, String str) {
                    // The status query goes out only after a successful reply with non-empty text.
                    // Anything else reports (false, "") to the caller, who never receives the id
                    // string itself.
                    if (isSucess && !TextUtils.isEmpty(str)) {
                        // The byte is looked up when the reply arrives, not when queryAllStatus
                        // was called. The longer TEN_SECONDS (200) timeout applies here; for
                        // example, model 0x05 gives 0x16.
                        TransferDataEvent event = new TransferDataEvent(
                                getCmdByCurrentDeviceId(CmdType.TYPE_QUERY_ALL_STATUS),
                                TimeOutConstants.TEN_SECONDS, callback);
                        EventBus.getDefault().post(event);
                    } else if (callback != null) {
                        callback.onMatchResult(false, "");
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }

    }

    /**
     * 执行湿热疗效疗法
     */
    public void setHotEfficacy(String data, BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            // data is passed as the payload unchanged. TYPE_HOT_EFFICACY maps to 0x12 on models
            // 0x05, 0x04 and 0x09, and to -1 on any other id.
            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_HOT_EFFICACY), data,
                    TimeOutConstants.SIX_SECONDS, callback);
            EventBus.getDefault().post(event);

        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * 设置时间等级
     */
    public void setTimeLevel(String data, BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            // Same as setHotEfficacy but with TYPE_SET_TIME_LEVEL, which gives 0x11 on the same
            // three models.
            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_SET_TIME_LEVEL), data,
                    TimeOutConstants.SIX_SECONDS, callback);
            EventBus.getDefault().post(event);

        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * 设置电疗通道一时间
     */
    public void setCom1Time(String data, BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            // Only models 0x05 and 0x09 map TYPE_SET_COM1_TIME (to 0x23). An H02B device (0x04)
            // falls out of its switch and gets -1.
            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_SET_COM1_TIME), data,
                    TimeOutConstants.SIX_SECONDS, callback);
            EventBus.getDefault().post(event);

        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * 设置电疗通道二时间
     */
    public void setCom2Time(String data, BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            // Mirrors setCom1Time, giving 0x24 on models 0x05 and 0x09 and -1 elsewhere.
            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_SET_COM2_TIME), data,
                    TimeOutConstants.SIX_SECONDS, callback);
            EventBus.getDefault().post(event);

        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * Posts the first electrotherapy command with data as the payload; TYPE_ELECTROTHERAPY1 gives
     * 0x13 on models 0x05, 0x04 and 0x09.
     */
    public void setElectrotherapy1(String data, BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_ELECTROTHERAPY1), data,
                    TimeOutConstants.SIX_SECONDS, callback);
            EventBus.getDefault().post(event);

        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * Second electrotherapy command: byte 0x14 on the same three models, -1 on the others.
     */
    public void setElectrotherapy2(String data, BaseCallback callback) {
        if (mIBluetoothService != null &&
                mIBluetoothService.isConnected()) {

            TransferDataEvent event = new TransferDataEvent(
                    getCmdByCurrentDeviceId(CmdType.TYPE_ELECTROTHERAPY2), data,
                    TimeOutConstants.SIX_SECONDS, callback);
            EventBus.getDefault().post(event);

        } else {
            if (callback != null) {
                callback.onMatchResult(
                        false, "");
            }
            CustomToast.showSafeToast(R.string.ble_already_dissconnected, 500);
        }
    }

    /**
     * 获取指令 协议的指令不同
     * 所以根据当前设备区分
     *
     * @param type 指令类型
     * @return 对应的字节
     */
    private byte getCmdByCurrentDeviceId(CmdType type) {
        // Read on every call, so the byte follows whichever device Dispatcher reports at that
        // moment.
        byte currentDeviceId = Dispatcher.getInstance().getCurrentDeviceId();
        // The byte is logged as a signed decimal, so 0x05 prints as 5.
        Log.i("BaseGeneratePlugin", "当前的设备头: " + currentDeviceId);
        // Model ids are compared one by one. No switch has a default, so a type a model does not
        // list leaves the switch and drops to the checks after the chain. Example: id 0x05 with
        // TYPE_STOP returns 0x18.
        if (currentDeviceId == H02A1Protocol.H02A1_ID) {
            switch (type) {
                case TYPE_QUERY_MCU_ID:
                    return H02A1Protocol.H02A1_MCU_ID;
                case TYPE_QUERY_ALL_STATUS:
                    return H02A1Protocol.H02A1_QUERY_ALL_STATUS;
                case TYPE_SET_TIME_LEVEL:
                    return H02A1Protocol.H02A1_SET_TIME_LEVEL;
                case TYPE_AUTH:
                    return H02A1Protocol.H02A1_AUTH;

                case TYPE_STAER:
                    return H02A1Protocol.H02A1_START;
                case TYPE_STOP:
                    return H02A1Protocol.H02A1_STOP;

                case TYPE_HOT_EFFICACY:
                    return H02A1Protocol.H02A1_HOT_EFFICACY;
                case TYPE_ELECTROTHERAPY1:
                    return H02A1Protocol.H02A1_ELECTROTHERAPY1;
                case TYPE_ELECTROTHERAPY2:
                    return H02A1Protocol.H02A1_ELECTROTHERAPY2;

                case TYPE_SET_COM1_TIME:
                    return H02A1Protocol.H02A1_SET_COM1_TIME;

                case TYPE_SET_COM2_TIME:
                    return H02A1Protocol.H02A1_SET_COM2_TIME;

            }
        } else if (currentDeviceId == H02BProtocol.H02B_ID) {
            switch (type) {
                case TYPE_QUERY_MCU_ID:
                    return H02BProtocol.H02B_MCU_ID;
                case TYPE_QUERY_ALL_STATUS:
                    return H02BProtocol.H02B_QUERY_ALL_STATUS;
                case TYPE_SET_TIME_LEVEL:
                    return H02BProtocol.H02B_SET_TIME_LEVEL;
                case TYPE_AUTH:
                    return H02BProtocol.H02B_AUTH;

                case TYPE_STAER:
                    return H02BProtocol.H02B_START;
                case TYPE_STOP:
                    return H02BProtocol.H02B_STOP;

                case TYPE_HOT_EFFICACY:
                    return H02BProtocol.H02B_HOT_EFFICACY;
                case TYPE_ELECTROTHERAPY1:
                    return H02BProtocol.H02B_ELECTROTHERAPY1;
                case TYPE_ELECTROTHERAPY2:
                    return H02BProtocol.H02B_ELECTROTHERAPY2;



            }
        } else if (currentDeviceId == HopesGoldProtocol.HOPES_GOLD_ID) {
            // HopesGoldProtocol devices (0x06) map only the MCU id query (0x17) and auth (0x29).
            switch (type) {
                case TYPE_QUERY_MCU_ID:
                    return HopesGoldProtocol.QUERY_MCU_ID;
                case TYPE_AUTH:
                    return HopesGoldProtocol.AUTH;

            }
        } else if (currentDeviceId == HopesProtocol.HOPES_ID) {
            // HopesProtocol devices (0x02) take 0x5D for the MCU id query rather than 0x17; only
            // that and auth (0x29) are mapped.
            switch (type) {
                case TYPE_QUERY_MCU_ID:
                    return HopesProtocol.QUERY_MCU_ID;

                case TYPE_AUTH:
                    return HopesProtocol.HOPES_AUTH;

            }
        } else if (currentDeviceId == H02A3Protocol.H02A3_ID) {
            switch (type) {
                case TYPE_QUERY_MCU_ID:
                    return H02A3Protocol.H02A3_MCU_ID;
                case TYPE_QUERY_ALL_STATUS:
                    return H02A3Protocol.H02A3_QUERY_ALL_STATUS;
                case TYPE_SET_TIME_LEVEL:
                    return H02A3Protocol.H02A3_SET_TIME_LEVEL;
                case TYPE_AUTH:
                    return H02A3Protocol.H02A3_AUTH;

                case TYPE_STAER:
                    return H02A3Protocol.H02A3_START;
                case TYPE_STOP:
                    return H02A3Protocol.H02A3_STOP;

                case TYPE_HOT_EFFICACY:
                    return H02A3Protocol.H02A3_HOT_EFFICACY;
                case TYPE_ELECTROTHERAPY1:
                    return H02A3Protocol.H02A3_ELECTROTHERAPY1;
                case TYPE_ELECTROTHERAPY2:
                    return H02A3Protocol.H02A3_ELECTROTHERAPY2;

                case TYPE_SET_COM1_TIME:
                    return H02A3Protocol.H02A3_SET_COM1_TIME;

                case TYPE_SET_COM2_TIME:
                    return H02A3Protocol.H02A3_SET_COM2_TIME;

            }
        }

        /*
        设备未识别时 只可查询 MCU ID
         */
        if (currentDeviceId == Dispatcher.BAD_DEVICE_ID && type == CmdType.TYPE_QUERY_MCU_ID) {
            // Reached only when Dispatcher reports BAD_DEVICE_ID. Any other id missing from the
            // chain gets -1, even for the MCU id query.
            return CommonProtocol.QUERY_MCU_ID;
        }
        // -1 is the byte 0xFF. It comes back for every unmapped pair, for example TYPE_STAER on a
        // 0x02 device.
        return -1;
    }

    /**
     * 指令类型
     */
    enum CmdType {
        /**
         * 发送查询id
         */
        TYPE_QUERY_MCU_ID,
        /**
         * 鉴权 密码
         */
        TYPE_AUTH,
        /**
         * 执行湿热疗效疗法
         */
        TYPE_HOT_EFFICACY,
        /**
         * 设置高周低频电疗仪1
         */
        TYPE_ELECTROTHERAPY1,
        /**
         * 设置高周低频电疗仪2
         */
        TYPE_ELECTROTHERAPY2,
        /**
         * 停止命令
         */
        TYPE_STOP,
        /**
         * 启动命令
         */
        TYPE_STAER,
        /**
         * 设置时间等级
         */
        TYPE_SET_TIME_LEVEL,

        /**
         * Mapped only for models 0x05 and 0x09, to 0x23.
         */
        TYPE_SET_COM1_TIME,

        /**
         * Mapped only for models 0x05 and 0x09, to 0x24.
         */
        TYPE_SET_COM2_TIME,

        /**
         * 查询所有状态
         */
        TYPE_QUERY_ALL_STATUS
    }


}
