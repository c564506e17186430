package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A person who logs in and goes to the Mine tab; the Bmob stand-in's tables for the rows they make. */
abstract class MineTabUser {
    Application app;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        BmobUser.logOut();
        ShadowLooper.idleMainLooper();
    }

    /** Runs what clicks left queued, such as ButterKnife's static re-enabling of clicks. */
    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    LoginActivity loginScreen(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        return login;
    }

    /** Logs in on the login screen and shows the Mine tab of the main screen it opens. */
    MainActivity mineTab(String phone) {
        loginScreen(phone, "secret").findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        MainActivity main = (MainActivity) open(MainActivity.class);
        main.findViewById(R.id.navigation_mine).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The activity the app started last, which must be of the given class, opened. */
    Activity open(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Texts of the toasts shown so far (ToastUtils puts its text in a view of its own). */
    List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : shadowOf(app).getShownToasts()) {
            out.add(t.getView() == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString());
        }
        return out;
    }

    /** Idles the main looper until the condition holds: replies come from the store's and Rx's threads. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void save(BmobObject row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
        ShadowLooper.idleMainLooper();
    }

    static <T> List<T> rows(Class<T> table, String column, Object value) {
        List<List<T>> found = new ArrayList<>();
        new BmobQuery<T>().addWhereEqualTo(column, value).findObjectsObservable(table).subscribe(found::add);
        ShadowLooper.idleMainLooper();
        return found.get(0);
    }
}
