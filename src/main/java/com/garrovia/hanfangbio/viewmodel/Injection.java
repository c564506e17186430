/*
 * Builds the approval repository from the remote data source; the context argument is only
 * null-checked and is not passed to either getInstance call.
 */
package com.garrovia.hanfangbio.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

import com.garrovia.hanfangbio.data.ApprovalRepository;
import com.garrovia.hanfangbio.data.remote.ApprovalRemoteRepository;

public class Injection {
    public static ApprovalRepository provideApprovalRepository(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        return ApprovalRepository.getInstance(ApprovalRemoteRepository.getInstance());
    }

}
