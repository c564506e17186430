/*
 * Binds each ApprovalUser row of the approved-user list into item_approved. It builds on
 * BaseAdapter with no starting list, so rows arrive through addDatas or addData. Approval details
 * are filled only for approved entries. The remove area is shown or hidden by the permission flag,
 * and the remove button passes the row's bean and position to a listener set from outside.
 */
package com.garrovia.hanfangbio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;

/**
 * 处置已审核人员的管理
 */
public class ApprovalUserAdapter extends BaseAdapter<ApprovalUser> {

    private UnApprovalUserAdapter.OnApprovalClickListener onClickListener;
    private Boolean isManager;

    public ApprovalUserAdapter(Context context) {
        super(context, R.layout.item_approved, null);
    }

    @Override
    public void bindHolder(BaseViewHolder viewHolder, ApprovalUser dataBean, int position) {
        if (dataBean.isApprovalStatus()) {
            viewHolder.setTextView(R.id.tv_need_approval, "已审核: " + dataBean.getNeedApprovalNumber());
            viewHolder.setTextView(R.id.tv_approval_date, "审核时间: " + dataBean.getApprovalDate());
            viewHolder.setTextView(R.id.tv_device_name, "设备名称: " + "青禾熏疗仪");
        }

        // isManager is a Boolean that is unboxed here, so setUserPermission must be called before
        // the first bind.
        if (isManager) {
            viewHolder.getView(R.id.rl_remove).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.rl_remove).setVisibility(View.GONE);

        }

        Button btnRemove = viewHolder.getButton(R.id.btn_remove);
        // The listener is read when the click happens, so a listener set after binding still
        // receives clicks.
        btnRemove.setOnClickListener(view -> {
            if (onClickListener != null) {
                onClickListener.onClick(btnRemove, dataBean, position);
            }
        });
    }

    public void setUserPermission(Boolean isManager){
        this.isManager = isManager;
    }

    public void setOnClickListener(UnApprovalUserAdapter.OnApprovalClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnApprovalClickListener {
        void onClick(View view, ApprovalUser dataBean, int position);
    }
}
