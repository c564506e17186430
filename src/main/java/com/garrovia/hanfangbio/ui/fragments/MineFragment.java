/*
 * Builds the user's settings page. Most rows open their own screen through ActivityUtils, the
 * logout text asks for confirmation in a dialog, and another row empties the local cache folder.
 * initView wires every listener once, sets the version label, and shows four extra rows only for a
 * fixed set of login numbers. Confirming the dialog clears stored login data and the auth flag,
 * logs out the Bmob user and returns to the login screen.
 */
package com.garrovia.hanfangbio.ui.fragments;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import cn.bmob.v3.BmobUser;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.base.BaseFragment;
import com.garrovia.hanfangbio.constant.Constants;
import com.garrovia.hanfangbio.services.helper.LocationSyncService;
import com.garrovia.hanfangbio.ui.ClearRemoteDeviceActivity;
import com.garrovia.hanfangbio.ui.CommonQuestionActivity;
import com.garrovia.hanfangbio.ui.MyFeedbackActivity;
import com.garrovia.hanfangbio.ui.PrivacyPolicyActivity;
import com.garrovia.hanfangbio.ui.ResetLocationActivity;
import com.garrovia.hanfangbio.ui.ResetTimeCodeActivity;
import com.garrovia.hanfangbio.ui.ServiceTermsActivity;
import com.garrovia.hanfangbio.ui.login.LoginActivity;
import com.garrovia.hanfangbio.ui.mine.AboutUsActivity;
import com.garrovia.hanfangbio.ui.mine.HelpDocsActivity;
import com.garrovia.hanfangbio.ui.mine.MyPay;
import com.garrovia.hanfangbio.ui.myapproval.MyApprovalActivity;
import com.garrovia.hanfangbio.utils.PreferencesUtils;

import java.io.File;

public class MineFragment extends BaseFragment {


    @BindView(R.id.rl_item00)
    RelativeLayout mRlAuthCertification;
    @BindView(R.id.rl_item0)
    RelativeLayout mRlFeedback;

    @BindView(R.id.rl_item1)
    RelativeLayout mRlHelpDocs;

    @BindView(R.id.rl_common_question)
    RelativeLayout mRlCommonQuestion;

    @BindView(R.id.rl_item3)
    RelativeLayout mRlAboutMe;

    @BindView(R.id.tv_logout)
    TextView mTvLogout;

    @BindView(R.id.tv_version_code)
    TextView mTvVersionCode;

    @BindView(R.id.rl_item6)
    RelativeLayout mRlTrash;

    @BindView(R.id.rl_pay)
    RelativeLayout mPay;

    @BindView(R.id.rl_item7)
    RelativeLayout mRlClearRemoteDevice;

    @BindView(R.id.rl_item8)
    RelativeLayout mRlResetTimeCode;

    @BindView(R.id.rl_item9)
    RelativeLayout mRlResetLocation;
    @BindView(R.id.rl_service_terms)
    RelativeLayout mRlServiceTerms;
    @BindView(R.id.rl_privacy_policy)
    RelativeLayout mRlPrivacyPolicy;


    private static LocationSyncService.LocationSyncBinder locationSyncBinder = BaseApplication.getLocationSyncBinder();
    private AlertDialog mAlertDialog;


    @Override
    public void initView() {
        initEvent();
    }

    private void initEvent() {
        mRlAuthCertification.setOnClickListener(v -> {
            ActivityUtils.startActivity(new Intent(getActivity(), MyApprovalActivity.class));
        });

        mRlFeedback.setOnClickListener(v -> {
            ActivityUtils.startActivity(new Intent(getActivity(), MyFeedbackActivity.class));

        });

        // This only opens the dialog; the logout itself happens in onDialogPositive.
        mTvLogout.setOnClickListener(v -> {
            showAlertDialog(R.string.logout_tips, getString(R.string.logout_tips_content));

        });
        mRlHelpDocs.setOnClickListener(v -> {
            ActivityUtils.startActivity(new Intent(getActivity(), HelpDocsActivity.class));

        });

        mRlAboutMe.setOnClickListener(v -> {
            ActivityUtils.startActivity(new Intent(getActivity(), AboutUsActivity.class));
        });

        // The label puts a fixed prefix before the app's version name, which is read at runtime.
        mTvVersionCode.setText("版本"+AppUtils.getAppVersionName());
        mRlTrash.setOnClickListener(v -> {
            clearLocalCache();
        });


        mRlCommonQuestion.setOnClickListener(v -> {
            ActivityUtils.startActivity(new Intent(getActivity(), CommonQuestionActivity.class));
        });

        // Read from the "login" preferences with an empty default, so when no phone is stored none
        // of the numbers below match.
        String login_phone = SPUtils.getInstance("login").getString(Constants.LOGIN_PHONE, "");
        // Exact match against three fixed numbers. For any other number, the clear-device,
        // reset-time-code, reset-location and pay rows keep the visibility set in the layout.
        if ("13800000001".equals(login_phone) || "13800000002".equals(login_phone)|| "13800000003".equals(login_phone)) {
            mRlClearRemoteDevice.setVisibility(View.VISIBLE);
            mRlResetTimeCode.setVisibility(View.VISIBLE);
            mRlResetLocation.setVisibility(View.VISIBLE);
            mPay.setVisibility(View.VISIBLE);
        }

        // These listeners are set whether or not the check above revealed the rows.
        mRlClearRemoteDevice.setOnClickListener(v -> ActivityUtils.startActivity(new Intent(getActivity(), ClearRemoteDeviceActivity.class)));

        mRlResetTimeCode.setOnClickListener(v -> ActivityUtils.startActivity(new Intent(getActivity(), ResetTimeCodeActivity.class)));

        mRlResetLocation.setOnClickListener(v -> ActivityUtils.startActivity(new Intent(getActivity(), ResetLocationActivity.class)));

        mPay.setOnClickListener(v -> ActivityUtils.startActivity(new Intent(getActivity(),MyPay.class)));

        mRlServiceTerms.setOnClickListener(v -> ActivityUtils.startActivity(new Intent(getActivity(),ServiceTermsActivity.class)));

        mRlPrivacyPolicy.setOnClickListener(v->ActivityUtils.startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class)));
    }

    /**
     * Empties the garrovia directory on external storage. Before deleting, it resets the "video"
     * preference entries for the H02A-1 and HOPE-S1 folders it finds there.
     */
    private void clearLocalCache() {
        // The path is the garrovia folder under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory() + "/garrovia/");
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // An empty folder shows a toast and returns, so no deletion runs and no success toast
            // appears.
            if (files.length == 0) {
                ToastUtils.showShort("没有缓存数据!");
                return;
            }

            // Only entries named exactly H02A-1 or HOPE-S1 reset their values in the "video"
            // preferences: the count to 0, the type to empty and the done flag to false. Entries
            // with other names are deleted without any reset.
            for (File file1 : files) {
                if (file1.getName().equals("H02A-1")) {
                    SPUtils.getInstance("video").put("H02A-1", 0);
                    SPUtils.getInstance("video").put("H02A-1-Type", "");
                    SPUtils.getInstance("video").put("H02A-1-done", false);
                } else if (file1.getName().equals("HOPE-S1")) {
                    SPUtils.getInstance("video").put("HOPE-S1", 0);
                    SPUtils.getInstance("video").put("HOPE-S1-Type", "");
                    SPUtils.getInstance("video").put("hopes1-doen", false);
                }
            }
        }

        // This runs even when the path is not a directory, and the success toast shows only when
        // the library call returns true.
        if (FileUtils.deleteFilesInDir(file)) ToastUtils.showShort("清除缓存成功");
    }

    /**
     * Every positive answer is treated as a logout, because the type argument is not checked.
     */
    @Override
    protected void onDialogPositive(int type) {
        //退出登录
        PreferencesUtils.clearEntity(getActivity());
        //重置认证状态
        SPUtils.getInstance("auth").put("auth_enable", false);
        // Local stored data and the auth flag are cleared before the Bmob session ends.
        BmobUser.logOut();
        ActivityUtils.startActivity(new Intent(getActivity(), LoginActivity.class));
        // The host activity is finished after LoginActivity starts, so pressing back does not
        // return to this page.
        getActivity().finish();
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_mine;
    }
}
