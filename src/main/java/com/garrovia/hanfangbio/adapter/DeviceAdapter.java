/*
 * Shows a paged list of GarroviaDevice rows followed by one footer row that reports the loading
 * state. The item count is therefore one more than the data size. Positions below the data size
 * bind as device rows with a click callback. The last position binds the footer, whose text and
 * visibility depend on hasMore and on whether any data is loaded. Pages are appended through
 * updateList or addData, and both refresh the whole list. resetDatas swaps in an empty list
 * without a refresh. After binding, a caller can read isFadeTips to learn whether the footer
 * showed the end-of-data message.
 */
package com.garrovia.hanfangbio.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<GarroviaDevice> datas = new ArrayList<>();
    private Handler mHandler = new Handler();
    private int normalType = 0; // 第一种ViewType，正常的item
    private int footType = 1; // 第二种ViewType，底部刷新
    /**
     * Decides which footer state is bound; it is set by the constructor and by updateList.
     */
    private boolean hasMore = false;
    private OnItemClickListener mOnItemClickListener;

    private boolean fadeTips = false;//完成刷新时，是否淡出

    public DeviceAdapter(boolean hasMore){
        this.hasMore = hasMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == normalType) {
            return new NormalViewHodler(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_device, parent, false));
        }
        return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_layout, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 devices the count is 6, so position 5 is the footer; with no devices, position 0
        // is the footer.
        if (position == getItemCount() - 1) {
            return footType;
        }
        return normalType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NormalViewHodler) {
            final GarroviaDevice device = datas.get(position);
            NormalViewHodler normalViewHodler = (NormalViewHodler) holder;
            normalViewHodler.tvResult.setText(device.getResult());
            normalViewHodler.tvDeviceId.setText("设备类型: " + device.getDeviceType());
            normalViewHodler.tvBluetoothAddress.setText("设备蓝牙地址: " + device.getBluetoothAddress());
            normalViewHodler.tvPhoneNumber.setText("客户电话号码: " + device.getAuthPhoneNumber());
            // The position is read at click time, so it follows rows removed above this one.
            holder.itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, device, holder.getAdapterPosition());
                }
            });
        } else if (hasMore == true) {// 显示加载更多
            // When more pages are expected, the footer is shown and fadeTips is cleared. The
            // loading text is written only when data exists, so with an empty list the footer
            // keeps whatever text it already had.
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            footViewHolder.itemView.setVisibility(View.VISIBLE);
            fadeTips = false;
            if (datas.size() > 0) {
                footViewHolder.tvFootTitle.setText("正在加载更多...");
            }
        } else {
            // When no more pages are expected, a non-empty list shows the end-of-data message and
            // sets fadeTips, while an empty list hides the footer.
            if (datas.size() > 0) {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                footViewHolder.itemView.setVisibility(View.VISIBLE);
                footViewHolder.tvFootTitle.setText("没有更多数据了...");
                fadeTips = true;
            } else {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                footViewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer row.
        return datas == null ? 0 : datas.size() + 1;
    }

    /**
     * Equals the footer's position, because device rows take positions 0 to size-1; for example, 5
     * devices gives 5.
     */
    public int getRealLastPosition() {
        return datas.size();
    }


    /**
     * Reflects the most recent footer bind, so it means something only after the footer has been
     * bound at least once.
     */
    public boolean isFadeTips() {
        return fadeTips;
    }

    /**
     * 重置列表
     */
    public void resetDatas() {
        // Nothing is notified here; the next updateList or addData appends to this fresh list and
        // refreshes the view.
        datas = new ArrayList<>();
    }

    /**
     * 更新列表
     */
    public void updateList(List<GarroviaDevice> newDatas, boolean hasMore) {
        // New devices are appended, not substituted, so a full reload needs resetDatas first. A
        // null list adds nothing but still updates hasMore and refreshes.
        if (newDatas != null) {
            datas.addAll(newDatas);
        }
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * 更新数据
     */
    public void addData(List<GarroviaDevice> datas) {
        // Unlike updateList, this leaves hasMore unchanged.
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public static class NormalViewHodler extends RecyclerView.ViewHolder {
        public final TextView tvResult;
        public final TextView tvDeviceId;
        public final TextView tvBluetoothAddress;
        public final TextView tvPhoneNumber;

        public NormalViewHodler(View itemView) {
            super(itemView);
            tvResult = itemView.findViewById(R.id.tv_result);
            tvDeviceId = itemView.findViewById(R.id.tv_deviceId);
            tvBluetoothAddress = itemView.findViewById(R.id.tv_bluetoothAddress);
            tvPhoneNumber = itemView.findViewById(R.id.tv_phone_number);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFootTitle;
        public FootViewHolder(View itemView) {
            super(itemView);
            tvFootTitle = itemView.findViewById(R.id.tv_load_more);
        }
    }

    public List<GarroviaDevice> getDatas() {
        return datas;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, GarroviaDevice returnDevice, int position);
    }

}
