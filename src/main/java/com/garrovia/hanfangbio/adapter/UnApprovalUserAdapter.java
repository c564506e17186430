/*
 * Renders pending authorization requests from BaseAdapter's list, showing per row the number
 * awaiting review, the request time and the device type. The approve and cancel buttons are shown
 * only when setUserPermission has marked the user as a manager. A click on either button goes to
 * the OnApprovalClickListener with the button, the row's ApprovalUser and the position. The
 * button's tag (1 or 2) lets a single listener tell the two buttons apart.
 */
package com.garrovia.hanfangbio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;

/**
 * 处置待审核的授权请求：管理者可以取消或同意。
 */
public class UnApprovalUserAdapter extends BaseAdapter<ApprovalUser> {

    /**
     * View tags of the two buttons, read by the click listener: 1 cancels, 2 approves.
     */
    private static final int TAG_CANCEL = 1;
    private static final int TAG_APPROVAL = 2;

    private OnApprovalClickListener onClickListener;
    /**
     * A later change reaches only rows bound after it; rows already on screen keep their old
     * visibility until rebound.
     */
    private Boolean isManager;

    /**
     * Starts with no list. The item count stays zero until data is added through BaseAdapter.
     */
    public UnApprovalUserAdapter(Context context) {
        super(context, R.layout.item_unapproved, null);
    }

    @Override
    public void bindHolder(BaseViewHolder viewHolder, ApprovalUser dataBean, int position) {
        viewHolder.setTextView(R.id.tv_need_approval, "待审核: " + dataBean.getNeedApprovalNumber());
        viewHolder.setTextView(R.id.tv_approval_date, "申请时间: " + dataBean.getApprovalDate());
        viewHolder.setTextView(R.id.tv_device_name, "设备类型: " + dataBean.getDeviceType());

        // isManager is unboxed here, so setUserPermission must be called before the first bind.
        if (isManager) {
            viewHolder.getView(R.id.rl_approval).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.rl_approval).setVisibility(View.GONE);
        }

        // Listeners are set again on each bind, replacing those left from the item this holder
        // showed before. They capture dataBean and position as of this bind, so rows that move
        // without a rebind report the old position.
        Button btnCancel = viewHolder.getButton(R.id.btn_cancel);
        btnCancel.setTag(TAG_CANCEL);
        btnCancel.setOnClickListener(view -> {
            // The listener is read at click time, so setOnClickListener may be called after rows
            // are bound.
            if (onClickListener != null) {
                onClickListener.onClick(btnCancel, dataBean, position);
            }
        });

        Button btnApproval = viewHolder.getButton(R.id.btn_approval);
        btnApproval.setTag(TAG_APPROVAL);
        btnApproval.setOnClickListener(view -> {
            if (onClickListener != null) {
                onClickListener.onClick(btnApproval, dataBean, position);
            }
        });
    }

    public void setUserPermission(Boolean isManager) {
        this.isManager = isManager;
    }

    public void setOnClickListener(OnApprovalClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnApprovalClickListener {
        void onClick(View view, ApprovalUser dataBean, int position);
    }
}
