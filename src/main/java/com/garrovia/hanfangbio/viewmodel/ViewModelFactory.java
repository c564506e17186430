/*
 * Supplies view models through a process-wide factory that holds one approval repository and hands
 * it to each ApprovalViewModel it creates. getInstance builds the factory lazily with
 * double-checked locking; the volatile field makes the fully built instance visible to other
 * threads, and only the first Application passed in is used.
 */
package com.garrovia.hanfangbio.viewmodel;

import android.app.Application;

import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.garrovia.hanfangbio.data.ApprovalRepository;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private static volatile ViewModelFactory INSTANCE;

    private final ApprovalRepository mApprovalRepository;

    public static ViewModelFactory getInstance(Application application) {

        if (INSTANCE == null) {
            synchronized (ViewModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ViewModelFactory(Injection.provideApprovalRepository(application.getApplicationContext()));
                }
            }
        }
        return INSTANCE;
    }

    public ApprovalRepository getApprovalRepository() {
        return mApprovalRepository;
    }

    @VisibleForTesting
    public static void destroyInstance() {
        INSTANCE = null;
    }

    private ViewModelFactory(ApprovalRepository approvalRepository) {
        mApprovalRepository = approvalRepository;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts a request for ViewModel.class itself, which then yields an
        // ApprovalViewModel; any other class throws.
        if (modelClass.isAssignableFrom(ApprovalViewModel.class)) {
            return (T) new ApprovalViewModel(mApprovalRepository);
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
        }
    }
}
