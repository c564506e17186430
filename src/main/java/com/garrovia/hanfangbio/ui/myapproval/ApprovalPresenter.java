package com.garrovia.hanfangbio.ui.myapproval;

import com.garrovia.hanfangbio.base.BasePresenter;
import com.garrovia.hanfangbio.rodux.core.Store;

import java.util.concurrent.Executor;

/**
 * Presenter of MyApprovalActivity: starts the first load and shows the loading dialog while a
 * request with loading runs.
 */
public class ApprovalPresenter extends BasePresenter<ApprovalAction, ApprovalState> implements ApprovalContact.Presenter {
    private final ApprovalContact.View mView;
    private boolean mLoadingShown;

    public ApprovalPresenter(Store<ApprovalAction, ApprovalState> store,
                             ApprovalContact.View view,
                             Executor executor) {
        super(store, executor);
        this.mView = view;
        mView.setPresenter(this);
    }

    @Override
    protected void handleState(ApprovalState state) {
        if (state.mLoading && !mLoadingShown) {
            mLoadingShown = true;
            mView.showLoaddingDialog();
        } else if (!state.mLoading && mLoadingShown) {
            mLoadingShown = false;
            mView.closeLoaddingDialog();
        }
    }

    @Override
    public void loadApprovalUser(String loginPhone) {
        mStore.dispatch(new ApprovalAction.LoadApprovalManager(loginPhone, true));
    }

    /**
     * The screen is gone: the store takes no more actions.
     */
    public void onDestroy() {
        mStore.shutdown();
    }
}
