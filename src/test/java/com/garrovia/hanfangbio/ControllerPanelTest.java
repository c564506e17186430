/*
 * Drives the Controller tab under Robolectric against TherapyDevice objects: each test builds a
 * device from a model name, address and signal value, sets its status fields, connects it as the
 * saved device and opens the tab through openController. Button presses on the panel are then
 * checked with the inherited waitFor until the panel text and the device's own fields agree, so
 * each change is verified from end to end. H02B and H02A-1 each get their own panel, while HOPE-S1
 * and H02A-3 get the hopes1ControlView overlay.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garrovia.hanfangbio.host.TherapyDevice;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 16-18: the Controller tab's panels driven against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControllerPanelTest extends PhoneWithDevices {

    /** Job 16: an H02B gets the H02B panel, filled from its status; the icon follows the link. */
    @Test
    public void panelFollowsModelStatusAndConnection() {
        TherapyDevice d = device("H02B", "C0:FF:EE:00:16:01", -60);
        // Heat level 13 shows as 高, and 11 shows as 低 in the H02B test, so the label is worked out
        // from the level.
        d.heatLevel = 13;
        d.workMinutes = 20;
        d.level1 = 3;
        d.level2 = 4;
        // The loaded text is the level2 value, which openController waits for as the sign that the
        // status read has reached the panel.
        View panel = openController(d, R.id.h02bControlView, "电疗2: 4");
        // Only the connected model's panel shows, and the H02A-1 panel in the same root stays
        // hidden.
        assertEquals(View.GONE, panel.getRootView().findViewById(R.id.h02a1ControlView).getVisibility());
        assertEquals("高", text(panel, R.id.tv_hot_efficacy_level));
        assertEquals("时间: 20 min", text(panel, R.id.tv_time));
        assertEquals("电疗1: 3", text(panel, R.id.tv_electrotherapy1));
        GarroviaBioToolbar toolbar = panel.findViewById(R.id.hf_toolbar);
        assertEquals(R.drawable.icon_ble_connect, icon(toolbar.getmIvRight()));

        // The disconnect reaches the UI asynchronously, so the icon is waited for rather than
        // asserted at once.
        d.shutdown();
        waitFor("disconnected icon", () -> icon(toolbar.getmIvRight()) == R.drawable.icon_ble_disconnected);
        assertTrue(toasted("蓝牙已断开，请重新连接设备"));
    }

    /** Job 16: a Hope-S1 has no panel: the overlay covers the tab. */
    @Test
    public void hopeS1GetsTheOverlay() {
        TherapyDevice d = device("HOPE-S1", "C0:FF:EE:00:16:02", -60);
        // The device is connected and saved before MainActivity starts so the app finds it on
        // launch.
        connectSaved(d);
        MainActivity main = startMain().get();
        main.findViewById(R.id.navigation_controller).performClick();
        waitFor("overlay", () -> main.findViewById(R.id.hopes1ControlView) != null
                && main.findViewById(R.id.hopes1ControlView).getVisibility() == View.VISIBLE);
    }

    /** Job 16: an H02A-3 gets the overlay too when the tab has to ask for its id. */
    @Test
    public void h02a3LearntByTheQueryGetsTheOverlay() {
        TherapyDevice d = device("H02A-3", "C0:FF:EE:00:16:03", -60);
        connectSaved(d);
        MainActivity main = startMain().get();
        // Clearing the id with -1 makes the tab ask the device for it, and the wait passes only
        // once that query has set it to 9 and the overlay shows.
        Dispatcher.getInstance().setCurrentDeviceId((byte) -1);
        main.findViewById(R.id.navigation_controller).performClick();
        waitFor("overlay", () -> Dispatcher.getInstance().getCurrentDeviceId() == 9
                && main.findViewById(R.id.hopes1ControlView).getVisibility() == View.VISIBLE);
    }

    /** Job 17: each H02A-1 change is sent and confirmed, or rolled back; the long press reads the port mode. */
    @Test
    public void h02a1PanelSendsChangesAndReadsModeSwitch() {
        TherapyDevice d = device("H02A-1", "C0:FF:EE:00:17:01", -60);
        // 75 seconds shows as 01:15 in mm:ss, and one add press later, with power off, adds 60 to
        // give 135, shown as 02:15.
        d.port1Seconds = 75;
        d.mode2 = 1;
        d.level2 = 5;
        View p = openController(d, R.id.h02a1ControlView, "电疗2: 5");
        assertEquals("端口1: 01:15", text(p, R.id.tv_electrotherapy1));
        assertEquals("中", text(p, R.id.tv_hot_efficacy_level));

        // Each wait needs both the toast and the device field, so a change that appears only on
        // screen does not pass.
        p.findViewById(R.id.ib_switch).performClick();
        waitFor("on", () -> toasted("设备开机成功") && d.power);
        p.findViewById(R.id.ib_electrotherapy1).performClick();
        p.findViewById(R.id.iv_add).performClick();                  // a running device keeps its port time
        // While the device is powered on, the port time change is refused, and neither the panel
        // nor the device value moves.
        waitFor("refused", () -> toasted("设备正在工作中，请稍后再试"));
        assertEquals("端口1: 01:15", text(p, R.id.tv_electrotherapy1));
        assertEquals(75, d.port1Seconds);

        // A control button first picks which value iv_add and iv_sub change.
        p.findViewById(R.id.ib_hot_efficacy).performClick();
        p.findViewById(R.id.iv_add).performClick();
        // From the heat shown as 中, one add reaches 13, shown as 高.
        waitFor("hot", () -> "高".equals(text(p, R.id.tv_hot_efficacy_level)) && toasted("温度设置成功"));
        assertEquals(13, d.heatLevel);
        p.findViewById(R.id.ib_time).performClick();
        p.findViewById(R.id.iv_add).performClick();
        // Time moves in steps of 10 minutes: here it rises to 20, and in the H02B test one sub
        // takes 20 down to 10.
        waitFor("time", () -> "时间: 20 min".equals(text(p, R.id.tv_time)) && d.workMinutes == 20);

        // Powering off is what lets the port time change below go through.
        p.findViewById(R.id.ib_switch).performClick();
        waitFor("off", () -> toasted("设备关机成功") && !d.power);
        p.findViewById(R.id.ib_electrotherapy1).performClick();
        p.findViewById(R.id.iv_add).performClick();
        waitFor("port time", () -> "端口1: 02:15".equals(text(p, R.id.tv_electrotherapy1)) && d.port1Seconds == 135);
        p.findViewById(R.id.ib_electrotherapy2).performClick();
        p.findViewById(R.id.iv_sub).performClick();
        waitFor("level", () -> "电疗2: 4".equals(text(p, R.id.tv_electrotherapy2)) && d.level2 == 4);

        d.mode1 = 1;                                                  // turned at the device
        d.level1 = 9;
        // A long press reads the device's port mode, and because mode1 now differs, the app offers
        // to switch and then shows level1 9 and the mode label.
        p.findViewById(R.id.ib_electrotherapy1).performLongClick();
        waitFor("mode", () -> toasted("检查到设备为电疗1模式，立即切换?"));
        waitFor("panel", () -> "电疗1: 9".equals(text(p, R.id.tv_electrotherapy1)) && "电疗1".equals(text(p, R.id.tv_mode1)));
        // The second long press finds the mode already matches and only reports it.
        p.findViewById(R.id.ib_electrotherapy1).performLongClick();
        waitFor("same mode", () -> toasted("当前已经是: 电疗1模式"));
    }

    /** Job 18: the H02B panel's power, heat, time and both levels reach the device. */
    @Test
    public void h02bPanelSendsChanges() {
        TherapyDevice d = device("H02B", "C0:FF:EE:00:18:01", -60);
        d.level2 = 2;
        View p = openController(d, R.id.h02bControlView, "电疗2: 2");

        p.findViewById(R.id.ib_switch).performClick();
        waitFor("on", () -> toasted("设备开机成功") && d.power);
        p.findViewById(R.id.ib_hot_efficacy).performClick();
        // One sub leaves the device at heat 11, shown as 低.
        p.findViewById(R.id.iv_sub).performClick();
        waitFor("hot", () -> "低".equals(text(p, R.id.tv_hot_efficacy_level)) && d.heatLevel == 11);
        p.findViewById(R.id.ib_time).performClick();
        p.findViewById(R.id.iv_sub).performClick();
        waitFor("time", () -> "时间: 10 min".equals(text(p, R.id.tv_time)) && d.workMinutes == 10);
        p.findViewById(R.id.ib_electrotherapy1).performClick();
        p.findViewById(R.id.iv_add).performClick();
        // level1 was not set in this test, and one add gives 1.
        waitFor("level 1", () -> "电疗1: 1".equals(text(p, R.id.tv_electrotherapy1)) && d.level1 == 1);
        p.findViewById(R.id.ib_electrotherapy2).performClick();
        p.findViewById(R.id.iv_sub).performClick();
        waitFor("level 2", () -> "电疗2: 1".equals(text(p, R.id.tv_electrotherapy2)) && d.level2 == 1);
        p.findViewById(R.id.ib_switch).performClick();
        waitFor("off", () -> toasted("设备关机成功") && !d.power);
    }

    /** Connects the device, opens the Controller tab and waits until the panel shows its status. */
    private View openController(TherapyDevice d, int panelId, String loaded) {
        connectSaved(d);
        MainActivity main = startMain().get();
        main.findViewById(R.id.navigation_controller).performClick();
        // The panel may not exist until the tab inflates it, so it is waited for before being
        // fetched.
        waitFor("Controller tab", () -> main.findViewById(panelId) != null);
        View panel = main.findViewById(panelId);
        // The panel is visible, its second-level text matches the status and the fr_loadding
        // overlay is gone: together these mean the status reply has been applied.
        waitFor("status read", () -> panel.getVisibility() == View.VISIBLE
                && loaded.equals(text(panel, R.id.tv_electrotherapy2))
                && panel.findViewById(R.id.fr_loadding).getVisibility() == View.GONE);
        return panel;
    }
}
