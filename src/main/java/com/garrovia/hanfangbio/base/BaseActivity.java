/*
 * Base for the app's screens. It keeps the Bluetooth service binder taken from BaseApplication at
 * creation. It offers the checks and prompts used before scanning: whether Bluetooth and the
 * system location service are on, asking the user to turn Bluetooth on, and sending them to
 * location settings. It also holds one reusable loading dialog per screen.
 */
package com.garrovia.hanfangbio.base;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.services.bluetooth.IBluetoothService;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

/**
 * 所有页面的基类
 * Sets the layout from loadLayoutid, binds the views with ButterKnife, then calls initView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code for the enable-Bluetooth prompt; the user's answer comes back to
     * onActivityResult with this code.
     */
    public static final int REQUEST_ENABLE_BT = 1001;

    /**
     * Null while BluetoothService is not bound yet.
     */
    protected IBluetoothService mIBluetoothService;

    /**
     * Created on the first showLoadding and reused after that. closeLoadding does nothing before
     * it exists.
     */
    private LoadingDialog ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per onCreate. If the service connection has not completed by then, the field
        // stays null for this screen even after the service binds.
        mIBluetoothService = BaseApplication.getIBluetoothService();
        setContentView(loadLayoutid());
        ButterKnife.bind(this);
        initView(savedInstanceState);
    }

    public abstract int loadLayoutid();

    public abstract void initView(Bundle savedInstanceState);

    /**
     * 蓝牙是否打开
     */
    public boolean isBleEnable() {
        // Throws NullPointerException when the service was not yet bound as this screen was
        // created.
        return mIBluetoothService.isEnable();
    }

    /**
     * 请求用户打开蓝牙
     */
    public void enableBle() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * 系统定位服务是否打开
     */
    public boolean openLocationServer() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network location provider being enabled counts as on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 提示用户打开定位服务，确定后进入系统定位设置
     */
    public void displayPromptForEnablingGPS() {
        new AlertDialog.Builder(this)
                .setMessage("扫描蓝牙设备需要打开定位服务，是否前往设置？")
                .setPositiveButton(R.string.sure, (dialog, which) -> {
                    // Only opens system settings and gives no result back, so callers must call
                    // openLocationServer again afterwards to learn the outcome.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.negative, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void showLoadding(String loading, String success, String failed) {
        if (ld == null) {
            ld = new LoadingDialog(this);
        }

        // The three texts are replaced on every call, so the same dialog can serve different
        // operations.
        ld.setLoadingText(loading)
                .setSuccessText(success)
                .setFailedText(failed)
                .setInterceptBack(true).show();
    }

    public void closeLoadding() {
        if (ld != null) {
            ld.close();
        }
    }
}
