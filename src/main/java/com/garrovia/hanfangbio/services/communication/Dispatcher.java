/*
 * Takes each DataTransmissionEvent posted on EventBus and reads the first byte of its payload as a
 * device id. It then passes the whole payload to the matching read plugin through hitCmd. The
 * device id and the chosen plugin are kept as shared state, which TransferDataEngine reads through
 * getCurrentDeviceId and getCurrentPlugin to build commands and poll for replies. The single
 * instance registers itself with EventBus when it is built. releaseResources only clears this
 * state, while destoryInstance also unregisters the instance.
 */
package com.garrovia.hanfangbio.services.communication;

import android.util.Log;

import com.garrovia.hanfangbio.services.event.DataTransmissionEvent;
import com.garrovia.hanfangbio.services.plugins.read.BasePlugin;
import com.garrovia.hanfangbio.services.plugins.read.H02A1Plugin;
import com.garrovia.hanfangbio.services.plugins.read.H02A3Plugin;
import com.garrovia.hanfangbio.services.plugins.read.H02BPlugin;
import com.garrovia.hanfangbio.services.plugins.read.HopesGoldPlugin;
import com.garrovia.hanfangbio.services.plugins.read.HopesPlugin;
import com.garrovia.hanfangbio.services.protocol.H02A1Protocol;
import com.garrovia.hanfangbio.services.protocol.H02A3Protocol;
import com.garrovia.hanfangbio.services.protocol.H02BProtocol;
import com.garrovia.hanfangbio.services.protocol.HopesGoldProtocol;
import com.garrovia.hanfangbio.services.protocol.HopesProtocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述:
 * <p>负责数据分发，目前采用eventBus与TransferDataEngine耦合</p>
 */

public class Dispatcher {
    public final static String TAG = "Dispatcher";
    /**
     * An int constant that fits in a byte. Assigned to or compared with the byte device id, it is
     * the byte value -1.
     */
    public final static int BAD_DEVICE_ID = -1;

    private volatile static Dispatcher instance;

    /**
     * Becomes true on the first recognised id byte and returns to false only in releaseResources.
     */
    private boolean mHitDeviceId = false;
    private byte mCurrentDeviceId = BAD_DEVICE_ID;
    /**
     * Null until a frame with a recognised id has been routed.
     */
    private BasePlugin mCurrentPlugin = null;

    private Dispatcher() {
        // Frames posted before the first getInstance call reach no dispatcher.
        EventBus.getDefault().register(this);
    }

    public static Dispatcher getInstance() {
        if (null == instance) {
            synchronized (Dispatcher.class) {
                if (null == instance) {
                    instance = new Dispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the routing state but keeps the EventBus subscription.
     */
    public void releaseResources() {
        mCurrentDeviceId = BAD_DEVICE_ID;
        mCurrentPlugin = null;
        mHitDeviceId = false;
    }

    /**
     * After this call, the next getInstance builds and registers a fresh instance.
     */
    public static void destoryInstance() {
        if (null != instance) {
            EventBus.getDefault().unregister(instance);
            instance = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void dispatch(DataTransmissionEvent event) {
        byte[] data = event.value;
        // Updates mHitDeviceId and mCurrentDeviceId. A null or empty payload throws here, so no
        // plugin is chosen.
        parseData(data);
        Log.i(TAG, "hit device id: " + mCurrentDeviceId + " mHitDeviceId: " + mHitDeviceId);
        if (mHitDeviceId) {
            switch (mCurrentDeviceId) {
                case HopesProtocol.HOPES_ID:
                    mCurrentPlugin = HopesPlugin.getInstance();
                    break;
                case HopesGoldProtocol.HOPES_GOLD_ID:
                    mCurrentPlugin = HopesGoldPlugin.getInstance();
                    break;
                case H02BProtocol.H02B_ID:
                    mCurrentPlugin = H02BPlugin.getInstance();
                    break;
                case H02A1Protocol.H02A1_ID:
                    mCurrentPlugin = H02A1Plugin.getInstance();
                    break;
                case H02A3Protocol.H02A3_ID:
                    mCurrentPlugin = H02A3Plugin.getInstance();
                    break;
                // Reached when an unknown frame follows a known one: parseData sets the id to
                // BAD_DEVICE_ID, mHitDeviceId stays true, and the current plugin is cleared.
                default:
                    mCurrentPlugin = null;
                    break;
            }
            if (null != mCurrentPlugin) {
                // The plugin receives the full frame, including the leading id byte.
                mCurrentPlugin.hitCmd(data);
            }
        }
    }

    public BasePlugin getCurrentPlugin() {
        return mCurrentPlugin;
    }

    /**
     * Lets a caller choose the target device for command generation without any frame arriving. It
     * does not touch mHitDeviceId.
     */
    public void setCurrentDeviceId(byte deviceId) {
        mCurrentDeviceId = deviceId;
    }

    public byte getCurrentDeviceId() {
        return mCurrentDeviceId;
    }

    /**
     * 功能描述:
     * <p>从设备通知得到的data中找到deviceid</p>
     */
    private int parseData(byte[] data) {
        if (null == data || data.length == 0) {
            // An empty array is also reported as a NullPointerException.
            throw new NullPointerException("parse data exception.");
        }
        byte cmdId = data[0];
        switch (cmdId) {
            case HopesProtocol.HOPES_ID:
                mHitDeviceId = true;
                mCurrentDeviceId = HopesProtocol.HOPES_ID;
                break;
            case HopesGoldProtocol.HOPES_GOLD_ID:
                mHitDeviceId = true;
                mCurrentDeviceId = HopesGoldProtocol.HOPES_GOLD_ID;
                break;
            case H02BProtocol.H02B_ID:
                mHitDeviceId = true;
                mCurrentDeviceId = H02BProtocol.H02B_ID;
                break;
            case H02A1Protocol.H02A1_ID:
                mHitDeviceId = true;
                mCurrentDeviceId = H02A1Protocol.H02A1_ID;
                break;
            case H02A3Protocol.H02A3_ID:
                mHitDeviceId = true;
                mCurrentDeviceId = H02A3Protocol.H02A3_ID;
                break;
            default:
                // mHitDeviceId is left as it is, so before any known frame nothing is routed, and
                // after one the plugin is cleared.
                mCurrentDeviceId = BAD_DEVICE_ID;
        }

        return mCurrentDeviceId;
    }

}
