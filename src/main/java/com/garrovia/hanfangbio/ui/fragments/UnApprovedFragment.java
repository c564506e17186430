/*
 * Lists the users who still await approval and lets the signed-in user approve a row or cancel
 * one. The host MyApprovalActivity supplies the store that UnApprovalPresenter runs on. The
 * presenter starts and stops with the fragment and answers through the View1 callbacks.
 * onLoadApprovalUser merges the approval manager's approved list with the incoming users, keeps
 * only those not yet approved on a computation thread, and replaces the adapter's rows on the main
 * thread. A row click updates the manager's approved list, saves the row index in position and
 * passes the change to the presenter; onSaved or onRemoved then drops that row and resets position
 * to -1.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.adapter.UnApprovalUserAdapter;
import com.garrovia.hanfangbio.base.BaseFragment;
import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;
import com.garrovia.hanfangbio.rodux.core.Store;
import com.garrovia.hanfangbio.ui.ScrollChildSwipeRefreshLayout;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalAction;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalContact;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalState;
import com.garrovia.hanfangbio.ui.myapproval.MyApprovalActivity;
import com.garrovia.hanfangbio.ui.myapproval.UnApprovalPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UnApprovedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ApprovalContact.View1 {
    public static final String TAG = "UnApprovedFragment";
    @BindView(R.id.refresh_layout)
    ScrollChildSwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.unapprovalRecyclerView)
    RecyclerView mUnapprovalRecyclerView;
    private UnApprovalUserAdapter mUnApprovalUserAdapter;
    private List<ApprovalUser> datas = new ArrayList<>();
    private UnApprovalPresenter mUnApprovalPresenter;
    /**
     * Set only by onLoadApprovalUser when it receives a non-null manager. Until then, approval and
     * cancelApproval show a toast and do nothing.
     */
    private ApprovalManager approvalManager;
    /**
     * Adapter row waiting for a save or removal reply, or -1 when none is pending.
     */
    private int position = -1;

    @Override
    public int layoutId() {
        return R.layout.fragment_unapproved;
    }

    @Override
    public void initView() {
        // initAdapter must run first, because initListener sets the click listener on the adapter
        // that initAdapter creates.
        initAdapter();
        initListener();
        // Requires the host to be MyApprovalActivity, or the cast fails. The adapter is created
        // before the presenter starts in onStart because the view callbacks use it without a null check.
        Store<ApprovalAction, ApprovalState> store = ((MyApprovalActivity) getActivity()).getStore();
        mUnApprovalPresenter = new UnApprovalPresenter(store, this, new MyApprovalActivity.MainExecuter());

    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter runs only while the fragment is started, and onStop stops it.
        mUnApprovalPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mUnApprovalPresenter.onStop();
    }

    private void initListener() {
        mUnApprovalUserAdapter.setOnClickListener((view, entity, position) -> {
            // The clicked view's tag must hold an Integer, or unboxing throws: 1 cancels, 2
            // approves, and any other value is ignored.
            int tag = (int) view.getTag();
            if (tag == 1) {
                cancelApproval(entity, position);
            } else if (tag == 2) {
                approval(entity, position);
            }

        });
    }

    private void approval(ApprovalUser entity, int position) {

        if (this.approvalManager == null) {
            ToastUtils.showShort("\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5237\u65b0\u754c\u9762");
            return;
        }
        String permissions = this.approvalManager.getPermissions();

        // Only a permissions value equal to all, h02b, h02a or hope-s1, ignoring case, continues.
        // Any other value, null included, returns without a message.
        if (!(!TextUtils.isEmpty(permissions) && "all".equalsIgnoreCase(permissions) || "h02b".equalsIgnoreCase(permissions)
                || "h02a".equalsIgnoreCase(permissions) || "hope-s1".equalsIgnoreCase(permissions))) {
            return;
        }

        List<ApprovalUser> approveds = this.approvalManager.getApproveds();
        if (approveds == null) {
            approveds = new ArrayList<>();
        }

        if (entity == null) {
            return;
        }

        // position is kept as the adapter row that onSaved removes.
        this.position = position;

        // Looks for the stored entry with the same device type and need-approval number, ignoring
        // case, and skips entries missing either field. Example: a click on device "A1", number
        // "x9" matches a stored "a1", "X9"; that stored object is marked approved and replaces
        // entity.
        int index = -1;
        for (int i = 0; i < approveds.size(); i++) {
            ApprovalUser user = approveds.get(i);
            String deviceType = user.getDeviceType();
            String needApprovalNumber = user.getNeedApprovalNumber();
            if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(needApprovalNumber)) {
                continue;
            }
            if (deviceType.equalsIgnoreCase(entity.getDeviceType()) &&
                    needApprovalNumber.equalsIgnoreCase(entity.getNeedApprovalNumber())) {
                user.setApprovalStatus(true);
                entity = user;
                index = i;
                break;
            }
        }

        // With no match, the clicked entity is marked approved and appended to the approved list.
        if (index < 0) {
            entity.setApprovalStatus(true);
            approveds.add(entity);
        }
        // Writing the list back keeps a list that was created here, after getApproveds returned
        // null, on the manager.
        this.approvalManager.setApproveds(approveds);
        if (mUnApprovalPresenter != null) {
            // The presenter gets the stored entry when one matched, otherwise the clicked entity.
            mUnApprovalPresenter.approval(this.approvalManager, entity);
        }
    }

    private void cancelApproval(ApprovalUser entity, int position) {
        if (this.approvalManager == null) {
            ToastUtils.showShort("\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5237\u65b0\u754c\u9762");
            return;
        }
        List<ApprovalUser> approveds = this.approvalManager.getApproveds();
        if (approveds == null) {
            approveds = new ArrayList<>();
        }

        this.position = position;

        // Finds the first stored entry with the same need-approval number and device type,
        // ignoring case, and removes it from the list getApproveds returned before the presenter
        // is told.
        int index = -1;
        for (int i = 0; i < approveds.size(); i++) {
            ApprovalUser user = approveds.get(i);
            if (user.getNeedApprovalNumber().equalsIgnoreCase(entity.getNeedApprovalNumber()) &&
                    user.getDeviceType().equalsIgnoreCase(entity.getDeviceType())) {
                user.setApprovalStatus(true);
                index = i;
                break;
            }
        }

        if (index != -1) {
            approveds.remove(index);
        }

        if (mUnApprovalPresenter != null) {
            mUnApprovalPresenter.cancelApproval(this.approvalManager, entity);
        }
    }

    private void initAdapter() {
        mUnapprovalRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUnApprovalUserAdapter = new UnApprovalUserAdapter(getContext());
        mUnapprovalRecyclerView.setAdapter(mUnApprovalUserAdapter);
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                ContextCompat.getColor(getActivity(), R.color.colorAccent),
                ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark)
        );
        // Set the scrolling view in the custom SwipeRefreshLayout.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setScrollUpChild(mUnapprovalRecyclerView);
    }

    @Override
    public void onRefresh() {
        // Acts only while the layout shows its spinner; the presenter then reloads for the login
        // user's phone.
        if (mSwipeRefreshLayout.isRefreshing()) {
            if (mUnApprovalPresenter != null) {
                mUnApprovalPresenter.refresh(MyApprovalActivity.getLoginUserPhone());
            }
        }
    }


    @Override
    public void onLoadApprovalUser(ApprovalManager approvalManager, List<ApprovalUser> userList) {
        // Example: a manager with 2 approved users plus a userList of 3 gives 5 merged users, and
        // only those whose approval status is false are shown.
        List<ApprovalUser> users = new ArrayList<>();
        if (approvalManager != null) {
            this.approvalManager = approvalManager;
            // The flag ends up false whenever userList is non-null, even if a manager also
            // arrived, because the userList branch runs after this one.
            mUnApprovalUserAdapter.setUserPermission(true);
            List<ApprovalUser> approveds = approvalManager.getApproveds();
            if (approveds != null) {
                users.addAll(approveds);
            }
        }
        if (userList != null) {
            mUnApprovalUserAdapter.setUserPermission(false);
            users.addAll(userList);
        }

        Observable.just(users)
                .map(mergedUsers -> {
                    // A list of its own for each load: two loads may run at once.
                    List<ApprovalUser> datas = new ArrayList<>();
                    for (int i = 0; i < mergedUsers.size(); i++) {
                        ApprovalUser user = mergedUsers.get(i);
                        if (!user.isApprovalStatus()) {
                            datas.add(user);
                        }
                    }
                    return datas;
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        unapprovedUsers -> {
                            // Clearing before adding makes each load replace the rows instead of
                            // appending to them.
                            mUnApprovalUserAdapter.clear();
                            mUnApprovalUserAdapter.addDatas(unapprovedUsers);
                            mUnApprovalUserAdapter.notifyDataSetChanged();
                        }, throwable -> {
                        }
                );
    }

    @Override
    public void onSaved(String message) {
        ToastUtils.showShort(message);
        List<ApprovalUser> datas = mUnApprovalUserAdapter.getDatas();

        // position -1 means no request of this page is waiting. An index past the end is ignored, so
        // nothing is thrown.
        if (position != -1 && (datas.size() - 1) >= position) {
            // With 3 rows, position 2 removes the last row; position 3 fails the check because 2
            // >= 3 is false.
            datas.remove(position);
            mUnApprovalUserAdapter.notifyDataSetChanged();
        }
        position = -1;
    }

    @Override
    public void onRemoved(String result) {
        // Only the reply "successed", in any letter case, counts as success. Any other reply, null
        // included, shows the failure toast and leaves the rows unchanged.
        if ("successed".equalsIgnoreCase(result)) {
            ToastUtils.showShort("\u79fb\u9664\u6210\u529f");
            List<ApprovalUser> datas = mUnApprovalUserAdapter.getDatas();
            if (position != -1 && (datas.size() - 1) >= position) {
                datas.remove(position);
                mUnApprovalUserAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.showShort("\u79fb\u9664\u5931\u8d25");
        }
        // The approved page's removals answer here too: only this page's own request moves a row.
        position = -1;
    }

    @Override
    public void loadFail() {
        // A failed load stops the spinner and empties the list instead of leaving old rows on
        // screen.
        mSwipeRefreshLayout.setRefreshing(false);
        if (mUnApprovalUserAdapter != null) {
            mUnApprovalUserAdapter.clear();
            mUnApprovalUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshed() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setPresenter(ApprovalContact.Presenter1 presenter) {
        // Any presenter that is not an UnApprovalPresenter throws ClassCastException here.
        this.mUnApprovalPresenter = (UnApprovalPresenter) presenter;
    }
}
