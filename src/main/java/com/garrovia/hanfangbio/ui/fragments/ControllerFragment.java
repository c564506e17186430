/*
 * Shows the control panel that matches the connected device's type. The device id comes from the
 * Dispatcher singleton. Ids other than Hopes Gold and H02A3 start an asynchronous id query, whose
 * callback reads the id again and switches which control view is visible and which one is bound to
 * ControllerManager. View changes are posted through mainHandler rather than made inside the
 * callback. While the fragment is started, it is registered with EventBus so that Bluetooth status
 * events reach ControllerManager, and each time the fragment is shown again the check runs anew.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.view.View;

import butterknife.BindView;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.base.BaseFragment;
import com.garrovia.hanfangbio.event.BleStatusEvent;
import com.garrovia.hanfangbio.helper.ControllerManager;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.protocol.H02A3Protocol;
import com.garrovia.hanfangbio.services.protocol.H02BProtocol;
import com.garrovia.hanfangbio.services.protocol.HopesGoldProtocol;
import com.garrovia.hanfangbio.services.protocol.InstructionUtils;
import com.garrovia.hanfangbio.views.H02A1ControllerView;
import com.garrovia.hanfangbio.views.H02BControllerView;
import com.garrovia.hanfangbio.views.H0PES1ControlView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControllerFragment extends BaseFragment {

    @BindView(R.id.h02a1ControlView)
    H02A1ControllerView mH02A1ControlView;

    @BindView(R.id.h02bControlView)
    H02BControllerView mH02BControlView;

    @BindView(R.id.hopes1ControlView)
    H0PES1ControlView mHopes1ControlView;

    private IBluetoothService iBluetoothService = BaseApplication.getIBluetoothService();

    private ControllerManager mControllerManager;
    private Dispatcher mDispatcher;
    @Override
    public void initView() {
        mDispatcher = Dispatcher.getInstance();
        mControllerManager = new ControllerManager(getActivity());
        // H02A1 is bound as the default before the device type is known.
        mControllerManager.bind(mH02A1ControlView);
        checkBleStatus();

    }

    private void checkBleStatus() {

        byte currentDeviceId = mDispatcher.getCurrentDeviceId();

        // Any id equal to neither constant takes this branch and asks the device for its id.
        if (HopesGoldProtocol.HOPES_GOLD_ID != currentDeviceId && currentDeviceId != H02A3Protocol.H02A3_ID) {
            InstructionUtils.getInstance().queryDeviceId(new BaseCallback() {
                @Override
                public void onMatchResult(boolean result, String errorMsg) {
                    byte currentDeviceId = mDispatcher.getCurrentDeviceId();

                    switch (currentDeviceId) {
                        case H02BProtocol.H02B_ID :
                            mainHandler.post(()->{
                                mHopes1ControlView.setVisibility(View.GONE);
                                mH02A1ControlView.setVisibility(View.GONE);
                                mH02BControlView.setVisibility(View.VISIBLE);
                                mControllerManager.bind(mH02BControlView);
                            });
                            break;
                        case HopesGoldProtocol.HOPES_GOLD_ID:
                        case H02A3Protocol.H02A3_ID:
                            // As on the direct path, only the Hopes1 view is made visible; the other
                            // views and the bound view stay as they were.
                            mainHandler.post(()->{
                                mHopes1ControlView.setVisibility(View.VISIBLE);
                            });
                            break;
                        default:
                            // Every other id falls back to the H02A1 view.
                            mainHandler.post(()->{
                                mHopes1ControlView.setVisibility(View.GONE);
                                mH02A1ControlView.setVisibility(View.VISIBLE);
                                mH02BControlView.setVisibility(View.GONE);
                                mControllerManager.bind(mH02A1ControlView);
                            });
                            break;
                    }
                }
            });


        } else if (currentDeviceId == HopesGoldProtocol.HOPES_GOLD_ID) {
            // Returns early when the Hopes1 view is already showing, so repeated checks post
            // nothing.
            if (mHopes1ControlView.getVisibility()==View.VISIBLE){
                return;
            }
            mainHandler.post(()->{
                mHopes1ControlView.setVisibility(View.VISIBLE);
            });
        }else if (currentDeviceId == H02A3Protocol.H02A3_ID){
            if (mHopes1ControlView.getVisibility()==View.VISIBLE){
                return;
            }
            mainHandler.post(()->{
                mHopes1ControlView.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_controller;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bleStatus(BleStatusEvent event) {
        if (mControllerManager != null) {
            mControllerManager.bleStatusChanged(event.connectStatus);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered guards keep repeated start calls from registering twice, which EventBus
        // rejects, and keep stop calls from unregistering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only becoming visible runs the check again; hiding the fragment does nothing.
        if (!hidden) checkBleStatus();
    }
}
