/*
 * Sends one command at a time to a BLE device and waits for its reply. Each TransferDataEvent is
 * handled on an EventBus background thread while holding a shared lock. handleData picks a
 * generate plugin by device id and builds the bytes, and write puts them on the GATT
 * characteristic. The read plugin from Dispatcher is then polled with match until a reply, a
 * working or error flag, or the end of the poll budget. The outcome is posted to the event's
 * BaseCallback on the main thread. Until initGattClient is called, every command reports a failed
 * match.
 */
package com.garrovia.hanfangbio.services.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ConvertUtils;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.event.TransferDataEvent;
import com.garrovia.hanfangbio.services.plugins.read.BasePlugin;
import com.garrovia.hanfangbio.services.plugins.write.BaseGeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.BoseGeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.H02A1GeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.H02A3GeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.H02BGeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.HopesGeneratePlugin;
import com.garrovia.hanfangbio.services.plugins.write.HopesGoldGeneratePlugin;
import com.garrovia.hanfangbio.services.protocol.CommonProtocol;
import com.garrovia.hanfangbio.services.protocol.H02A1Protocol;
import com.garrovia.hanfangbio.services.protocol.H02A3Protocol;
import com.garrovia.hanfangbio.services.protocol.H02BProtocol;
import com.garrovia.hanfangbio.services.protocol.HopesGoldProtocol;
import com.garrovia.hanfangbio.services.protocol.HopesProtocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述: <b>数据传输层</b>
 * <p>1.命令下发</p>
 * <p>2.交互调用dispatcher对数据进行匹配，匹配到则返回结果，否则在超时时间内轮询</p>
 * <p>此机制处理完成TransferDataEngine才能解除阻塞，进行下一条命令的输出</p>
 */

public class TransferDataEngine {

    /**
     * Posts callbacks to the main looper so listeners run on the UI thread.
     */
    private final Handler mainHandler;
    /**
     * Held for the whole write-and-wait cycle, so a second command cannot be written while the
     * shared read plugin still holds the first one's reply.
     */
    private final Object lock;

    private static volatile TransferDataEngine instance;

    private Dispatcher mDispatcher;
    private BluetoothGatt mGattClient;
    private BluetoothGattCharacteristic mCharacteristic;

    private static final byte BAD_CMD = -1;

    private TransferDataEngine() {
        mainHandler = new Handler(Looper.getMainLooper());
        lock = new Object();
        EventBus.getDefault().isRegistered(this);
        // Getting the Dispatcher here also registers it with EventBus, so replies are routed
        // before any command is sent.
        mDispatcher = Dispatcher.getInstance();
        EventBus.getDefault().register(this);
    }

    public static TransferDataEngine getInstance() {
        if (null == instance) {
            synchronized (TransferDataEngine.class) {
                if (null == instance) {
                    instance = new TransferDataEngine();
                }
            }
        }
        return instance;
    }

    /**
     * These are used by write. Both must be set before a command can succeed.
     */
    public void initGattClient(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mGattClient = gatt;
        mCharacteristic = characteristic;
    }

    /**
     * After this call, write returns false, and each command ends with onMatchResult(false, "").
     */
    public void releaseResources() {
        mGattClient = null;
        mCharacteristic = null;
    }

    /**
     * Unregisters only this engine, and the Dispatcher stays subscribed.
     */
    public static void desotryInstance() {
        if (null != instance) {
            EventBus.getDefault().unregister(instance);
            instance = null;
        }
    }

    /**
     * Locks on the engine instance rather than on lock. onMessageEvent already holds lock when it
     * calls this.
     */
    private synchronized boolean write(byte[] dataWrite) {
        if (null == dataWrite || dataWrite.length == 0) {
            throw new IllegalStateException("No data available.");
        }

        if (null == mGattClient) {
            return false;
        }
        if (null == mCharacteristic) {
            return false;
        }

        mCharacteristic.setValue(dataWrite);
        // The result shows whether the write was started, not whether the device received it.
        boolean isSuccess = mGattClient.writeCharacteristic(mCharacteristic);

        try {
            // A fixed 100 ms pause follows every write, which adds to each command's wait before
            // matching begins.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(TransferDataEvent event) {
        // The callback may be null, so every post below checks it first.
        final BaseCallback callback = event.callback;
        boolean result = false;
        boolean working = false;
        boolean error = false;
        byte[] returnCmds = null;
        BasePlugin basePlugin = null;
        synchronized (lock) {
            BaseGeneratePlugin plugin = handleData(event);
            // Null means no device id is known or the command is BAD_CMD. The failure is reported
            // without writing anything.
            if (null == plugin) {
                if (null != callback) {
                    mainHandler.post(() -> callback.onMatchResult(false, ""));
                }

                return;
            }
            byte[] cacheCmds = plugin.cacheCmds;
            boolean isWrite = false;
            // An empty command is never written and takes the failure path below.
            if (cacheCmds.length > 0) {
                isWrite = write(cacheCmds);
            }
            // Fetched after the write, so a reply routed during write's pause is visible. It stays
            // null while no frame has been routed.
            basePlugin = mDispatcher.getCurrentPlugin();

            if (!isWrite) {
                if (null != callback) {
                    mainHandler.post(() -> callback.onMatchResult(false, ""));
                }
                if (null != basePlugin) {
                    // Releasing the plugin stops stale state from matching the next command.
                    basePlugin.releaseResource();
                }

                return;
            }

            // The timeout counts polls, not milliseconds. For example, a timeout of 20 waits at
            // most about 20 × 50 ms = 1 s, after the 100 ms write pause.
            final int maxPolls = event.timeout;
            if (null != basePlugin) {
                // The reply may already have arrived during write's pause, so the first check runs
                // before any polling.
                result = basePlugin.match(event.cmd, cacheCmds);
            }
            if (result) {
                // returnCmds is converted and the plugin released here, before the next command
                // can be written, so the release cannot wipe that command's reply.
                final String message = ConvertUtils.bytes2HexString(basePlugin.returnCmds);
                basePlugin.releaseResource();
                if (null != callback) {
                    mainHandler.post(() -> callback.onMatchResult(true, message));
                }

                return;
            }

            if (maxPolls > 0) {
                // 轮询匹配结果，每次间隔50ms
                for (int index = 0; index < maxPolls; index++) {
                    // While no plugin is known, each pass fetches it from Dispatcher again and
                    // sleeps, so a reply that arrives mid-wait is checked from the next pass on.
                    if (null != basePlugin) {
                        result = basePlugin.match(event.cmd, cacheCmds);
                        working = basePlugin.working;
                        error = basePlugin.error;
                    } else {
                        basePlugin = mDispatcher.getCurrentPlugin();
                    }

                    // A working or error flag from the device ends the wait early, just as a match
                    // does.
                    if (result || working || error) {
                        break;
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (null != basePlugin) {
                    // The reply bytes are captured before releaseResource, as on the
                    // immediate-match path.
                    returnCmds = basePlugin.returnCmds;
                    basePlugin.releaseResource();
                }

                // When several flags are set, a match wins over working, and working wins over
                // error.
                if (result) {
                    if (null != callback) {
                        // The lambda needs an effectively final copy. The hex conversion then runs
                        // on the main thread.
                        final byte[] temp = returnCmds;
                        mainHandler.post(() -> {
                            String message = ConvertUtils.bytes2HexString(temp);
                            callback.onMatchResult(true, message);
                        });
                    }
                    return;
                }

                if (working) {
                    if (null != callback) {
                        mainHandler.post(callback::onWorking);
                    }
                    return;
                }

                if (error) {
                    if (null != callback) {
                        final byte[] temp = returnCmds;
                        mainHandler.post(() -> {
                            String message = ConvertUtils.bytes2HexString(temp);
                            callback.onError(message);
                        });
                    }
                    return;
                }

                // All polls passed with no match, working or error flag.
                if (null != callback) {
                    mainHandler.post(() -> callback.onMatchResult(false, ""));
                }
            } else {
                // A timeout of zero or less allows only the immediate check above.
                if (null != callback) {
                    mainHandler.post(() -> callback.onMatchResult(false, ""));
                }
            }
        }
    }

    /**
     * 功能描述:
     * <p>根据设备id选择生成插件并生成待发送的命令</p>
     */
    private BaseGeneratePlugin handleData(TransferDataEvent event) {
        byte sendCmdDeviceId;
        // The boseKey flag selects the Bose generator even when Dispatcher has found no device.
        if (event.boseKey) {
            sendCmdDeviceId = CommonProtocol.BOSE_KEY;
        } else {
            sendCmdDeviceId = mDispatcher.getCurrentDeviceId();
            if (sendCmdDeviceId == Dispatcher.BAD_DEVICE_ID)
                return null;
        }

        // Checked after the device id, so either condition alone gives null.
        if (event.cmd == BAD_CMD) {
            return null;
        }

        BaseGeneratePlugin generatePlugin;
        switch (sendCmdDeviceId) {
            case HopesProtocol.HOPES_ID:
                generatePlugin = HopesGeneratePlugin.getInstance();
                // After generate returns, onMessageEvent writes the bytes held in this plugin's
                // cacheCmds.
                generatePlugin.generate(event.cmd, event.data);
                break;
            case HopesGoldProtocol.HOPES_GOLD_ID:
                generatePlugin = HopesGoldGeneratePlugin.getInstance();
                generatePlugin.generate(event.cmd, event.data);
                break;
            case H02BProtocol.H02B_ID:
                generatePlugin = H02BGeneratePlugin.getInstance();
                generatePlugin.generate(event.cmd, event.data);
                break;
            case H02A1Protocol.H02A1_ID:
                generatePlugin = H02A1GeneratePlugin.getInstance();
                generatePlugin.generate(event.cmd, event.data);
                break;
            case H02A3Protocol.H02A3_ID:
                generatePlugin = H02A3GeneratePlugin.getInstance();
                generatePlugin.generate(event.cmd, event.data);
                break;
            case CommonProtocol.BOSE_KEY:
                generatePlugin = BoseGeneratePlugin.getInstance();
                generatePlugin.generate(event.cmd, event.data);
                break;
            default:
                // Reached only for an id outside these cases, such as one given to
                // setCurrentDeviceId. The exception leaves onMessageEvent, and no callback is
                // told.
                throw new IllegalArgumentException("Missing send cmd id.");
        }
        return generatePlugin;
    }
}
