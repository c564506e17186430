/*
 * Lists DeviceList records from Bmob page by page and lets an operator reset a device's
 * auth_time_count to 0 on its matching H02A1Bean or HopesGoldBean record, or delete its DeviceList
 * record. loadData fills the adapter, while pull-to-refresh and the scroll listener move
 * pageIndex. Tapping a row looks the device up by Bluetooth address and opens a reset or delete
 * dialog. The two buttons walk the whole adapter list one request at a time through the shared
 * batchIndex. Text typed in the search field runs queryDevice after an 800 ms pause and appends
 * matches from the table the radio buttons select.
 */
package com.garrovia.hanfangbio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.adapter.DeviceAdapter;
import com.garrovia.hanfangbio.adapter.SimpleDividerItemDecoration;
import com.garrovia.hanfangbio.data.bean.DeviceList;
import com.garrovia.hanfangbio.data.bean.H02A1Bean;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;
import com.garrovia.hanfangbio.data.bean.HopesGoldBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * State that several asynchronous callbacks need is kept in fields: the search text, the paging
 * counters, the batch cursor and the Rx subscriptions. The row positions used by the dialogs,
 * however, are captured at tap time and carried into their callbacks.
 */
public class ClearRemoteDeviceActivity extends AppCompatActivity {

    public static final String TAG = ClearRemoteDeviceActivity.class.getSimpleName();


    /**
     * These two buttons choose which table queryDevice searches. They are kept mutually exclusive
     * by the listeners set in onCreate, each of which unchecks the other.
     */
    @BindView(R.id.rb_h02a1)
    RadioButton rbH02A1;
    @BindView(R.id.rb_hopes1)
    RadioButton rbHopes1;
    /**
     * Each edit to this field cancels the pending search and schedules a new one, so queryDevice
     * only sees the text once typing pauses for 800 ms.
     */
    @BindView(R.id.et_phone_number)
    EditText mEtPhoneNumber;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * The Unbinder is set by ButterKnife.bind in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;

    /**
     * mBtnClear starts the reset walk in clearDeviceList, and mBtnDeleteAll starts the delete walk
     * in removeAll.
     */
    @BindView(R.id.btn_clear)
    Button mBtnClear;
    @BindView(R.id.btn_deleteAll)
    Button mBtnDeleteAll;
    /**
     * The progress bar is made visible just before the first loadData and is hidden by the first
     * page response, whether it succeeds or fails.
     */
    @BindView(R.id.pb_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The empty container is shown when a load fails, when the first page comes back empty, or
     * when removeAll has deleted every row. It is hidden again by any non-empty page.
     */
    @BindView(R.id.rl_empty_container)
    RelativeLayout mRlEmptyContainer;

    /**
     * searchHandler carries only the debounced search and pageHandler the delayed page load. Removing the
     * search callback never touches a pending page load.
     */
    private Handler searchHandler = new Handler();
    private Handler pageHandler = new Handler();
    /**
     * This holds the subscriptions created by queryDevice, so that onDestroy can cancel searches
     * that are still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The latest search text. afterTextChanged writes it, and both the debounced task and the
     * Hope-S1 radio listener read it.
     */
    private String text;
    /**
     * The row list of this adapter is what the click handler, both batch walks and the search
     * results index into and modify.
     */
    DeviceAdapter deviceAdapter;

    /**
     * PAGE_SIZE is the page size and pageIndex is the zero-based page index used to compute the query
     * skip.
     */
    private int PAGE_SIZE = 10;
    private int pageIndex = 0;
    /**
     * Shared cursor for the asynchronous batch walks in removeAll and clearDevice. Callbacks arrive
     * later, so the next index is carried in this field instead of a loop variable. Both walks
     * reset it to 0 before starting.
     */
    private int batchIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_device);
        // bind must follow setContentView, because it resolves the @BindView fields from the
        // inflated layout; before this call every bound field is null.
        unbinder = ButterKnife.bind(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light, android.R.color.holo_blue_light);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        deviceAdapter = new DeviceAdapter(false);
        recyclerView.setAdapter(deviceAdapter);
        mBtnClear.setOnClickListener(v -> {
            // Both batch buttons do nothing while the adapter has no rows, so a walk never starts
            // on an empty list.
            if (deviceAdapter.getItemCount() > 0){
                clearDeviceList();
            }
        });
        mBtnDeleteAll.setOnClickListener(v -> {
            if (deviceAdapter.getItemCount() > 0){
                removeAll();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Refreshing restarts paging: with pageIndex back at 0 the skip in loadData is 0, so
            // page 0 is requested again after the adapter's data has been reset.
            pageIndex = 0;
            deviceAdapter.resetDatas();
            loadData();
        });
        // Each row tap needs a Bluetooth address. Rows whose result is "未找到" or "失败" go directly
        // to a delete dialog. Every other row is looked up in the table that matches its device
        // type, and the operator is then offered a reset or a delete. The tapped position is
        // captured here and used later inside the server callbacks.
        deviceAdapter.setItemClickListener((v, device, position) -> {
            Log.d(TAG, "删除适配的 position: " + position);
            String bluetoothAddress = device.getBluetoothAddress();
            // All of the lookups below match on the address, so a row with a null or empty address
            // only gets a toast and no request is sent.
            if (TextUtils.isEmpty(bluetoothAddress)){
                ToastUtils.showShort("蓝牙地址为空");
                return;
            }
            String result = device.getResult();
            Log.d(TAG, "result: " + result);
            // clearDevice writes "未找到" and "失败" into rows, and the reset methods write "失败" when
            // their update fails; rows with those results are offered deletion only.
            if ("未找到".equals(result) || "失败".equals(result)){
                new AlertDialog.Builder(ClearRemoteDeviceActivity.this)
                        .setTitle("提示")
                        .setMessage("已经操作成功，是否删除此设备")
                        .setPositiveButton("确定", (dialog, which) -> {
                            // The DeviceList record is found by its exact Bluetooth address, and
                            // only the first record returned is deleted. When the lookup errors or
                            // finds nothing, nothing happens. After a successful delete, the row
                            // at the captured position is removed and the whole list is redrawn.
                            BmobQuery<DeviceList> deviceQuery = new BmobQuery<>();
                            deviceQuery.addWhereEqualTo("bluetoothAddress", bluetoothAddress);
                            deviceQuery.findObjects(new FindListener<DeviceList>() {
                                @Override
                                public void done(List<DeviceList> list, BmobException e) {
                                    if (e == null){
                                        if (list != null && list.size() > 0){
                                            DeviceList deviceList = list.get(0);
                                            deviceList.delete(new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {
                                                    if (e == null){
                                                        deviceAdapter.getDatas().remove(position);
                                                        deviceAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .show();
            }else {
                String deviceType = device.getDeviceType();
                Log.d(TAG, "deviceType: " + deviceType + " 蓝牙地址: " + bluetoothAddress);
                // Only the type "hopes1", compared case-sensitively, uses the HopesGoldBean table.
                // Any other type, including null (which toDevices gives every H02A1 search
                // result), goes to the H02A1Bean lookup.
                if ("hopes1".equals(deviceType)){
                    // The HopesGoldBean record is matched by its exact address, and only the first
                    // record found is used for the reset decision and for the dialog text.
                    BmobQuery<HopesGoldBean> query = new BmobQuery<>();
                    query.addWhereEqualTo("bluetoothAddress", bluetoothAddress);
                    query.findObjects(new FindListener<HopesGoldBean>() {
                        @Override
                        public void done(List<HopesGoldBean> list, BmobException e) {
                            if (e == null){
                                if (list != null && list.size() > 0){
                                    HopesGoldBean gold = list.get(0);
                                    String trustUser = gold.getTrustUser();
                                    String version = gold.getVersion();
                                    // A reset is offered unless trustUser is "A" (any case) with a
                                    // version lacking "3.3.3" or no version at all; in that case
                                    // only deletion is offered.
                                    if (!"A".equalsIgnoreCase(trustUser) || (version != null && version.contains("3.3.3"))){
                                        String cooperationType;
                                        // The dialog label is chosen with case-sensitive checks:
                                        // exactly "A", exactly "B", or anything else. A lowercase
                                        // "a" whose version contains "3.3.3" passes the
                                        // case-insensitive check above, but it gets the third
                                        // label here.
                                        if ("A".equals(trustUser)){
                                            cooperationType = "非信任客户";
                                        }else {
                                            if ("B".equals(trustUser)){
                                                cooperationType = "信任客户";
                                            }else {
                                                cooperationType = "没有使用过新时间码，需要他升级最新版本";
                                            }
                                        }
                                        // Confirming this dialog passes the found record to
                                        // resetTime, which writes the result back into the tapped
                                        // row.
                                        String authPhoneNumber = gold.getAuthPhoneNumber();
                                        new AlertDialog.Builder(ClearRemoteDeviceActivity.this)
                                                .setTitle("提示")
                                                .setMessage("当前用户电话是: " + authPhoneNumber + " 合作类型: " + cooperationType + " ,蓝牙地址: " + bluetoothAddress + ",你需要清除该设备时间吗?")
                                                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                                .setPositiveButton("确定", (dialog, which) -> {
                                                    resetTime(device, gold, position);
                                                }).show();
                                    }else {
                                        // This delete-only dialog covers trustUser "A" in any case
                                        // when the version is missing or lacks "3.3.3".
                                        new AlertDialog.Builder(ClearRemoteDeviceActivity.this)
                                                .setTitle("提示")
                                                .setMessage("您确定删除该设备吗")
                                                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                                .setPositiveButton("确定", (dialog, which) -> {
                                                    // The DeviceList record is deleted by the row's
                                                    // objectId. The row is removed from the list once
                                                    // the server delete succeeds.
                                                    DeviceList deviceList = new DeviceList();
                                                    deviceList.delete(device.getObjectId(), new UpdateListener() {
                                                        @Override
                                                        public void done(BmobException e) {
                                                            if (e == null){
                                                                Log.d(TAG, "删除成功: ");
                                                                deviceAdapter.getDatas().remove(position);
                                                                deviceAdapter.notifyItemRemoved(position);
                                                            }
                                                        }
                                                    });
                                                }).show();
                                    }
                                }else {
                                    // When no HopesGoldBean record matches the address, no reset
                                    // is possible. Only the delete dialog is offered, and it
                                    // deletes the DeviceList record by the row's objectId.
                                    Log.d(TAG, "hopes1 未找到设备");
                                    new AlertDialog.Builder(ClearRemoteDeviceActivity.this)
                                            .setTitle("提示")
                                            .setMessage("您确定删除该设备吗")
                                            .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                            .setPositiveButton("确定", (dialog, which) -> {
                                                DeviceList deviceList = new DeviceList();
                                                deviceList.delete(device.getObjectId(), new UpdateListener() {
                                                    @Override
                                                    public void done(BmobException e) {
                                                        if (e == null){
                                                            Log.d(TAG, "删除成功: ");
                                                            deviceAdapter.getDatas().remove(position);
                                                            deviceAdapter.notifyItemRemoved(position);
                                                        }
                                                    }
                                                });
                                            }).show();
                                }
                            }else {
                                // A lookup error is treated the same way as a missing record: its
                                // message is logged and the same delete dialog is shown.
                                Log.d(TAG, "hopes1 未找到设备: " + e.getMessage());
                                new AlertDialog.Builder(ClearRemoteDeviceActivity.this)
                                        .setTitle("提示")
                                        .setMessage("您确定删除该设备吗")
                                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                        .setPositiveButton("确定", (dialog, which) -> {
                                            DeviceList deviceList = new DeviceList();
                                            deviceList.delete(device.getObjectId(), new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {
                                                    if (e == null){
                                                        Log.d(TAG, "删除成功: ");
                                                        deviceAdapter.getDatas().remove(position);
                                                        deviceAdapter.notifyItemRemoved(position);
                                                    }
                                                }
                                            });
                                        }).show();
                            }
                        }
                    });
                }else {
                    // The H02A1 path has no trust or version gate. Any matching record gets the
                    // reset dialog, with the cooperation label chosen by the same exact "A"/"B"
                    // checks.
                    BmobQuery<H02A1Bean> query = new BmobQuery<>();
                    query.addWhereEqualTo("bluetoothAddress", bluetoothAddress);
                    query.findObjects(new FindListener<H02A1Bean>() {
                        @Override
                        public void done(List<H02A1Bean> list, BmobException e) {
                            if (e == null){
                                if (list != null && list.size() > 0){
                                    H02A1Bean bean = list.get(0);
                                    String trustUser = bean.getTrustUser();
                                    String cooperationType;
                                    if ("A".equals(trustUser)){
                                        cooperationType = "非信任客户";
                                    }else {
                                        if ("B".equals(trustUser)){
                                            cooperationType = "信任客户";
                                        }else {
                                            cooperationType = "没有使用过新时间码，需要他升级最新版本";
                                        }
                                    }
                                    String authPhoneNumber = bean.getAuthPhoneNumber();
                                    new AlertDialog.Builder(ClearRemoteDeviceActivity.this)
                                            .setTitle("提示")
                                            .setMessage("当前用户电话是: " + authPhoneNumber + " 合作类型: " + cooperationType + " ,蓝牙地址: " + bluetoothAddress + ",你需要清除该设备时间吗?")
                                            .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                            .setPositiveButton("确定", (dialog, which) -> {
                                                // Confirming this dialog resets the found H02A1Bean
                                                // record through resetH02A1Time, which marks the
                                                // tapped row "成功" or "失败".
                                                resetH02A1Time(device, bean, position);
                                            }).show();
                                }else {
                                    // When no H02A1Bean record matches, or when the lookup fails
                                    // further below, only deletion of the DeviceList record by
                                    // objectId is offered.
                                    Log.d(TAG, "h02a 未找到设备");
                                    new AlertDialog.Builder(ClearRemoteDeviceActivity.this)
                                            .setTitle("提示")
                                            .setMessage("您确定删除该设备吗")
                                            .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                            .setPositiveButton("确定", (dialog, which) -> {
                                                DeviceList deviceList = new DeviceList();
                                                deviceList.delete(device.getObjectId(), new UpdateListener() {
                                                    @Override
                                                    public void done(BmobException e) {
                                                        if (e == null){
                                                            Log.d(TAG, "删除成功: ");
                                                            deviceAdapter.getDatas().remove(position);
                                                            deviceAdapter.notifyItemRemoved(position);
                                                        }
                                                    }
                                                });
                                            }).show();
                                }
                            }else {
                                Log.d(TAG, "h02a 未找到设备: " + e.getMessage());
                                new AlertDialog.Builder(ClearRemoteDeviceActivity.this)
                                        .setTitle("提示")
                                        .setMessage("您确定删除该设备吗")
                                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                        .setPositiveButton("确定", (dialog, which) -> {
                                            DeviceList deviceList = new DeviceList();
                                            deviceList.delete(device.getObjectId(), new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {
                                                    if (e == null){
                                                        Log.d(TAG, "删除成功: ");
                                                        deviceAdapter.getDatas().remove(position);
                                                        deviceAdapter.notifyItemRemoved(position);
                                                    }
                                                }
                                            });
                                        }).show();
                            }
                        }
                    });
                }
            }
        });
        // The two callbacks work as a pair. onScrolled records the last visible position on every
        // scroll event, and onScrollStateChanged reads that value once the list comes to rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // This is 0 until the first scroll event. It is a field of the listener, so it
            // survives between callbacks.
            private int lastVisibleItem;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page once scrolling has stopped and the last row is visible. For
                // example, with 11 items, lastVisibleItem 10 + 1 == 11. pageIndex is raised before
                // loadData so the skip moves to the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !deviceAdapter.isFadeTips()
                        && (lastVisibleItem + 1) == deviceAdapter.getItemCount()){
                    // The load goes through pageHandler, so onDestroy can drop a load that is
                    // still waiting. The increment happens inside the delayed runnable, so
                    // pageIndex changes only when the load actually runs.
                    pageHandler.postDelayed(() -> {
                        pageIndex++;
                        loadData();
                    }, 500);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition returns RecyclerView.NO_POSITION, which is -1, while
                // no item is visible.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "s: " + s.toString());
                // This is the debounce. For example, typing "AB" quickly first posts the task
                // after "A". Then "B" removes that task and posts it again, so a single query for
                // "AB" runs 800 ms after the last key. The task field is set during construction,
                // before onCreate runs, so it is already non-null here.
                if (task != null){
                    searchHandler.removeCallbacks(task);
                }
                text = s.toString();
                // The runnable reads the text field only when it runs, so it always uses the most
                // recent text stored by this callback.
                searchHandler.postDelayed(task, 800);
            }
        });
        // H02A1 is checked before any listener is attached, so this default triggers no listener.
        // Later, checking H02A1 only unchecks Hope-S1, while checking Hope-S1 also searches right
        // away.
        rbH02A1.setChecked(true);
        rbH02A1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                rbHopes1.setChecked(false);
            }
        });
        rbHopes1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                rbH02A1.setChecked(false);
                // This runs the search immediately with the current text, without waiting for the
                // debounce. queryDevice returns at once when the text is null or empty.
                queryDevice(text);
            }
        });
        // loadData's callback hides the progress bar again when the page response arrives.
        progressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    /**
     * This is created with the activity instance, so it exists before onCreate posts it. Because
     * it reads the text field when it runs rather than when it is posted, it always uses the
     * latest text.
     */
    private Runnable task = () -> queryDevice(text);

    /**
     * Sets auth_time_count to 0 on the H02A1Bean record that was already fetched, and sends the
     * update to the server. The result is written into the row as "成功" or "失败", and only that row
     * is redrawn. A "失败" row takes the delete-only path the next time it is tapped.
     */
    final void resetH02A1Time(GarroviaDevice device, H02A1Bean bean, int position) {
        bean.setAuth_time_count(0);
        bean.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null){
                    device.setResult("成功");
                    deviceAdapter.notifyItemChanged(position);
                }else {
                    device.setResult("失败");
                    deviceAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * This is the HopesGoldBean counterpart of resetH02A1Time. It is reached only from the
     * single-row dialog; the batch walk in clearDevice does its own update.
     */
    final void resetTime(GarroviaDevice device, HopesGoldBean gold, int position) {
        gold.setAuth_time_count(0);
        gold.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null){
                    device.setResult("成功");
                    deviceAdapter.notifyItemChanged(position);
                }else {
                    device.setResult("失败");
                    deviceAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Resets the shared cursor and starts the sequential delete walk at index 0, using the list
     * returned by getDatas. remove shrinks that same list object as each delete succeeds.
     */
    private void removeAll(){
        batchIndex = 0;
        List<GarroviaDevice> datas = deviceAdapter.getDatas();
        if (datas != null){
            remove(datas, 0);
        }
    }

    /**
     * Recursive step of removeAll. It shows the empty view once the list is empty, and otherwise
     * stops once index is at or past the list size. The next call is made only from inside the
     * delete callback, so one lookup or delete is in flight at a time, and the list is walked
     * strictly in order.
     */
    private void remove(List<GarroviaDevice> datas, int index){
        // The empty check runs before the index check, so the step after the last successful
        // delete lands here and shows the empty view. A destroyed activity skips this branch so it
        // never touches unbound views.
        if (datas != null && datas.size() == 0 && !isDestroyed()){
            mRlEmptyContainer.setVisibility(View.VISIBLE);
            deviceAdapter.updateList(null, false);
            return;
        }
        // When the index reaches the list size, the walk ends without showing the empty view. For
        // example, take [A, B, C] where A's lookup fails: batchIndex becomes 1, B is deleted, and
        // C moves to index 1 and is deleted. Then remove(datas, 1) on the one-item list [A] stops
        // here.
        if (datas != null && datas.size() > index){
            Log.d(TAG, "remove: " + datas.size());
            GarroviaDevice garroviaDevice = datas.get(index);
            // A null item ends the whole walk; the items after it are not visited.
            if (garroviaDevice == null){
                return;
            }
            String bluetoothAddress = garroviaDevice.getBluetoothAddress();
            BmobQuery<DeviceList> deviceQuery = new BmobQuery<>();
            deviceQuery.addWhereEqualTo("bluetoothAddress", bluetoothAddress);
            deviceQuery.findObjects(new FindListener<DeviceList>() {
                @Override
                public void done(List<DeviceList> list, BmobException e) {
                    // Only the first DeviceList record matching the address is deleted in each
                    // step.
                    if (e == null && list != null && list.size() > 0){
                        if (list != null){
                            DeviceList deviceList = list.get(0);
                            deviceList.delete(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null){
                                        deviceAdapter.notifyItemRemoved(index);
                                        datas.remove(index);
                                        if (deviceAdapter.getDatas() != null){
                                            // the next item has moved into the current index
                                            remove(datas, batchIndex);
                                        }
                                    }else {
                                        remove(datas, ++batchIndex);
                                    }
                                }
                            });
                        }
                    }else {
                        // When the lookup fails or finds no record, or the delete fails below, the
                        // item stays in the list, so the shared cursor moves past it. Otherwise the
                        // same failing item would be retried forever.
                        remove(datas, ++batchIndex);
                    }
                }
            });
        }
    }

    /**
     * Fetches one page of DeviceList rows at the current page index and converts each into a
     * GarroviaDevice carrying its objectId, type, phone number and Bluetooth address.
     */
    private void loadData() {
        // This list collects only the rows converted from the current page, and it is handed to
        // the adapter in a single updateList call.
        List<GarroviaDevice> datas = new ArrayList<>();
        BmobQuery<DeviceList> deviceQuery = new BmobQuery<>();
        // Skips whole pages. For example, pageIndex = 2 skips 2 * 10 = 20 rows and asks for rows 20 to
        // 29.
        deviceQuery.setSkip(pageIndex * PAGE_SIZE);
        deviceQuery.setLimit(PAGE_SIZE);
        deviceQuery.findObjects(new FindListener<DeviceList>() {
            @Override
            public void done(List<DeviceList> list, BmobException e) {
                // A page that arrives after the screen is gone is dropped; its views are unbound.
                if (isDestroyed()){
                    return;
                }
                // The refresh spinner and the progress bar are both cleared, whichever one started
                // this load, before the result is examined.
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }
                if (e == null){
                    // A null list with no error changes nothing beyond the spinners.
                    if (list != null){
                        Log.d(TAG, "获取数据: " + list.size());
                        if (list.size() > 0){
                            // Only four fields are copied from each record, and no result text is
                            // set here. Row results come from the reset paths and from
                            // clearDevice.
                            for (DeviceList deviceList : list){
                                GarroviaDevice garroviaDevice = new GarroviaDevice();
                                garroviaDevice.setObjectId(deviceList.getObjectId());
                                garroviaDevice.setDeviceType(deviceList.getDeviceType());
                                garroviaDevice.setAuthPhoneNumber(deviceList.getPhoneNumber());
                                garroviaDevice.setBluetoothAddress(deviceList.getBluetoothAddress());
                                datas.add(garroviaDevice);
                            }
                            mRlEmptyContainer.setVisibility(View.GONE);
                            // A page shorter than PAGE_SIZE (for example 7 rows) is the last one
                            // the table can return, so only a full page of 10 is passed with true.
                            if (list.size() < PAGE_SIZE){
                                deviceAdapter.updateList(datas, false);
                            }else {
                                deviceAdapter.updateList(datas, true);
                            }
                        }else {
                            // An empty page shows the empty view only when the adapter holds no
                            // rows, as on an empty first page. An empty later page leaves the
                            // existing rows in view.
                            if (deviceAdapter.getDatas().size() == 0){
                                mRlEmptyContainer.setVisibility(View.VISIBLE);
                            }
                            deviceAdapter.updateList(null, false);
                        }
                    }
                }else {
                    // On an error, the empty view is shown even when rows from earlier pages are
                    // still in the adapter.
                    mRlEmptyContainer.setVisibility(View.VISIBLE);
                    deviceAdapter.updateList(null, false);
                    Log.d(TAG, "e: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Resets the shared cursor and starts the sequential reset walk at index 0. Unlike removeAll,
     * this walk never removes rows; it only writes result text into them.
     */
    private void clearDeviceList(){
        batchIndex = 0;
        List<GarroviaDevice> datas = deviceAdapter.getDatas();
        if (datas != null){
            clearDevice(datas, 0);
        }
    }

    /**
     * Recursive step of clearDeviceList. Each item's callback sets the row's result text,
     * refreshes that row, and only then advances the shared batchIndex to the next index. This keeps
     * the requests sequential and stops once batchIndex reaches the list size.
     */
    private void clearDevice(List<GarroviaDevice> datas, int index){
        // The walk ends when the index reaches the list size. For example, take [X "成功", Y h02a
        // found, Z type null]: X is skipped, Y is reset to "成功", Z is marked "未找到", and index 3
        // stops the walk.
        if (datas != null && index < datas.size()){
            GarroviaDevice garroviaDevice = datas.get(index);
            // A null item ends the walk here, and the rows after it keep their old results.
            if (garroviaDevice == null){
                return;
            }
            String deviceType = garroviaDevice.getDeviceType();
            // Rows already marked "成功" are skipped without a request, so running the batch again
            // only retries the rows that did not succeed.
            if ("成功".equalsIgnoreCase(garroviaDevice.getResult())){
                clearDevice(datas, ++batchIndex);
            }else {
                // The type "h02a" (any case) uses H02A1Bean and "hopes1" (any case) uses
                // HopesGoldBean. Every other type, including the null type of H02A1 search rows,
                // is marked "未找到" without any request.
                if ("h02a".equalsIgnoreCase(deviceType)) {
                    BmobQuery<H02A1Bean> bmobQuery = new BmobQuery<>();
                    bmobQuery.addWhereEqualTo("bluetoothAddress", garroviaDevice.getBluetoothAddress());
                    bmobQuery.findObjects(new FindListener<H02A1Bean>() {
                        @Override
                        public void done(List<H02A1Bean> list, BmobException e) {
                            // An error or an empty result marks the row "未找到". Otherwise the first
                            // matching record is reset.
                            if (e == null && list != null && list.size() > 0){
                                if (list != null){
                                    H02A1Bean h02A1Bean = list.get(0);
                                    h02A1Bean.setAuth_time_count(0);
                                    // The update is sent by the record's objectId. Whether it
                                    // succeeds or fails, the row is redrawn and the walk moves on,
                                    // so one failed update does not stop the batch.
                                    h02A1Bean.update(h02A1Bean.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null){
                                                garroviaDevice.setResult("成功");
                                            }else {
                                                garroviaDevice.setResult("失败");
                                            }
                                            // The index captured for this step is redrawn. It
                                            // equals batchIndex until the increment on the next
                                            // line.
                                            deviceAdapter.notifyItemChanged(index);
                                            clearDevice(datas, ++batchIndex);
                                        }
                                    });
                                }
                            }else {
                                garroviaDevice.setResult("未找到");
                                deviceAdapter.notifyItemChanged(index);
                                clearDevice(datas, ++batchIndex);
                            }
                        }
                    });
                }else {
                    if ("hopes1".equalsIgnoreCase(deviceType)) {
                        BmobQuery<HopesGoldBean> hopesGoldQuery = new BmobQuery<>();
                        hopesGoldQuery.addWhereEqualTo("bluetoothAddress", garroviaDevice.getBluetoothAddress());
                        hopesGoldQuery.findObjects(new FindListener<HopesGoldBean>() {
                            @Override
                            public void done(List<HopesGoldBean> list, BmobException e) {
                                if (e == null && list != null && list.size() > 0){
                                    if (list != null){
                                        HopesGoldBean hopesGoldBean = list.get(0);
                                        String version = hopesGoldBean.getVersion();
                                        String trustUser = hopesGoldBean.getTrustUser();
                                        // The batch reset is stricter than the single-row dialog.
                                        // It needs both a version containing "3.3.3" and trustUser
                                        // equal to "A" in any case; every other record is marked
                                        // "app不是最新" and left unchanged, as is one with no version.
                                        if (version != null && version.contains("3.3.3") && "A".equalsIgnoreCase(trustUser)){
                                            hopesGoldBean.setAuth_time_count(0);
                                            hopesGoldBean.update(hopesGoldBean.getObjectId(), new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {
                                                    if (e == null){
                                                        garroviaDevice.setResult("成功");
                                                    }else {
                                                        garroviaDevice.setResult("失败");
                                                    }
                                                    deviceAdapter.notifyItemChanged(index);
                                                    clearDevice(datas, ++batchIndex);
                                                }
                                            });
                                        }else {
                                            // Records that fail the version and trust check get
                                            // this result, and no update is sent; the walk
                                            // continues with the next row.
                                            garroviaDevice.setResult("app不是最新");
                                            deviceAdapter.notifyItemChanged(index);
                                            clearDevice(datas, ++batchIndex);
                                        }
                                    }
                                }else {
                                    garroviaDevice.setResult("未找到");
                                    deviceAdapter.notifyItemChanged(index);
                                    clearDevice(datas, ++batchIndex);
                                }
                            }
                        });
                    }else {
                        // Rows whose type matches neither table are marked without a request, and
                        // the walk advances at once.
                        garroviaDevice.setResult("未找到");
                        deviceAdapter.notifyItemChanged(index);
                        clearDevice(datas, ++batchIndex);
                    }
                }
            }
        }
    }

    /**
     * Drops the pending search, page load and search results, then releases the view bindings made
     * in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchHandler.removeCallbacksAndMessages(null);
        pageHandler.removeCallbacksAndMessages(null);
        // clear disposes every subscription it holds; the container itself stays usable.
        disposables.clear();
        if (unbinder != null){
            unbinder.unbind();
        }
    }

    /**
     * The search matches any Bluetooth address that contains the text, unlike the exact-address
     * lookups elsewhere. The checked radio button chooses the table, and when neither is checked
     * nothing runs.
     */
    private void queryDevice(String text){
        if (TextUtils.isEmpty(text)){
            return;
        }
        if (rbH02A1.isChecked()){
            BmobQuery<H02A1Bean> bmobQuery = new BmobQuery<>();
            bmobQuery.addWhereContains("bluetoothAddress", text);
            // The request runs on the io scheduler, the records are converted to rows on that same
            // thread, and the results are delivered on the main thread, where the adapter is
            // updated.
            Observable<List<H02A1Bean>> listObservable = bmobQuery.findObjectsObservable(H02A1Bean.class);
            // The H02A1 results are mapped into GarroviaDevice rows and appended to the adapter's
            // current list rather than replacing it.
            listObservable.subscribeOn(Schedulers.io())
                    .map(ClearRemoteDeviceActivity::toDevices)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<GarroviaDevice>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is registered here, so onDestroy can cancel it
                            // before a late result reaches the adapter.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(List<GarroviaDevice> list) {
                            Log.d(TAG, "list: " + list.toString());
                            deviceAdapter.addData(list);
                            deviceAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failed searches are only logged; the list and the views stay as they
                            // were.
                            Log.d(TAG, "e: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }else {
            // This path uses the same pipeline as the H02A1 branch above, but reads from the
            // HopesGoldBean table.
            if (rbHopes1.isChecked()){
                BmobQuery<HopesGoldBean> bmobQuery = new BmobQuery<>();
                bmobQuery.addWhereContains("bluetoothAddress", text);
                Observable<List<HopesGoldBean>> listObservable = bmobQuery.findObjectsObservable(HopesGoldBean.class);
                listObservable.subscribeOn(Schedulers.io())
                        .map(ClearRemoteDeviceActivity::toDevices)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<GarroviaDevice>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(List<GarroviaDevice> list) {
                                Log.d(TAG, "list: " + list.toString());
                                deviceAdapter.addData(list);
                                deviceAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "e: " + e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    /** The found records as the adapter's GarroviaDevice rows; a Hope-S1 row is typed "hopes1". */
    private static List<GarroviaDevice> toDevices(List<? extends GarroviaDevice> beans){
        // Both bean types pass through this method, so each is a GarroviaDevice subtype. Each
        // record is copied into a new row, and no result text is set. Because an H02A1 row gets a
        // null type, a row tap looks it up in H02A1Bean, while clearDevice marks it "未找到".
        List<GarroviaDevice> list = new ArrayList<>();
        for (GarroviaDevice bean : beans){
            GarroviaDevice garroviaDevice = new GarroviaDevice();
            garroviaDevice.setBluetoothAddress(bean.getBluetoothAddress());
            garroviaDevice.setMcu_id(bean.getMcu_id());
            garroviaDevice.setAuth_time_count(bean.getAuth_time_count());
            garroviaDevice.setAuthPhoneNumber(bean.getAuthPhoneNumber());
            garroviaDevice.setFactoryDate(bean.getFactoryDate());
            garroviaDevice.setPhoneInfo(bean.getPhoneInfo());
            garroviaDevice.setObjectId(bean.getObjectId());
            garroviaDevice.setDeviceType(bean instanceof HopesGoldBean ? "hopes1" : null);
            list.add(garroviaDevice);
        }
        return list;
    }
}
