/*
 * Shows a single paid-order summary. addSource stores one PaidBean and refreshes, after which the
 * adapter reports one row, or none while no bean is set. The row lists the bean's mobile number,
 * its duration in months and its trade number.
 */
package com.garrovia.hanfangbio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.data.bean.PaidBean;

public class PaidAdapter extends RecyclerView.Adapter<PaidAdapter.PaidViewHodler> {

    private PaidBean bean;

    public void addSource(PaidBean bean) {
        this.bean = bean;
        notifyDataSetChanged();
    }

    @Override
    public PaidViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paid_adapter, parent, false);
        return new PaidViewHodler(view);
    }

    @Override
    public void onBindViewHolder(PaidViewHodler holder, int position) {
        holder.mTvPhoneNumber.setText("手机号码: " + bean.getMobile());
        // The duration is shown as a count of months followed by 个月.
        holder.mTvDuration.setText("开通时长: " + bean.getDuration() + "个月");
        holder.mTvTradeNo.setText("订单编号: " + bean.getTradeNo());
    }

    @Override
    public int getItemCount() {
        // Zero rows before addSource means onBindViewHolder never reads a null bean.
        return bean == null ? 0 : 1;
    }

    public final class PaidViewHodler extends RecyclerView.ViewHolder {

        public TextView mTvPhoneNumber;
        public TextView mTvDuration;
        public TextView mTvTradeNo;

        public PaidViewHodler(View view) {
            super(view);
            this.mTvPhoneNumber = view.findViewById(R.id.tv_phone_number);
            this.mTvDuration = view.findViewById(R.id.tv_duration);
            this.mTvTradeNo = view.findViewById(R.id.tv_trade_no);
        }
    }
}
