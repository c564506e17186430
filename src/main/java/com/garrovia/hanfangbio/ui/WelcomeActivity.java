/*
 * Splash screen that shows fullscreen without a title bar, then after three seconds opens either
 * the login screen or the main screen and closes itself. Which screen opens depends on whether the
 * stored user has an email or a username.
 */
package com.garrovia.hanfangbio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.data.bean.User;
import com.garrovia.hanfangbio.ui.login.LoginActivity;
import com.garrovia.hanfangbio.utils.PreferencesUtils;

/**
 * 首页面
 *
 */

public class WelcomeActivity extends BaseActivity {
    /**
     * Delay in milliseconds before leaving the splash: 3 * 1000 = 3000.
     */
    private static final int DELAY_3_SECONDS = 3 * 1000;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置该界面为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Kept ahead of super.onCreate so that the window feature is requested before any content
        // is set, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int loadLayoutid() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Email and username are read once, when the view is set up, and the delayed task captures
        // them. Login opens only when both are empty: for example, email "" and username "a" opens
        // home.
        User user = PreferencesUtils.getEntity(this, User.class);
        final String email = user.getEmail();
        final String username = user.getUsername();

        mHandler.postDelayed(() -> {
            if (TextUtils.isEmpty(email) && TextUtils.isEmpty(username)) {
                goLogin();
            } else {
                goHome();
            }
            // Finishing after either screen starts keeps Back from returning to the splash.
            finish();
        }, DELAY_3_SECONDS);
    }

    /**
     * 跳转到登录
     */
    private void goLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 跳转到首页
     */
    private void goHome() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending three-second task so it cannot start a screen after this activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
