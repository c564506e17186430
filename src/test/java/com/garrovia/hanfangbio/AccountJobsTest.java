/*
 * Drives real activities under Robolectric through helpers inherited from MineTabUser. Each test
 * checks the outcome in a few places: the entity saved through PreferencesUtils, Bmob's current
 * user, stored SPUtils values, and the next activity the application was asked to start. The main
 * looper is idled after each tap so that posted work and dialog callbacks run before the
 * assertions.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.data.bean.User;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.login.AgreementActivity;
import com.garrovia.hanfangbio.ui.login.LoginActivity;
import com.garrovia.hanfangbio.utils.PreferencesUtils;

import java.util.Arrays;

import cn.bmob.v3.BmobUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 2 and 3: the login screen's refusals and agreement page; logging out from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends MineTabUser {

    @Test
    public void logoutFromMineTabForgetsTheUserAndOpensLogin() {
        MainActivity main = mineTab("13955550001");
        main.findViewById(R.id.tv_logout).performClick();
        // Idling lets the click's posted work run before the newest dialog is fetched.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button cancels the logout: the stored username is unchanged and no screen
        // is started.
        assertEquals("13955550001", PreferencesUtils.getEntity(app, User.class).getUsername());
        assertNull(shadowOf(app).getNextStartedActivity());

        main.findViewById(R.id.tv_logout).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        open(LoginActivity.class);
        assertTrue(main.isFinishing());
        // With the saved entry removed, getEntity builds a fresh User, which is why its username
        // and email read null.
        User stored = PreferencesUtils.getEntity(app, User.class);
        assertNull(stored.getUsername());
        assertNull(stored.getEmail());
        assertNull(BmobUser.getCurrentUser(User.class));
        // The default of true makes this fail unless the logout wrote false for the key
        // explicitly.
        assertFalse(SPUtils.getInstance("auth").getBoolean("auth_enable", true));
    }

    @Test
    public void loginRefusesEmptyFieldsAndBadPhoneNumbers() {
        // A phone saved before the attempts must still be there afterwards, which shows that
        // refused logins do not overwrite it.
        SPUtils.getInstance("login").put("login_phone", "13955550000");
        // The cases are an empty phone, an empty password, an eleven-digit number that starts with
        // 2, and a ten-digit number; the first two expect the empty-field toast and the last two
        // the bad-number toast, in that order.
        String[][] tries = {{"", "secret"}, {"13955550002", ""}, {"23955550002", "secret"}, {"1395555000", "secret"}};
        for (String[] t : tries) {
            loginScreen(t[0], t[1]).findViewById(R.id.btn_login).performClick();
            ShadowLooper.idleMainLooper();
        }
        // One toast per attempt, in order, shows that every attempt was refused before any network
        // login ran.
        assertEquals(Arrays.asList("手机号和密码不能为空", "手机号和密码不能为空", "请输入正确的手机号", "请输入正确的手机号"), toasts());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(BmobUser.getCurrentUser(User.class));
        assertEquals("13955550000", SPUtils.getInstance("login").getString("login_phone"));
    }

    @Test
    public void agreementOpensFromLoginAndItsBackIconClosesIt() {
        LoginActivity login = loginScreen("", "");
        login.findViewById(R.id.tv_agreement).performClick();
        // open is expected to return the started agreement screen so it can be driven directly.
        AgreementActivity agreement = (AgreementActivity) open(AgreementActivity.class);
        assertFalse(agreement.isFinishing());
        agreement.findViewById(R.id.iv_return).performClick();
        // The back icon finishes only the agreement screen; the login screen beneath it stays
        // open.
        assertTrue(agreement.isFinishing());
        assertFalse(login.isFinishing());
    }
}
