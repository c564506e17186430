/*
 * Immutable snapshot that presenters read in handleState. ApprovedPresenter acts on the first set
 * field in a fixed order, while ApprovalPresenter reads only mLoading.
 */
package com.garrovia.hanfangbio.ui.myapproval;

import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;

import java.util.List;

/**
 * One answer of the approval store: at most one message or the loaded data; mLoading while a
 * request with loading dialog runs.
 */
public class ApprovalState {
    public final String mErrorMsg;
    public final String mSaveMsg;
    public final String mRemoveMsg;
    public final ApprovalManager mApprovalManager;
    public final List<ApprovalUser> mApprovalUser;
    /**
     * ApprovalPresenter reacts to changes of this flag rather than to its value: it shows the
     * dialog when the flag goes from false to true and closes it when the flag goes from true to
     * false.
     */
    public final boolean mLoading;

    public ApprovalState(String errorMsg, String saveMsg, String removeMsg,
                         ApprovalManager approvalManager, List<ApprovalUser> approvalUser, boolean loading) {
        mErrorMsg = errorMsg;
        mSaveMsg = saveMsg;
        mRemoveMsg = removeMsg;
        mApprovalManager = approvalManager;
        mApprovalUser = approvalUser;
        mLoading = loading;
    }

    /**
     * Everything is null and loading is false; the approved page reads such a state as refreshed.
     */
    public static ApprovalState empty() {
        return new ApprovalState(null, null, null, null, null, false);
    }

    @Override
    public String toString() {
        // Lists every field, nulls included, for logging.
        return "ApprovalState{mErrorMsg=" + mErrorMsg + ", mSaveMsg=" + mSaveMsg + ", mRemoveMsg=" + mRemoveMsg
                + ", mApprovalManager=" + mApprovalManager + ", mApprovalUser=" + mApprovalUser
                + ", mLoading=" + mLoading + "}";
    }
}
