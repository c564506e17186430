/*
 * Shows a list of time codes in a RecyclerView, each row an image of the code with its text
 * beneath it, inflated from item_time_code. The adapter owns the list. addTimeCodes replaces its
 * whole contents and getTimCodes hands out that same live list, so onBindViewHolder reads whatever
 * either path left there. The RecyclerView learns of changes only when the caller sends a notify
 * call.
 */
package com.garrovia.hanfangbio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.data.bean.TimeCodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间码列表：每一项显示时间码二维码及其下方的文字。
 */
public class TimeCodeAdapter extends RecyclerView.Adapter<TimeCodeAdapter.TimeCodeViewHolder> {

    /**
     * The list is final and never swapped, so a list returned by getTimCodes stays the one the
     * adapter reads across addTimeCodes calls.
     */
    private final List<TimeCodeBean> timeCodes = new ArrayList<>();

    /**
     * Replaces the shown codes with the given ones: each generation starts a new set. Does not
     * notify, so callers must.
     */
    public void addTimeCodes(List<TimeCodeBean> timeCodeBeans) {
        // Clearing before addAll keeps earlier codes from carrying over. A null argument makes
        // addAll throw after the clear, which leaves the list empty.
        timeCodes.clear();
        timeCodes.addAll(timeCodeBeans);
    }

    public List<TimeCodeBean> getTimCodes() {
        return timeCodes;
    }

    @Override
    public TimeCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_code, parent, false);
        return new TimeCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeCodeViewHolder holder, int position) {
        // The position indexes timeCodes directly; this holds because getItemCount reports its
        // size.
        TimeCodeBean timeCodeBean = timeCodes.get(position);
        holder.mIvTimeCode.setImageBitmap(timeCodeBean.timeBitmap);
        holder.mTvTimeCode.setText(timeCodeBean.text);
    }

    @Override
    public int getItemCount() {
        return timeCodes.size();
    }

    public final class TimeCodeViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mIvTimeCode;
        public final TextView mTvTimeCode;

        public TimeCodeViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in item_time_code, otherwise findViewById gives null and binding
            // throws.
            mIvTimeCode = itemView.findViewById(R.id.iv_time_code);
            mTvTimeCode = itemView.findViewById(R.id.tv_time_code);
        }
    }
}
