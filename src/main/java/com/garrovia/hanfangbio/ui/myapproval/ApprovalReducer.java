/*
 * Answers and requests are told apart by instanceof. Answers fill one message or the data and
 * clear loading; requests fill nothing but the loading flag. The action classes are distinct final
 * types, so the order of the checks does not change the result.
 */
package com.garrovia.hanfangbio.ui.myapproval;

import com.garrovia.hanfangbio.rodux.core.Reducer;

/**
 * Each action gives a new state of its own; nothing is carried over from the old one.
 */
public class ApprovalReducer implements Reducer<ApprovalAction, ApprovalState> {

    @Override
    public ApprovalState reduce(ApprovalAction action, ApprovalState oldState) {
        if (action instanceof ApprovalAction.SuccessAction) {
            ApprovalAction.SuccessAction success = (ApprovalAction.SuccessAction) action;
            // Every answer sets loading to false. For example, a SuccessAction carrying a manager
            // gives a state with only mApprovalManager set, which also closes a loading dialog
            // that is showing.
            return new ApprovalState(null, null, null, success.approvalManager, success.approvalUser, false);
        } else if (action instanceof ApprovalAction.FailAction) {
            return new ApprovalState(((ApprovalAction.FailAction) action).errorMsg, null, null, null, null, false);
        } else if (action instanceof ApprovalAction.SaveAction) {
            return new ApprovalState(null, ((ApprovalAction.SaveAction) action).saveMsg, null, null, null, false);
        } else if (action instanceof ApprovalAction.RemoveAction) {
            // A RemoveAction in its request form has a null removeMsg, so this returns a state
            // with the same content as empty().
            return new ApprovalState(null, null, ((ApprovalAction.RemoveAction) action).removeMsg, null, null, false);
        } else if (action instanceof ApprovalAction.LoadApprovalManager) {
            return new ApprovalState(null, null, null, null, null, ((ApprovalAction.LoadApprovalManager) action).isShowLoading);
        } else if (action instanceof ApprovalAction.ApprovalUserAction) {
            return new ApprovalState(null, null, null, null, null, ((ApprovalAction.ApprovalUserAction) action).isShowLoading);
        } else if (action instanceof ApprovalAction.CancelApprovalUserAction) {
            return new ApprovalState(null, null, null, null, null, ((ApprovalAction.CancelApprovalUserAction) action).isShowLoading);
        }
        // RefreshAction, and any action not matched above, lands here.
        return ApprovalState.empty();
    }
}
