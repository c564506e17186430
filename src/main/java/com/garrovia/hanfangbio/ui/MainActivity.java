/*
 * Hosts the app's three bottom-navigation tabs as fragments in one container, creating each on
 * first use and switching tabs by hiding every other fragment and showing the chosen one. The
 * `fragments` list records what has been added so that showFragment knows what to hide. When the
 * activity is recreated, the fragments stored in onSaveInstanceState are fetched back from the
 * FragmentManager instead of being built again. On start it enables Bluetooth auto-connect only if
 * a device name and MAC address are stored, and it turns auto-connect off in onDestroy. Exiting
 * takes two back presses within two seconds, and returning from the app-update screen dismisses
 * the update dialog.
 */
package com.garrovia.hanfangbio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.garrovia.hanfangbio.services.helper.LocationSyncService;
import com.garrovia.hanfangbio.services.helper.UpdateDialogFragment;
import com.garrovia.hanfangbio.ui.fragments.ControllerFragment;
import com.garrovia.hanfangbio.ui.fragments.MineFragment;
import com.garrovia.hanfangbio.ui.fragments.TreatmentFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    public static final String TAG = "MainActivity";
    /**
     * Request code checked in onActivityResult to recognise a return from the app-update screen.
     */
    public static final int APPUPDATE_REQUEST_CODE = 101;

    public static final String TEMPS_FILE = "timeCodes.txt";
    public static final String DEVICE_TIMES_FILENAME = "garrovia_treatment_times.json";
    /**
     * Read once, when the class loads, from BaseApplication and never reassigned here; if it is
     * null at that moment, both auto-connect calls below are skipped.
     */
    private static IBluetoothService iBluetoothService = BaseApplication.getIBluetoothService();
    public static final String VERSION_INFO = "versionInfo.txt";

    /**
     * Bundle keys for the saved tab fragments; onSaveInstanceState and initView must use the same
     * key for each fragment.
     */
    private static final String FRAGMENT_MAIN = "mainfragment";
    private static final String FRAGMENT_CONTROLLER = "controllerFragment";
    private static final String FRAGMENT_MINE = "mineFragment";
    private TreatmentFragment mTreatmentFragment;
    private ControllerFragment mControllerFragment;
    private MineFragment mMineFragment;
    private BottomNavigationView mNavigation;
    private static LocationSyncService.LocationSyncBinder locationSyncBinder = BaseApplication.getLocationSyncBinder();

    /**
     * Fragments in the order they were added to the container. After a restore it can hold nulls
     * for tabs that were never opened, and showFragment skips those.
     */
    final List<Fragment> fragments = new ArrayList<>();

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce;
    private UpdateDialogFragment dialogFragment;
    private DeviceTimeActivityHelper mDeviceTimeActivityHelper;

    @Override
    public int loadLayoutid() {
        return R.layout.activity_main;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A tab never opened stays null and is not stored, so getFragment returns null for it on
        // restore.
        if (mTreatmentFragment != null){
            getSupportFragmentManager().putFragment(outState, FRAGMENT_MAIN, mTreatmentFragment);
        }
        if (mControllerFragment != null){
            getSupportFragmentManager().putFragment(outState, FRAGMENT_CONTROLLER, mControllerFragment);
        }
        if (mMineFragment != null){
            getSupportFragmentManager().putFragment(outState, FRAGMENT_MINE, mMineFragment);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Auto-connect is turned off only when this screen is destroyed, so it stays on while
        // other activities sit above it.
        super.onDestroy();
        // 主页关闭，停止蓝牙自动连接
        if (iBluetoothService != null){
            iBluetoothService.autoConnect(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        ToastUtils.showShort(R.string.press_agin_to_exit);

        // The no-argument Handler uses the current thread's looper. For example, a press at 0 s
        // shows the toast, a press at 1.5 s exits, and a press at 2.5 s would only show the toast
        // again.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Created before anything else so that checkTimeCodeByDeivceValid works as soon as
        // initView has run.
        mDeviceTimeActivityHelper = new DeviceTimeActivityHelper(this);
        /**
         * 如果是异常退出了，那么就恢复之前的状态，不重新创建fragment
         * 由于fragmentManager进行管理了Fragment，所以这边
         * 就不会重复创建了。
         */
        if (savedInstanceState != null){
            // These are the instances the FragmentManager has already re-attached. They are only
            // referenced here, not added again.
            mTreatmentFragment = (TreatmentFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_MAIN);
            mControllerFragment = (ControllerFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_CONTROLLER);
            mMineFragment = (MineFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_MINE);

            // Refills the list so that showFragment can hide restored tabs. A null entry is stored
            // as is.
            addFragmentList(mTreatmentFragment);
            addFragmentList(mControllerFragment);
            addFragmentList(mMineFragment);
        }else {
            // On a fresh start only the treatment tab is created and shown. The other tabs wait
            // until they are selected.
            initFragments();
        }
        //初始化底部导航
        initNavigation();
        autoConnect();
    }

    /**
     * Delegates to the helper created in initView, so it is only usable after initView.
     */
    public boolean checkTimeCodeByDeivceValid(String deviceName, String timeCode){
        return mDeviceTimeActivityHelper.checkTimeCodeByDeivceValid(deviceName, timeCode);
    }


    private void autoConnect() {
        // Both the name and the MAC of a previously saved device must be non-empty; otherwise
        // auto-connect is left unchanged.
        SPUtils spUtils = SPUtils.getInstance("sp_ble");
        String deviceName = spUtils.getString("sp_device_name");
        String macAddress = spUtils.getString("sp_mac_address");
        if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(deviceName)) {
            return;
        }
        if (iBluetoothService != null){
            iBluetoothService.autoConnect(true);
        }
    }


    /**
     * Appends without any null or duplicate check.
     */
    public void addFragmentList(Fragment fragment){
        fragments.add(fragment);
    }

    /**
     * 隐藏所有的Fragment，让需要显示的Fragment显示在最上面
     * @param fragment 需要显示的fragment
     */
    public void showFragment(Fragment fragment) {
        if (fragment == null) return;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragmentOne = fragments.get(i);
            if (fragmentOne != null && fragmentOne != fragment) {
                // Each hide is committed in its own transaction. The target is shown last, in a
                // separate transaction.
                getSupportFragmentManager().beginTransaction().hide(fragmentOne).commit();
            }
        }
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    public void addFragment(Fragment fragment) {
        // The isAdded check makes repeated taps on a tab harmless: a fragment already in
        // R.id.container is not added again and is not appended to the list twice.
        if (fragment != null && fragment.isAdded() == false) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
            fragments.add(fragment);
        }
    }


    private void initFragments() {
        mTreatmentFragment = new TreatmentFragment();
        addFragment(mTreatmentFragment);
        showFragment(mTreatmentFragment);
    }

    /**
     * 初始化底部导航控制器
     */
    public void initNavigation() {
        mNavigation = findViewById(R.id.navigation);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        // Each tab reuses its fragment field and builds it only on first selection. For example,
        // the first tap on Mine creates MineFragment, adds it to the container and the list, then
        // hides the others. Returning true marks the item as selected; an unknown id returns false
        // and the selection stays as it was.
        switch (item.getItemId()) {
            case R.id.navigation_treatment:
                if (mTreatmentFragment == null) {
                    mTreatmentFragment = new TreatmentFragment();
                }
                addFragment(mTreatmentFragment);
                showFragment(mTreatmentFragment);
                return true;
            case R.id.navigation_controller:
                if (mControllerFragment == null) {
                    mControllerFragment = new ControllerFragment();
                }
                addFragment(mControllerFragment);
                showFragment(mControllerFragment);
                return true;
            case R.id.navigation_mine:
                if (mMineFragment == null) {
                    mMineFragment = new MineFragment();
                }
                addFragment(mMineFragment);
                showFragment(mMineFragment);
                return true;
        }
        return false;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从应用更新页面返回时关闭更新弹窗
        if (requestCode == APPUPDATE_REQUEST_CODE){
            // Dismisses only while the dialog is still showing and not already being removed, so
            // it is not dismissed twice.
            if (dialogFragment != null && dialogFragment.isRemoving() == false &&
                    dialogFragment.isVisible() == true) {
                dialogFragment.dismiss();
            }
        }
    }
}
