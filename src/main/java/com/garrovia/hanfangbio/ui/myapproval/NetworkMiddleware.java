/*
 * Acts as the store middleware that does the I/O: it matches the current action by type, starts
 * the matching ApprovalRepository call, and turns each callback into a new action dispatched to
 * the same store. Load and refresh follow a two-step lookup: a null ApprovalManager leads to a
 * lookup of the user's own approval users. Whatever branch runs, the incoming action is then
 * passed down the chain at once, so it reaches later links before any repository result arrives.
 */
package com.garrovia.hanfangbio.ui.myapproval;

import com.garrovia.hanfangbio.data.ApprovalDataSource;
import com.garrovia.hanfangbio.data.ApprovalRepository;
import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;
import com.garrovia.hanfangbio.rodux.core.Middleware;

import java.util.List;

/**
 * Turns load, refresh, approve, cancel and remove actions into repository calls. Each result is dispatched
 * back to the store as a new action.
 */
public class NetworkMiddleware implements Middleware<ApprovalAction, ApprovalState> {

    private final ApprovalRepository mApprovalRepository;

    public NetworkMiddleware(ApprovalRepository approvalRepository) {
        mApprovalRepository = approvalRepository;
    }

    @Override
    public void intercept(Chain<ApprovalAction, ApprovalState> chain) {
        // Branches are tested in order and at most one runs; an action that matches none only
        // falls through to proceed at the end.
        if (chain.getAction() instanceof ApprovalAction.LoadApprovalManager) {

            final ApprovalAction.LoadApprovalManager action = (ApprovalAction.LoadApprovalManager) chain.getAction();
            mApprovalRepository.loadApprovalManager(action.phoneNumber, new ApprovalDataSource.LoadApprovalManagerCallback() {
                @Override
                public void onApprovalManagerLoaded(ApprovalManager approvalManager) {
                    //审批管理人数为空，查询当前用户对应的审批人
                    if (approvalManager == null) {
                        mApprovalRepository.loadApprovalUser(action.phoneNumber, new ApprovalDataSource.LoadApprovalUserCallback() {
                            @Override
                            public void onApprovalUserLoaded(List<ApprovalUser> approvalUser) {
                                // Both a null list and an empty one count as failure; for example,
                                // a list of size 0 ends in FailAction rather than a SuccessAction
                                // with no users.
                                if (approvalUser != null && approvalUser.size() > 0) {
                                    chain.getStore().dispatch(new ApprovalAction.SuccessAction(null,
                                            approvalUser));
                                } else {
                                    chain.getStore().dispatch(new ApprovalAction.FailAction("加载失败"));
                                }

                            }

                            @Override
                            public void onDataNotAvailable() {
                                chain.getStore().dispatch(new ApprovalAction.FailAction("加载失败"));
                            }
                        });
                    } else {
                        // On success exactly one of the two SuccessAction arguments is set: the
                        // manager here, the user list in the fallback above.
                        chain.getStore().dispatch(new ApprovalAction.SuccessAction(approvalManager, null));
                    }
                }

                @Override
                public void onDataNotAvailable() {
                    chain.getStore().dispatch(new ApprovalAction.FailAction("加载失败"));

                }
            });
        } else if (chain.getAction() instanceof ApprovalAction.RefreshAction) {
            // Refresh runs the same two-step lookup and dispatches the same result actions as the
            // initial load, so the reducer cannot tell them apart by result.
            final ApprovalAction.RefreshAction action = (ApprovalAction.RefreshAction) chain.getAction();
            mApprovalRepository.loadApprovalManager(action.phoneNumber, new ApprovalDataSource.LoadApprovalManagerCallback() {
                @Override
                public void onApprovalManagerLoaded(ApprovalManager approvalManager) {
                    //审批管理人数为空，查询当前用户对应的审批人
                    if (approvalManager == null) {
                        mApprovalRepository.loadApprovalUser(action.phoneNumber, new ApprovalDataSource.LoadApprovalUserCallback() {
                            @Override
                            public void onApprovalUserLoaded(List<ApprovalUser> approvalUser) {
                                if (approvalUser != null && approvalUser.size() > 0) {
                                    chain.getStore().dispatch(new ApprovalAction.SuccessAction(null,
                                            approvalUser));
                                } else {
                                    chain.getStore().dispatch(new ApprovalAction.FailAction("加载失败"));
                                }

                            }

                            @Override
                            public void onDataNotAvailable() {
                                chain.getStore().dispatch(new ApprovalAction.FailAction("加载失败"));
                            }
                        });
                    } else {
                        chain.getStore().dispatch(new ApprovalAction.SuccessAction(approvalManager, null));
                    }
                }

                @Override
                public void onDataNotAvailable() {
                    chain.getStore().dispatch(new ApprovalAction.FailAction("加载失败"));

                }
            });
        } else if (chain.getAction() instanceof ApprovalAction.ApprovalUserAction) {
            final ApprovalAction.ApprovalUserAction approvalUserAction = (ApprovalAction.ApprovalUserAction) chain.getAction();

            // Success is reported as SaveAction and failure as FailAction, each carrying the
            // repository's message.
            mApprovalRepository.approval(approvalUserAction.approvalManager, approvalUserAction.approvalUser, new ApprovalDataSource.onSaveApprovalUserCallback() {
                @Override
                public void onSaveSuccessful(String successMsg) {
                    chain.getStore().dispatch(new ApprovalAction.SaveAction(successMsg));
                }

                @Override
                public void onSaveFail(String failMsg) {
                    chain.getStore().dispatch(new ApprovalAction.FailAction(failMsg));
                }
            });
        } else if (chain.getAction() instanceof ApprovalAction.CancelApprovalUserAction) {

            final ApprovalAction.CancelApprovalUserAction approvalUserAction = (ApprovalAction.CancelApprovalUserAction) chain.getAction();

            // Success and failure both come back as RemoveAction; only the message tells the two
            // outcomes apart.
            mApprovalRepository.cancelApproval(approvalUserAction.approvalManager, approvalUserAction.approvalUser, new ApprovalDataSource.onSaveApprovalUserCallback() {
                @Override
                public void onSaveSuccessful(String successMsg) {
                    chain.getStore().dispatch(new ApprovalAction.RemoveAction(successMsg));
                }


                @Override
                public void onSaveFail(String failMsg) {
                    chain.getStore().dispatch(new ApprovalAction.RemoveAction(failMsg));
                }
            });
        } else if (chain.getAction() instanceof ApprovalAction.RemoveAction
                && ((ApprovalAction.RemoveAction) chain.getAction()).approvalUser != null) {
            final ApprovalAction.RemoveAction removeAction = (ApprovalAction.RemoveAction) chain.getAction();
            mApprovalRepository.removeApproval(removeAction.approvalManager, removeAction.approvalUser, new ApprovalDataSource.onSaveApprovalUserCallback() {
                @Override
                public void onSaveSuccessful(String successMsg) {
                    chain.getStore().dispatch(new ApprovalAction.RemoveAction(successMsg));
                }

                @Override
                public void onSaveFail(String failMsg) {
                    chain.getStore().dispatch(new ApprovalAction.RemoveAction(failMsg));
                }
            });
        }
        // Runs for every action, matched or not, right after any repository call is started, so
        // the original action continues down the chain while the result is still pending.
        chain.proceed(chain.getAction());
    }
}
