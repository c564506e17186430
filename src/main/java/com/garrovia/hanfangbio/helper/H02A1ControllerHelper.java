/*
 * Runs a two-port device controller screen through InstructionUtils commands, keeping the device's
 * state in fields and painting it into views. resetControllerUI stores the views and starts a full
 * status query. parseCmds turns the 26-byte status reply into each port's mode, timer or
 * electrotherapy level, the heat level, the work time and the power flag, and updateAllStatus then
 * repaints everything. Each increase or decrease method changes its field before sending the set
 * command, and a failed reply rolls the field back. Views are touched from inside mainHandler
 * posts, except the loading overlay in some query callbacks and resetControllerUI's first heat
 * text. resetControllerUI must run before anything repaints, because the view fields stay null
 * until it does.
 */
package com.garrovia.hanfangbio.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.protocol.InstructionUtils;
import com.garrovia.hanfangbio.utils.CustomToast;

public class H02A1ControllerHelper {

    /**
     * Log tag used by boot's callbacks.
     */
    public static final String TAG = "H02BControllerHelper";
    /**
     * Compared against status bytes 2 and 5; any mode value other than MODE_COM is handled as
     * electrotherapy.
     */
    public static final byte MODE_COM = 0x00;
    public static final byte MODE_ELECTROTHERAPY = 0x01;

    /**
     * Bound to the main looper, so whatever thread a command callback fires on, the view updates
     * posted here run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raw mode bytes from the last applied status reply, one per port.
     */
    private int mode1 = 0;
    private int mode2 = 0;
    /**
     * Heat level, kept within 10..13 by the step methods; 10 shows 零 and 11 to 13 show 低, 中 and 高.
     */
    private int hotlevel = 12;
    /**
     * Letter code passed to setHotEfficacy; the step methods map 10..13 to A..D.
     */
    private String hotLevelHex = "B";
    /**
     * Work time in minutes, stepped by 5 within 0..30; showTimelevel is its text form, updated
     * only from a status reply or a confirmed set.
     */
    private int timeLevel = 15;
    private String showTimelevel = "15";
    /**
     * Electrotherapy level per port, stepped by 1 within 0..40.
     */
    private int electrotherapy1 = 0;
    private int electrotherapy2 = 0;

    /**
     * Port timers in total seconds (minutes * 60 + seconds), so 2:05 is stored as 125.
     */
    private int com1Time = 0;
    private int com2Time = 0;

    /**
     * Power flag read from status byte 15; boot() uses it to choose between the shut-down and boot
     * commands.
     */
    private boolean isBoot = false;
    private Context mContext;
    private FrameLayout mFrLoadding;
    private TextView mTvHotEfficacyLevel;
    private TextView mTvHotEfficacyTitle;
    private TextView mTvTimeLevel;
    private TextView mTvMode1Level;
    private TextView mTvMode2Level;
    private TextView mTvMode1;
    private TextView mTvMode2;
    private ImageButton mode1ImageButton;
    private ImageButton mode2ImageButton;

    /**
     * Port modes last confirmed to the listener; -1 until a synced status parse fills them, and
     * queryDeviceMode compares new modes against them.
     */
    private int lastMode1 = -1;
    private int lastMode2 = -1;
    /**
     * Selected control: 2 draws port 1's icon in its normal state and 3 does so for port 2; any
     * other value draws both icons in the selected or pressed state.
     */
    private int currentSelectIndex = 1;

    /**
     * The context is used only to load the port icon drawables.
     */
    public H02A1ControllerHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Shows the loading overlay, paints the heat text from the current hotlevel on the calling
     * thread, keeps the views for later repaints and then queries the device. The overlay is
     * hidden by the query's callbacks. A hotlevel outside 10..13 leaves the heat text unchanged.
     */
    public void resetControllerUI(FrameLayout mFrLoadding, TextView mTvHotEfficacyTitle, TextView mTvHotEfficacyLevel, TextView mTvTimeLevel,
                                  TextView mTvMode1Level, TextView mTvMode2Level, TextView mTvMode1, ImageButton mode1,
                                  TextView mTvMode2, ImageButton mode2) {
        mFrLoadding.setVisibility(View.VISIBLE);

        if (hotlevel == 10) {
            mTvHotEfficacyLevel.setText("零");
            hotLevelHex = "B";
        } else if (hotlevel == 11) {
            mTvHotEfficacyLevel.setText("低");
            hotLevelHex = "B";
        } else if (hotlevel == 12) {
            mTvHotEfficacyLevel.setText("中");
            hotLevelHex = "C";
        } else if (hotlevel == 13) {
            mTvHotEfficacyLevel.setText("高");
            hotLevelHex = "D";
        }
        // The views must be stored before queryAllStatus, since its callbacks repaint through
        // these fields.
        this.mFrLoadding = mFrLoadding;
        this.mTvHotEfficacyTitle = mTvHotEfficacyTitle;
        this.mTvHotEfficacyLevel = mTvHotEfficacyLevel;
        this.mTvTimeLevel = mTvTimeLevel;
        this.mTvMode1Level = mTvMode1Level;
        this.mTvMode2Level = mTvMode2Level;
        this.mode1ImageButton = mode1;
        this.mode2ImageButton = mode2;
        this.mTvMode1 = mTvMode1;
        this.mTvMode2 = mTvMode2;
        queryAllStatus();
    }

    /**
     * Full status query used on reset. A usable reply is parsed and repainted; a failed match
     * hides the overlay after one second, while onWorking and onError hide it at once, each with a
     * toast.
     */
    private void queryAllStatus() {
        InstructionUtils.getInstance().queryAllStatus(new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (isOk && !TextUtils.isEmpty(cmd)) {
                    // needSync is true so lastMode1 and lastMode2 take the device's current modes,
                    // which become the baseline that queryDeviceMode compares against.
                    parseCmds(cmd, true);
                    updateAllStatus();
                } else {
                    CustomToast.showSafeToast(R.string.query_controller_status_fail, 500);
                    mainHandler.postDelayed(() -> mFrLoadding.setVisibility(View.GONE), 1000);
                }
            }

            @Override
            public void onWorking() {
                CustomToast.showSafeToast(R.string.working, 500);
                mFrLoadding.setVisibility(View.GONE);
            }

            @Override
            public void onError(String msg) {
                CustomToast.showSafeToast(R.string.query_controller_status_fail, 500);
                mFrLoadding.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Repaints every control from the fields. The overlay hide is scheduled one second after this
     * runs. Each port shows its timer when in MODE_COM, otherwise its electrotherapy level.
     */
    private void updateAllStatus() {
        mainHandler.post(() -> {
            mainHandler.postDelayed(() -> mFrLoadding.setVisibility(View.GONE), 1000);
            updateHotEfficacyUi(mTvHotEfficacyLevel);
            if (mode1 == MODE_COM) {
                // Formats seconds as mm:ss with zero padding; 125 gives min 2 and sec 5, so the
                // text is 端口1: 02:05.
                int min = com1Time / 60;
                int sec = com1Time % 60;
                String time = min < 10 ? "端口1: 0" + min : "端口1: " + min;
                time += ":";
                if (sec < 10) {
                    time += "0" + sec;
                } else {
                    time += sec;
                }
                // For 0 seconds this sets the same text the general format would produce.
                if (min == 0 && sec == 0) {
                    time = "端口1: 00:00";
                }
                notifyComMode1UI(time);
            } else {
                notifyComMode1UI("电疗1: " + electrotherapy1);
            }

            if (mode2 == MODE_COM) {
                int min = com2Time / 60;
                int sec = com2Time % 60;
                String time = min < 10 ? "端口2: 0" + min : "端口2: " + min;
                time += ":";
                if (sec < 10) {
                    time += "0" + sec;
                } else {
                    time += sec;
                }
                if (min == 0 && sec == 0) {
                    time = "端口2: 00:00";
                }
                notifyComMode2UI(time);
            } else {
                notifyComMode2UI("电疗2: " + electrotherapy2);
            }
            // The time text comes from showTimelevel, which the last parse or confirmed set wrote.
            updateSetWorkHoursUI(mTvTimeLevel, "时间: " + showTimelevel + " min");
        });
    }

    /**
     * Decodes the hex reply and applies it only when it is exactly 26 bytes; any other length
     * leaves all state untouched. As read here, bytes 2 and 5 are the port modes, 3..4 and 6..7
     * the port values, 15 the power flag, 18 the work minutes and 20 the heat level. Java bytes
     * are signed, so each value read lies in -128..127.
     */
    private void parseCmds(String cmds, boolean needSync) {
        byte[] bytes = ConvertUtils.hexString2Bytes(cmds);
        if (bytes.length == 26) {
            // These locals shadow the fields; the fields are only overwritten after both ports are
            // handled.
            int mode1 = bytes[2];
            int mode2 = bytes[5];
            if (mode1 == MODE_COM) {
                // A timer port carries minutes then seconds: bytes 3 = 2 and 4 = 5 give 125
                // seconds. The electrotherapy level in that port's fields is left as it was.
                com1Time = bytes[3] * 60 + bytes[4];
                // needSync is false when called from queryDeviceMode, so the baseline stays at the
                // last confirmed mode and the change can be detected there.
                if (needSync) {
                    lastMode1 = MODE_COM;
                }
            } else {
                // An electrotherapy port carries its level in the second byte of its pair; the
                // timer value is left as it was.
                electrotherapy1 = bytes[4];
                if (needSync) {
                    lastMode1 = MODE_ELECTROTHERAPY;
                }
            }
            if (mode2 == MODE_COM) {
                com2Time = bytes[6] * 60 + bytes[7];
                if (needSync) {
                    lastMode2 = MODE_COM;
                }
            } else {
                electrotherapy2 = bytes[7];
                if (needSync) {
                    lastMode2 = MODE_ELECTROTHERAPY;
                }
            }
            this.mode1 = mode1;
            this.mode2 = mode2;
            hotlevel = bytes[20];
            showTimelevel = bytes[18] + "";
            timeLevel = bytes[18];
            // Any non-zero byte 15 counts as powered on.
            isBoot = bytes[15] != 0x00;
        }
    }

    /**
     * Posts a repaint of port 1's label, icon and value text. The icon uses the normal drawable
     * only while currentSelectIndex is 2, otherwise the selected or pressed one.
     */
    private void notifyComMode1UI(String time) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentSelectIndex == 2) {
                    if (mode1 == MODE_COM) {
                        mTvMode1.setText("端口1");
                        mode1ImageButton.setBackground(mContext.getDrawable(R.drawable.com1_normal));
                    } else {
                        mTvMode1.setText("电疗1");
                        mode1ImageButton.setBackground(mContext.getDrawable(R.drawable.electrotherapy1_normal));
                    }
                } else {
                    if (mode1 == MODE_COM) {
                        mTvMode1.setText("端口1");
                        mode1ImageButton.setBackground(mContext.getDrawable(R.drawable.com1_selected));
                    } else {
                        mTvMode1.setText("电疗1");
                        mode1ImageButton.setBackground(mContext.getDrawable(R.drawable.electrotherapy1_pressed));
                    }
                }
                mTvMode1Level.setText(time);
            }
        });

    }

    /**
     * Same as port 1, but currentSelectIndex 3 selects the normal drawables for port 2.
     */
    private void notifyComMode2UI(String time) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentSelectIndex == 3) {
                    if (mode2 == MODE_COM) {
                        mTvMode2.setText("端口2");
                        mode2ImageButton.setBackground(mContext.getDrawable(R.drawable.com2_normal));
                    } else {
                        mTvMode2.setText("电疗2");
                        mode2ImageButton.setBackground(mContext.getDrawable(R.drawable.electrotherapy2_normal));
                    }
                } else {
                    if (mode2 == MODE_COM) {
                        mTvMode2.setText("端口2");
                        mode2ImageButton.setBackground(mContext.getDrawable(R.drawable.com2_selected));
                    } else {
                        mTvMode2.setText("电疗2");
                        mode2ImageButton.setBackground(mContext.getDrawable(R.drawable.electrotherapy2_pressed));
                    }
                }
                mTvMode2Level.setText(time);
            }
        });
    }

    /**
     * Raises the heat level by one and sends its letter. At 13 the step goes to 14, is clamped
     * back to 13 and nothing is sent. Success needs a non-empty reply and repaints the heat views;
     * any other match result undoes the step. Only onMatchResult is handled here.
     */
    public void increaseHotEfficacyLevel(TextView mTvHotEfficacyLevel) {
        hotlevel = hotlevel + 1;
        if (hotlevel > 13) {
            hotlevel = 13;
            return;
        } else {
            if (hotlevel == 10) {
                hotLevelHex = "A";
            } else if (hotlevel == 11) {
                hotLevelHex = "B";
            } else if (hotlevel == 12) {
                hotLevelHex = "C";
            } else if (hotlevel == 13) {
                hotLevelHex = "D";
            }
        }
        // The command is sent with the already raised hotlevel; the callback reads the field
        // again, so a rollback subtracts from whatever value it holds then.
        InstructionUtils.getInstance().setHotEfficacy(hotLevelHex, new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (isOk && !TextUtils.isEmpty(cmd)) {
                    CustomToast.showSafeToast(R.string.hot_efficacy_success, 300);
                    updateHotEfficacyUi(mTvHotEfficacyLevel);
                } else {
                    hotlevel = hotlevel - 1;
                    CustomToast.showSafeToast(R.string.hot_efficacy_fail, 300);
                }
            }
        });
    }

    /**
     * Lowers the heat level by one with a floor of 10, where nothing is sent. Here isOk alone
     * counts as success; a failed match adds the step back.
     */
    public void decreaseHotEfficacyLevel(TextView mTvHotEfficacyLevel) {
        hotlevel = hotlevel - 1;
        if (hotlevel < 10) {
            hotlevel = 10;
            return;
        } else {
            if (hotlevel == 10) {
                hotLevelHex = "A";
            } else if (hotlevel == 11) {
                hotLevelHex = "B";
            } else if (hotlevel == 12) {
                hotLevelHex = "C";
            } else if (hotlevel == 13) {
                hotLevelHex = "D";
            }
        }
        InstructionUtils.getInstance().setHotEfficacy(hotLevelHex, new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (isOk) {
                    CustomToast.showSafeToast(R.string.hot_efficacy_success, 300);
                    updateHotEfficacyUi(mTvHotEfficacyLevel);
                } else {
                    hotlevel = hotlevel + 1;
                    CustomToast.showSafeToast(R.string.hot_efficacy_fail, 300);
                }
            }
        });
    }

    /**
     * Posts a repaint of the heat title and level text from hotlevel. The title always goes to the
     * stored field, and only the level text uses the passed view. Values outside 10..13 change
     * neither view.
     */
    private void updateHotEfficacyUi(TextView mTvHotEfficacyLevel) {
        mainHandler.post(() -> {
            // Level 10 is titled 冷疗; 11 to 13 are titled 温度.
            if (hotlevel == 10) {
                mTvHotEfficacyTitle.setText("冷疗");
                mTvHotEfficacyLevel.setText("零");
            } else if (hotlevel == 11) {
                mTvHotEfficacyTitle.setText("温度");
                mTvHotEfficacyLevel.setText("低");
            } else if (hotlevel == 12) {
                mTvHotEfficacyTitle.setText("温度");
                mTvHotEfficacyLevel.setText("中");
            } else if (hotlevel == 13) {
                mTvHotEfficacyTitle.setText("温度");
                mTvHotEfficacyLevel.setText("高");
            }
        });
    }

    /**
     * Adds 5 minutes and sends it with a MIN suffix, so 15 becomes 20 and sends 20MIN. From 30 the
     * value goes to 35, is clamped to 30 and nothing is sent. On success showTimelevel and the
     * view are updated; a failed match takes the 5 minutes back off.
     */
    public void increaseTimeLevel(TextView mTvTimeLevel) {
        timeLevel = timeLevel + 5;
        if (timeLevel > 30) {
            timeLevel = 30;
            return;
        }
        InstructionUtils.getInstance().setTimeLevel(timeLevel + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (!isOk) {
                    timeLevel = timeLevel - 5;
                    ToastUtils.showShort(R.string.set_work_hours_fail);
                } else {
                    ToastUtils.showShort(R.string.set_work_hours_success);
                    showTimelevel = timeLevel + "";
                    updateSetWorkHoursUI(mTvTimeLevel, "时间: " + timeLevel + " min");
                }
            }
        });
    }

    /**
     * Takes off 5 minutes, sending 0MIN when stepping down from 5. From 0 the value goes to -5, is
     * clamped to 0 and nothing is sent. A failed match puts the 5 minutes back.
     */
    public void decreaseTimeLevel(TextView mTvTimeLevel) {
        timeLevel = timeLevel - 5;
        if (timeLevel < 0) {
            timeLevel = 0;
            return;
        }
        InstructionUtils.getInstance().setTimeLevel(timeLevel + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (!isOk) {
                    timeLevel = timeLevel + 5;
                    CustomToast.showSafeToast(R.string.set_work_hours_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.set_work_hours_success, 300);
                    showTimelevel = timeLevel + "";
                    updateSetWorkHoursUI(mTvTimeLevel, "时间: " + timeLevel + " min");
                }
            }
        });
    }

    /**
     * Posts the text change onto the main thread.
     */
    private void updateSetWorkHoursUI(TextView tv, String level) {
        mainHandler.post(() -> tv.setText(level));
    }


    /**
     * Raises port 1's electrotherapy level by one, up to 40, where nothing is sent. Both a failed
     * match and onError undo the step; success repaints port 1's value text.
     */
    public void increaseElectrotherapy1() {
        electrotherapy1 = electrotherapy1 + 1;
        if (electrotherapy1 > 40) {
            electrotherapy1 = 40;
            return;
        }
        // The level is sent as one byte in hex, so 12 goes out as 0C.
        String hexString = ConvertUtils.bytes2HexString(new byte[]{(byte) electrotherapy1});
        InstructionUtils.getInstance().setElectrotherapy1(hexString, new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (!isOk) {
                    electrotherapy1--;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success, 300);
                    notifyElectrotherapyUI(mTvMode1Level, "电疗1: " + electrotherapy1);
                }
            }

            @Override
            public void onError(String msg) {
                electrotherapy1--;
                CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
            }
        });
    }

    /**
     * Lowers port 1's level by one with a floor of 0; from 0 nothing is sent. A failed match or
     * onError adds the step back.
     */
    public void decreaseElectrotherapy1() {
        electrotherapy1 = electrotherapy1 - 1;
        if (electrotherapy1 < 0) {
            electrotherapy1 = 0;
            return;
        }
        String hexString = ConvertUtils.bytes2HexString(new byte[]{(byte) electrotherapy1});
        InstructionUtils.getInstance().setElectrotherapy1(hexString, new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (!isOk) {
                    electrotherapy1++;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success, 300);
                    notifyElectrotherapyUI(mTvMode1Level, "电疗1: " + electrotherapy1);
                }
            }

            @Override
            public void onError(String msg) {
                electrotherapy1++;
                CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
            }
        });
    }

    /**
     * Port 2 version of the raise: same 40 cap, rollback and repaint, sent through
     * setElectrotherapy2 and shown in mTvMode2Level.
     */
    public void increaseElectrotherapy2() {
        electrotherapy2 = electrotherapy2 + 1;
        if (electrotherapy2 > 40) {
            electrotherapy2 = 40;
            return;
        }
        String hexString = ConvertUtils.bytes2HexString(new byte[]{(byte) electrotherapy2});
        InstructionUtils.getInstance().setElectrotherapy2(hexString, new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (!isOk) {
                    electrotherapy2--;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success, 300);
                    notifyElectrotherapyUI(mTvMode2Level, "电疗2: " + electrotherapy2);
                }
            }

            @Override
            public void onError(String msg) {
                electrotherapy2--;
                CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
            }
        });
    }

    /**
     * Port 2 version of the lower, floored at 0, with the same rollback on a failed match or
     * error.
     */
    public void decreaseElectrotherapy2() {
        electrotherapy2 = electrotherapy2 - 1;
        if (electrotherapy2 < 0) {
            electrotherapy2 = 0;
            return;
        }
        String hexString = ConvertUtils.bytes2HexString(new byte[]{(byte) electrotherapy2});
        InstructionUtils.getInstance().setElectrotherapy2(hexString, new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (!isOk) {
                    electrotherapy2++;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success, 300);
                    notifyElectrotherapyUI(mTvMode2Level, "电疗2: " + electrotherapy2);
                }
            }

            @Override
            public void onError(String msg) {
                electrotherapy2++;
                CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
            }
        });
    }

    /**
     * Steps port 1's timer up: under one minute by 5 seconds, with 55 s becoming 1:00; from 1 to 9
     * minutes by one minute, keeping the seconds, so 3:20 becomes 4:20; from 10 minutes by five
     * minutes. At or past 30:00, and from 29:01 to 29:59, nothing is sent.
     */
    public void increaseCom1Time() {
        // Snapshot of the timer before the step; every rollback path restores it.
        int temCom1Time = com1Time;
        int min = temCom1Time / 60;
        int sec = temCom1Time % 60;
        //最大30:00
        if (min >= 30 || (min == 29 && sec > 0)) {
            return;
        }
        if (min < 1) {
            sec += 5;
            if (sec >= 60) {
                sec = 0;
                min++;
            }
        } else if (min >= 10) {
            min += 5;
            // A five-minute step reaching 30 caps there: 27:00 becomes 30:00, while 27:30 becomes
            // 29:30 so the total stays under 30:00.
            if (min >= 30) {
                if (sec > 0) {
                    min = 29;
                } else {
                    min = 30;
                }
            }
        } else {
            min++;
        }
        com1Time = min * 60 + sec;
        // The payload is the new total in seconds followed by MIN, so 4:20 sends 260MIN.
        InstructionUtils.getInstance().setCom1Time(com1Time + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (isOk && !TextUtils.isEmpty(cmd)) {
                    byte[] bytes = ConvertUtils.hexString2Bytes(cmd);
                    // A 13-byte reply carries the device's minute and second in bytes 8 and 9, and
                    // the timer takes that value. A reply of another length leaves the stepped
                    // value and shows no toast or repaint.
                    if (bytes != null && bytes.length == 13) {
                        byte min = bytes[8];
                        byte sec = bytes[9];
                        ToastUtils.showShort(R.string.set_com1_time_success);
                        com1Time = min * 60 + sec;
                        notifyCom1UI(mTvMode1Level, com1Time);
                    }
                } else {
                    com1Time = temCom1Time;
                    ToastUtils.showShort(R.string.set_com1_time_fail);
                    notifyCom1UI(mTvMode1Level, com1Time);
                }
            }

            @Override
            public void onError(String msg) {
                // On error the time from before the step is restored.
                com1Time = temCom1Time;
                ToastUtils.showShort(R.string.set_com1_time_fail);
            }

            @Override
            public void onWorking() {
                // A working reply restores the old timer and repaints it.
                com1Time = temCom1Time;
                ToastUtils.showShort(R.string.working);
                notifyCom1UI(mTvMode1Level, com1Time);
            }
        });
    }

    /**
     * Steps port 1's timer down. Above 10 minutes it takes off five minutes (12:10 becomes 7:10);
     * from 2 to 10 minutes it takes off one; below that it moves in 5-second steps. At 0:00
     * nothing is sent. Replies are handled as in increaseCom1Time.
     */
    public void descreaseCom1Time() {
        int temCom1Time = com1Time;
        int min = temCom1Time / 60;
        int sec = temCom1Time % 60;
        if (min <= 0 && sec <= 0) {
            return;
        }
        if (min > 10) {
            min = min - 5;
        } else if (min > 1) {
            min = min - 1;
        } else {
            // At one minute the seconds are treated as 60, so any 1:xx becomes 0:55.
            if (min == 1) {
                sec = 60;
            }
            sec = sec - 5;
            // Keeps the timer from going below zero; 0:03 steps to 0:00.
            if (sec <= 0) {
                sec = 0;
            }
            min = 0;
        }
        com1Time = min * 60 + sec;
        InstructionUtils.getInstance().setCom1Time(com1Time + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (isOk && !TextUtils.isEmpty(cmd)) {
                    byte[] bytes = ConvertUtils.hexString2Bytes(cmd);
                    if (bytes != null && bytes.length == 13) {
                        byte min = bytes[8];
                        byte sec = bytes[9];
                        CustomToast.showSafeToast(R.string.set_com1_time_success, 300);
                        com1Time = min * 60 + sec;
                        notifyCom1UI(mTvMode1Level, com1Time);
                    }
                } else {
                    com1Time = temCom1Time;
                    CustomToast.showSafeToast(R.string.set_com1_time_fail, 300);
                    notifyCom1UI(mTvMode1Level, com1Time);
                }
            }

            @Override
            public void onError(String msg) {
                com1Time = temCom1Time;
                ToastUtils.showShort(R.string.set_com1_time_fail);
            }

            @Override
            public void onWorking() {
                com1Time = temCom1Time;
                ToastUtils.showShort(R.string.working);
                notifyCom1UI(mTvMode1Level, com1Time);
            }
        });
    }


    /**
     * Port 2 counterpart of increaseCom1Time, with the same step sizes and 30:00 cap, sent through
     * setCom2Time and rolled back to temCom2Time.
     */
    public void increaseCom2Time() {
        int temCom2Time = com2Time;
        int min = temCom2Time / 60;
        int sec = temCom2Time % 60;
        //最大30:00
        if (min >= 30 || (min == 29 && sec > 0)) {
            return;
        }
        if (min < 1) {
            sec += 5;
            if (sec >= 60) {
                sec = 0;
                min++;
            }
        } else
            if (min >= 10) {
            min += 5;
            if (min >= 30) {
                if (sec > 0) {
                    min = 29;
                } else {
                    min = 30;
                }
            }
        } else {
            min++;
        }
        com2Time = min * 60 + sec;
        InstructionUtils.getInstance().setCom2Time(com2Time + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (isOk && !TextUtils.isEmpty(cmd)) {
                    byte[] bytes = ConvertUtils.hexString2Bytes(cmd);
                    // Bytes 8 and 9 of a 13-byte reply give port 2's confirmed minute and second.
                    if (bytes != null && bytes.length == 13) {
                        byte min = bytes[8];
                        byte sec = bytes[9];
                        ToastUtils.showShort(R.string.set_com2_time_success);
                        com2Time = min * 60 + sec;
                        notifyCom2UI(mTvMode2Level, com2Time);
                    }
                } else {
                    com2Time = temCom2Time;
                    ToastUtils.showShort(R.string.set_com2_time_fail);
                    notifyCom2UI(mTvMode2Level, com2Time);
                }
            }

            @Override
            public void onError(String msg) {
                com2Time = temCom2Time;
                ToastUtils.showShort(R.string.set_com2_time_fail);
            }

            @Override
            public void onWorking() {
                com2Time = temCom2Time;
                ToastUtils.showShort(R.string.working);
                notifyCom2UI(mTvMode2Level, com2Time);
            }
        });
    }

    /**
     * Port 2 counterpart of descreaseCom1Time: five-minute steps above 10 minutes, one-minute
     * steps from 2 to 10, and 5-second steps below that, down to 0:00.
     */
    public void descreaseCom2Time() {
        int temCom2Time = com2Time;
        int min = temCom2Time / 60;
        int sec = temCom2Time % 60;
        if (min <= 0 && sec <= 0) {
            return;
        }
        if (min > 10) {
            min = min - 5;
        } else if (min > 1) {
            min = min - 1;
        } else {
            // As for port 1, 1:xx steps straight to 0:55.
            if (min == 1) {
                sec = 60;
            }
            sec = sec - 5;
            if (sec <= 0) {
                sec = 0;
            }
            min = 0;
        }
        com2Time = min * 60 + sec;
        InstructionUtils.getInstance().setCom2Time(com2Time + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (isOk && !TextUtils.isEmpty(cmd)) {
                    byte[] bytes = ConvertUtils.hexString2Bytes(cmd);
                    if (bytes != null && bytes.length == 13) {
                        byte min = bytes[8];
                        byte sec = bytes[9];
                        CustomToast.showSafeToast(R.string.set_com2_time_success, 300);
                        com2Time = min * 60 + sec;
                        notifyCom2UI(mTvMode2Level, com2Time);
                    }
                } else {
                    com2Time = temCom2Time;
                    CustomToast.showSafeToast(R.string.set_com2_time_fail, 300);
                    notifyCom2UI(mTvMode2Level, com2Time);
                }
            }

            @Override
            public void onError(String msg) {
                com2Time = temCom2Time;
                ToastUtils.showShort(R.string.set_com2_time_fail);
            }

            @Override
            public void onWorking() {
                com2Time = temCom2Time;
                ToastUtils.showShort(R.string.working);
                notifyCom2UI(mTvMode2Level, com2Time);
            }
        });
    }

    /**
     * Repaints port 1's timer text in the same mm:ss form as updateAllStatus. It does nothing
     * unless port 1 is in MODE_COM, so a late timer reply cannot overwrite an electrotherapy
     * level.
     */
    private void notifyCom1UI(TextView textView, int time) {
        if (mode1 == MODE_COM) {
            int min = time / 60;
            int sec = time % 60;
            String showText = min < 10 ? "端口1: 0" + min : "端口1: " + min;
            showText += ":";
            if (sec < 10) {
                showText += "0" + sec;
            } else {
                showText += sec;
            }
            if (min == 0 && sec == 0) {
                showText = "端口1: 00:00";
            }
            notifyElectrotherapyUI(textView, showText);
        }
    }

    /**
     * Port 2 counterpart, painting only while mode2 is MODE_COM.
     */
    private void notifyCom2UI(TextView textView, int time) {
        if (mode2 == MODE_COM) {
            int min = time / 60;
            int sec = time % 60;
            String showText = min < 10 ? "端口2: 0" + min : "端口2: " + min;
            showText += ":";
            if (sec < 10) {
                showText += "0" + sec;
            } else {
                showText += sec;
            }
            if (min == 0 && sec == 0) {
                showText = "端口2: 00:00";
            }
            notifyElectrotherapyUI(textView, showText);
        }
    }

    /**
     * Posts a text change to the main thread; used for both level and timer text.
     */
    private void notifyElectrotherapyUI(TextView textView, String level) {
        mainHandler.post(() -> textView.setText(level));
    }

    /**
     * Sends shut-down when isBoot is set and boot otherwise; a successful match flips the flag. A
     * working reply sets isBoot true in either branch.
     */
    public void boot() {
        if (isBoot) {
            InstructionUtils.getInstance().shutDown(new BaseCallback() {
                @Override
                public void onMatchResult(boolean isOk, String cmd) {
                    Log.i(TAG, "onMatchResult shutDown match:" + isOk);
                    if (isOk) {
                        CustomToast.showSafeToast(R.string.device_shutdown_success, 300);
                        isBoot = false;
                    }
                }

                @Override
                public void onWorking() {
                    isBoot = true;
                }
            });

        } else {
            InstructionUtils.getInstance().boot(new BaseCallback() {
                @Override
                public void onMatchResult(boolean isOk, String cmd) {
                    Log.i(TAG, "onMatchResult boot match:" + isOk);
                    if (isOk) {
                        CustomToast.showSafeToast(R.string.device_boot_sucess, 300);
                        isBoot = true;
                    }
                }

                @Override
                public void onWorking() {
                    isBoot = true;
                }
            });
        }
    }

    /**
     * Queries the status again and reports whether the chosen port's mode changed. Index 0 means
     * port 1; any other index means port 2. An unchanged mode goes to onModeChangeFailure with the
     * old mode. A new mode is stored in lastMode and passed to onModeChanged. The parsed values
     * stay in the fields without a repaint.
     */
    public void queryDeviceMode(int index) {
        InstructionUtils.getInstance().queryAllStatus(new BaseCallback() {
            @Override
            public void onMatchResult(boolean isOk, String cmd) {
                if (isOk && !TextUtils.isEmpty(cmd)) {
                    parseCmds(cmd, false);
                    // Without a listener the reply is parsed and nothing else happens.
                    if (mOnModeChangeListener != null) {
                        mainHandler.post(() -> {
                            if (index == 0) {
                                if (lastMode1 == mode1) {
                                    mOnModeChangeListener.onModeChangeFailure(index, lastMode1);
                                } else {
                                    lastMode1 = mode1;
                                    mOnModeChangeListener.onModeChanged(index, mode1);
                                }
                            } else {
                                if (lastMode2 == mode2) {
                                    mOnModeChangeListener.onModeChangeFailure(index, lastMode2);
                                } else {
                                    lastMode2 = mode2;
                                    mOnModeChangeListener.onModeChanged(index, mode2);
                                }
                            }
                        });
                    }
                } else {
                    CustomToast.showSafeToast(R.string.query_controller_status_fail, 500);
                }
            }

            @Override
            public void onWorking() {
                CustomToast.showSafeToast(R.string.working, 500);
                // A working reply here also marks the device as powered on.
                isBoot = true;
            }

            @Override
            public void onError(String msg) {
                CustomToast.showSafeToast(R.string.query_controller_status_fail, 500);
            }
        });
    }

    /**
     * Repaints all controls from the current fields, with no device query.
     */
    public void notifyAllStatusChanged(){
        updateAllStatus();
    }

    /**
     * Routes a raise to the port's timer or electrotherapy level according to its current mode;
     * index 0 means port 1 and any other means port 2.
     */
    public void increaseLevelByMode(int index) {
        if (index == 0) {
            if (mode1 == MODE_COM) {
                increaseCom1Time();
            } else {
                increaseElectrotherapy1();
            }
        } else {
            if (mode2 == MODE_COM) {
                increaseCom2Time();
            } else {
                increaseElectrotherapy2();
            }
        }
    }

    /**
     * Lowers the value in the same way as increaseLevelByMode, using the same index and mode.
     */
    public void descreaseLevelByMode(int index) {
        if (index == 0) {
            if (mode1 == MODE_COM) {
                descreaseCom1Time();
            } else {
                decreaseElectrotherapy1();
            }
        } else {
            if (mode2 == MODE_COM) {
                descreaseCom2Time();
            } else {
                decreaseElectrotherapy2();
            }
        }
    }

    /**
     * Raw mode byte from the last applied status reply; 0 until one arrives.
     */
    public int getMode1() {
        return mode1;
    }

    public int getMode2() {
        return mode2;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Only stored; the icons change when a port is next repainted.
     */
    public void setCurrentSelectIndex(int index) {
        this.currentSelectIndex = index;
    }

    /**
     * Receives queryDeviceMode's results; null until set.
     */
    private OnModeChangeListener mOnModeChangeListener;

    public void setOnDataChangeListener(OnModeChangeListener onModeChangeListener) {
        mOnModeChangeListener = onModeChangeListener;
    }

    /**
     * Receives queryDeviceMode results: onModeChanged gets the new mode, and onModeChangeFailure
     * gets the unchanged mode when the device still reports the mode last known.
     */
    public interface OnModeChangeListener {
        void onModeChanged(int index, int mode);

        void onModeChangeFailure(int index, int mode);
    }
}
