/*
 * Actions are immutable carriers: every field is final and set once in its constructor.
 * ApprovalReducer tells the actions apart with instanceof to build the next ApprovalState.
 */
package com.garrovia.hanfangbio.ui.myapproval;

import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;

import java.util.List;

/**
 * Actions of the approval store. Requests come from the presenters; NetworkMiddleware answers
 * them with SuccessAction, FailAction, SaveAction or RemoveAction.
 */
public interface ApprovalAction {

    /**
     * isShowLoading: whether the loading dialog shows until the answer arrives.
     */
    final class LoadApprovalManager implements ApprovalAction {
        /**
         * The login phone, as passed to ApprovalPresenter.loadApprovalUser.
         */
        public final String phoneNumber;
        public final boolean isShowLoading;

        public LoadApprovalManager(String phoneNumber, boolean isShowLoading) {
            this.phoneNumber = phoneNumber;
            this.isShowLoading = isShowLoading;
        }
    }

    /**
     * Refresh carries no loading flag. ApprovalReducer has no branch for it, so it yields an empty
     * state, which the approved page reports as refreshed.
     */
    final class RefreshAction implements ApprovalAction {
        public final String phoneNumber;

        public RefreshAction(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Request to approve one user under the given manager; ApprovalReducer copies only its
     * isShowLoading into the new state's mLoading.
     */
    final class ApprovalUserAction implements ApprovalAction {
        public final ApprovalManager approvalManager;
        public final ApprovalUser approvalUser;
        public final boolean isShowLoading;

        public ApprovalUserAction(ApprovalManager approvalManager, ApprovalUser approvalUser, boolean isShowLoading) {
            this.approvalManager = approvalManager;
            this.approvalUser = approvalUser;
            this.isShowLoading = isShowLoading;
        }
    }

    /**
     * Has the same fields as ApprovalUserAction but asks to withdraw the approval. The reducer
     * treats both alike and keeps only the loading flag.
     */
    final class CancelApprovalUserAction implements ApprovalAction {
        public final ApprovalManager approvalManager;
        public final ApprovalUser approvalUser;
        public final boolean isShowLoading;

        public CancelApprovalUserAction(ApprovalManager approvalManager, ApprovalUser approvalUser, boolean isShowLoading) {
            this.approvalManager = approvalManager;
            this.approvalUser = approvalUser;
            this.isShowLoading = isShowLoading;
        }
    }

    /**
     * Carries either the manager or the user list; the other is null.
     */
    final class SuccessAction implements ApprovalAction {
        /**
         * Both fields pass unchanged into ApprovalState. The approved page checks the manager
         * first, so if both were set, only the manager would reach its view.
         */
        public final ApprovalManager approvalManager;
        public final List<ApprovalUser> approvalUser;

        public SuccessAction(ApprovalManager approvalManager, List<ApprovalUser> approvalUser) {
            this.approvalManager = approvalManager;
            this.approvalUser = approvalUser;
        }
    }

    /**
     * errorMsg becomes mErrorMsg; the approved page treats any non-empty text as a load failure,
     * whatever it says.
     */
    final class FailAction implements ApprovalAction {
        public final String errorMsg;

        public FailAction(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * saveMsg becomes mSaveMsg of the next state, a field the approved page does not read.
     */
    final class SaveAction implements ApprovalAction {
        public final String saveMsg;

        public SaveAction(String saveMsg) {
            this.saveMsg = saveMsg;
        }
    }

    /**
     * Either the removal request of the approved page (manager and user) or the answer of a
     * removal or cancel (message).
     */
    final class RemoveAction implements ApprovalAction {
        public final ApprovalManager approvalManager;
        public final ApprovalUser approvalUser;
        public final String removeMsg;

        /**
         * Request form: removeMsg is null, so the state the reducer builds from it holds no
         * message and no data, and the approved page reads that as a refresh.
         */
        public RemoveAction(ApprovalManager approvalManager, ApprovalUser approvalUser) {
            this.approvalManager = approvalManager;
            this.approvalUser = approvalUser;
            this.removeMsg = null;
        }

        /**
         * Answer form: only the message is set, and a non-empty message reaches the approved
         * page's onFinish.
         */
        public RemoveAction(String removeMsg) {
            this.approvalManager = null;
            this.approvalUser = null;
            this.removeMsg = removeMsg;
        }
    }
}
