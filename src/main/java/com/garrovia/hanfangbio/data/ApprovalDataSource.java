package com.garrovia.hanfangbio.data;

import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;

import java.util.List;

/**
 * 处理授权请求相关的逻辑
 */
public interface ApprovalDataSource {

    /**
     * 授权请求
     *
     * @param manager
     * @param approvalUser
     * @param callback
     */
    void approval(ApprovalManager manager, ApprovalUser approvalUser, onSaveApprovalUserCallback callback);

    /**
     * 取消授权
     *
     * @param manager
     * @param approvalUser
     * @param callback
     */
    void cancelApproval(ApprovalManager manager, ApprovalUser approvalUser, onSaveApprovalUserCallback callback);

    /**
     * 删除授权
     *
     * @param manager
     * @param approvalUser
     * @param callback
     */
    void removeApproval(ApprovalManager manager, ApprovalUser approvalUser, onSaveApprovalUserCallback callback);

    /**
     * 当前手机号码的被授权的用户
     *
     * @param phoneNumber
     * @param callback
     */
    void loadApprovalUser(String phoneNumber, LoadApprovalUserCallback callback);

    /**
     * 当前手机号码的授权管理者
     *
     * @param phoneNumber
     * @param callback
     */
    void loadApprovalManager(String phoneNumber, LoadApprovalManagerCallback callback);


    /**
     * Result of approval, cancelApproval and removeApproval; success carries a number string and
     * failure a message string.
     */
    interface onSaveApprovalUserCallback {
        void onSaveSuccessful(String number);

        void onSaveFail(String msg);
    }

    /**
     * Through ApprovalRepository, a null list fires neither method, while an empty list is still
     * passed to onApprovalUserLoaded.
     */
    interface LoadApprovalUserCallback {
        void onApprovalUserLoaded(List<ApprovalUser> users);

        void onDataNotAvailable();
    }

    /**
     * The loaded manager is passed on as it arrives, with no null check in the repository.
     */
    interface LoadApprovalManagerCallback {
        void onApprovalManagerLoaded(ApprovalManager manager);

        void onDataNotAvailable();
    }

}
