/*
 * Drives the Treatment tab of MainActivity, prepared by TreatmentTab, through numbered user jobs
 * under Robolectric: scanning time codes, the service terms, authorising and clearing a
 * TherapyDevice, asking a manager for approval, the manual video, the help button, the banner and
 * the app update. Tests set up what they need (logged-in phone, connected device, Bmob rows,
 * TimeCode entries) through the shared helpers, then act on the screen's views and wait on the
 * main looper. Tests that fetch a file serve it from a loopback HttpServer and, in finally, stop
 * the server and delete the Bmob row they saved. The helpers at the end read dialogs, tap
 * draggable groups, serve files and write or remove Bmob rows.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;
import com.garrovia.hanfangbio.data.bean.AppUpdate;
import com.garrovia.hanfangbio.data.bean.GarroviaDevice;
import com.garrovia.hanfangbio.data.bean.H02A1Bean;
import com.garrovia.hanfangbio.data.bean.H02A3Bean;
import com.garrovia.hanfangbio.data.bean.HopesGoldBean;
import com.garrovia.hanfangbio.data.bean.Video;
import com.garrovia.hanfangbio.host.HostGeocoder;
import com.garrovia.hanfangbio.host.TherapyDevice;
import com.garrovia.hanfangbio.ui.CommonQuestionActivity;
import com.garrovia.hanfangbio.ui.DeviceTimeActivityHelper;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.views.AuthDialog;
import com.garrovia.hanfangbio.views.DragViewGroup;
import com.garrovia.hanfangbio.views.ServiceTermsDialog;
import com.garrovia.hanfangbio.views.VideoPlayerDialog;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 7 to 15 on the Treatment tab inside MainActivity, with the therapy device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class TreatmentJobsTest extends TreatmentTab {

    /** Job 7: the scanner's text: an A code shows at once, a made code its time from the TimeCode table. */
    @Test
    public void scannedCodeShowsItsTime() throws Exception {
        open();
        main.findViewById(R.id.iv_time_code_scan).performClick();
        // Clicking the scan icon starts the capture activity for a result, and the test builds
        // that same activity from the started intent so its result can be handed back to main.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        // The capture screen's content holds a form whose first child is the text field and whose
        // second is the button that returns the text, as the casts assume.
        ViewGroup form = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("ZhenGarroVia-A-30H-APP");
        form.getChildAt(1).performClick();
        // Hands the camera's result code and intent to main by hand, as onActivityResult would
        // receive them.
        shadowOf(main).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("30H", timeCode().getText().toString());
        // A NoLimit code shows the long_time_code text rather than its hour count.
        scan(code("ZhenGarroVia-NoLimit-16666H-APP", new Date()));
        assertEquals(main.getString(R.string.long_time_code), timeCode().getText().toString());
        assertFalse(main.checkTimeCodeByDeivceValid("H02A-1", "30H"));         // the main screen's own check: no times loaded
        File times = new File(Environment.getExternalStorageDirectory(), "garrovia/timeCodes.txt");
        // The folder is made first because createNewFile does not create missing parent folders
        // and would throw.
        times.getParentFile().mkdirs();
        times.createNewFile();                                                  // an empty times file loads nothing
        assertFalse(new DeviceTimeActivityHelper(main).loadTimesFromSDcrd("timeCodes.txt"));
    }

    /** Job 7: a code only the first TimeCode row holds shows its time; leaving while a look-up waits is quiet. */
    @Test
    public void codeOfOneRowShowsItsTimeAndLeavingDuringTheLookUpIsQuiet() {
        // Builds the activity here instead of calling open() so the controller is kept for
        // destroying it later; main is set so scan() and timeCode() work.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // The code is added only to the h02a1 TimeCode row, so the look-up has to find it in that
        // row alone.
        scan(code("h02a1", "ZhenGarroVia-Limit-30H-APP", new Date()));
        assertEquals("30H", timeCode().getText().toString());

        main.findViewById(R.id.iv_time_code_scan).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // This result is handed over without idling, so its look-up is still waiting when the
        // activity is destroyed.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", "no code of ours"));
        screen.pause().stop().destroy();
        // Idling one second lets the waiting look-up, which answers after 0.8 s, run after
        // destroy. With no assertion, the test passes as long as nothing throws.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Job 8: the first press shows the terms; disagreeing is asked and stored, agreeing needs the tick. */
    @Test
    public void serviceTermsComeFirst() {
        // user() stores the terms as agreed, so the key is removed to make the first press show
        // them.
        SPUtils.getInstance().remove("service_terms");
        open();
        pressAuth();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof ServiceTermsDialog && terms.isShowing());
        NestedScrollView text = terms.findViewById(R.id.scroll_view);
        // The dialog must be laid out before heights are real. Scrolling to child height minus
        // view height reaches the end (for example 2000 - 600 = 1400), after which the button row
        // is expected to be visible.
        ShadowLooper.idleMainLooper();
        text.scrollTo(0, text.getChildAt(0).getHeight() - text.getHeight());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.rl_btn).getVisibility());

        // Disagreeing opens a confirming AlertDialog, and its positive button confirms.
        terms.findViewById(R.id.btn_disagree).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(terms.isShowing());
        // With a default of true, reading false proves the disagreement was stored rather than the
        // key just missing.
        assertFalse(SPUtils.getInstance().getBoolean("service_terms", true));
        pressAuth();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.btn_agree).performClick();
        // Agreeing without the tick only toasts and leaves the dialog open.
        assertTrue(toasted("请您勾选我已知晓") && terms.isShowing());
        ((CheckBox) terms.findViewById(R.id.cb_agreen)).setChecked(true);
        terms.findViewById(R.id.btn_agree).performClick();
        assertFalse(terms.isShowing());
        assertTrue(SPUtils.getInstance().getBoolean("service_terms"));
    }

    /** Job 9: a made Limit code on a new HOPE-S1: location, id, code check, new record, auth command, success. */
    @Test
    public void authoriseRunTime() {
        // The logged-in phone is expected back as the record's authorising number.
        login("13700000901");
        TherapyDevice hope = device("HOPE-S1", "C0:FF:EE:09:06:01", -50);
        connectSaved(hope);
        open();
        // A Limit code made now is within its 30 days, so it adds 30 * 60 = 1800 minutes.
        scan(code("ZhenGarroVia-Limit-30H-APP", new Date()));
        pressAuth();
        waitFor("success", () -> "授权成功".equals(loadingText()));
        assertEquals(1800, hope.authorisedMinutes);
        // The HOPE-S1 record is looked up in the HopesGoldBean table by the device's Bluetooth
        // address. The expected string joins city, trust user, minute count and phone with spaces.
        GarroviaDevice record = one(HopesGoldBean.class, "bluetoothAddress", hope.address);
        assertEquals("深圳市 A 1800 13700000901",
                record.getCity() + " " + record.getTrustUser() + " " + record.getAuth_time_count() + " " + record.getAuthPhoneNumber());
    }

    /** Job 10: a clear code clears the device (0x1A) and its record's count. */
    @Test
    public void clearCodeClearsDeviceAndRecord() {
        TherapyDevice h02a3 = device("H02A-3", "C0:FF:EE:10:09:01", -50);
        connectSaved(h02a3);
        // Device and server record both start at 600 minutes, so the clear can be seen bringing
        // each to zero.
        h02a3.authorisedMinutes = 600;
        GarroviaDevice held = new GarroviaDevice();
        held.setTrustUser("B");
        held.setAuth_time_count(600);
        // record() reads the device's id reply into mcu_id and saves the row, so the later look-up
        // by that mcu_id finds it.
        record(held);
        open();
        scan("ZhenGarroVia-A-CLEAR-APP");
        assertEquals(main.getString(R.string.clear_device_code), timeCode().getText().toString());
        pressAuth();
        waitFor("cleared", () -> shown(R.string.clear_device_time_success));
        assertEquals(0, h02a3.authorisedMinutes);
        // writes holds each byte array sent to the device; the clear is expected to be the last
        // one, with 0x1A at index 1.
        assertEquals(0x1A, h02a3.writes.get(h02a3.writes.size() - 1)[1]);
        assertEquals(0, one(H02A3Bean.class, "mcu_id", held.getMcu_id()).getAuth_time_count());
    }

    /** Job 11: an H02B user without approval gets AuthDialog; a bad number is refused; the manager gets the request. */
    @Test
    public void approvalRequestGoesToTheManager() {
        // A manager allowed for h02b, not root, with an empty approved list, is saved before the
        // user logs in, so this user starts unapproved.
        ApprovalManager manager = new ApprovalManager();
        manager.setPhoneNumber("13800001101");
        manager.setRoot(false);
        manager.setPermissions("h02b");
        manager.setApproveds(new ArrayList<>());
        save(manager);
        login("13700001101");
        connectSaved(device("H02B", "C0:FF:EE:11:04:01", -50));
        open();
        scan("ZhenGarroVia-A-30H-APP");
        pressAuth();
        waitFor("AuthDialog", () -> ShadowDialog.getLatestDialog() instanceof AuthDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText phone = ask.findViewById(R.id.et_phone_number);
        // A seven-digit number is refused with a toast, and the dialog stays open.
        phone.setText("1380000");
        ask.findViewById(R.id.btn_submit).performClick();
        assertTrue(shown(R.string.phone_number_error) && ask.isShowing());
        phone.setText("13800001101");
        ask.findViewById(R.id.btn_submit).performClick();
        waitFor("submitted", () -> shown(R.string.approval_now));

        // The request row is found by the user's number and should name the manager, the device
        // type and a false status; the manager's row should then list the user first in approveds.
        ApprovalUser request = one(ApprovalUser.class, "needApprovalNumber", "13700001101");
        assertEquals("13800001101 h02b false", request.getManagerNumber() + " " + request.getDeviceType() + " " + request.isApprovalStatus());
        assertEquals("13700001101", one(ApprovalManager.class, "phoneNumber", "13800001101").getApproveds().get(0).getNeedApprovalNumber());
    }

    /** Job 12: an H02A-1 not yet introduced plays the Video table's file; done is stored, then 授权 goes on. */
    @Test
    public void userManualVideoBeforeTheFirstAuth() throws Exception {
        // Marks the H02A-1 video as not yet watched, undoing user(), so the first press plays it.
        SPUtils.getInstance("video").put("H02A-1-done", false);
        // an MP4 holding no track (ftyp, moov with mvhd only): the player ends at once
        HttpServer server = serve("/manual.mp4", hex("0000001c6674797069736f6d0000020069736f6d69736f326d703431000000746d6f6f76"
                + "0000006c6d766864" + "0".repeat(24) + "000003e8000003e8000100000100" + "0".repeat(20) + "00010000"
                + "0".repeat(24) + "00010000" + "0".repeat(24) + "40000000" + "0".repeat(48) + "00000002"));
        // The Video row ties type H02A-1 to the served file's loopback address.
        Video video = new Gson().fromJson("{type:'H02A-1',videoUrl:{url:'" + url(server, "/manual.mp4") + "'}}", Video.class);
        save(video);
        // The finally block stops the server and deletes the row even when an assertion fails, so
        // no later test gets this video.
        try {
            TherapyDevice h02a1 = device("H02A-1", "C0:FF:EE:12:05:01", -50);
            connectSaved(h02a1);
            open();
            scan(code("ZhenGarroVia-Auth-30H-APP", new Date()));
            pressAuth();
            waitFor("video", () -> ShadowDialog.getLatestDialog() instanceof VideoPlayerDialog);
            Dialog player = ShadowDialog.getLatestDialog();
            // The progress bar shows while the video plays, and the container holding replay and
            // done shows once playback ends.
            waitFor("progress", () -> player.findViewById(R.id.pb_progress_bar).isShown());
            waitFor("end", () -> player.findViewById(R.id.ll_video_container).isShown());
            // Replay is pressed before done; done must still close the dialog and store the
            // watched flag.
            player.findViewById(R.id.btn_replay).performClick();
            player.findViewById(R.id.btn_done).performClick();
            assertFalse(player.isShowing());
            assertTrue(SPUtils.getInstance("video").getBoolean("H02A-1-done"));
            // Watching adds no minutes. Only the next press authorises, adding 1800 minutes for
            // 30H.
            assertEquals(0, h02a1.authorisedMinutes);

            pressAuth();
            waitFor("authorised", () -> h02a1.authorisedMinutes == 1800);
            assertEquals("B", one(H02A1Bean.class, "bluetoothAddress", h02a1.address).getTrustUser());
        } finally {
            server.stop(0);
            delete(video);
        }
    }

    /** Job 13: the floating 客服 opens the common questions; its button toasts, then dials the hotline. */
    @Test
    public void helpDialsTheHotline() {
        open();
        // The group is draggable, so a touch on its button is dispatched instead of calling
        // performClick.
        tap(main.findViewById(R.id.dvg_call_phone));
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonQuestionActivity.class.getName(), help.getComponent().getClassName());
        CommonQuestionActivity questions = track(Robolectric.buildActivity(CommonQuestionActivity.class, help).setup()).get();
        tap(questions.findViewById(R.id.dvg_call_phone));
        // The toast appears at once, and the dial intent comes only after up to three seconds.
        ShadowLooper.idleMainLooper();
        assertTrue(toasted("正在为您转到客服呼叫热线,请稍后"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:400-000-0000", dial.getAction() + " " + dial.getDataString());
        DragViewGroup group = questions.findViewById(R.id.dvg_call_phone);
        View[] tapped = new View[1];
        // The cast picks DragViewGroup's own listener type, which receives the child that was
        // tapped.
        group.setOnClickListener((DragViewGroup.OnClickListener) v -> tapped[0] = v);
        tap(group);
        assertEquals(group.getChildAt(0), tapped[0]);                          // the listener hears which child
    }

    /** Job 14: the banner turns its three pictures every 1.5 s. */
    @Test
    public void bannerTurns() {
        open();
        // The banner's second child is its page counter, read as n/3.
        TextView number = (TextView) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(1);
        StringBuilder seen = new StringBuilder(number.getText());
        // Three 1.5 s steps from the first page turn 1/3 into 2/3, then 3/3, and then back to 1/3.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            seen.append(' ').append(number.getText());
        }
        assertEquals("1/3 2/3 3/3 1/3", seen.toString());
    }

    /** Job 15: a newer AppUpdate row -> dialog -> download with progress -> install intent. */
    @Test
    public void newerAppIsDownloadedAndInstalled() throws Exception {
        // The served file is 200,000 zero bytes.
        HttpServer server = serve("/app.apk", new byte[200_000]);
        // A versionCode one above this build's makes the row count as newer.
        AppUpdate update = new Gson().fromJson("{versionName:'9.0',versionCode:" + (BuildConfig.VERSION_CODE + 1)
                + ",updateTitle:'发现新版本',apkFile:{url:'" + url(server, "/app.apk") + "'}}", AppUpdate.class);
        save(update);
        try {
            open();
            ShadowLooper.idleMainLooper();
            Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("update_dialog")).getDialog();
            assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            dialog.findViewById(R.id.btn_ok).performClick();
            waitFor("downloaded", () -> shown(R.string.will_to_install));
            assertFalse(dialog.findViewById(R.id.btn_ok).isShown());
            View bar = dialog.findViewById(R.id.npb);
            // progress and max are private fields of the bar, read by reflection; 200000/200000
            // means it counted every byte.
            assertEquals("200000/200000", field(bar, "progress") + "/" + field(bar, "max"));
            // The install intent comes up to three seconds after the download, and its file name
            // is built from versionName 9.0.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getDataString().endsWith("/hanfangbio_9.0.apk"));
            assertEquals(200_000, new File(app.getExternalFilesDir(null), "hanfangbio_9.0.apk").length());
            dialog.findViewById(R.id.tv_ignore).performClick();                    // 忽略此版本 closes it
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        } finally {
            server.stop(0);
            delete(update);
        }
    }

    /** The loading dialog's text (its layout: spinner, text). */
    private static String loadingText() {
        // Returns null when there is no dialog or the latest one is closed, so a waitFor on the
        // text keeps polling. Otherwise it reads the second child of the content's first child.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null
                : ((TextView) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    /** A finger's short tap on the draggable group's button. */
    private static void tap(View group) {
        // Aims at the centre of the group's first child, in the group's own coordinates: getX plus
        // half the width.
        View child = ((ViewGroup) group).getChildAt(0);
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up are sent at one point, 50 ms apart, so the group gets no move to treat as a
        // drag.
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A file server on the loopback address. */
    static HttpServer serve(String path, byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, ex -> {
            // Every request to the path gets status 200 and the whole body, whatever its method.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The empty listener drops any BmobException. Idling the main looper lets tasks the save
     * posted there run before this returns.
     */
    static void save(BmobObject row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /**
     * Works like save(): errors are ignored and the main looper is idled once.
     */
    static void delete(BmobObject row) {
        row.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each pair of hex digits becomes one byte. parseInt gives 0 to 255 and the cast wraps values
     * above 127, so ff becomes -1; an odd last digit is dropped.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * getDeclaredField sees only fields declared by the object's own class, not inherited ones,
     * and setAccessible opens private ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
