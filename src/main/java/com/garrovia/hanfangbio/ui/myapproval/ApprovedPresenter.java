/*
 * Errors take precedence over removal messages, and removal messages take precedence over data. A
 * state that matches none of these, such as the one after a refresh, ends in onRefreshed.
 */
package com.garrovia.hanfangbio.ui.myapproval;

import android.text.TextUtils;

import com.garrovia.hanfangbio.base.BasePresenter;
import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;
import com.garrovia.hanfangbio.rodux.core.Store;

import java.util.concurrent.Executor;

/**
 * Presenter for the approved page. It sends removal and refresh to the shared approval store and
 * maps each state to one view call.
 */
public class ApprovedPresenter extends BasePresenter<ApprovalAction, ApprovalState> implements ApprovalContact.Presenter2 {
    private final ApprovalContact.View2 mView;

    public ApprovedPresenter(Store<ApprovalAction, ApprovalState> store,
                             ApprovalContact.View2 view2,
                             Executor executor) {
        super(store, executor);
        this.mView = view2;
        mView.setPresenter(this);
    }

    @Override
    protected void handleState(ApprovalState state) {
        // The order of checks matters: a state holding both an error and a manager would report
        // only the failure. mSaveMsg is never read here, so a save answer falls through to
        // onRefreshed.
        if (!TextUtils.isEmpty(state.mErrorMsg)) {
            mView.loadFail();
        } else if (!TextUtils.isEmpty(state.mRemoveMsg)) {
            mView.onFinish(state.mRemoveMsg);
        } else if (state.mApprovalManager != null) {
            // The manager and the list reach the view in separate calls, each with null for the
            // part it lacks.
            mView.onLoadApprovalUser(state.mApprovalManager, null);
        } else if (state.mApprovalUser != null) {
            mView.onLoadApprovalUser(null, state.mApprovalUser);
        } else {
            mView.onRefreshed();
        }
    }

    @Override
    public void removeApproval(ApprovalManager approvalManager, ApprovalUser approvalUser) {
        // Sends the removal request; the answer comes back later as a state whose mRemoveMsg goes
        // to onFinish.
        mStore.dispatch(new ApprovalAction.RemoveAction(approvalManager, approvalUser));
    }

    @Override
    public void refresh(String loginPhone) {
        // No loading flag is sent, so no loading dialog shows for a refresh.
        mStore.dispatch(new ApprovalAction.RefreshAction(loginPhone));
    }
}
