/*
 * Robolectric walk through a fresh install. Start-up binds the Bluetooth service and the
 * location-sync binder, and SplashActivity starts WelcomeActivity. A Welcome left at once starts
 * nothing, while one kept for 3 s starts LoginActivity. Logging in saves the phone and a User and
 * starts MainActivity. Robolectric only records started activities, so each screen is built from
 * the Intent its predecessor started. Finally the tabs are clicked, and the check is that Mine is
 * visible while Treatment and Controller are hidden.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.data.bean.User;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.SplashActivity;
import com.garrovia.hanfangbio.ui.WelcomeActivity;
import com.garrovia.hanfangbio.ui.login.LoginActivity;
import com.garrovia.hanfangbio.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 1 and 2: Splash -> Welcome -> Login on a fresh install; logging in opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallStartsAtLoginAndLoggingInOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the start-up work the application posted before the two getters are checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(BaseApplication.getIBluetoothService());
        assertNotNull(BaseApplication.getLocationSyncBinder());

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // Destroying Welcome before its delay must cancel the pending start, so the 3 s idle below
        // finds nothing started.
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().pause().stop().destroy();   // left at once: opens nothing
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The same Intent builds a fresh Welcome, which this time stays up for the full delay.
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret");
        activity.findViewById(R.id.btn_login).performClick();
        // Login must finish on the main looper alone, since only it is idled before the next
        // screen is read.
        ShadowLooper.idleMainLooper();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("13912345678", SPUtils.getInstance("login").getString("login_phone"));
        // The saved User's username is the phone typed in.
        assertEquals("13912345678", PreferencesUtils.getEntity(app, User.class).getUsername());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        mainActivity.findViewById(R.id.navigation_controller).performClick();
        // Clicking Controller and then Mine checks that switching tabs hides the previous
        // fragment.
        mainActivity.findViewById(R.id.navigation_mine).performClick();
        ShadowLooper.idleMainLooper();
        List<String> shown = new ArrayList<>();
        for (Fragment f : mainActivity.getSupportFragmentManager().getFragments()) {
            // "*" marks a fragment that is not hidden, so the check below needs exactly Mine
            // shown.
            shown.add(f.getClass().getSimpleName() + (f.isHidden() ? "" : "*"));
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("TreatmentFragment", "ControllerFragment", "MineFragment*")));
    }
}
