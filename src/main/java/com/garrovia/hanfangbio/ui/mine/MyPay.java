/*
 * Lists the purchase records of the device that was last connected. It reads the saved Bluetooth
 * address and asks the server for that device's records with OkHttp. It then parses the data field
 * of the JSON answer into a PaidBean and hands it to the adapter on the main thread. If no address
 * is saved, no request is sent.
 */
package com.garrovia.hanfangbio.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.adapter.PaidAdapter;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.data.bean.PaidBean;
import com.garrovia.hanfangbio.utils.NetConstants;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 已购买的服务：按当前设备的蓝牙地址查询会员服务的购买纪录
 */
public class MyPay extends BaseActivity {

    private PaidAdapter mPaidAdapter;
    private final Gson gson = new Gson();

    @Override
    public int loadLayoutid() {
        return R.layout.activity_my_pay;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        GarroviaBioToolbar mHfToolbar = findViewById(R.id.hf_toolbar);
        mHfToolbar.setOnLeftImageListener(view -> finish());
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPaidAdapter = new PaidAdapter();
        mRecyclerView.setAdapter(mPaidAdapter);
        loadData();
    }

    private void loadData() {
        String bleAddress = SPUtils.getInstance("sp_ble").getString("sp_mac_address"); // 蓝牙地址
        // An empty or missing address stops here with a hint, so the list stays empty.
        if (TextUtils.isEmpty(bleAddress)) {
            ToastUtils.showShort("请先连接设备");
            return;
        }
        // 购买纪录接口与开通接口同在 member/ 下
        HttpUrl url = HttpUrl.get(NetConstants.open()).newBuilder("record")
                .addQueryParameter("bleAddr", bleAddress)
                .build();
        // The record URL is resolved relative to the open endpoint's URL, the way a link in a page
        // would be, and the address is added as the bleAddr query parameter.
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the request off the main thread, and both callbacks arrive on an OkHttp
        // thread, so each view change below goes through runOnUiThread.
        NetConstants.getHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("BaseActivity", "onFailure: " + e.getMessage());
                runOnUiThread(() -> ToastUtils.showShort("加载数据失败"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read once as a string, then logged and parsed. It is read before the
                // status check, so an error body is logged too.
                String responseBody = response.body().string();
                Log.d("BaseActivity", "onResponse: " + responseBody);
                PaidBean paidBean = null;
                // Only status 200 is parsed. Any other code, an exception while parsing, or a
                // missing data field leaves paidBean null, and the user then sees the no-records
                // hint.
                if (response.code() == 200) {
                    try {
                        JsonElement data = JsonParser.parseString(responseBody).getAsJsonObject().get("data");
                        paidBean = gson.fromJson(data, PaidBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This effectively final copy lets the lambda capture the parsed result.
                PaidBean finalPaidBean = paidBean;
                runOnUiThread(() -> {
                    if (finalPaidBean == null) {
                        ToastUtils.showShort("没有购买纪录");
                        return;
                    }
                    mPaidAdapter.addSource(finalPaidBean);
                });
            }
        });
    }
}
