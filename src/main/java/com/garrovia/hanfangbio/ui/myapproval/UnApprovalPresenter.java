/*
 * Maps each new ApprovalState onto the single matching View1 callback, and turns user requests
 * (load, refresh, approve, cancel) into actions dispatched to the shared store. The constructor
 * registers the presenter with its view, and the store and executor are handed to BasePresenter.
 */
package com.garrovia.hanfangbio.ui.myapproval;

import android.text.TextUtils;

import com.garrovia.hanfangbio.base.BasePresenter;
import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;
import com.garrovia.hanfangbio.rodux.core.Store;

import java.util.concurrent.Executor;

public class UnApprovalPresenter extends BasePresenter<ApprovalAction, ApprovalState> implements ApprovalContact.Presenter1 {
    private final ApprovalContact.View1 mView;


    public UnApprovalPresenter(Store<ApprovalAction, ApprovalState> store,
                               ApprovalContact.View1 view1,
                               Executor executor
    ) {
        super(store, executor);
        this.mView = view1;
        // The view receives its presenter during construction, so it can call back as soon as this
        // constructor returns.
        mView.setPresenter(this);
    }


    /**
     * Checks run in a fixed priority and only the first match is reported: a state with both an
     * error message and a manager calls only loadFail. Empty and null strings are both treated as
     * absent, and a state with nothing set ends in onRefreshed.
     */
    @Override
    protected void handleState(ApprovalState state) {
        //错误信息
        if (!TextUtils.isEmpty(state.mErrorMsg)) {
            mView.loadFail();
        } else if (!TextUtils.isEmpty(state.mSaveMsg)) {
            mView.onSaved(state.mSaveMsg);
        } else if (!TextUtils.isEmpty(state.mRemoveMsg)) {
            mView.onRemoved(state.mRemoveMsg);
        } else if (state.mApprovalManager != null) {
            mView.onLoadApprovalUser(state.mApprovalManager, null);
        } else if (state.mApprovalUser != null) {
            mView.onLoadApprovalUser(null, state.mApprovalUser);
        } else {
            mView.onRefreshed();
        }
    }

    @Override
    public void cancelApproval(ApprovalManager approvalManager, ApprovalUser approvalUser) {
        mStore.dispatch(new ApprovalAction.CancelApprovalUserAction(approvalManager, approvalUser, true));
    }

    @Override
    public void approval(ApprovalManager approvalManager, ApprovalUser approvalUser) {
        mStore.dispatch(new ApprovalAction.ApprovalUserAction(approvalManager, approvalUser, true));
    }

    @Override
    public void loadApprovalUser(String loginPhone) {
        // The initial load is sent as a LoadApprovalManager action carrying the login phone.
        mStore.dispatch(new ApprovalAction.LoadApprovalManager(loginPhone, false));
    }

    @Override
    public void refresh(String loginPhone) {
        mStore.dispatch(new ApprovalAction.RefreshAction(loginPhone));
    }
}
