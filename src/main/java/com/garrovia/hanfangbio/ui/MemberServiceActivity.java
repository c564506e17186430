/*
 * Lets the user pick a membership duration, pays for it through the Alipay SDK, and then records
 * the payment against the paired Bluetooth device in Bmob. loadData fetches the plan list, and
 * parseJson takes the first record and preselects its third discount. Adapter clicks move a single
 * selected state, while updateTotalPrice shows the price and remembers the choice in
 * memberServiceDiscount. The pay button posts phone number, Bluetooth address, duration and
 * service id; the order string that comes back goes to PayTask on a background thread, and its
 * result returns through mHandler. On success parsePayResult updates the device row whose
 * Bluetooth address matches, then opens GenerateTimeCodeActivity.
 */
package com.garrovia.hanfangbio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.adapter.MemberServiceAdapter;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.constant.Constants;
import com.garrovia.hanfangbio.data.bean.AlipayResult;
import com.garrovia.hanfangbio.data.bean.H02A1Bean;
import com.garrovia.hanfangbio.data.bean.HopesGoldBean;
import com.garrovia.hanfangbio.data.bean.MemberServiceDiscount;
import com.garrovia.hanfangbio.data.bean.OrderInfo;
import com.garrovia.hanfangbio.data.bean.PayResult;
import com.garrovia.hanfangbio.data.bean.Record;
import com.garrovia.hanfangbio.data.bean.Result;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.utils.MutilViewSelectUtils;
import com.garrovia.hanfangbio.utils.NetConstants;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 开通会员页面
 */
public class MemberServiceActivity extends BaseActivity {

    private static final String URL = "http://member-service.example/member/service/list?current=1&size=10";
    private static final String BASE_URL = "http://member-service.example";
    private static final String PAY_URL = BASE_URL + "/member/open";
    /**
     * what value marks the Message that carries PayTask's result, so that mHandler can pick it
     * out.
     */
    private static final int SDK_PAY_FLAG = 1;

    @BindView(R.id.hf_toolbar)
    GarroviaBioToolbar mHfToolbar;
    @BindView(R.id.loading)
    ProgressBar mLoading;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_price)
    TextView mTvPrice;
    @BindView(R.id.btn_pay)
    Button mBtnPay;
    @BindView(R.id.cb_alipay)
    AppCompatCheckBox mCbAlipay;

    private TextView mTvResult;

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and can
     * safely show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map<String, String> that payV2 returned on the worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        parsePayResult(resultInfo);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtils.showShort("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private MemberServiceAdapter memberServiceAdapter;
    private final MutilViewSelectUtils mutilViewSelectUtils = new MutilViewSelectUtils();
    private final Gson gson = new Gson();
    /**
     * The first record of the list response. Its service id is sent by pay, and it stays null
     * until parseJson has run.
     */
    private Record record;
    /**
     * The one discount currently marked as selected, and its adapter position (-1 before data
     * loads). They are used to clear the old selection when another is chosen.
     */
    private MemberServiceDiscount lastMemberServiceDiscount;
    private int lastPosition = -1;

    private void parsePayResult(String resultInfo) {
        // 支付成功后，更新设备的授权信息
        AlipayResult alipayResult = null;
        try {
            // fromJson can return null for empty input, and a parse error is caught and leaves
            // null; both cases end at the check below.
            alipayResult = gson.fromJson(resultInfo, AlipayResult.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (alipayResult == null) {
            ToastUtils.showLong("支付成功，但未找到设备，请联系售后");
            return;
        }
        // 支付宝返回的时间戳，作为开始使用时间
        String timeStamp = alipayResult.getAlipay_trade_app_pay_response().getTimestamp();
        SPUtils spUtils = SPUtils.getInstance("sp_ble");
        String bluetoothAddress = spUtils.getString("sp_mac_address");
        // The current device id decides which Bmob table is searched by Bluetooth address: 6 uses
        // HopesGoldBean, 5 uses H02A1Bean, and any other id only shows a toast.
        byte deviceNumber = Dispatcher.getInstance().getCurrentDeviceId();
        if (deviceNumber == 6) {
            BmobQuery<HopesGoldBean> hopesGoldBeanBmobQuery = new BmobQuery<>();
            hopesGoldBeanBmobQuery.addWhereEqualTo("bluetoothAddress", bluetoothAddress);
            hopesGoldBeanBmobQuery.findObjects(new FindListener<HopesGoldBean>() {
                @Override
                public void done(List<HopesGoldBean> list, BmobException e) {
                    // Only the first matching row is updated. A query error or an empty result
                    // ends with no message.
                    if (e == null && list != null && list.size() > 0) {
                        HopesGoldBean hopesGoldBean = list.get(0);
                        // 此时找到了设备，对设备就可以操作了
                        hopesGoldBean.setAuth_time_count(0);
                        hopesGoldBean.setFactoryDate(timeStamp);
                        hopesGoldBean.setPayStatus(true);
                        hopesGoldBean.setDuration(duration);
                        hopesGoldBean.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                // Moves on only after the Bmob update succeeds. A failed update
                                // leaves the user on this screen.
                                if (e == null) {
                                    generateTiemCode();
                                }
                            }
                        });
                    }
                }
            });
        } else if (deviceNumber == 5) {
            BmobQuery<H02A1Bean> h02A1BeanBmobQuery = new BmobQuery<>();
            h02A1BeanBmobQuery.addWhereEqualTo("bluetoothAddress", bluetoothAddress);
            h02A1BeanBmobQuery.findObjects(new FindListener<H02A1Bean>() {
                @Override
                public void done(List<H02A1Bean> list, BmobException e) {
                    if (e == null && list != null && list.size() > 0) {
                        H02A1Bean h02A1Bean = list.get(0);
                        h02A1Bean.setAuth_time_count(0);
                        h02A1Bean.setFactoryDate(timeStamp);
                        h02A1Bean.setPayStatus(true);
                        h02A1Bean.setDuration(duration);
                        h02A1Bean.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    generateTiemCode();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            ToastUtils.showShort("您已经完成支付，但设备出错，请联系售后");
        }
    }

    private void generateTiemCode() {
        ActivityUtils.startActivity(new Intent(this, GenerateTimeCodeActivity.class));
        // Finishing here means that backing out of the time-code screen does not return to this
        // payment page.
        finish();
    }

    @Override
    public int loadLayoutid() {
        return R.layout.activity_memeber_service;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Order matters: the adapter must exist before loadData's callback fills it and before
        // initListener attaches the click listener to it.
        init();
        loadData();
        initListener();
    }

    private void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        memberServiceAdapter = new MemberServiceAdapter();
        mRecyclerView.setAdapter(memberServiceAdapter);
    }

    private void loadData() {
        Request request = new Request.Builder().url(NetConstants.getMemeberList()).build();
        Call call = NetConstants.getHttpClient().newCall(request);
        mLoading.setVisibility(View.VISIBLE);
        // OkHttp runs these callbacks on a worker thread, so every view change is posted through
        // runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("BaseActivity", "onFailure: " + e.getMessage());
                runOnUiThread(() -> {
                    mLoading.setVisibility(View.GONE);
                    ToastUtils.showShort("加载数据失败");
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A status other than 200 only hides the spinner and shows no message.
                if (response.code() == 200) {
                    String responseBody = response.body().string();
                    Log.d("BaseActivity", "onResponse: " + responseBody);
                    parseJson(responseBody);
                } else {
                    runOnUiThread(() -> {
                        mLoading.setVisibility(View.GONE);
                    });
                }
            }
        });
    }

    /**
     * 解析Json内容
     */
    private void parseJson(String jsonStr) {
        Result result = null;
        try {
            result = gson.fromJson(jsonStr, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The spinner is hidden whether or not parsing succeeded.
        runOnUiThread(() -> {
            mLoading.setVisibility(View.GONE);
        });
        if (result == null) {
            // 解析失败
            return;
        }
        Log.e("BaseActivity", "parseJson: " + result.getData().getRecords().toString());
        Result finalResult = result;
        // Expects at least one record, and at least three discounts in that first record, because
        // the items are read by index.
        runOnUiThread(() -> {
            List<Record> sources = finalResult.getData().getRecords();
            record = sources.get(0);
            List<MemberServiceDiscount> memberServiceDiscounts = record.getMemberServiceDiscounts();
            MemberServiceDiscount memberServiceDiscount = memberServiceDiscounts.get(2); // 默认选择第三项
            memberServiceDiscount.setStatus(true);
            // Keeps lastPosition in step with the preselected index so that a later click can
            // clear that item.
            lastPosition = 2;
            lastMemberServiceDiscount = memberServiceDiscount;
            memberServiceAdapter.addSource(sources);
            updateTotalPrice(memberServiceDiscount);
        });
    }

    private void initListener(){
        mHfToolbar.setOnLeftImageListener(view -> finish());
        // Example: with index 2 selected, tapping index 0 clears index 2 and redraws it, marks and
        // redraws index 0, records 0 as the last position and updates the price. Tapping index 2
        // while it is selected finds the same object with status already true and returns.
        memberServiceAdapter.setOnItemClicklistener((view, memberServiceDiscount, position) -> {
            // 找到之前的时长选项，和当前选择的项目 比较，如果两个不一样，则设置之前的项目的状态
            if (lastMemberServiceDiscount != null) {
                if (memberServiceDiscount != lastMemberServiceDiscount) {
                    // 说明当前选择的不是之前选择的。那么就要把之前的状态取消
                    lastMemberServiceDiscount.setStatus(false);
                    memberServiceAdapter.notifyItemChanged(lastPosition);
                }
            }
            /**
             * 如果当前选择的选项是已经选择的，则不处理
             */
            if (memberServiceDiscount.isStatus()){
                return;
            }
            memberServiceDiscount.setStatus(true);
            memberServiceAdapter.notifyItemChanged(position);
            // 设置状态完成，需要更新之前的记录
            lastMemberServiceDiscount = memberServiceDiscount;
            lastPosition = position;
            updateTotalPrice(memberServiceDiscount);
        });

        mBtnPay.setOnClickListener(view -> {
            // A device id of -1 is treated as "no device selected".
            if (Dispatcher.getInstance().getCurrentDeviceId() == -1){
                ToastUtils.showShort("支付失败，请选择设备");
                return;
            }
            if (!mCbAlipay.isChecked()){
                ToastUtils.showShort("您还未选择支付方式");
                return ;
            }
            // Uses the discount remembered by updateTotalPrice, which stays null until the list
            // has loaded.
            pay(memberServiceDiscount);
        });
    }

    // 更新总价
    private void updateTotalPrice(MemberServiceDiscount discount) {
        // The amount is read on the caller's thread, and the label concatenates the double, so 99
        // shows as "总金额: ¥99.0".
        double totalAmount = discount.getTotalAmount();
        runOnUiThread(() -> {
            mTvPrice.setText("总金额: ¥" + totalAmount);
            // Assigned on the UI thread, so the pay button sees the new choice once this posted
            // runnable has run.
            memberServiceDiscount = discount;
        });
    }

    /**
     * The priced discount last shown; the pay button passes it to pay().
     */
    private MemberServiceDiscount memberServiceDiscount;
    /**
     * Set by pay() before the request, so that parsePayResult can write it to the device row after
     * Alipay returns.
     */
    private int duration;


    private void pay(MemberServiceDiscount memberServiceDiscount) {
        // 发起支付请求
        /**
         * 先获取时长，服务id， 手机号码， 蓝牙地址
         */
        SPUtils spUtils = SPUtils.getInstance("login");
        // The login phone number is sent both as mobile and as userId.
        String phoneNumber = spUtils.getString(Constants.LOGIN_PHONE);
        SPUtils spUtils1 = SPUtils.getInstance("sp_ble");
        String bleAddress = spUtils1.getString("sp_mac_address"); // 蓝牙地址
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(bleAddress)) {
            ToastUtils.showShort("支付失败");
            return;
        }

        duration = memberServiceDiscount.getDuration();
        String serviceId = record.getServiceId();
        Log.d("BaseActivity", "pay: 开通时长: " + duration + " 服务ID: " + serviceId + " 手机号码: " + phoneNumber + "蓝牙地址: " + bleAddress);
        Map<String, Object> params = new HashMap<>();
        params.put("bleAddr", bleAddress);
        params.put("duration", duration);
        params.put("mobile", phoneNumber);
        params.put("serviceId", serviceId);
        params.put("userId", phoneNumber);
        // Gson serialises the map into one JSON object, which is posted as a UTF-8 body to
        // NetConstants.open().
        String json = gson.toJson(params);
        Log.d("BaseActivity", "pay 生成的参数: " + json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(NetConstants.open())
                .method("POST", body)
                .build();
        NetConstants.getHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure is only logged, and the user sees no message.
                Log.d("BaseActivity", "支付失败onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read before the status check, so it is logged in every case.
                String responseBody = response.body().string();
                Log.d("BaseActivity", "支付结果onResponse: " + responseBody);
                if (response.code() == 200) {

                    // 从服务端中拿到订单信息，然后开始调用支付请求页面。
                    parseResponseBody(responseBody);
                } else {
                    ToastUtils.showShort("支付失败，请联系售后.");
                }
            }
        });
    }

    // 解析响应体
    private void parseResponseBody(String responseBody){
        OrderInfo orderInfo = null;
        try {
            orderInfo = gson.fromJson(responseBody, OrderInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (orderInfo == null){
            ToastUtils.showShort("支付失败，请联系售后.");
            return ;
        }
        // data is the order string passed unchanged to payV2.
        final String orderInfoParms = orderInfo.getData();
        // An empty order string ends the flow with only a log line.
        if (TextUtils.isEmpty(orderInfoParms)){
            Log.d("BaseActivity", "orderInfoParms 为空: ");
            return ;
        }
        Log.d("BaseActivity", "订单参数: " + orderInfoParms);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberServiceActivity.this);
                // payV2 blocks until the payment UI finishes, so it must not run on the main
                // thread. true asks the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(orderInfoParms, true);
                Log.e("BaseActivity", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map back to the main thread, where mHandler checks its status.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Executors.newSingleThreadExecutor().execute(runnable);

    }
}
