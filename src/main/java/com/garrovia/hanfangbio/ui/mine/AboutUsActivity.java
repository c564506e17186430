/*
 * About screen: the toolbar's left icon closes it, and a text line shows the app name together
 * with the build's version name.
 */
package com.garrovia.hanfangbio.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.garrovia.hanfangbio.BuildConfig;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public int loadLayoutid() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        GarroviaBioToolbar mHfToolbar = findViewById(R.id.hf_toolbar);
        mHfToolbar.setOnLeftImageListener(view -> finish());
        TextView mTvVersion = findViewById(R.id.tv_version);
        // With a version name such as 1.2.0, the line reads the app name followed by " 版本1.2.0".
        // The version is fixed into BuildConfig at build time.
        mTvVersion.setText(getString(R.string.app_name) + " 版本" + BuildConfig.VERSION_NAME);
    }
}
