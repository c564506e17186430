/*
 * Exposes ApprovalDataSource as a process-wide singleton that forwards every call to the remote
 * data source supplied when it is first created. Each method passes its arguments through
 * unchanged and wraps the caller's callback in an adapter that relays the result. The repository
 * keeps no cache and adds no thread switching, so callbacks run wherever the remote source invokes
 * them. Only the user-list load adds a rule of its own: it drops a null list.
 */
package com.garrovia.hanfangbio.data;

import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;

import java.util.List;

public class ApprovalRepository implements ApprovalDataSource {
    /**
     * The field is volatile so that a thread which sees a non-null INSTANCE also sees the fully
     * constructed object. The double-checked locking in getInstance depends on this.
     */
    private static volatile ApprovalRepository INSTANCE = null;
    private ApprovalDataSource mRemoteApprovalDataSource;

    private ApprovalRepository(ApprovalDataSource remoteDataSource) {
        mRemoteApprovalDataSource = remoteDataSource;
    }

    /**
     * Only the argument of the first call is used. Later calls return the existing instance and
     * ignore remoteDataSource, even if it is a different object. If null is passed on the first
     * call, null is stored, and every later forwarding call then throws NullPointerException.
     */
    public static ApprovalRepository getInstance(ApprovalDataSource remoteDataSource) {
        if (null == INSTANCE) {
            synchronized (ApprovalRepository.class) {
                // The check is repeated inside the lock because another thread may have created
                // the instance between the outer check and acquiring the lock.
                if (null == INSTANCE) {
                    INSTANCE = new ApprovalRepository(remoteDataSource);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void approval(ApprovalManager manager, ApprovalUser approvalUser, final onSaveApprovalUserCallback callback) {
        mRemoteApprovalDataSource.approval(manager, approvalUser, new onSaveApprovalUserCallback() {
            @Override
            public void onSaveSuccessful(String number) {
                callback.onSaveSuccessful(number);
            }

            @Override
            public void onSaveFail(String msg) {
                callback.onSaveFail(msg);
            }
        });
    }

    @Override
    public void cancelApproval(ApprovalManager manager, ApprovalUser approvalUser, final onSaveApprovalUserCallback callback) {
        mRemoteApprovalDataSource.cancelApproval(manager, approvalUser, new onSaveApprovalUserCallback() {
            @Override
            public void onSaveSuccessful(String number) {
                callback.onSaveSuccessful(number);
            }

            @Override
            public void onSaveFail(String msg) {
                callback.onSaveFail(msg);
            }
        });
    }

    @Override
    public void removeApproval(final ApprovalManager manager, ApprovalUser approvalUser, final onSaveApprovalUserCallback callback) {
        mRemoteApprovalDataSource.removeApproval(manager, approvalUser, new onSaveApprovalUserCallback() {
            @Override
            public void onSaveSuccessful(String number) {
                callback.onSaveSuccessful(number);
            }

            @Override
            public void onSaveFail(String msg) {
                callback.onSaveFail(msg);
            }
        });
    }

    @Override
    public void loadApprovalUser(String phoneNumber, final LoadApprovalUserCallback callback) {
        getApprovalUserForRemoteDataSource(phoneNumber, callback);
    }

    private void getApprovalUserForRemoteDataSource(String phoneNumber, final LoadApprovalUserCallback callback) {
        mRemoteApprovalDataSource.loadApprovalUser(phoneNumber, new LoadApprovalUserCallback() {
            @Override
            public void onApprovalUserLoaded(List<ApprovalUser> users) {
                // A null list is dropped, and neither method of the caller's callback runs for it.
                // An empty, non-null list is still passed on.
                if (null != users) {
                    callback.onApprovalUserLoaded(users);
                }
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void loadApprovalManager(String phoneNumber, final LoadApprovalManagerCallback callback) {
        mRemoteApprovalDataSource.loadApprovalManager(phoneNumber, new LoadApprovalManagerCallback() {
            @Override
            public void onApprovalManagerLoaded(ApprovalManager manager) {
                callback.onApprovalManagerLoaded(manager);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }
}
