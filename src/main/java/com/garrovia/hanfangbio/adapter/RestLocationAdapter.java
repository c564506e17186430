/*
 * Lists GarroviaDevice entries with their authorized phone number, Bluetooth address and city, and
 * reports taps to an optional listener. addDatas keeps the caller's list reference and refreshes
 * everything. Later changes the caller makes to that list therefore appear at the next refresh,
 * and a null list counts as no rows.
 */
package com.garrovia.hanfangbio.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;

import java.util.List;

public class RestLocationAdapter extends RecyclerView.Adapter<RestLocationAdapter.MyViewHodler> {

    private List<GarroviaDevice> datas;
    private OnItemClickListener mOnItemClickListener;

    public void addDatas(List<GarroviaDevice>  datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reset_location_adapter, parent, false);
        return new MyViewHodler(view);
    }

    @Override
    public void onBindViewHolder(MyViewHodler holder, int position) {
        GarroviaDevice garroviaDevice = datas.get(position);
        holder.mTvPhoneNumber.setText("电话号码: " + garroviaDevice.getAuthPhoneNumber());
        holder.mTvBluetoothAddress.setText("蓝牙地址：" + garroviaDevice.getBluetoothAddress());

        // TextUtils.isEmpty treats null and the empty string alike, so either shows the
        // unknown-city text instead of printing null.
        if (TextUtils.isEmpty(garroviaDevice.getCity())){
            holder.mTvLocation.setText("当前城市未知");
        } else {
            holder.mTvLocation.setText("当前城市所在地: " + garroviaDevice.getCity());
        }

        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // position is the value captured at this bind. Because addDatas rebinds every row,
                // it matches the list after each refresh.
                mOnItemClickListener.onItemClick(holder.itemView, garroviaDevice, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public class MyViewHodler extends RecyclerView.ViewHolder {

        public final TextView mTvPhoneNumber;
        public final TextView mTvBluetoothAddress;
        public final TextView mTvLocation;

        public MyViewHodler(View view) {
            super(view);
            this.mTvPhoneNumber = view.findViewById(R.id.tv_phone_number);
            this.mTvBluetoothAddress = view.findViewById(R.id.tv_bluetoothAddress);
            this.mTvLocation = view.findViewById(R.id.tv_location);
        }
    }

    /**
     * The listener is read when a click happens, so it can be set or replaced at any time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, GarroviaDevice garroviaDevice, int position);
    }
}
