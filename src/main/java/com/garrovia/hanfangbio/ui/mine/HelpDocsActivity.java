/*
 * Help screen that shows the activity_help_docs layout; its only behavior is that the toolbar's
 * left icon finishes the activity.
 */
package com.garrovia.hanfangbio.ui.mine;

import android.os.Bundle;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

/**
 * 帮助文档
 */
public class HelpDocsActivity extends BaseActivity {

    @Override
    public int loadLayoutid() {
        return R.layout.activity_help_docs;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        GarroviaBioToolbar mHfToolbar = findViewById(R.id.hf_toolbar);
        mHfToolbar.setOnLeftImageListener(view -> finish());
    }
}
