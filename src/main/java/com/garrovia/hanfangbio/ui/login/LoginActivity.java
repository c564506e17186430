/*
 * Login screen that checks the phone number and password typed in and signs in through Bmob's user
 * login. On success it stores the returned user and the phone number, opens the main screen and
 * closes itself. The agreement link opens AgreementActivity on top of it.
 */
package com.garrovia.hanfangbio.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.constant.Constants;
import com.garrovia.hanfangbio.data.bean.User;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.utils.CommonUtils;
import com.garrovia.hanfangbio.utils.PreferencesUtils;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    private EditText mEtPhone;
    private EditText mEtPassword;

    @Override
    public int loadLayoutid() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mEtPhone = findViewById(R.id.et_phone);
        mEtPassword = findViewById(R.id.et_password);
        Button btnLogin = findViewById(R.id.btn_login);
        TextView tvAgreement = findViewById(R.id.tv_agreement);

        btnLogin.setOnClickListener(view -> login());
        tvAgreement.setOnClickListener(view -> startActivity(new Intent(this, AgreementActivity.class)));
    }

    /**
     * Both fields are trimmed first, so input of spaces only counts as empty. The format check
     * runs only after the emptiness check passes; for example "12345678901" fails because its
     * second digit is 2.
     */
    private void login() {
        String phone = mEtPhone.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtils.showShort("手机号和密码不能为空");
            return;
        }
        if (!CommonUtils.isMobileNO(phone)) {
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }

        User user = new User();
        user.setUsername(phone);
        user.setPassword(password);
        user.login(new SaveListener<User>() {
            @Override
            public void done(User loginUser, BmobException e) {
                // A null exception means the login succeeded. The returned user is saved to
                // preferences and the typed phone is stored under Constants.LOGIN_PHONE before
                // MainActivity starts, so both are in place when the next screen reads them.
                if (e == null) {
                    PreferencesUtils.putEntity(LoginActivity.this, loginUser);
                    SPUtils.getInstance(Constants.LOGIN).put(Constants.LOGIN_PHONE, phone);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // finish removes the login screen from the back stack, so pressing back on the
                    // main screen does not return here.
                    finish();
                } else {
                    // On failure the screen stays open and the message from Bmob is shown after
                    // the fixed prefix.
                    ToastUtils.showShort("登录失败: " + e.getMessage());
                }
            }
        });
    }
}
