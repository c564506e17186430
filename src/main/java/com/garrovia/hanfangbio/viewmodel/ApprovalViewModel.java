/*
 * Resolves a phone number to either an approval manager or a list of approval users by querying
 * the repository, and exposes the results and progress flags as LiveData. checkManager is the only
 * entry point. It asks for a manager first and, when the callback delivers null, chains into
 * loadApprovalUser for the same number. The loading flag is raised only when isLoadData is true,
 * while the refreshing flag is only ever cleared here, so a caller that shows a refresh indicator
 * must set it themselves.
 */
package com.garrovia.hanfangbio.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrovia.hanfangbio.data.ApprovalDataSource;
import com.garrovia.hanfangbio.data.ApprovalRepository;
import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;

import java.util.List;

public class ApprovalViewModel extends ViewModel {
    private final ApprovalRepository mApprovalRepository;

    /**
     * Stays unset unless the manager lookup returns null and the user lookup then succeeds; a
     * failed user lookup leaves any earlier list in place.
     */
    private MutableLiveData<List<ApprovalUser>> approvalUserMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> mDataLoading = new MutableLiveData<>();
    private MutableLiveData<Boolean> mDataRefreshing = new MutableLiveData<>();
    private MutableLiveData<Boolean> mCheckManager = new MutableLiveData<>();
    private MutableLiveData<ApprovalManager> approvalManagerMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<String> saveApprovalResult = new MutableLiveData<>();

    public ApprovalViewModel(ApprovalRepository approvalRepository) {
        this.mApprovalRepository = approvalRepository;
    }

    /**
     * setValue is used for the synchronous start because LiveData requires it on the main thread;
     * the callbacks use postValue, which works from whatever thread the repository answers on.
     */
    public void checkManager(String phoneNumber,boolean isLoadData){
        if(isLoadData){
            mDataLoading.setValue(true);
        }
        mApprovalRepository.loadApprovalManager(phoneNumber, new ApprovalDataSource.LoadApprovalManagerCallback() {
            @Override
            public void onApprovalManagerLoaded(ApprovalManager approvalManager) {
                // A null manager is not treated as failure: mCheckManager turns false and the
                // loading flag stays raised until the chained user lookup answers, so one spinner
                // covers both requests.
                if(approvalManager == null) {
                    mCheckManager.postValue(false);
                    loadApprovalUser(phoneNumber,isLoadData);
                }else{
                    mCheckManager.postValue(true);
                    if(isLoadData) {
                        mDataLoading.postValue(false);
                    }
                    mDataRefreshing.postValue(false);
                    approvalManagerMutableLiveData.postValue(approvalManager);
                }
            }

            @Override
            public void onDataNotAvailable() {
                if(isLoadData) {
                    mDataLoading.postValue(false);
                }
                mDataRefreshing.postValue(false);
                mCheckManager.postValue(false);
                approvalManagerMutableLiveData.postValue(null);
            }
        });
    }

    private void loadApprovalUser(String phoneNumber,boolean isLoadData){
        mApprovalRepository.loadApprovalUser(phoneNumber, new ApprovalDataSource.LoadApprovalUserCallback() {
            @Override
            public void onApprovalUserLoaded(List<ApprovalUser> approvalUsers) {
                mDataRefreshing.postValue(false);
                mDataLoading.postValue(false);
                if(isLoadData) {
                    mDataLoading.postValue(false);
                }
                approvalUserMutableLiveData.postValue(approvalUsers);
            }

            // On failure only the flags are reset; mCheckManager was already posted false by
            // checkManager, and the user list is not updated.
            @Override
            public void onDataNotAvailable() {
                mDataRefreshing.postValue(false);
                if(isLoadData) {
                    mDataLoading.postValue(false);
                }
            }
        });
    }

    public LiveData<List<ApprovalUser>> getApprovalUserLiveData() {
        return approvalUserMutableLiveData;
    }

    public LiveData<ApprovalManager> getApprovalManagerLiveData() {
        return approvalManagerMutableLiveData;
    }

    public LiveData<String> getSaveApprovalResult() {
        return saveApprovalResult;
    }

    public LiveData<Boolean> getDataLoading() {
        return mDataLoading;
    }

    public LiveData<Boolean> getDataRefreshing() {
        return mDataRefreshing;
    }

    public LiveData<Boolean> getCheckManager() {
        return mCheckManager;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
