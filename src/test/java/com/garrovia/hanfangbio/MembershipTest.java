/*
 * Covers the paid-orders list, buying a membership, and the screens after payment, using
 * MainActivity logged in through AdminPhone helpers. A MemberService is started once and its base
 * URL stored as a system property. PaidPayTask, installed as a Robolectric shadow, records the
 * order string and takes its outcome from a static paid flag, and both are reset before every
 * test. memberScreen sets the preferences that mark an H02A-1 as connected, stores its device
 * record and opens MemberServiceActivity, so each purchase test starts from loaded offers.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.data.bean.H02A1Bean;
import com.garrovia.hanfangbio.host.MemberService;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.ui.GenerateTimeCodeActivity;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.MemberServiceActivity;
import com.garrovia.hanfangbio.ui.mine.MyPay;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 27 (paid orders), 28 (buy membership, the Alipay stand-in answers unpaid) and 29 (after a
 * payment, which only this test's PaidPayTask can make), against the member service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PaidPayTask.class)
public class MembershipTest extends AdminPhone {

    @Before
    public void memberService() throws Exception {
        // The service starts only if no base URL is set yet, so later tests reuse the first one.
        if (System.getProperty("hanfangbio.member.baseUrl") == null) {
            System.setProperty("hanfangbio.member.baseUrl", MemberService.start(0));
        }
        // Static fields outlive each test, so they are reset here.
        PaidPayTask.paid = false;
        PaidPayTask.lastOrder = null;
    }

    @Test
    public void job27_paidOrders_askTheMemberServiceForTheDevicesRecord() throws Exception {
        MainActivity main = login("13800000003");
        // An empty MAC address means no device, so opening the pay page is refused with a toast.
        SPUtils.getInstance("sp_ble").put("sp_mac_address", "");
        openFromMine(main, R.id.rl_pay);
        assertEquals("请先连接设备", lastToast());
        SPUtils.getInstance("sp_ble").put("sp_mac_address", "C0:27:00:00:00:01");
        MyPay screen = openFromMine(main, R.id.rl_pay);
        waitFor("the record", () -> "没有购买纪录".equals(lastToast()));   // the stand-in has nothing paid
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void job28_buyMembership_offersLoaded_choiceMoves_payIsOrderedButUnpaid() throws Exception {
        MemberServiceActivity screen = memberScreen("13800000001", "C0:28:00:00:00:01");
        RecyclerView offers = screen.findViewById(R.id.recyclerView);
        // There are three offers. Position 2 is chosen at first, at 792.0, and tapping the first
        // offer moves both the highlight and the price to 99.0.
        assertEquals(3, offers.getAdapter().getItemCount());
        assertChosen(offers, 2);
        assertEquals("总金额: ¥792.0", price(screen));
        offers.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1);
        assertChosen(offers, 0);
        assertEquals("总金额: ¥99.0", price(screen));

        ((CheckBox) screen.findViewById(R.id.cb_alipay)).setChecked(true);
        screen.findViewById(R.id.btn_pay).performClick();
        waitFor("the payment's answer", () -> "支付失败".equals(lastToast()));
        // The order carries the first offer's duration of 3, its price of 99.0 and the logged-in
        // phone.
        assertTrue(PaidPayTask.lastOrder, PaidPayTask.lastOrder.contains("duration=3&total_amount=99.0&mobile=13800000001"));
        H02A1Bean device = rows(H02A1Bean.class, "C0:28:00:00:00:01").get(0);
        // An unpaid answer leaves the record as it was: unpaid, with 120 left, and no further
        // screen opened.
        assertFalse(device.isPayStatus());
        assertEquals(120, device.getAuth_time_count());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pay_refusedWithoutDeviceAlipayLoginPhoneOrDeviceAddress_beforeAnyOrder() throws Exception {
        MemberServiceActivity screen = memberScreen("13800000002", "C1:28:00:00:00:01");
        View pay = screen.findViewById(R.id.btn_pay);
        // Checks run in order (device, then payment method, then phone and MAC address), each with
        // its own toast.
        Dispatcher.getInstance().setCurrentDeviceId((byte) -1);
        pay.performClick();
        assertEquals("支付失败，请选择设备", lastToast());
        Dispatcher.getInstance().setCurrentDeviceId((byte) 5);
        pay.performClick();
        assertEquals("您还未选择支付方式", lastToast());
        ((CheckBox) screen.findViewById(R.id.cb_alipay)).setChecked(true);
        // Each preference is blanked one at a time and then restored, so each refusal has a single
        // cause.
        for (String[] sp : new String[][]{{"login", "login_phone"}, {"sp_ble", "sp_mac_address"}}) {
            String kept = SPUtils.getInstance(sp[0]).getString(sp[1]);
            SPUtils.getInstance(sp[0]).put(sp[1], "");
            pay.performClick();
            idle(1);
            assertEquals("支付失败", lastToast());
            SPUtils.getInstance(sp[0]).put(sp[1], kept);
        }
        // None of the refused attempts reached PaidPayTask.
        assertNull(PaidPayTask.lastOrder);
    }

    @Test
    public void job29_afterPayment_theRecordIsPaid_andTheACodeIsShownAndSaved() throws Exception {
        MemberServiceActivity screen = memberScreen("13800000001", "C2:28:00:00:00:01");
        PaidPayTask.paid = true;
        ((CheckBox) screen.findViewById(R.id.cb_alipay)).setChecked(true);
        screen.findViewById(R.id.btn_pay).performClick();
        // The purchase screen finishes once payment succeeds.
        waitFor("the A code screen", screen::isFinishing);
        H02A1Bean device = rows(H02A1Bean.class, "C2:28:00:00:00:01").get(0);
        assertTrue(device.isPayStatus());
        // The record takes PaidPayTask's timestamp as its factory date and the default offer's
        // duration of 36, and its time count is reset to 0.
        assertEquals(PaidPayTask.timestamp, device.getFactoryDate());
        assertEquals(36, device.getDuration());
        assertEquals(0, device.getAuth_time_count());

        // The next started activity is the time-code screen, which is started here by hand.
        GenerateTimeCodeActivity code = start(shadowOf(app).getNextStartedActivity());
        RecyclerView grid = code.findViewById(R.id.recyclerView);
        View item = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("80H", ((TextView) item.findViewById(R.id.tv_time_code)).getText().toString());
        ImageView qr = item.findViewById(R.id.iv_time_code);
        // The QR bitmap decodes to a string that contains the same 80H code shown beside it.
        assertEquals("ZhenGarroVia-A-80H-APP", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        code.findViewById(R.id.btn_save).performClick();
        idle(1);
        assertEquals("时间码已经保存到相册", lastToast());
        // The saved image is named after the code and placed under the package's folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/瀚方时间码/80H.jpg").length() > 0);
        assertTrue(code.isFinishing());
    }

    /** Logged in, an H02A-1 connected and on record: the screen the Treatment tab opens when its time is up. */
    private MemberServiceActivity memberScreen(String phone, String mac) throws Exception {
        MainActivity main = login(phone);
        SPUtils.getInstance("sp_ble").put("sp_device_name", "H02A-1");
        SPUtils.getInstance("sp_ble").put("sp_mac_address", mac);
        // Model 5 stores the record in the H02A1Bean table, where the tests read it back.
        record(5, mac, phone, "A", "Android: 3.3.7", null);
        MemberServiceActivity screen = start(new Intent(main, MemberServiceActivity.class));
        RecyclerView offers = screen.findViewById(R.id.recyclerView);
        // Offers load asynchronously, so the list is waited for before anything is chosen.
        waitFor("the offers", () -> offers.getAdapter().getItemCount() > 0);
        idle(1);
        return screen;
    }

    private static void assertChosen(RecyclerView offers, int chosen) {
        for (int i = 0; i < offers.getAdapter().getItemCount(); i++) {
            // getCreatedFromResId tells which drawable the background was built from, which marks
            // the chosen offer.
            int background = shadowOf(offers.findViewHolderForAdapterPosition(i).itemView.getBackground()).getCreatedFromResId();
            assertEquals("offer " + i, i == chosen ? R.drawable.service_choose_shape : R.drawable.service_shape, background);
        }
    }

    private static String price(MemberServiceActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_price)).getText().toString();
    }
}
