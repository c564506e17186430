/*
 * Keeps a local copy of a controller's heat level, work time, two electrotherapy channel levels
 * and on/off flag, and keeps them in step with the device through InstructionUtils commands.
 * resetControllerUI shows the cached values under a loading overlay, then queries all status and,
 * on a 26-character reply, parses it into the fields and refreshes the views. Each increase or
 * decrease method changes its field first and clamps it without sending when it passes the limit.
 * Otherwise it sends the new value, undoes the change on a failed match and updates its TextView
 * only on success. View writes go through a main-looper Handler, so they run on the UI thread
 * whichever thread a callback comes from.
 */
package com.garrovia.hanfangbio.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.protocol.InstructionUtils;
import com.garrovia.hanfangbio.utils.CustomToast;

public class ControllerFragmentHelper {
    public static final String TAG = "Controller";
    /**
     * Runs every view change on the UI thread, and also times the one-second hiding of the loading
     * overlay.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Heat level, kept between 10 and 13 by the increase and decrease methods; parseCmds
     * overwrites it with byte 7 of a status reply.
     */
    private int hotlevel = 12;

    /**
     * Single hex letter sent with setHotEfficacy, picked from hotlevel: 11 gives B, 12 gives C and
     * 13 gives D in every mapping here.
     */
    private String hotLevelHex = "B";

    /**
     * Work time in minutes, moved in steps of 5 between 0 and 30 by the time methods.
     */
    private int timeLevel = 15;

    /**
     * Time text shown by resetControllerUI and updateAllStatus; only parseCmds sets it, so after a
     * time change it can differ from timeLevel.
     */
    private String showTimelevel = "15";

    /**
     * Channel 1 level, kept between 0 and 40 and sent as a single byte.
     */
    private int electrotherapy1 = 0;

    private int electrotherapy2 = 0;

    /**
     * On/off state from the last status reply or the last successful boot or shutDown; boot()
     * reads it to choose which command to send.
     */
    private boolean isBoot = false;

    public ControllerFragmentHelper() {
    }

    public void onStart () {
    }

    public void onStop() {
    }


    /**
     * Shows the overlay and cached values at once, then queries the device; the overlay is hidden
     * one second after either a parsed reply or a failure, so it stays up while the query is
     * pending.
     */
    public void resetControllerUI(FrameLayout mFrLoadding, TextView mTvHotEfficacyLevel, TextView mTvTimeLevel, TextView mTvElectrotherapy1, TextView mTvElectrotherapy2) {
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

        String timeText = "时间: " + (showTimelevel) + " min";
        String electrotherapy1Text = "电疗1: " + (electrotherapy1);
        String electrotherapy2Text = "电疗2: " + (electrotherapy2);
        mTvTimeLevel.setText(timeText);
        mTvElectrotherapy1.setText(electrotherapy1Text);
        mTvElectrotherapy2.setText(electrotherapy2Text);

        InstructionUtils.getInstance().queryAllStatus(new BaseCallback() {
            @Override
            public void onMatchResult(boolean matchResult, String message) {
                // A valid reply is 26 hex characters, which is 13 bytes; any other length or a
                // failed match shows a failure toast and leaves every field unchanged.
                if (matchResult && !TextUtils.isEmpty(message) && message.length() == 26) {
                    // Fields are parsed before the refresh so the views show the device's values
                    // rather than the cached text set above.
                    parseCmds(message);
                    updateAllStatus(mFrLoadding, mTvHotEfficacyLevel, mTvTimeLevel, mTvElectrotherapy1, mTvElectrotherapy2);
                } else {
                    CustomToast.showSafeToast(R.string.query_controller_status_fail, 500);
                    mainHandler.postDelayed(() -> mFrLoadding.setVisibility(View.GONE), 1 * 1000);
                }
            }
        });
    }

    private void updateAllStatus(FrameLayout frLoadding, TextView tvHotEfficacyLevel, TextView tvTimeLevel, TextView tvElectrotherapy1, TextView tvElectrotherapy2) {
        // One main-looper post schedules the overlay hide one second later and refreshes the four
        // views now from the fields parseCmds just filled.
        mainHandler.post(() -> {
            mainHandler.postDelayed(() -> frLoadding.setVisibility(View.GONE), 1 * 1000);
            updateHotEfficacyUi(tvHotEfficacyLevel);
            updateElectrotherapyUI(tvElectrotherapy1, "电疗1: " + (electrotherapy1));
            updateElectrotherapyUI(tvElectrotherapy2, "电疗2: " + (electrotherapy2));
            updateSetWorkHoursUI(tvTimeLevel, "时间: " + (showTimelevel) + " min");
        });
    }


    /**
     * Reads the 13-byte status reply by position: byte 2 is the on/off flag (nonzero means on), 5
     * is time, 7 is heat level, 8 is channel 1 and 9 is channel 2. Java bytes are signed, so raw
     * values 0x80 and above read as negative.
     */
    private void parseCmds(String message) {
        // Repeats the caller's length check; if it fails here a short toast reports the query
        // failure.
        if (!TextUtils.isEmpty(message) && message.length() == 26) {
            byte[] message2Bytes = ConvertUtils.hexString2Bytes(message);
            if (message2Bytes != null || message2Bytes.length == 13) {
                electrotherapy2 = message2Bytes[9];
                electrotherapy1 = message2Bytes[8];
                hotlevel = message2Bytes[7];
                // Byte 5 feeds both the displayed text and the step counter, e.g. 0x14 gives "20"
                // and 20.
                showTimelevel = "" + message2Bytes[5];
                timeLevel = message2Bytes[5];
                isBoot = message2Bytes[2] != 0;
            }
        } else {
            ToastUtils.showShort(R.string.query_controller_status_fail);
        }
    }

    /**
     * Raises heat by one and sends it, e.g. 12 becomes 13 and sends D; from 13 the value goes to
     * 14, is put back to 13 and nothing is sent.
     */
    public void increaseHotEfficacyLevel(TextView mTvHotEfficacyLevel) {
        hotlevel = hotlevel + 1;
        if (hotlevel > 13) {
            hotlevel = 13;
            return;
        } else if (hotlevel == 10) {
            hotLevelHex = "A";
        } else if (hotlevel == 11) {
            hotLevelHex = "B";
        } else if (hotlevel == 12) {
            hotLevelHex = "C";
        } else if (hotlevel == 13) {
            hotLevelHex = "D";
        }
        // hotlevel already holds the new value while the command is pending; a failed match
        // subtracts one to undo the step, and the view changes only on success.
        InstructionUtils.getInstance().setHotEfficacy(hotLevelHex, new BaseCallback() {
            @Override
            public void onMatchResult(boolean matchResult, String message) {
                Log.i(TAG, "onMatchResult match: " + matchResult);
                if (matchResult) {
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
     * Mirrors increaseHotEfficacyLevel: at 10 the value stays 10 without sending, and a failed
     * match adds one back.
     */
    public void decreaseHotEfficacyLevel(TextView mTvHotEfficacyLevel) {
        hotlevel = hotlevel - 1;
        if (hotlevel < 10) {
            hotlevel = 10;
            return;
        } else if (hotlevel == 10) {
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
            public void onMatchResult(boolean matchResult, String message) {
                Log.i(TAG, "onMatchResult match: " + matchResult);
                if (matchResult) {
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
     * A value outside 10 to 13 matches no branch and leaves the current text in place.
     */
    private void updateHotEfficacyUi(TextView tvHotEfficacyLevel) {
        mainHandler.post(() -> {
            if (hotlevel == 10) {
                tvHotEfficacyLevel.setText("零");
            } else if (hotlevel == 11) {
                tvHotEfficacyLevel.setText("低");
            } else if (hotlevel == 12) {
                tvHotEfficacyLevel.setText("中");

            } else if (hotlevel == 13) {
                tvHotEfficacyLevel.setText("高");
            }
        });
    }

    /**
     * Adds 5 minutes and sends the value as text, e.g. 15 becomes 20 and sends "20MIN"; from 30
     * the step to 35 is cut back to 30 and nothing is sent.
     */
    public void increaseTimeLevel(TextView mTvTimeLevel) {
        timeLevel = timeLevel + 5;
        if (timeLevel > 30) {
            timeLevel = 30;
            return;
        }

        InstructionUtils.getInstance().setTimeLevel(timeLevel + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean matchResult, String message) {
                Log.i(TAG, "onMatchResult 设置工作时间: " + matchResult);
                if (!matchResult) {
                    // Undoes the step made before sending; the view keeps its old text because it
                    // is only set on success.
                    timeLevel = timeLevel - 5;
                    ToastUtils.showShort(R.string.set_work_hours_fail);
                } else {
                    ToastUtils.showShort(R.string.set_work_hours_success);
                    updateSetWorkHoursUI(mTvTimeLevel, "时间: " + timeLevel + " min");
                }
            }
        });
    }

    /**
     * Subtracts 5 minutes; 0 is still sent as "0MIN", while going below 0 is reset to 0 without
     * sending.
     */
    public void decreaseTimeLevel(TextView mTvTimeLevel) {
        timeLevel = timeLevel - 5;
        if (timeLevel < 0) {
            timeLevel = 0;
            return;
        }

        InstructionUtils.getInstance().setTimeLevel(timeLevel + "MIN", new BaseCallback() {
            @Override
            public void onMatchResult(boolean matchResult, String message) {
                Log.i(TAG, "onMatchResult 设置工作时间: " + matchResult);
                if (!matchResult) {
                    timeLevel = timeLevel + 5;
                    CustomToast.showSafeToast(R.string.set_work_hours_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.set_work_hours_success, 300);
                    updateSetWorkHoursUI(mTvTimeLevel, "时间: " + timeLevel + " min");
                }
            }

        });
    }

    /**
     * The caller builds str, so this only moves the setText onto the UI thread.
     */
    private void updateSetWorkHoursUI(TextView tvTimeLevel, String str) {
        mainHandler.post(() -> {
            tvTimeLevel.setText(str);
        });
    }


    /**
     * Raises channel 1 by one up to 40; the value is cast to one byte and hex-encoded, e.g. 12
     * becomes "0C". Past 40 it is reset to 40 and no command goes out.
     */
    public void increaseElectrotherapy1(TextView mTvElectrotherapy1) {
        electrotherapy1 = electrotherapy1 + 1;
        if (electrotherapy1 > 40) {
            electrotherapy1 = 40;
            return;
        }
        String hexString = ConvertUtils.bytes2HexString(new byte[]{(byte) electrotherapy1});
        InstructionUtils.getInstance().setElectrotherapy1(hexString, new BaseCallback() {
            @Override
            public void onMatchResult(boolean matchResult, String message) {
                Log.i(TAG, "onMatchResult 电疗1: " + matchResult);
                if (!matchResult) {
                    // Undoes the step so the field matches the value held before the call.
                    electrotherapy1 = electrotherapy1 - 1;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success, 300);
                    updateElectrotherapyUI(mTvElectrotherapy1, "电疗1: " + (electrotherapy1));
                }
            }
        });
    }


    /**
     * Lowers channel 1 by one; 0 is still sent, while -1 is reset to 0 without sending.
     */
    public void decreaseElectrotherapy1(TextView mTvElectrotherapy1) {
        electrotherapy1 = electrotherapy1 - 1;
        if (electrotherapy1 < 0) {
            electrotherapy1 = 0;
            return;
        }

        String hexString = ConvertUtils.bytes2HexString(new byte[]{(byte) electrotherapy1});
        InstructionUtils.getInstance().setElectrotherapy1(hexString, new BaseCallback() {
            @Override
            public void onMatchResult(boolean matchResult, String message) {
                Log.i(TAG, "onMatchResult 电疗1: " + matchResult);
                if (!matchResult) {
                    // Adds back the one subtracted before sending.
                    electrotherapy1 = electrotherapy1 + 1;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success, 300);
                    updateElectrotherapyUI(mTvElectrotherapy1, "电疗1: " + (electrotherapy1));
                }
            }
        });
    }


    /**
     * Same steps as increaseElectrotherapy1 for channel 2, with the same 0 to 40 range and
     * single-byte hex encoding.
     */
    public void increaseElectrotherapy2(TextView mTvElectrotherapy2) {
        electrotherapy2 = electrotherapy2 + 1;
        if (electrotherapy2 > 40) {
            electrotherapy2 = 40;
            return;
        }
        String hexString = ConvertUtils.bytes2HexString(new byte[]{(byte) electrotherapy2});
        InstructionUtils.getInstance().setElectrotherapy2(hexString, new BaseCallback() {
            @Override
            public void onMatchResult(boolean matchResult, String message) {
                Log.i(TAG, "onMatchResult 电疗2: " + matchResult);
                if (!matchResult) {
                    electrotherapy2 = electrotherapy2 - 1;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success, 300);
                    updateElectrotherapyUI(mTvElectrotherapy2, "电疗2: " + (electrotherapy2));
                }
            }
        });
    }

    /**
     * Same steps as decreaseElectrotherapy1 for channel 2: 0 is sent, and anything below it is
     * reset to 0 without a command.
     */
    public void decreaseElectrotherapy2(TextView mTvElectrotherapy2) {
        electrotherapy2 = electrotherapy2 - 1;
        if (electrotherapy2 < 0) {
            electrotherapy2 = 0;
            return;
        }

        String hexString = ConvertUtils.bytes2HexString(new byte[]{(byte) electrotherapy2});
        InstructionUtils.getInstance().setElectrotherapy2(hexString, new BaseCallback() {
            @Override
            public void onMatchResult(boolean matchResult, String message) {
                Log.i(TAG, "onMatchResult 电疗2: " + matchResult);
                if (!matchResult) {
                    electrotherapy2 = electrotherapy2 + 1;
                    CustomToast.showSafeToast(R.string.electrotherapy1_fail, 300);
                } else {
                    CustomToast.showSafeToast(R.string.electrotherapy1_success, 300);
                    updateElectrotherapyUI(mTvElectrotherapy2, "电疗2: " + (electrotherapy2));
                }
            }
        });
    }

    /**
     * Used for both channels, whatever the parameter name says; the text arrives already built.
     */
    private void updateElectrotherapyUI(TextView tvElectrotherapy2, String str) {
        mainHandler.post(() -> {
            tvElectrotherapy2.setText(str);
        });
    }

    /**
     * Toggles power, sending shutDown when isBoot is true and boot otherwise. isBoot flips only on
     * a successful match; a failed match changes nothing and shows no toast, so the next call
     * sends the same command again.
     */
    public void boot() {
        if (isBoot) {
            InstructionUtils.getInstance().shutDown(new BaseCallback() {
                @Override
                public void onMatchResult(boolean matchResult, String message) {
                    Log.i(TAG, "onMatchResult shutDown match:" + matchResult);
                    if (matchResult) {
                        CustomToast.showSafeToast(R.string.device_shutdown_success, 300);
                        isBoot = false;
                    }
                }
            });

        } else {
            InstructionUtils.getInstance().boot(new BaseCallback() {
                @Override
                public void onMatchResult(boolean matchResult, String message) {
                    Log.i(TAG, "onMatchResult boot match:" + matchResult);
                    if (matchResult) {
                        CustomToast.showSafeToast(R.string.device_boot_sucess, 300);
                        isBoot = true;
                    }
                }
            });
        }
    }
}
