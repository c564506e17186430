/*
 * Looks up device records by phone number or Bluetooth address and clears their stored city. Two
 * radio buttons choose which Bmob table is queried, HopesGoldBean or H02A1Bean, and also set the
 * Dispatcher's current device id. Each returned row is copied field by field into a GarroviaDevice
 * in the shared devices list, which is handed to the adapter. Tapping a row asks for confirmation,
 * then sends the device with an empty city through the LocationSyncBinder from BaseApplication.
 * The local city is restored if that update does not report success. A search runs from the button
 * or a swipe-to-refresh, and each query callback stops the refresh spinner.
 */
package com.garrovia.hanfangbio.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SQLQueryListener;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.adapter.RestLocationAdapter;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.data.bean.H02A1Bean;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;
import com.garrovia.hanfangbio.data.bean.HopesGoldBean;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.helper.LocationSyncService;
import com.garrovia.hanfangbio.services.protocol.H02A1Protocol;
import com.garrovia.hanfangbio.services.protocol.HopesGoldProtocol;

import java.util.ArrayList;
import java.util.List;

public class ResetLocationActivity extends AppCompatActivity {

    /**
     * Starts true, so a search made before any radio button changes queries HopesGoldBean.
     */
    private          boolean                       isHopes1Checked  = true;
    /**
     * Cleared at the start of each search and refilled inside the query callback before it goes to
     * the adapter.
     */
    private final    List<GarroviaDevice>           devices          = new ArrayList<>();
    private          AppCompatEditText             mEtInput;
    private          Button                        mBtnSearch;
    private          RecyclerView                  mRecyclerView;
    private          SwipeRefreshLayout            mSwipeRefresh;
    private          LinearLayout                  mLlEmpty;
    private          RadioButton                   mRbHopes;
    private          RadioButton                   mRbHopemini;
    private          RestLocationAdapter           mRestLocationAdapter;
    /**
     * Read once, when the activity object is constructed; resetLocation sends its updates through
     * this binder.
     */
    private          LocationSyncService.LocationSyncBinder locationSyncBinder = BaseApplication.getLocationSyncBinder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_location);
        mEtInput = findViewById(R.id.et_input);
        mBtnSearch = findViewById(R.id.btn_search);
        mRecyclerView = findViewById(R.id.recyclerView);
        mSwipeRefresh = findViewById(R.id.swiperefresh);
        mLlEmpty = findViewById(R.id.ll_empty);
        mRbHopes = findViewById(R.id.rb_hopes);
        mRbHopemini = findViewById(R.id.rb_hopemini);

        mBtnSearch.setOnClickListener(view -> {
            // Hides the keyboard before querying so the result list is not covered.
            KeyboardUtils.hideSoftInput(this);
            search();
        });
        // The two listeners keep the buttons exclusive in code: checking one unchecks the other,
        // which fires the other listener as well.
        mRbHopes.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                mRbHopemini.setChecked(false);
            }
            // Runs after setChecked returns, so it overrides the value written by the other
            // button's nested listener. When Hopes is checked, the mini listener first sets false,
            // then this line sets true.
            isHopes1Checked = true;
        });
        mRbHopemini.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                mRbHopes.setChecked(false);
            }
            isHopes1Checked = false;
        });
        mRestLocationAdapter = new RestLocationAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration
                .VERTICAL));
        mRecyclerView.setAdapter(mRestLocationAdapter);
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh reruns the search with whatever text is currently in the input.
        mSwipeRefresh.setOnRefreshListener(this::search);

        // The position captured at click time is the one redrawn after a successful reset.
        mRestLocationAdapter.setOnItemClickListener((view, itemData, position) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您确定要删除手机号为: " + itemData.getAuthPhoneNumber() + " 蓝牙地址为: " +
                    itemData.getBluetoothAddress() + " 的用户位置吗?")
                    .setTitle("提示")
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        resetLocation(itemData, position);
                    })
                    .setNegativeButton("取消", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    });
            builder.show();
        });
    }

    private void resetLocation(GarroviaDevice itemData, int position) {
        // A null or empty city means nothing to reset, so no update is sent.
        if (TextUtils.isEmpty(itemData.getCity())) {
            ToastUtils.showShort("当前设备无需重置位置");
            return;
        }
        // Cleared on the item passed from the adapter click, so notifyItemChanged redraws it
        // without a city. A failed update puts the city back.
        String city = itemData.getCity();
        itemData.setCity("");
        // Only the exact string "success" counts as a successful update; any other result undoes
        // the local change.
        locationSyncBinder.updateDevice(itemData, result -> {
            if ("success".equals(result)) {
                ToastUtils.showShort("重置位置成功");
                // Only the tapped row is redrawn; on failure no redraw is requested.
                mRestLocationAdapter.notifyItemChanged(position);
            } else {
                itemData.setCity(city);
                ToastUtils.showShort("重置位置失败");
            }
        });
    }

    private void search() {
        String input = mEtInput.getText().toString().trim();
        // The spinner is stopped here because a swipe may have started it before the empty input
        // was found.
        if (TextUtils.isEmpty(input)) {
            mSwipeRefresh.setRefreshing(false);
            ToastUtils.showShort("手机号或蓝牙地址不能为空");
            return;
        }

        // Emptied before the query is sent, so the callback's rows replace the previous search
        // rather than adding to it.
        devices.clear();
        Dispatcher dispatcher = Dispatcher.getInstance();
        if (isHopes1Checked) {
            // The Dispatcher's device id is switched whether or not the query later succeeds.
            dispatcher.setCurrentDeviceId(HopesGoldProtocol.HOPES_GOLD_ID);
            BmobQuery<HopesGoldBean> bmobQuery = new BmobQuery<>();
            String sql = "SELECT * FROM HopesGoldBean WHERE authPhoneNumber = ? or bluetoothAddress = ?";
            // At most 500 matching rows are returned.
            bmobQuery.setLimit(500);
            bmobQuery.setSQL(sql);
            // The same input is bound to both placeholders, so one string matches a row if either
            // its authPhoneNumber or its bluetoothAddress equals it exactly.
            bmobQuery.setPreparedParams(new Object[]{input, input});
            bmobQuery.doSQLQuery(new SQLQueryListener<HopesGoldBean>() {

                @Override
                public void done(BmobQueryResult<HopesGoldBean> result, BmobException e) {
                    if (e == null) {
                        List<HopesGoldBean> hopesGoldBeans = result.getResults();
                        // With a null result list the empty view keeps its previous visibility,
                        // and addDatas below still receives the just-cleared list.
                        if (hopesGoldBeans != null) {
                            mLlEmpty.setVisibility(hopesGoldBeans.isEmpty() ? View.VISIBLE : View.GONE);
                            for (HopesGoldBean hopesGoldBean : hopesGoldBeans) {
                                // Copying each row into GarroviaDevice lets one adapter and one
                                // reset path serve both tables.
                                GarroviaDevice garroviaDevice = new GarroviaDevice();
                                garroviaDevice.setObjectId(hopesGoldBean.getObjectId());
                                garroviaDevice.setBluetoothAddress(hopesGoldBean.getBluetoothAddress());
                                garroviaDevice.setAuthPhoneNumber(hopesGoldBean.getAuthPhoneNumber());
                                garroviaDevice.setAddress(hopesGoldBean.getAddress());
                                garroviaDevice.setAuth_time_count(hopesGoldBean.getAuth_time_count());
                                garroviaDevice.setCity(hopesGoldBean.getCity());
                                garroviaDevice.setCountry(hopesGoldBean.getCountry());
                                garroviaDevice.setResult(hopesGoldBean.getResult());
                                garroviaDevice.setProvince(hopesGoldBean.getProvince());
                                garroviaDevice.setPhoneInfo(hopesGoldBean.getPhoneInfo());
                                garroviaDevice.setDistrict(hopesGoldBean.getDistrict());
                                garroviaDevice.setLatitude(hopesGoldBean.getLatitude());
                                garroviaDevice.setLongitude(hopesGoldBean.getLongitude());
                                garroviaDevice.setDeviceType(hopesGoldBean.getDeviceType());
                                garroviaDevice.setCityInfo(hopesGoldBean.getCityInfo());
                                garroviaDevice.setMcu_id(hopesGoldBean.getMcu_id());
                                garroviaDevice.setVersion(hopesGoldBean.getVersion());
                                garroviaDevice.setTrustUser(hopesGoldBean.getTrustUser());
                                garroviaDevice.setFactoryDate(hopesGoldBean.getFactoryDate());
                                garroviaDevice.setPayStatus(hopesGoldBean.isPayStatus());
                                garroviaDevice.setDuration(hopesGoldBean.getDuration());
                                devices.add(garroviaDevice);
                            }
                        }
                        // Reached on every successful query, including one with no rows.
                        mRestLocationAdapter.addDatas(devices);
                    } else {
                        // The empty view is shown for a query error and, above, for no rows.
                        mLlEmpty.setVisibility(View.VISIBLE);
                    }
                    // Stopped on both the success path and the error path.
                    mSwipeRefresh.setRefreshing(false);
                }
            });
        } else {
            // Mirrors the HopesGold branch against the H02A1Bean table and device id.
            dispatcher.setCurrentDeviceId(H02A1Protocol.H02A1_ID);
            BmobQuery<H02A1Bean> bmobQuery = new BmobQuery<>();
            String sql = "SELECT * FROM H02A1Bean WHERE authPhoneNumber = ? or bluetoothAddress = ?";
            bmobQuery.setLimit(500);
            bmobQuery.setSQL(sql);
            bmobQuery.setPreparedParams(new Object[]{input, input});
            bmobQuery.doSQLQuery(new SQLQueryListener<H02A1Bean>() {

                @Override
                public void done(BmobQueryResult<H02A1Bean> result, BmobException e) {
                    if (e == null) {
                        List<H02A1Bean> h02A1Beans = result.getResults();
                        if (h02A1Beans != null) {
                            mLlEmpty.setVisibility(h02A1Beans.isEmpty() ? View.VISIBLE : View.GONE);
                            for (H02A1Bean h02A1Bean : h02A1Beans) {
                                GarroviaDevice garroviaDevice = new GarroviaDevice();
                                garroviaDevice.setObjectId(h02A1Bean.getObjectId());
                                garroviaDevice.setBluetoothAddress(h02A1Bean.getBluetoothAddress());
                                garroviaDevice.setAuthPhoneNumber(h02A1Bean.getAuthPhoneNumber());
                                garroviaDevice.setAddress(h02A1Bean.getAddress());
                                garroviaDevice.setAuth_time_count(h02A1Bean.getAuth_time_count());
                                garroviaDevice.setCity(h02A1Bean.getCity());
                                garroviaDevice.setCountry(h02A1Bean.getCountry());
                                garroviaDevice.setResult(h02A1Bean.getResult());
                                garroviaDevice.setProvince(h02A1Bean.getProvince());
                                garroviaDevice.setPhoneInfo(h02A1Bean.getPhoneInfo());
                                garroviaDevice.setDistrict(h02A1Bean.getDistrict());
                                garroviaDevice.setLatitude(h02A1Bean.getLatitude());
                                garroviaDevice.setLongitude(h02A1Bean.getLongitude());
                                garroviaDevice.setDeviceType(h02A1Bean.getDeviceType());
                                garroviaDevice.setCityInfo(h02A1Bean.getCityInfo());
                                garroviaDevice.setMcu_id(h02A1Bean.getMcu_id());
                                garroviaDevice.setVersion(h02A1Bean.getVersion());
                                garroviaDevice.setTrustUser(h02A1Bean.getTrustUser());
                                garroviaDevice.setFactoryDate(h02A1Bean.getFactoryDate());
                                garroviaDevice.setPayStatus(h02A1Bean.isPayStatus());
                                garroviaDevice.setDuration(h02A1Bean.getDuration());
                                devices.add(garroviaDevice);
                            }
                            // Unlike the HopesGold branch, the adapter is updated only when the
                            // result list is non-null.
                            mRestLocationAdapter.addDatas(devices);
                        } else {
                            // The empty view is shown for a null result list, no rows or a query
                            // error.
                            mLlEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mLlEmpty.setVisibility(View.VISIBLE);
                    }
                    // Stopped on each path of this callback as well.
                    mSwipeRefresh.setRefreshing(false);
                }
            });
        }
    }
}
