/*
 * Shows the approved entries of the approval screen in a pull-to-refresh list and lets the user
 * remove one. initView builds the adapter and takes the Store from the host MyApprovalActivity to
 * create an ApprovedPresenter, which then calls back through the View2 methods. onLoadApprovalUser
 * merges the manager's approved list with the other users, keeps those whose approval status is
 * set, and shows them. A row click removes the matching entry from the manager's list, records the
 * row in position and asks the presenter to remove it. onFinish then drops that row from the
 * adapter.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.adapter.ApprovalUserAdapter;
import com.garrovia.hanfangbio.base.BaseFragment;
import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;
import com.garrovia.hanfangbio.rodux.core.Store;
import com.garrovia.hanfangbio.ui.ScrollChildSwipeRefreshLayout;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalAction;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalContact;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalState;
import com.garrovia.hanfangbio.ui.myapproval.ApprovedPresenter;
import com.garrovia.hanfangbio.ui.myapproval.MyApprovalActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ApprovedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ApprovalContact.View2 {
    public static final String TAG = "ApprovedFragment";
    @BindView(R.id.approvalRecyclerView)
    RecyclerView mApprovalRecyclerView;
    @BindView(R.id.refresh_layout)
    ScrollChildSwipeRefreshLayout mSwipeRefreshLayout;
    private ApprovalUserAdapter mApprovalUserAdapter;
    private ApprovedPresenter mApprovedPresenter;
    private ApprovalManager approvalManager;
    private List<ApprovalUser> datas = new ArrayList<>();
    /**
     * Row index of the removal this page sent and is waiting on; -1 means none, and onFinish
     * resets it after every answer.
     */
    private int position = -1;

    @Override
    public void initView() {
        // The adapter must exist before initListener sets its click listener on it.
        initAdapter();
        initListener();
        // The cast requires the host activity to be MyApprovalActivity; any other host throws a
        // ClassCastException here.
        Store<ApprovalAction, ApprovalState> store = ((MyApprovalActivity) getActivity()).getStore();
        mApprovedPresenter = new ApprovedPresenter(store, this, new MyApprovalActivity.MainExecuter());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on initView having already created the presenter; it is paired with the
        // presenter's onStop call in onStop.
        mApprovedPresenter.onStart();
    }

    private void initListener() {
        mApprovalUserAdapter.setOnClickListener((view, item, position) -> {
            removeApproval(item, position);
        });
    }

    /**
     * Matches item against the manager's approved list by approval number and device type, both
     * case-insensitively, and removes the first match. With a null list or no match the list is
     * left as is, but the removal request is still sent. Without a loaded manager nothing is sent,
     * and a short toast asks the user to refresh.
     */
    private void removeApproval(ApprovalUser item, int position) {
        if (approvalManager != null) {
            List<ApprovalUser> approveds = approvalManager.getApproveds();
            if (approveds == null) {
                approveds = new ArrayList<>();
            }
            // Stored before the request so that onFinish knows which adapter row to drop when the
            // answer arrives.
            this.position = position;
            int index = -1;
            for (int i = 0; i < approveds.size(); i++) {
                ApprovalUser approvedUser = approveds.get(i);
                if (approvedUser.getNeedApprovalNumber().equalsIgnoreCase(item.getNeedApprovalNumber()) && approvedUser.getDeviceType().equalsIgnoreCase(item.getDeviceType())) {
                    index = i;
                    approvedUser.setApprovalStatus(true);
                    break;
                }
            }
            if (index != -1) {
                approveds.remove(index);
            }

            if (mApprovedPresenter != null)
                mApprovedPresenter.removeApproval(approvalManager,item);
        }else {
            ToastUtils.showShort("数据加载失败，请重新刷新界面");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mApprovedPresenter.onStop();
    }

    private void initAdapter() {
        mApprovalUserAdapter = new ApprovalUserAdapter(getContext());
        mApprovalRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mApprovalRecyclerView.setAdapter(mApprovalUserAdapter);
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                ContextCompat.getColor(getActivity(), R.color.colorAccent),
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark)
        );
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setScrollUpChild(mApprovalRecyclerView);

    }

    @Override
    public void onRefresh() {
        // Acts only while the spinner shows, which a user pull turns on; onRefreshed and loadFail
        // turn it off again.
        if (mSwipeRefreshLayout.isRefreshing()) {
            if (mApprovedPresenter != null) {
                mApprovedPresenter.refresh(MyApprovalActivity.getLoginUserPhone());
            }

        }
    }

    /**
     * Each non-null argument adds to the list, approved entries first. If both are given, the
     * second setUserPermission call wins and leaves permission false. Example: approveds [A set, B
     * unset] and users [C set] give [A, B, C], of which A and C are shown.
     */
    @Override
    public void onLoadApprovalUser(ApprovalManager approvalManager, List<ApprovalUser> approvalUsers) {
        // Local list; it shadows the datas field.
        List<ApprovalUser> datas = new ArrayList<>();
        if (approvalManager != null) {
            this.approvalManager = approvalManager;
            mApprovalUserAdapter.setUserPermission(true);
            List<ApprovalUser> approveds = approvalManager.getApproveds();
            if (approveds != null) {
                datas.addAll(approveds);
            }
        }
        if (approvalUsers != null) {
            mApprovalUserAdapter.setUserPermission(false);
            datas.addAll(approvalUsers);
        }

        Observable.just(datas).map(approvalUserList -> {
            // Each load fills a list of its own on the computation thread, since two loads may run
            // at once, and that list is what gets passed on to the main thread.
            List<ApprovalUser> approvedUsers = new ArrayList<>();
            for (int i = 0; i < approvalUserList.size(); i++) {
                ApprovalUser user = approvalUserList.get(i);
                if (user.isApprovalStatus())
                    approvedUsers.add(user);
            }

            return approvedUsers;
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(approvedUsers -> {
                    Log.i(TAG, "刷新: " + approvedUsers);
                    mApprovalUserAdapter.clear();
                    mApprovalUserAdapter.addDatas(approvedUsers);
                    mApprovalUserAdapter.notifyDataSetChanged();
                }, throwable -> {

                });

    }

    @Override
    public void onFinish(String s) {
        // Only the answer "successed", in any letter case, counts as success; any other string,
        // including null, shows the failure toast.
        if ("successed".equalsIgnoreCase(s)) {
            ToastUtils.showShort("移除成功");
            List<ApprovalUser> datas = mApprovalUserAdapter.getDatas();
            // Example: with three rows, position 2 removes the last row, while 3 or -1 removes
            // nothing. A refresh is requested again only if the spinner is still showing.
            if (position != -1 && datas.size() - 1 >= position) {
                datas.remove(position);
                mApprovalUserAdapter.notifyDataSetChanged();

                if (mSwipeRefreshLayout.isRefreshing()){
                    if (mApprovedPresenter != null) {
                        mApprovedPresenter.refresh(MyApprovalActivity.getLoginUserPhone());
                    }
                }
            }
        } else {
            ToastUtils.showShort("移除失败");
        }
        // The unapproved page's cancels answer here too: only this page's own request moves a row.
        position = -1;
    }

    @Override
    public void loadFail() {
        // Stops the spinner and empties the list so that no stale rows remain after a failed load.
        mSwipeRefreshLayout.setRefreshing(false);
        if (mApprovalUserAdapter != null) {
            mApprovalUserAdapter.clear();
            mApprovalUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshed() {
        mSwipeRefreshLayout.setRefreshing(false);
        if (mApprovalUserAdapter != null) {
            mApprovalUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(ApprovalContact.Presenter2 presenter) {
        // The cast means only an ApprovedPresenter may be passed in; it replaces the presenter
        // created in initView.
        this.mApprovedPresenter = (ApprovedPresenter) presenter;
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_approved;
    }
}
