/*
 * Shows the membership plans of one Record as equal-width cards, three across the screen.
 * addSource keeps the first record and uses its discount list as the rows, so each bind reads the
 * record's price together with one plan's duration, total and discount. A card's label depends on
 * the plan duration, and its background marks whether the plan is selected. A tap passes the plan
 * and its position to an optional listener.
 */
package com.garrovia.hanfangbio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.data.bean.MemberServiceDiscount;
import com.garrovia.hanfangbio.data.bean.Record;
import com.garrovia.hanfangbio.utils.UIUtils;

import java.util.List;

public class MemberServiceAdapter extends RecyclerView.Adapter<MemberServiceAdapter.MemberServiceViewHolder> {

    private List<MemberServiceDiscount> memberServiceDiscounts;
    private Record record;

    public void addSource(List<Record> records) {
        // Only the first record is used; an empty list throws IndexOutOfBoundsException here.
        this.record = records.get(0);
        memberServiceDiscounts = record.getMemberServiceDiscounts();
        notifyDataSetChanged();
    }

    @Override
    public MemberServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_service_adapter, parent, false);
        return new MemberServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberServiceViewHolder holder, int position) {
        double price = record.getPrice();
        MemberServiceDiscount memberServiceDiscount = memberServiceDiscounts.get(position);
        double discountAmount = memberServiceDiscount.getDiscountAmount();
        int duration = memberServiceDiscount.getDuration();
        double totalAmount = memberServiceDiscount.getTotalAmount();
        // Only durations 3, 12 and 36 are labelled; any other duration leaves both text views
        // unchanged. The 12 case compares the discount with price × 4 and the 36 case with price ×
        // 12; for example, a price of 100 shows ¥400 and ¥1200.
        if (duration == 3) {
            holder.mTvService.setText("1季度: ¥" + totalAmount);
            holder.mTvDiscount.setVisibility(View.GONE);
        } else if (duration == 12){
            holder.mTvDiscount.setVisibility(View.VISIBLE);
            holder.mTvService.setText("1年: ¥" + totalAmount);
            holder.mTvDiscount.setText("优惠: ¥" + discountAmount + "/" + "¥" + price * 4);
        } else if (duration == 36){
            holder.mTvDiscount.setVisibility(View.VISIBLE);
            holder.mTvService.setText("2年: ¥" + totalAmount);
            holder.mTvDiscount.setText("买二送一，共3年," + " 优惠: ¥" + discountAmount + "/" + "¥" + price * 12);
        }

        // The selection status only picks the background here; the listener receives the plan and
        // decides what to change.
        if (memberServiceDiscount.isStatus()) {
            holder.itemView.setBackgroundResource(R.drawable.service_choose_shape);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.service_shape);
        }

        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClicklistener != null) {
                mOnItemClicklistener.onItemClick(v, memberServiceDiscount, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return memberServiceDiscounts == null ? 0 : memberServiceDiscounts.size();
    }

    public final class MemberServiceViewHolder extends RecyclerView.ViewHolder {

        public final TextView mTvService;
        public final TextView mTvDiscount;

        public MemberServiceViewHolder(View itemView) {
            super(itemView);

            // The screen width minus 20dp is split into three cards, each with a 5dp left margin.
            // For example, on a 1080px screen at density 3: (1080 − 60) / 3 = 340px per card plus
            // a 15px margin, so 3 × 355 = 1065px fits.
            int width = (int) (ScreenUtils.getScreenWidth() - UIUtils.convertDpToPixel(20, itemView.getContext())) / 3;
            // Inflating with the parent gives the root RecyclerView.LayoutParams, which extend
            // MarginLayoutParams, so this cast holds.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            params.leftMargin = (int) UIUtils.convertDpToPixel(5, itemView.getContext());
            params.width = width;
            itemView.setLayoutParams(params);

            mTvService = itemView.findViewById(R.id.tv_service);
            mTvDiscount = itemView.findViewById(R.id.tv_discount);
        }
    }


    private OnItemClicklistener mOnItemClicklistener;

    public void setOnItemClicklistener(OnItemClicklistener onItemClicklistener) {
        mOnItemClicklistener = onItemClicklistener;
    }

    public interface OnItemClicklistener {
        void onItemClick(View view, MemberServiceDiscount memberServiceDiscount, int position);
    }
}
