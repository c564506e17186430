/*
 * Lists scanned Device entries in item_device with three pieces of data: the device name (or a
 * placeholder when it is empty), the MAC address, and a three-level signal label derived from
 * RSSI. Tapping a row passes its Device to an optional listener.
 */
package com.garrovia.hanfangbio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.data.bean.Device;

public class DeviceItemAdapter extends BaseAdapter<Device> {

    private OnItemClickListener mOnItemClickListener;

    public DeviceItemAdapter(Context context) {
        super(context, R.layout.item_device, null);
    }

    @Override
    public void bindHolder(BaseViewHolder viewHolder, final Device device, int position) {
        viewHolder.setTextView(R.id.tv_device_name, TextUtils.isEmpty(device.getDeviceName()) ? "未知设备" : device.getDeviceName());
        viewHolder.setTextView(R.id.tv_mac_address, device.getMacAddress());
        int rssi = device.getRssi();
        String strength;
        // RSSI buckets: -70 to 0 is strong, below -70 down to -80 is medium, and everything else
        // is weak, including positive values. For example, -75 is medium and -81 is weak.
        if (rssi >= -70 && rssi <= 0) {
            strength = "强";
        } else if (rssi < -70 && rssi >= -80) {
            strength = "中";
        } else {
            strength = "弱";
        }
        viewHolder.setTextView(R.id.tv_rssi, "信号强度: " + strength);
        viewHolder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(viewHolder.itemView, device);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Device returnDevice);
    }
}
