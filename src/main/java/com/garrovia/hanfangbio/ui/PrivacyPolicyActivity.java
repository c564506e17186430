/*
 * Static screen for the privacy policy layout; its only behaviour is closing itself when the
 * toolbar's left image is tapped.
 */
package com.garrovia.hanfangbio.ui;

import android.os.Bundle;

import butterknife.BindView;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

public class PrivacyPolicyActivity extends BaseActivity {
    @BindView(R.id.hf_toolbar)
    GarroviaBioToolbar mHfToolbar;

    @Override
    public int loadLayoutid() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mHfToolbar.setOnLeftImageListener(view -> finish());
    }
}
