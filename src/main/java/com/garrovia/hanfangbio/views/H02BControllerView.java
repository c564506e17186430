/*
 * Shows a device control panel: an on/off switch, add and subtract buttons, and four function
 * buttons for heat level, time, and two therapy channels. Tapping a function button animates its
 * level text and selects its index through MutilViewSelectUtils, which calls back into
 * updateStatus; that call swaps button drawables and sets controller. The add and subtract buttons
 * then send the change for whichever function controller names to H02BControllerHelper. uiAdapter
 * sizes the panel from the screen height, and the Bluetooth callbacks update the toolbar's right
 * icon.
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
import com.garrovia.hanfangbio.helper.H02BControllerHelper;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.garrovia.hanfangbio.utils.MutilViewSelectUtils;
import com.garrovia.hanfangbio.utils.VibratorUtils;

public class H02BControllerView extends BaseControllerView {

    @BindView(R.id.hf_toolbar)
    GarroviaBioToolbar toolbar;

    @BindView(R.id.ib_switch)
    ImageButton mIbSwitch;

    @BindView(R.id.iv_add)
    ImageButton mIvAdd;

    @BindView(R.id.iv_sub)
    ImageButton mIbSub;

    @BindView(R.id.ib_hot_efficacy)
    ImageButton mIbHotEfficacy;

    @BindView(R.id.ib_time)
    ImageButton mIbTime;

    @BindView(R.id.ib_electrotherapy1)
    ImageButton mIbElectrotherapy1;

    @BindView(R.id.ib_electrotherapy2)
    ImageButton mIbElectrotherapy2;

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

    @BindView(R.id.tv_electrotherapy1)
    TextView mTvElectrotherapy1;

    @BindView(R.id.tv_electrotherapy2)
    TextView mTvElectrotherapy2;

    @BindView(R.id.fr_loadding)
    FrameLayout mFrLoadding;

    private AlertDialog mAlertDialog;

    private enum Controller{
        HOT_EFFICACY_LEVEL,
        TIME_SET,
        ELECTROTHERAPY1,
        ELECTROTHERAPY2
    }

    /**
     * Set only in selectCurrent; addLevel and subLevel switch on it, so a function must have been
     * selected before add or subtract is pressed.
     */
    private Controller controller;

    private MutilViewSelectUtils mMutilViewSelectUtils;

    /**
     * Method reference to updateStatus, passed to the selector so that selection changes reach
     * this view.
     */
    private MutilViewSelectUtils.OnFuncButtonClick onFuncButtonClick = this::updateStatus;

    private final H02BControllerHelper mH02BControllerHelper;

    private final IBluetoothService iBluetoothService;

    public H02BControllerView(Context context) {
        this(context,null);
    }

    /**
     * uiAdapter runs right after super and reads the bound view fields, so those must already be
     * set when the superclass constructor returns.
     */
    public H02BControllerView(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        uiAdapter();

        mMutilViewSelectUtils = new MutilViewSelectUtils();
        mH02BControllerHelper = new H02BControllerHelper();

        iBluetoothService = BaseApplication.getIBluetoothService();

        initEvent();
    }

    private void initEvent(){

        // The callback is registered before the saved selection is restored, so that restoring it
        // can go through updateStatus.
        mMutilViewSelectUtils.setOnFuncButtonClickListener(onFuncButtonClick);

        mMutilViewSelectUtils.select(mMutilViewSelectUtils.getLastSelectView());

        mIbHotEfficacy.setOnClickListener(view -> {
            hotEfficacyLevelAnimator();
            // Indices 0 to 3 must match the index checks in selectCurrent and resetUi.
            mMutilViewSelectUtils.select(0);

        });

        mIbTime.setOnClickListener(view -> {
            timeLevelAnimator();
            mMutilViewSelectUtils.select(1);
        });

        mIbElectrotherapy1.setOnClickListener(view -> {
            electrotherapy1Animator();
            mMutilViewSelectUtils.select(2);
        });

        mIbElectrotherapy2.setOnClickListener(view -> {
            electrotherapy2Animator();
            mMutilViewSelectUtils.select(3);
        });

        mIbSwitch.setOnClickListener(view -> {
            // A short vibration comes first as feedback, then the power command is sent.
            VibratorUtils.getInstance(getContext()).shock();
            mH02BControllerHelper.boot();
        });

        mIvAdd.setOnClickListener(view -> {

            VibratorUtils.getInstance(getContext()).shock();
            addLevel();
        });

        mIbSub.setOnClickListener(view -> {

            VibratorUtils.getInstance(getContext()).shock();
            subLevel();
        });
    }

    private void addLevel(){
        // Each case hands the matching level TextView to the helper, which receives the view to
        // update along with the step.
        switch (controller){
            case HOT_EFFICACY_LEVEL :
                mH02BControllerHelper.increaseHotEfficacyLevel(mTvHotEfficacyLevel);
                break;
            case TIME_SET :
                mH02BControllerHelper.increaseTimeLevel(mTvTimeLevel);
                break;
            case ELECTROTHERAPY1 :
                mH02BControllerHelper.increaseElectrotherapy1(mTvElectrotherapy1);
                break;
            case ELECTROTHERAPY2:
                mH02BControllerHelper.increaseElectrotherapy2(mTvElectrotherapy2);
                break;
            default:
                break;
        }
    }

    private void subLevel(){
        switch (controller){
            case HOT_EFFICACY_LEVEL :
                mH02BControllerHelper.decreaseHotEfficacyLevel(mTvHotEfficacyLevel);
                break;
            case TIME_SET :
                mH02BControllerHelper.decreaseTimeLevel(mTvTimeLevel);

                break;
            case ELECTROTHERAPY1 :
                mH02BControllerHelper.decreaseElectrotherapy1(mTvElectrotherapy1);
                break;
            case ELECTROTHERAPY2 :
                mH02BControllerHelper.decreaseElectrotherapy2(mTvElectrotherapy2);
                break;
            default:
                break;
        }
    }

    /**
     * The previous button gets its unselected drawable back before the current one is marked; the
     * view argument is not used.
     */
    private void updateStatus(int previousIndex,int currentIndex,View view){
        resetUi(previousIndex);
        selectCurrent(currentIndex);
    }

    private void selectCurrent(int currentIndex){

        // An index of -1 means nothing is selected, so controller and the drawables stay as they
        // are.
        if (currentIndex == -1) return;

        if (currentIndex == 0){
            controller = Controller.HOT_EFFICACY_LEVEL;
            mIbHotEfficacy.setBackground(getResources().getDrawable(R.drawable.hot_efficacy_normal));
        }else if (currentIndex == 1){
            controller = Controller.TIME_SET;
            mIbTime.setBackground(getResources().getDrawable(R.drawable.time_normal));
        }else if (currentIndex == 2){
            controller = Controller.ELECTROTHERAPY1;
            mIbElectrotherapy1.setBackground(getResources().getDrawable(R.drawable.electrotherapy1_normal));
        }else if (currentIndex == 3){
            controller = Controller.ELECTROTHERAPY2;
            mIbElectrotherapy2.setBackground(getResources().getDrawable(R.drawable.electrotherapy2_normal));
        }
    }

    private void resetUi(int previousIndex){

        // An index of -1 means there was no earlier selection to restore.
        if (previousIndex == -1) return;

        if (previousIndex == 0)
            mIbHotEfficacy.setBackground(getResources().getDrawable(R.drawable.hot_efficacy_pressed));
        else if (previousIndex == 1)
            mIbTime.setBackground(getResources().getDrawable(R.drawable.time_pressed));
        else if (previousIndex == 2)
            mIbElectrotherapy1.setBackground(getResources().getDrawable(R.drawable.electrotherapy1_pressed));
        else if (previousIndex == 3)
            mIbElectrotherapy2.setBackground(getResources().getDrawable(R.drawable.electrotherapy2_pressed));
    }

    public void uiAdapter(){

        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        // The toolbar has not been laid out yet, so it is measured with UNSPECIFIED specs to get
        // its natural height.
        toolbar.measure(widthMeasureSpec,heightMeasureSpec);

        // For example, with a 2000px screen and a 150px toolbar, controllerHeightSize is 2000 -
        // 300 = 1700.
        int controllerHeightSize = (screenHeight - toolbar.getMeasuredHeight()*2);
        int dividerHeight = 30;

        // The display area is a square taking 40% of the height left after the divider: (1700 -
        // 30) * 0.4 = 668.
        int showDisplay = (int) ((controllerHeightSize - dividerHeight) * 0.4);

        ViewGroup.LayoutParams showDisplayParams = mRlShowDisplay.getLayoutParams();
        showDisplayParams.height = showDisplay;
        showDisplayParams.width = showDisplay;
        mRlShowDisplay.setLayoutParams(showDisplayParams);

        //设置开关按钮和增减调节按钮高度一致
        int addSub = (int) (controllerHeightSize * 0.12);
        // With 1700, addSub is 204 and funcHeight is 340; the switch, add, subtract and all four
        // function buttons use the addSub square size.
        int funcHeight = (int) (controllerHeightSize * 0.2);
        //均分
        int margin = (controllerHeightSize - showDisplay - 2 * addSub - funcHeight - 30)/3;

        ViewGroup.LayoutParams switchParams = mIbSwitch.getLayoutParams();
        switchParams.width = addSub;
        switchParams.height = addSub;
        mIbSwitch.setLayoutParams(switchParams);

        ViewGroup.LayoutParams mIvAddParams = mIvAdd.getLayoutParams();
        mIvAddParams.width = addSub;
        mIvAddParams.height = addSub;
        mIvAdd.setLayoutParams(mIvAddParams);

        ViewGroup.LayoutParams mIvSubParams = mIbSub.getLayoutParams();
        mIvSubParams.width = addSub;
        mIvSubParams.height = addSub;
        mIbSub.setLayoutParams(mIvSubParams);

        ViewGroup.LayoutParams mRlFuncParams = mRlFunc.getLayoutParams();
        mRlFuncParams.height = funcHeight;
        // The function row spans the full screen width.
        mRlFuncParams.width = screenWidth;
        mRlFunc.setLayoutParams(mRlFuncParams);

        ViewGroup.LayoutParams mIbHotEfficacyParams = mIbHotEfficacy.getLayoutParams();
        mIbHotEfficacyParams.width = addSub;
        mIbHotEfficacyParams.height = addSub;
        mIbHotEfficacy.setLayoutParams(mIbHotEfficacyParams);

        ViewGroup.LayoutParams mIbTimeParams = mIbTime.getLayoutParams();
        mIbTimeParams.width = addSub;
        mIbTimeParams.height = addSub;
        mIbTime.setLayoutParams(mIbTimeParams);

        ViewGroup.LayoutParams mIbElectrotherapyParams1 = mIbElectrotherapy1.getLayoutParams();
        mIbElectrotherapyParams1.width = addSub;
        mIbElectrotherapyParams1.height = addSub;
        mIbElectrotherapy1.setLayoutParams(mIbElectrotherapyParams1);

        ViewGroup.LayoutParams mIbElectrotherapyParams2 = mIbElectrotherapy2.getLayoutParams();
        mIbElectrotherapyParams2.width = addSub;
        mIbElectrotherapyParams2.height = addSub;
        mIbElectrotherapy2.setLayoutParams(mIbElectrotherapyParams2);

        //调解开关按钮位置
        ViewGroup.MarginLayoutParams switchMarginParams = (ViewGroup.MarginLayoutParams) mIbSwitch.getLayoutParams();
        switchMarginParams.topMargin = dividerHeight;
        switchMarginParams.leftMargin = 30;
        mIbSwitch.setLayoutParams(switchMarginParams);

        //调节增减按钮位置
        ViewGroup.MarginLayoutParams addSubMarginParams = (ViewGroup.MarginLayoutParams) mRlAddSub.getLayoutParams();
        // With margin (1700 - 668 - 408 - 340 - 30) / 3 = 84, the add and subtract row gets (84 /
        // 2) / 3 = 14 and the function row gets 84 / 3 = 28.
        addSubMarginParams.topMargin =  (margin/2)/3;
        mRlAddSub.setLayoutParams(addSubMarginParams);

        //调节功能按钮位置
        ViewGroup.MarginLayoutParams funcMarginParams = (ViewGroup.MarginLayoutParams) mRlFunc.getLayoutParams();
        funcMarginParams.topMargin =  margin/3;
        mRlFunc.setLayoutParams(funcMarginParams);
    }

    @Override
    public int onLayoutId() {
        return R.layout.h02b_controller;
    }

    private void timeLevelAnimator(){
        scaleAnimation(mTvTimeLevel);
    }

    private void hotEfficacyLevelAnimator(){
        scaleAnimation(mTvHotEfficacyLevel);
    }

    private void electrotherapy1Animator(){
        scaleAnimation(mTvElectrotherapy1);
    }

    private void electrotherapy2Animator(){
        scaleAnimation(mTvElectrotherapy2);
    }

    private void resetBleUi(){
        // A missing service counts as disconnected.
        if (iBluetoothService == null || !iBluetoothService.isConnected()){
            toolbar.getmIvRight().setImageResource(R.drawable.icon_ble_disconnected);
        }else {
            toolbar.getmIvRight().setImageResource(R.drawable.icon_ble_connect);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Icons and levels are refreshed only when the view becomes visible; hiding it changes
        // nothing.
        if (!hidden) {
            resetBleUi();
            resetControllerUi();
        }
    }

    @Override
    public void showAlertDialog(int  index, String message) {

        // Any dialog still showing is closed first, so this view shows at most one dialog at a
        // time.
        if (mAlertDialog != null && mAlertDialog.isShowing()) mAlertDialog.dismiss();

        // index serves as the title string resource and is also handed to both button callbacks so
        // they can tell dialogs apart.
        mAlertDialog = new AlertDialog.Builder(mActivity)
                .setTitle(index)
                .setMessage(message)
                .setPositiveButton(R.string.sure,
                        (dialog, which) -> onDialogPositive(index))
                .setNegativeButton(R.string.negative,
                        (dialog, which) -> onDialogNegative(index))
                .show();
    }

    /**
     * Does nothing here; subclasses can override it to respond to the positive button.
     */
    protected void onDialogPositive(int index) {

    }

    protected void onDialogNegative(int index) {
        
    }

    @Override
    public void bleStatusChanged(int status) {

        // Only status 2 shows the connected icon; every other value shows the disconnected icon
        // and a short toast.
        if (status == 2) {
            toolbar.getmIvRight().setImageResource(R.drawable.icon_ble_connect);
        }else {
            toolbar.getmIvRight().setImageResource(R.drawable.icon_ble_disconnected);
            ToastUtils.showShort(R.string.ble_already_dissconnected);
        }

    }

    private void resetControllerUi(){
        // Passes the loading frame and the four level TextViews to the helper, which redraws the
        // controller state.
        mH02BControllerHelper.resetControllerUI(mFrLoadding, mTvHotEfficacyLevel, mTvTimeLevel, mTvElectrotherapy1, mTvElectrotherapy2);
    }



}
