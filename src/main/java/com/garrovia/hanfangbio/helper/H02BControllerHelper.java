/*
 * Keeps a local copy of a device's controller state (heat level, set time, two electrotherapy
 * levels, on/off flag) and shows it in TextViews that callers pass in. resetControllerUI first
 * paints the cached values, then queries the device through the InstructionUtils singleton; a
 * 26-character hex reply is parsed into the fields by parseCmds and pushed to the views. Each
 * increase/decrease method changes its field first, sends the new value, and undoes the change in
 * the callback if the device reports failure. Every text change goes through a Handler on the main
 * Looper, so views are touched on the main thread whatever thread a callback runs on.
 */
package com.garrovia.hanfangbio.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.protocol.InstructionUtils;
import com.garrovia.hanfangbio.utils.CustomToast;

public class H02BControllerHelper {
    public static final String TAG = "H02BControllerHelper";
    /**
     * Also used to hide the loading overlay after a delay.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());//主线程handler
    /**
     * Display mapping uses 10..13: 10 零, 11 低, 12 中, 13 高; the increase/decrease methods clamp to
     * that range, but parseCmds copies byte 7 as is, and a value outside 10..13 matches no branch
     * and leaves the label unchanged.
     */
    private int hotlevel = 12;//热效等级,默认给12——“中”
    /**
     * The letter passed to setHotEfficacy; it is recomputed from hotlevel before each send.
     */
    private String hotLevelHex = "B";//热效等级指令值,默认给B
    /**
     * Minutes, stepped by 5 within 0..30 by the time methods and overwritten from reply byte 5 by
     * parseCmds.
     */
    private int timeLevel = 15;//设置的时间单位
    /**
     * Only parseCmds writes this, so the time methods show their result through their own string
     * instead.
     */
    private String showTimelevel = "15";//界面展示的实时时间单位
    /**
     * Both electrotherapy levels stay within 0..40 through the buttons, so each fits in the single
     * byte sent to the device.
     */
    private int electrotherapy1 = 0;//电疗等级1,默认给0
    private int electrotherapy2 = 0;//电疗等级2,默认给0
    /**
     * Picks shutDown or boot in boot(); set from reply byte 2 and flipped only when a power
     * command succeeds.
     */
    private boolean isBoot = false;//开关机标识，用于区分开关机指令

    public void onStart() {
    }

    public void onStop() {
    }
    //查询实时状态并更新UI
    public void resetControllerUI(FrameLayout mFrLoadding,
                                  TextView mTvHotEfficacyLevel, //热效等级
                                  TextView mTvTimeLevel, //时间等级(分钟)
                                  TextView mTvElectrotherapy1, //电疗等级1
                                  TextView mTvElectrotherapy2)//电疗等级2
    {
        // Every callback path hides this overlay again: a parsed reply and a rejected reply hide
        // it after 1000 ms, onWorking and onError hide it at once.
        mFrLoadding.setVisibility(View.VISIBLE);
        //热效更新UI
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
        //时间、电疗等级1、电疗等级2
        String time = "时间: "+showTimelevel+" min";
        String electrotherapy1Tmp = "电疗1: "+electrotherapy1;
        String electrotherapy2Tmp = "电疗2: "+electrotherapy2;
        mTvTimeLevel.setText(time);
        mTvElectrotherapy1.setText(electrotherapy1Tmp);
        mTvElectrotherapy2.setText(electrotherapy2Tmp);
        //查询全部状态
        InstructionUtils.getInstance().queryAllStatus(new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String cmd) {
                // A valid status reply is exactly 26 hex characters, i.e. 13 bytes; parseCmds
                // checks the same length again.
                if (result && !TextUtils.isEmpty(cmd) && cmd.length() == 26) {
                    parseCmds(cmd);
                    updateAllStatus(mFrLoadding,mTvHotEfficacyLevel,mTvTimeLevel,mTvElectrotherapy1,mTvElectrotherapy2);
                } else {
                    CustomToast.showSafeToast(R.string.query_controller_status_fail,500);
                    mainHandler.postDelayed(() -> mFrLoadding.setVisibility(View.GONE),1000);
                }
            }

            @Override
            public void onWorking() {
                // Called when the device reports it is busy; no status is parsed and the overlay
                // goes away immediately.
                CustomToast.showSafeToast(R.string.working,500);
                mFrLoadding.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                CustomToast.showSafeToast(R.string.query_controller_status_fail,500);
                mFrLoadding.setVisibility(View.GONE);
            }
        });
    }
    //更新全部实时UI
    private void updateAllStatus(FrameLayout mFrLoadding, TextView mTvHotEfficacyLevel, TextView mTvTimeLevel, TextView mTvElectrotherapy1, TextView mTvElectrotherapy2) {
        // The whole refresh is posted to the main thread; the overlay is hidden 1000 ms after the
        // post, so it stays briefly even when the reply is fast.
        mainHandler.post(() -> {
            mainHandler.postDelayed(() -> mFrLoadding.setVisibility(View.GONE),1000);
            //热效等级
            updateHotEfficacyUi(mTvHotEfficacyLevel);
            //电疗等级1
            this.updateElectrotherapyUI(mTvElectrotherapy1,"电疗1: "+electrotherapy1);
            //电疗等级2
            this.updateElectrotherapyUI(mTvElectrotherapy2,"电疗2: "+electrotherapy2);
            //时间等级
            updateSetWorkHoursUI(mTvTimeLevel,"时间: "+showTimelevel+" min");
        });

    }
    //解析仪器返回指令
    private void parseCmds(String cmds) {
        // Guards callers other than the query path; on a bad length no field changes.
        if (TextUtils.isEmpty(cmds) || cmds.length() != 26) {
            ToastUtils.showShort(R.string.query_controller_status_fail);
            return;
        }
        // 26 hex characters become bytes 0..12; for example, byte 5 = 0x0F gives timeLevel 15 and
        // showTimelevel "15".
        byte[] cmdbyte = ConvertUtils.hexString2Bytes(cmds);
        if (cmdbyte != null || cmdbyte.length == 13) {
            //电疗等级2
            electrotherapy2 = cmdbyte[9];
            //电疗等级1
            electrotherapy1 = cmdbyte[8];
            //热效等级
            hotlevel = cmdbyte[7];
            //设置的时间等级
            showTimelevel = cmdbyte[5]+"";
            timeLevel = cmdbyte[5];
            //开关机状态
            isBoot = cmdbyte[2] != 0;
        }
    }
    //热效等级++
    public void increaseHotEfficacyLevel(TextView mTvHotEfficacyLevel) {
        // The level is raised before the bound check, so at 13 another press resets to 13 and
        // sends nothing; from 12 it becomes 13 and "D" is sent.
        hotlevel++;
        if (hotlevel > 13) {
            hotlevel = 13;
            return;
        }
        if (hotlevel == 10) {
            hotLevelHex = "A";
        } else if (hotlevel == 11) {
            hotLevelHex = "B";
        } else if (hotlevel == 12) {
            hotLevelHex = "C";
        } else if (hotlevel == 13) {
            hotLevelHex = "D";
        }
        // The callback runs later, while hotlevel already holds the new value; the label changes
        // only on success.
        InstructionUtils.getInstance().setHotEfficacy(hotLevelHex, new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String cmd) {
                if (result) {
                    CustomToast.showSafeToast(R.string.hot_efficacy_success,300);
                    //更新UI
                    updateHotEfficacyUi(mTvHotEfficacyLevel);
                } else {
                    // Undoes the early increment so the field matches what the device still has,
                    // e.g. 13 back to 12.
                    hotlevel--;
                    CustomToast.showSafeToast(R.string.hot_efficacy_fail,300);
                }
            }
        });
    }
    //热效等级--
    public void decreaseHotEfficacyLevel(TextView mTvHotEfficacyLevel) {
        // 10 is the floor; from 11 the level becomes 10 and "A" is sent, while a press at 10 sends
        // nothing.
        hotlevel--;
        if (hotlevel < 10) {
            hotlevel = 10;
            return;
        }
        if (hotlevel == 10) {
            hotLevelHex = "A";
        } else if (hotlevel == 11) {
            hotLevelHex = "B";
        } else if (hotlevel == 12) {
            hotLevelHex = "C";
        } else if (hotlevel == 13) {
            hotLevelHex = "D";
        }
        InstructionUtils.getInstance().setHotEfficacy(hotLevelHex, new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String cmd) {
                if (result) {
                    CustomToast.showSafeToast(R.string.hot_efficacy_success,300);
                    updateHotEfficacyUi(mTvHotEfficacyLevel);
                } else {
                    // Undoes the early decrement after a rejected command.
                    hotlevel++;
                    CustomToast.showSafeToast(R.string.hot_efficacy_fail,300);
                }
            }
        });
    }
    //热效更新UI
    private void updateHotEfficacyUi(TextView mTvHotEfficacyLevel) {
        // Reads hotlevel when the post runs, not when it was queued.
        mainHandler.post(() -> {
            if (hotlevel == 10) {
                mTvHotEfficacyLevel.setText("零");
            } else if (hotlevel == 11) {
                mTvHotEfficacyLevel.setText("低");
            } else if (hotlevel == 12) {
                mTvHotEfficacyLevel.setText("中");
            } else if (hotlevel == 13) {
                mTvHotEfficacyLevel.setText("高");
            }
        });
    }
    //设置工作时间++
    public void increaseTimeLevel(TextView mTvTimeLevel) {
        // Example: 15 becomes 20 and "20MIN" is sent; at 30 the step to 35 is clamped back and
        // nothing is sent.
        timeLevel += 5;
        if (timeLevel > 30) {
            timeLevel = 30;
            return;
        }
        InstructionUtils.getInstance().setTimeLevel(timeLevel + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String cmd) {
                if (!result) {
                    // Restores the previous minutes so a later press steps from the device's
                    // value.
                    timeLevel -= 5;
                    ToastUtils.showShort(R.string.set_work_hours_fail);
                } else {
                    ToastUtils.showShort(R.string.set_work_hours_success);
                    updateSetWorkHoursUI(mTvTimeLevel,"时间: "+timeLevel+" min");
                }
            }
        });
    }
    //设置工作时间--
    public void decreaseTimeLevel(TextView mTvTimeLevel) {
        // 0 is the floor; from 5 the value becomes 0 and "0MIN" is sent.
        timeLevel -= 5;
        if (timeLevel < 0) {
            timeLevel = 0;
            return;
        }
        InstructionUtils.getInstance().setTimeLevel(timeLevel + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String cmd) {
                if (!result) {
                    timeLevel += 5;
                    CustomToast.showSafeToast(R.string.set_work_hours_fail,300);
                } else {
                    CustomToast.showSafeToast(R.string.set_work_hours_success,300);
                    updateSetWorkHoursUI(mTvTimeLevel,"时间: "+timeLevel+" min");
                }
            }
        });
    }
    //设置工作时间更新UI
    private void updateSetWorkHoursUI(TextView mTvTimeLevel,String timeLeve) {
        // Callers pass the full label text, already formatted with the minutes.
        mainHandler.post(() -> {
            mTvTimeLevel.setText(timeLeve);
        });
    }
    //电疗等级1++
    public void increaseElectrotherapy1(TextView mTvElectrotherapy1) {
        // Example: 9 becomes 10, packed into one byte and sent as the two hex digits for 10; above
        // 40 the press is ignored.
        electrotherapy1++;
        if (electrotherapy1 > 40) {
            electrotherapy1 = 40;
            return;
        }
        byte[] bit = new byte[1];
        bit[0] = (byte) electrotherapy1;
        String cmd = ConvertUtils.bytes2HexString(bit);
        InstructionUtils.getInstance().setElectrotherapy1(cmd, new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String cmd) {
                if (!result) {
                    // Rolls back the early increment when the device rejects the level.
                    electrotherapy1--;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail,300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success,300);
                    updateElectrotherapyUI(mTvElectrotherapy1,"电疗1: "+electrotherapy1);
                }
            }
        });
    }
    //电疗等级1--
    public void decreaseElectrotherapy1(TextView mTvElectrotherapy1) {
        // 0 is the floor; a press at 0 sends nothing.
        electrotherapy1--;
        if (electrotherapy1 < 0) {
            electrotherapy1 = 0;
            return;
        }
        byte[] bit = new byte[1];
        bit[0] = (byte) electrotherapy1;
        String cmd = ConvertUtils.bytes2HexString(bit);
        InstructionUtils.getInstance().setElectrotherapy1(cmd, new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String cmd) {
                if (!result) {
                    // Restores the level that was in place before the decrement.
                    electrotherapy1++;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail,300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success,300);
                    updateElectrotherapyUI(mTvElectrotherapy1,"电疗1: "+electrotherapy1);
                }
            }
        });
    }
    //电疗等级2++
    public void increaseElectrotherapy2(TextView mTvElectrotherapy2) {
        // Same stepping and 0..40 bounds as channel 1, sent through setElectrotherapy2.
        electrotherapy2++;
        if (electrotherapy2 > 40) {
            electrotherapy2 = 40;
            return;
        }
        byte[] bit = new byte[1];
        bit[0] = (byte) electrotherapy2;
        String cmd = ConvertUtils.bytes2HexString(bit);
        InstructionUtils.getInstance().setElectrotherapy2(cmd, new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String cmd) {
                if (!result) {
                    // Rolls back the early increment for channel 2.
                    electrotherapy2--;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail,300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success,300);
                    updateElectrotherapyUI(mTvElectrotherapy2,"电疗2: "+electrotherapy2);
                }
            }
        });
    }
    //电疗等级2--
    public void decreaseElectrotherapy2(TextView mTvElectrotherapy2) {
        // Lowers channel 2 with a floor of 0.
        electrotherapy2--;
        if (electrotherapy2 < 0) {
            electrotherapy2 = 0;
            return;
        }
        byte[] bit = new byte[1];
        bit[0] = (byte) electrotherapy2;
        String cmd = ConvertUtils.bytes2HexString(bit);
        InstructionUtils.getInstance().setElectrotherapy2(cmd, new BaseCallback() {
            @Override
            public void onMatchResult(boolean result, String cmd) {
                if (!result) {
                    // Restores channel 2 after a rejected decrement.
                    electrotherapy2++;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail,300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success,300);
                    updateElectrotherapyUI(mTvElectrotherapy2,"电疗2: "+electrotherapy2);
                }
            }
        });
    }
    //电疗更新UI
    private void updateElectrotherapyUI(TextView view,String level) {
        // Shared by both channels; the text is built by the caller.
        mainHandler.post(() -> {
            view.setText(level);
        });
    }
    //开关机
    public void boot() {
        //执行关机
        if (isBoot) {
            // On failure isBoot keeps its value and nothing is shown, so the next press tries the
            // same command again.
            InstructionUtils.getInstance().shutDown(new BaseCallback() {
                @Override
                public void onMatchResult(boolean result, String cmd) {
                    if (result) {
                        CustomToast.showSafeToast(R.string.device_shutdown_success,300);
                        isBoot = false;
                    }
                }
            });
        } else {
            //执行开机
            InstructionUtils.getInstance().boot(new BaseCallback() {
                @Override
                public void onMatchResult(boolean result, String cmd) {
                    // Only a successful boot marks the device as on, so the next press sends
                    // shutDown.
                    if (result) {
                        CustomToast.showSafeToast(R.string.device_boot_sucess,300);
                        isBoot = true;
                    }
                }
            });
        }
    }
}
