/*
 * Drives a device control screen with four function buttons (heat level, time, and two channels
 * that can each be an electrotherapy or a port mode), plus power, plus and minus keys. Taps and
 * long presses go to MutilViewSelectUtils, whose callback restores the previous button's
 * background, highlights the new one and sets controller, which decides what plus and minus change
 * through H02A1ControllerHelper. The helper reports channel-mode results back through the
 * OnModeChangeListener methods. When the view becomes visible again it redraws the Bluetooth icon
 * and has the helper refresh every level and mode widget.
 */
package com.garrovia.hanfangbio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.helper.H02A1ControllerHelper;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.garrovia.hanfangbio.utils.CustomToast;
import com.garrovia.hanfangbio.utils.MutilViewSelectUtils;
import com.garrovia.hanfangbio.utils.VibratorUtils;

public class H02A1ControllerView extends BaseControllerView implements
        H02A1ControllerHelper.OnModeChangeListener {

    /**
     * 4个功能键
     */
    private enum Controller {
        /**
         * Constants map to selection indices 0 to 3 through explicit checks in selectCurrent, and
         * the click handlers select the same indices, so both must change together.
         */
        HOT_EFFICACY_LEVEL,
        TIME_SET,
        ELECTROTHERAPY1,
        ELECTROTHERAPY2
    }

    /**
     * Function that plus and minus act on; assigned only in selectCurrent and null until a
     * selection callback has set it.
     */
    private Controller controller;
    @BindView(R.id.hf_toolbar)
    GarroviaBioToolbar toolbar;
    @BindView(R.id.iv_add)
    ImageButton mIvAdd;
    @BindView(R.id.iv_sub)
    ImageButton mIbSub;
    @BindView(R.id.tv_hot_efficacy)
    TextView mTvHotEfficacy;
    @BindView(R.id.tv_electrotherapy1)
    TextView mTvElectrotherapy1;
    @BindView(R.id.tv_electrotherapy2)
    TextView mTvElectrotherapy2;

    /**
     * 热效力
     */
    @BindView(R.id.ib_hot_efficacy)
    ImageButton mIbHotEfficacy;
    @BindView(R.id.ib_time)
    ImageButton mIbTime;
    @BindView(R.id.ib_electrotherapy1)
    ImageButton mIbElectrotherapy1;
    @BindView(R.id.tv_mode1)
    TextView mTvMode1;
    @BindView(R.id.ib_electrotherapy2)
    ImageButton mIbElectrotherapy2;
    @BindView(R.id.tv_mode2)
    TextView mTvMode2;
    @BindView(R.id.rl_show)
    RelativeLayout mRlShowDisplay;
    @BindView(R.id.rl_add_sub)
    RelativeLayout mRlAddSub;
    @BindView(R.id.rl_func)
    RelativeLayout mRlFunc;
    @BindView(R.id.tv_hot_efficacy_level)
    TextView mTvHotEfficacyLevel;
    @BindView(R.id.tv_time)
    TextView mTvTimeLevel;
    @BindView(R.id.fr_loadding)
    FrameLayout mFrLoadding;
    @BindView(R.id.ib_switch)
    ImageButton mIbSwitch;


    private final H02A1ControllerHelper mH02A1ControllerHelper;
    /**
     * Tracks which of the four function buttons was last selected and is currently selected, and
     * reports changes through onFuncButtonClick.
     */
    private MutilViewSelectUtils mMutilViewSelectUtils;

    /**
     * 点击事件
     */
    private MutilViewSelectUtils.OnFuncButtonClick onFuncButtonClick = (resetIndex, selectIndex, view) -> {
        updateStatus(resetIndex, selectIndex, view);
    };

    /**
     * Fetched once in the constructor and may be null, which resetBleUi handles by showing the
     * disconnected icon.
     */
    private final IBluetoothService iBluetoothService;

    public H02A1ControllerView(Context context) {
        this(context, null);
    }

    /**
     * uiAdapter resizes bound views before the helper exists, and the helper is created before
     * initEvent because the selection callback it registers reads the helper's channel modes.
     */
    public H02A1ControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        uiAdapter();

        mMutilViewSelectUtils = new MutilViewSelectUtils();

        mH02A1ControllerHelper = new H02A1ControllerHelper(getContext());
        mH02A1ControllerHelper.setOnDataChangeListener(this);

        /**
         * 服务
         */
        iBluetoothService = BaseApplication.getIBluetoothService();

        // Must run after the helper is assigned, since selection handling calls getMode1 and
        // getMode2 on it.
        initEvent();

    }


    private void initEvent() {
        mMutilViewSelectUtils.setOnFuncButtonClickListener(onFuncButtonClick);

        // Re-applies the utility's remembered selection before any button listeners are attached.
        mMutilViewSelectUtils.select(mMutilViewSelectUtils.getLastSelectView());

        // Each function tap animates that function's label and then selects its index; the index
        // passed here must match the order used in selectCurrent.
        mIbHotEfficacy.setOnClickListener(v -> {
            //热效力button
            hotEfficacyLevelAnimator();
            mMutilViewSelectUtils.select(0);
        });
        mIbTime.setOnClickListener(v -> {
            timeLevelAnimator();
            mMutilViewSelectUtils.select(1);
        });
        //电疗1，2长按时查询设备模式
        mIbElectrotherapy1.setOnLongClickListener(v -> {
            VibratorUtils.getInstance(getContext()).shock();
            mMutilViewSelectUtils.select(2);
            // Channel index 0 means the first electrotherapy button and 1 the second, the same
            // numbering onModeChanged and onModeChangeFailure receive.
            mH02A1ControllerHelper.queryDeviceMode(0);
            // Returning true consumes the long press, so the ordinary click listener on this
            // button does not also fire.
            return true;
        });
        mIbElectrotherapy2.setOnLongClickListener(v -> {
            VibratorUtils.getInstance(getContext()).shock();
            mMutilViewSelectUtils.select(3);
            mH02A1ControllerHelper.queryDeviceMode(1);
            return true;
        });
        mIbElectrotherapy1.setOnClickListener(v -> {
            electrotherapy1Animator();
            mMutilViewSelectUtils.select(2);
        });
        mIbElectrotherapy2.setOnClickListener(v -> {
            electrotherapy2Animator();
            mMutilViewSelectUtils.select(3);
        });
        //开关进行一次震动反馈，然后开关机
        mIbSwitch.setOnClickListener(v -> {
            VibratorUtils.getInstance(getContext()).shock();
            mH02A1ControllerHelper.boot();
        });

        //加号
        mIvAdd.setOnClickListener(v -> {
            VibratorUtils.getInstance(getContext()).shock();
            addLevel();
        });

        mIbSub.setOnClickListener(v -> {
            VibratorUtils.getInstance(getContext()).shock();
            subLevel();
        });

    }

    /*----------------------------------点击事件-------------------------------------------------*/
    /**
     * 减号
     */
    private void subLevel() {
        // Heat and time pass their level TextView to the helper, while the two channels pass only
        // the channel index 0 or 1.
        switch (controller) {
            case HOT_EFFICACY_LEVEL:
                mH02A1ControllerHelper.decreaseHotEfficacyLevel(mTvHotEfficacyLevel);
                break;
            case TIME_SET:
                mH02A1ControllerHelper.decreaseTimeLevel(mTvTimeLevel);
                break;
            case ELECTROTHERAPY1:
                mH02A1ControllerHelper.descreaseLevelByMode(0);
                break;
            case ELECTROTHERAPY2:
                mH02A1ControllerHelper.descreaseLevelByMode(1);
                break;
        }
    }

    /**
     * 加号
     */
    private void addLevel() {
        switch (controller) {
            case HOT_EFFICACY_LEVEL:
                mH02A1ControllerHelper.increaseHotEfficacyLevel(mTvHotEfficacyLevel);

                break;
            case TIME_SET:
                mH02A1ControllerHelper.increaseTimeLevel(mTvTimeLevel);

                break;
            case ELECTROTHERAPY1:
                mH02A1ControllerHelper.increaseLevelByMode(0);
                break;
            case ELECTROTHERAPY2:
                mH02A1ControllerHelper.increaseLevelByMode(1);
                break;
        }
    }

    /**
     * 更新四个功能键的状态，选中的标记
     *
     * @param resetIndex  上一次选中的按钮
     * @param selectIndex 当下选中的按钮
     */
    private void updateStatus(int resetIndex, int selectIndex, View view) {
        // Reset must run before select: if both indices are equal, the unselected drawable is
        // applied first and then replaced by the selected one, leaving the button highlighted.
        resetUi(resetIndex);
        selectCurrent(selectIndex);
    }

    /**
     * 选中当前的controller
     */
    private void selectCurrent(int selectIndex) {
        // -1 means no button is selected, so controller and the backgrounds are left as they are.
        if (selectIndex == -1) {
            return;
        }

        // The selected button receives the *_normal drawable, while resetUi gives buttons that
        // lose the selection the *_pressed or *_selected drawable.
        if (selectIndex == 0) {
            this.controller = Controller.HOT_EFFICACY_LEVEL;
            mIbHotEfficacy.setBackground(getResources().getDrawable(R.drawable.hot_efficacy_normal));
        } else if (selectIndex == 1) {
            this.controller = Controller.TIME_SET;
            mIbTime.setBackground(getResources().getDrawable(R.drawable.time_normal));
        } else if (selectIndex == 2) {
            this.controller = Controller.ELECTROTHERAPY1;
            // The channel's art follows the helper's current mode: MODE_COM uses the com drawable
            // and any other mode uses the electrotherapy drawable.
            if (mH02A1ControllerHelper.getMode1() == H02A1ControllerHelper.MODE_COM) {
                mIbElectrotherapy1.setBackground(getResources().getDrawable(R.drawable.com1_normal));
            } else {
                mIbElectrotherapy1.setBackground(getResources().getDrawable(R.drawable.electrotherapy1_normal));
            }
        } else if (selectIndex == 3) {
            this.controller = Controller.ELECTROTHERAPY2;
            if (mH02A1ControllerHelper.getMode2() == H02A1ControllerHelper.MODE_COM) {
                mIbElectrotherapy2.setBackground(getResources().getDrawable(R.drawable.com2_normal));
            } else {
                mIbElectrotherapy2.setBackground(getResources().getDrawable(R.drawable.electrotherapy2_normal));
            }
        }

    }

    /**
     * 按键回到未点击状态
     */
    private void resetUi(int resetIndex) {
        // Mirrors selectCurrent: -1 skips, and channel buttons choose their drawable from the
        // helper's current mode.
        if (resetIndex == -1) {
            return;
        }

        if (resetIndex == 0) {
            mIbHotEfficacy.setBackground(getResources().getDrawable(R.drawable.hot_efficacy_pressed));
        } else if (resetIndex == 1) {
            mIbTime.setBackground(getResources().getDrawable(R.drawable.time_pressed));
        } else if (resetIndex == 2) {
            if (mH02A1ControllerHelper.getMode1() == H02A1ControllerHelper.MODE_COM) {
                mIbElectrotherapy1.setBackground(getResources().getDrawable(R.drawable.com1_selected));
            } else {
                mIbElectrotherapy1.setBackground(getResources().getDrawable(R.drawable.electrotherapy1_pressed));
            }
        } else if (resetIndex == 3) {
            if (mH02A1ControllerHelper.getMode2() == H02A1ControllerHelper.MODE_COM) {
                mIbElectrotherapy2.setBackground(getResources().getDrawable(R.drawable.com2_selected));
            } else {
                mIbElectrotherapy2.setBackground(getResources().getDrawable(R.drawable.electrotherapy2_pressed));
            }
        }
    }

    /**
     * 按屏幕尺寸调整各控件的大小和间距
     */
    public void uiAdapter() {
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();

        // Measuring with UNSPECIFIED specs lets the toolbar report its natural height before any
        // layout pass, since getMeasuredHeight returns 0 for a view that has not been measured.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        toolbar.measure(widthSpec, heightSpec);

        //controller的高度
        height = height - toolbar.getMeasuredHeight() * 2;

        // Layout params are in pixels, so these 30-pixel margins do not scale with screen density.
        int topMargin = 30;
        int rightM = 30;
        //模式显示
        int showDisHeight = (int) ((height - topMargin) * 0.4);
        ViewGroup.LayoutParams layoutParams = mRlShowDisplay.getLayoutParams();
        layoutParams.height = showDisHeight;
        layoutParams.width = showDisHeight;
        mRlShowDisplay.setLayoutParams(layoutParams);

        //按键图标使用12%
        int iconWidth = (int) (height * 0.12);
        int funcHeight = (int) (height * 0.2);
        // rightH is the leftover vertical space split into thirds. For example, a 1920 px screen
        // with a 150 px toolbar gives height 1620, showDisHeight (1620-30)*0.4 = 636, iconWidth
        // 194, funcHeight 324, and rightH (1620-636-388-324-30)/3 = 242/3 = 80 with integer
        // division.
        int rightH = (height - showDisHeight - iconWidth * 2 - funcHeight - topMargin) / 3;
        //开关
        layoutParams = mIbSwitch.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconWidth;
        mIbSwitch.setLayoutParams(layoutParams);
        //加键
        layoutParams = mIvAdd.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconWidth;
        mIvAdd.setLayoutParams(layoutParams);
        //减键
        layoutParams = mIbSub.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconWidth;
        mIbSub.setLayoutParams(layoutParams);

        //功能键区域
        layoutParams = mRlFunc.getLayoutParams();
        layoutParams.height = funcHeight;
        layoutParams.width = width;
        mRlFunc.setLayoutParams(layoutParams);
        //热效力等级
        layoutParams = mIbHotEfficacy.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconWidth;
        mIbHotEfficacy.setLayoutParams(layoutParams);
        //时间
        layoutParams = mIbTime.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconWidth;
        mIbTime.setLayoutParams(layoutParams);
        //电疗1
        layoutParams = mIbElectrotherapy1.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconWidth;
        mIbElectrotherapy1.setLayoutParams(layoutParams);
        //电疗2
        layoutParams = mIbElectrotherapy2.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconWidth;
        mIbElectrotherapy2.setLayoutParams(layoutParams);

        //间距
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mIbSwitch.getLayoutParams();
        margin.topMargin = rightM;
        margin.leftMargin = rightM;
        mIbSwitch.setLayoutParams(margin);

        margin = (ViewGroup.MarginLayoutParams) mRlAddSub.getLayoutParams();
        // With rightH 80 from the example above, this gives (80/2)/3 = 13 px above the plus/minus
        // row and 80/3 = 26 px above the function row.
        margin.topMargin = (rightH / 2) / 3;
        mRlAddSub.setLayoutParams(margin);

        margin = (ViewGroup.MarginLayoutParams) mRlFunc.getLayoutParams();
        margin.topMargin = rightH / 3;
        mRlFunc.setLayoutParams(margin);
    }


    /**
     * These four helpers animate the function's text label through scaleAnimation, not the button
     * that was tapped.
     */
    private void timeLevelAnimator() {
        scaleAnimation(mTvTimeLevel);
    }

    private void hotEfficacyLevelAnimator() {
        scaleAnimation(mTvHotEfficacyLevel);
    }


    private void electrotherapy1Animator() {
        scaleAnimation(mTvElectrotherapy1);
    }

    private void electrotherapy2Animator() {
        scaleAnimation(mTvElectrotherapy2);
    }


    @Override
    public int onLayoutId() {
        return R.layout.h02a1_controller;
    }


    /*---------------------------------------------生命周期-----------------------------------------------*/

    private void resetBleUi() {
        // A null service or a disconnected one both show the disconnected icon.
        if (iBluetoothService != null && iBluetoothService.isConnected()) {
            toolbar.getmIvRight().setImageResource(R.drawable.icon_ble_connect);
        } else {
            toolbar.getmIvRight().setImageResource(R.drawable.icon_ble_disconnected);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the change to visible refreshes anything; hiding the view does nothing here.
        if (!hidden) {
            resetBleUi();
            resetControllerUi();
        }
    }


    /****
     * 状态更新
     */

    @Override
    public void onModeChangeFailure(int index, int mode) {
        // Shows a 1.5-second toast saying the channel is already in the reported mode, naming
        // channel 1 for index 0 and channel 2 for any other index, with the port wording used only
        // for MODE_COM.
        String message = "";
        if (index == 0) {
            if (mode == H02A1ControllerHelper.MODE_COM) {
                message = String.format("当前已经是: %s%s", "端口", "1模式");
            } else {
                message = String.format("当前已经是: %s%s", "电疗", "1模式");
            }
        } else {
            if (mode == H02A1ControllerHelper.MODE_COM) {
                message =
                        String.format("当前已经是: %s%s", "端口", "2模式");

            } else {
                message = String.format("当前已经是: %s%s", "电疗", "2模式");
            }
        }
        CustomToast.showSafeToastByText(message, 1500);
    }

    @Override
    public void onModeChanged(int index, int mode) {
        // Each branch sets that channel button to its *_normal drawable whether or not it is the
        // selected one, passes the current selection index to the helper, then asks it to
        // re-notify all statuses before showing a 2-second toast.
        String message = "";
        if (index == 0) {
            if (mode == H02A1ControllerHelper.MODE_COM) {
                message = String.format("检查到设备为%s模式，立即切换?", "端口1");
                mIbElectrotherapy1.setBackground(getResources().getDrawable(R.drawable.com1_normal));
            } else {
                message = String.format("检查到设备为%s模式，立即切换?", "电疗1");
                mIbElectrotherapy1.setBackground(getResources().getDrawable(R.drawable.electrotherapy1_normal));
            }
            // The selection index is handed over before notifyAllStatusChanged so the helper works
            // with the button that is selected now.
            mH02A1ControllerHelper.setCurrentSelectIndex(mMutilViewSelectUtils.getCurrentSelectIndex());
            mH02A1ControllerHelper.notifyAllStatusChanged();
            CustomToast.showSafeToastByText(message, 2000);
        } else {
            if (mode == H02A1ControllerHelper.MODE_COM) {
                message = String.format("检查到设备为%s模式，立即切换?", "端口2");
                mIbElectrotherapy2.setBackground(getResources().getDrawable(R.drawable.com2_normal));
            } else {
                message = String.format("检查到设备为%s模式，立即切换?", "电疗2");
                mIbElectrotherapy2.setBackground(getResources().getDrawable(R.drawable.electrotherapy2_normal));
            }
            mH02A1ControllerHelper.setCurrentSelectIndex(mMutilViewSelectUtils.getCurrentSelectIndex());
            mH02A1ControllerHelper.notifyAllStatusChanged();
            CustomToast.showSafeToastByText(message, 2000);
        }
    }

    /**
     * 更新Ui
     */
    private void resetControllerUi() {
        // As in onModeChanged, the current selection is passed first so resetControllerUI draws
        // the selected button correctly.
        mH02A1ControllerHelper.setCurrentSelectIndex(mMutilViewSelectUtils.getCurrentSelectIndex());
        //更新ui
        mH02A1ControllerHelper.resetControllerUI(
                mFrLoadding,
                mTvHotEfficacy,
                mTvHotEfficacyLevel,
                mTvTimeLevel,
                mTvElectrotherapy1,
                mTvElectrotherapy2,
                mTvMode1,
                mIbElectrotherapy1,
                mTvMode2,
                mIbElectrotherapy2
        );
    }

    /**
     * At most one dialog is tracked; showAlertDialog replaces it on each call.
     */
    private AlertDialog mAlertDialog;

    @Override
    public void showAlertDialog(int id, String msg) {
        // A dialog that is still showing is dismissed before the reference is overwritten, so two
        // dialogs do not stack on screen.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        // id is used both as the title resource and as the value passed to the button handlers;
        // the dialog is built on mActivity, not on this view's context.
        mAlertDialog = new AlertDialog.Builder(mActivity).setTitle(id).setMessage(msg)
                .setPositiveButton(R.string.sure, (dialogInterface, i) -> onDialogPositive(id))
                .setNegativeButton(R.string.negative, (dialogInterface, i) -> onDialogNegative(id)).show();
    }

    @Override
    public void bleStatusChanged(int status) {
        // Only status 2 shows the connected icon; every other value shows the disconnected icon
        // and a short toast.
        if (status == 2) {
            toolbar.getmIvRight().setImageResource(R.drawable.icon_ble_connect);
        } else {
            toolbar.getmIvRight().setImageResource(R.drawable.icon_ble_disconnected);
            ToastUtils.showShort(R.string.ble_already_dissconnected);
        }
    }


    /**
     * Confirming any dialog makes the helper re-notify all statuses, regardless of the id it was
     * shown with.
     */
    private void onDialogPositive(int id) {
        if (mH02A1ControllerHelper != null) {
            mH02A1ControllerHelper.notifyAllStatusChanged();
        }
    }

    private void onDialogNegative(int id) {

    }
}
