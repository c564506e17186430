/*
 * Shows the agreement screen from activity_agreement and closes it when the return icon is tapped.
 */
package com.garrovia.hanfangbio.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;

public class AgreementActivity extends BaseActivity {

    @BindView(R.id.iv_return)
    ImageView mIvBack;

    @Override
    public int loadLayoutid() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @OnClick(R.id.iv_return)
    public void onViewClicked(View view) {
        // Only the return icon finishes the activity; any other id passed here does nothing.
        if (view.getId() == R.id.iv_return) {
            finish();
        }
    }
}
