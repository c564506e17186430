/*
 * Lets a logged-in user send a feedback message, stored through the Bmob SDK under the phone
 * number saved in the "login" preferences. A text watcher keeps a counter label under the input
 * and turns it red past 100 characters; the counter only changes the label. On submit the code
 * first queries Feedback rows with the same phone number. If one exists its message is
 * overwritten; otherwise, or if that query fails, a new row is saved. Every server path ends by
 * closing the loading dialog and showing a success or error toast.
 */
package com.garrovia.hanfangbio.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.constant.Constants;
import com.garrovia.hanfangbio.data.bean.Feedback;
import com.garrovia.hanfangbio.data.bean.User;
import com.garrovia.hanfangbio.ui.login.LoginActivity;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

public class MyFeedbackActivity extends BaseActivity {

    @BindView(R.id.hf_toolbar)
    GarroviaBioToolbar mToolbar;
    @BindView(R.id.et_feedback_info)
    EditText          mEtFeedback;
    @BindView(R.id.tv_limit_info)
    TextView          mTvLimitInfo;
    @BindView(R.id.btn_feedback)
    Button            mBtnFeedback;

    @Override
    public int loadLayoutid() {
        return R.layout.activity_myfeedback;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Only the colour is set here; the counter text is first written by onTextChanged on the
        // first edit.
        mTvLimitInfo.setTextColor(Color.BLACK);
        initListener();
    }

    private void initListener() {
        mToolbar.setOnLeftImageListener(view -> {
            finish();
        });
        mEtFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw text, whitespace included, while submission trims it. For
                // example, 101 characters give the red warning, and 100 give "100/100".
                int length = s.length();
                if (length > 100) {
                    mTvLimitInfo.setTextColor(Color.RED);
                    mTvLimitInfo.setText("字数不能超过100");
                } else {
                    mTvLimitInfo.setTextColor(Color.BLACK);
                    mTvLimitInfo.setText("当前的字数" + length + "/100");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnFeedback.setOnClickListener(view -> {
            // A null current user means no Bmob session, so the login screen opens and nothing is
            // sent.
            if (getLoginUser() != null) {
                feedback();
            } else {
                ActivityUtils.startActivity(new Intent(MyFeedbackActivity.this, LoginActivity.class));
            }
        });
    }

    private void feedback() {
        // Falls back to "" when no phone was stored, and the query below then looks for rows whose
        // phoneNumber equals that value.
        String phoneNumber = SPUtils.getInstance("login").getString(Constants.LOGIN_PHONE,
                "");
        Feedback feedback = new Feedback();
        String feedbackInfo = mEtFeedback.getText().toString().trim();

        // Checked after trimming, so whitespace-only input is rejected before any loading dialog
        // appears.
        if (TextUtils.isEmpty(feedbackInfo)) {
            ToastUtils.showShort("提交的反馈信息不能为空");
            return;
        }
        feedback.setMessage(feedbackInfo);
        feedback.setPhoneNumber(phoneNumber);
        // Each server callback below calls closeLoadding, so the dialog opened here is closed on
        // the update, save and fallback-save paths.
        showLoadding("提交中", "提交成功", "提交失败");

        BmobQuery<Feedback> query = new BmobQuery<>();
        // Matching on phoneNumber keeps feedback at one row per phone in practice: a later
        // submission replaces the earlier message.
        query.addWhereEqualTo("phoneNumber", phoneNumber);
        query.findObjectsObservable(Feedback.class).subscribe(feedbacks -> {
            if (feedbacks != null && feedbacks.size() != 0) {
                // When several rows share the phone number, only the first one returned is
                // updated.
                Feedback existingFeedback = feedbacks.get(0);
                existingFeedback.setMessage(feedbackInfo);
                existingFeedback.update(new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        closeLoadding();
                        if (e == null) {
                            ToastUtils.showShort("反馈信息已提交，感谢您的反馈");
                        } else {
                            ToastUtils.showShort("网络数据异常，请稍后再重试");
                        }
                    }
                });
            } else {
                feedback.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        closeLoadding();
                        if (e == null) {
                            ToastUtils.showShort("反馈信息已提交，感谢您的反馈");
                        } else {
                            ToastUtils.showShort("网络数据异常，请稍后再重试");
                        }
                    }
                });
            }
        }, throwable -> {
            // A failed lookup is handled like "no existing row": the new Feedback object built
            // above is saved.
            feedback.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    closeLoadding();
                    if (e == null) {
                        ToastUtils.showShort("反馈信息已提交，感谢您的反馈");
                    } else {
                        ToastUtils.showShort("网络数据异常，请稍后再重试");
                    }
                }
            });
        });
    }

    /**
     * Returns the Bmob SDK's cached session user cast to User, or null when no one is logged in.
     */
    private User getLoginUser() {
        return BmobUser.getCurrentUser(User.class);
    }
}
