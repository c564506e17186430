/*
 * The three view and presenter pairs each hold a presenter given through setPresenter.
 * ApprovedPresenter and ApprovalPresenter call it from their constructors, so a view has its
 * presenter once the presenter exists.
 */
package com.garrovia.hanfangbio.ui.myapproval;

import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;

import java.util.List;

/**
 * View and Presenter: MyApprovalActivity; View1 and Presenter1: the unapproved page; View2 and
 * Presenter2: the approved page.
 */
public interface ApprovalContact {

    interface View {
        /**
         * ApprovalPresenter calls show and close in pairs, and only when the loading flag changes.
         */
        void showLoaddingDialog();

        void closeLoaddingDialog();

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void loadApprovalUser(String loginPhone);
    }

    interface View1 {
        void onLoadApprovalUser(ApprovalManager approvalManager, List<ApprovalUser> approvalUsers);

        void onSaved(String message);

        void onRemoved(String result);

        void loadFail();

        void onRefreshed();

        void setPresenter(Presenter1 presenter);
    }

    interface Presenter1 {
        void cancelApproval(ApprovalManager approvalManager, ApprovalUser approvalUser);

        void approval(ApprovalManager approvalManager, ApprovalUser approvalUser);

        void loadApprovalUser(String loginPhone);

        void refresh(String loginPhone);
    }

    interface View2 {
        /**
         * ApprovedPresenter passes either the manager or the user list, with null for the other.
         */
        void onLoadApprovalUser(ApprovalManager approvalManager, List<ApprovalUser> approvalUsers);

        void onFinish(String result);

        void loadFail();

        /**
         * ApprovedPresenter calls this for a state with no error, no removal message and no data,
         * which is what a refresh or a save answer produces.
         */
        void onRefreshed();

        void setPresenter(Presenter2 presenter);
    }

    interface Presenter2 {
        void removeApproval(ApprovalManager approvalManager, ApprovalUser approvalUser);

        void refresh(String loginPhone);
    }
}
