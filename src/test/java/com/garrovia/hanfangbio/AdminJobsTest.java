/*
 * Tests two administrator screens that open from the Mine tab. ClearRemoteDeviceActivity lists
 * DeviceList rows ten per page and clears or deletes each device's authorisation time.
 * ResetLocationActivity finds records by phone or address and blanks their city. The tests seed
 * data through AdminPhone's upload (a device registered from the Treatment tab) and record (an
 * authorisation record for model 5 or 6). They read the results back from the H02A1Bean,
 * HopesGoldBean and DeviceList tables through rows. The private helpers scroll the RecyclerView so
 * a holder is bound before it is tapped or read.
 */
package com.garrovia.hanfangbio;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrovia.hanfangbio.adapter.DeviceAdapter;
import com.garrovia.hanfangbio.base.BaseApplication;
import com.garrovia.hanfangbio.data.bean.DeviceList;
import com.garrovia.hanfangbio.data.bean.H02A1Bean;
import com.garrovia.hanfangbio.data.bean.HopesGoldBean;
import com.garrovia.hanfangbio.ui.ClearRemoteDeviceActivity;
import com.garrovia.hanfangbio.ui.MainActivity;
import com.garrovia.hanfangbio.ui.ResetLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 24 (clear remote devices) and 26 (reset a device's location), then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest extends AdminPhone {

    @Test
    public void job24_clearRemoteDevices_pagesOfTen_tapClearsTime_searchByAddress_pullToRefresh() throws Exception {
        MainActivity main = login("13800000001");
        // Eleven H02A-1 uploads make the list longer than one page; the total is then counted from
        // the table instead of being assumed to be 11.
        for (int n = 1; n <= 11; n++) upload(main, String.format("C0:24:00:00:00:%02d", n), false);
        // The record for ...:10 exists only for model 5, while ...:11 has one model-5 and one
        // model-6 record with different phones, so searches and clears can show which model each
        // one reaches.
        record(5, "C0:24:00:00:00:10", "13900002410", "B", "Android: 3.3.7", null);
        record(5, "C0:24:00:00:00:11", "13900002411", "B", "Android: 3.3.7", null);
        record(6, "C0:24:00:00:00:11", "13900002412", "B", "Android: 3.3.7", null);
        int total = rows(DeviceList.class, null).size();
        ClearRemoteDeviceActivity screen = openFromMine(main, R.id.rl_item7);
        DeviceAdapter list = adapter(screen);
        // Only the first page of ten is shown before any scrolling, and the footer then offers
        // more.
        assertEquals(Math.min(10, total), list.getDatas().size());
        assertEquals("正在加载更多...", footer(screen));
        loadAllPages(screen);
        assertEquals(total, list.getDatas().size());

        int row = indexOf(list, "C0:24:00:00:00:11");
        // Tapping the ...:11 row opens a dialog naming the model-5 record's phone, with trust type
        // B shown as 信任客户.
        tap(screen, row);
        assertTrue(dialogMessage(), dialogMessage().contains("当前用户电话是: 13900002411 合作类型: 信任客户"));
        press(BUTTON_POSITIVE);
        assertEquals("成功", list.getDatas().get(row).getResult());
        // Confirming writes 0 into the H02A-1 record's time count and marks the row 成功.
        assertEquals(0, rows(H02A1Bean.class, "C0:24:00:00:00:11").get(0).getAuth_time_count());

        EditText search = screen.findViewById(R.id.et_phone_number);
        // This text is replaced before the search runs, so only the full address below is
        // searched.
        search.setText("C0:24:00:00:00:1");                                      // both records, had it run
        search.setText("C0:24:00:00:00:11");
        idle(1);                                                                 // the search starts on an io thread
        // Search hits are appended after the rows already listed, so the first hit sits at index
        // total.
        waitFor("the search", () -> list.getDatas().size() > total);
        long found = System.currentTimeMillis();
        // A further 300 ms of real time passes so that any extra search would have appended rows
        // before the count is checked.
        waitFor("any other search", () -> System.currentTimeMillis() > found + 300);
        assertEquals(total + 1, list.getDatas().size());
        assertEquals("13900002411", list.getDatas().get(total).getAuthPhoneNumber());
        ((RadioButton) screen.findViewById(R.id.rb_hopes1)).setChecked(true);      // adds the Hope-S1 record
        // Choosing the Hope-S1 option runs the search for that model too, adding its record at
        // index total + 1.
        waitFor("the Hope-S1 search", () -> list.getDatas().size() > total + 1);
        assertEquals("13900002412", list.getDatas().get(total + 1).getAuthPhoneNumber());
        tap(screen, total + 1);                                                  // a Hope-S1 record's time clear
        assertTrue(dialogMessage(), dialogMessage().contains("当前用户电话是: 13900002412 合作类型: 信任客户"));
        press(BUTTON_POSITIVE);
        // The time clear on the Hope-S1 row reaches HopesGoldBean and sets its count to 0.
        assertEquals(0, rows(HopesGoldBean.class, "C0:24:00:00:00:11").get(0).getAuth_time_count());
        SwipeRefreshLayout refresh = screen.findViewById(R.id.swiperefresh);
        // The listener is taken from SwipeRefreshLayout's private field so the test can fire it as
        // a pull would.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        refresh.setRefreshing(true);                                             // as a pull does
        pull.onRefresh();
        idle(1);
        // The refresh drops the search hits and reloads only the first page of ten, and the
        // spinner is switched off.
        assertEquals(10, list.getDatas().size());
        assertFalse(refresh.isRefreshing());
        search.setText("C0:24:00:00:00:10");                                     // left while a search and a page are pending
        pull.onRefresh();
        // The screen is destroyed before the looper idles, so the pending search and page finish
        // after the screen is gone.
        leave(screen);
        idle(1);
    }

    @Test
    public void clearAll_marksRowsByTheirRecords_thenRowsThatCannotBeClearedAreDeleted_andDeleteAll() throws Exception {
        MainActivity main = login("13800000002");
        String[] macs = {"C1:24:00:00:00:0A", "C1:24:00:00:00:0B", "C1:24:00:00:00:0C", "C1:24:00:00:00:0D", "C1:24:00:00:00:0E",
                "C1:24:00:00:00:0F"};
        // Uploads at i >= 2 are Hope-S1 devices.
        for (int i = 0; i < 6; i++) upload(main, macs[i], i >= 2);          // two H02A-1, four Hope-S1
        record(5, macs[0], "13900002401", "B", "Android: 3.3.7", null);    // macs[1] and [4] have no record
        record(6, macs[2], "13900002402", "A", "Android: 3.3.3", null);
        record(6, macs[3], "13900002403", "A", "Android: 3.3.7", null);
        record(6, macs[5], "13900002404", "A", null, null);                // an old app's: no version
        ClearRemoteDeviceActivity screen = openFromMine(main, R.id.rl_item7);
        loadAllPages(screen);
        DeviceAdapter list = adapter(screen);
        tap(screen, indexOf(list, macs[1]));
        assertEquals("您确定删除该设备吗", dialogMessage());                  // nothing to clear
        press(BUTTON_NEGATIVE);
        screen.findViewById(R.id.btn_clear).performClick();
        // Clear-all is given two seconds of looper time to go through every row.
        idle(2);
        // Rows with no record read 未找到. The type-B record on 3.3.7 is cleared, and so is the
        // type-A record on 3.3.3, but the type-A records on 3.3.7 or with no version are marked
        // app不是最新 and keep their 120.
        String[] expected = {"成功", "未找到", "成功", "app不是最新", "未找到", "app不是最新"};
        for (int i = 0; i < 6; i++) assertEquals(macs[i], expected[i], list.getDatas().get(indexOf(list, macs[i])).getResult());
        assertEquals(0, rows(H02A1Bean.class, macs[0]).get(0).getAuth_time_count());
        assertEquals(0, rows(HopesGoldBean.class, macs[2]).get(0).getAuth_time_count());
        assertEquals(120, rows(HopesGoldBean.class, macs[3]).get(0).getAuth_time_count());

        String[] offers = {"您确定删除该设备吗", "已经操作成功，是否删除此设备", "您确定删除该设备吗"};   // A without 3.3.3; not found; A, no version
        for (int i = 0; i < 3; i++) {
            tap(screen, indexOf(list, macs[3 + i]));
            assertEquals(offers[i], dialogMessage());
            press(BUTTON_POSITIVE);
            // After confirming, indexOf returns -1 and the DeviceList query finds nothing for that
            // address.
            assertEquals(-1, indexOf(list, macs[3 + i]));
            assertTrue(rows(DeviceList.class, macs[3 + i]).isEmpty());
        }
        assertEquals("没有更多数据了...", footer(screen));                    // the footer rebound after the delete
        // A second screen deletes macs[1]'s row, so the first screen's copy of that row is stale.
        ClearRemoteDeviceActivity other = openFromMine(main, R.id.rl_item7);     // macs[1]'s record deleted on another screen
        loadAllPages(other);
        tap(other, indexOf(adapter(other), macs[1]));
        press(BUTTON_POSITIVE);
        tap(screen, indexOf(list, macs[1]));
        assertEquals("已经操作成功，是否删除此设备", dialogMessage());
        press(BUTTON_POSITIVE);                                                  // nothing left to delete: the row stays
        screen.findViewById(R.id.btn_deleteAll).performClick();                 // and the walk passes it
        idle(2);
        // Delete-all empties the table, and the stale macs[1] row, which has nothing left to
        // delete, stays as the only item in the list.
        assertEquals(macs[1], list.getDatas().get(0).getBluetoothAddress());
        assertEquals(1, list.getDatas().size());
        assertTrue(rows(DeviceList.class, null).isEmpty());
    }

    @Test
    public void job26_resetLocation_emptySearchRefused_phoneSearchListed_cityCleared() throws Exception {
        record(6, "C0:26:00:00:00:01", "13900002601", "B", null, "深圳市");
        record(6, "C0:26:00:00:00:02", "13900002601", "B", null, null);
        // The first record is marked paid with a 12-unit duration before the screen opens, so the
        // test can later check that a reset keeps payment fields.
        HopesGoldBean paid = rows(HopesGoldBean.class, "C0:26:00:00:00:01").get(0);
        paid.setPayStatus(true);
        paid.setDuration(12);
        BaseApplication.getLocationSyncBinder().updateDevice(paid, result -> {
        });
        idle(1);
        ResetLocationActivity screen = openFromMine(login("13800000002"), R.id.rl_item9);
        screen.findViewById(R.id.btn_search).performClick();
        // An empty query is refused with a toast before any search runs.
        assertEquals("手机号或蓝牙地址不能为空", lastToast());

        RecyclerView rv = search(screen, "13900002601");
        // Searching by phone lists both Hope-S1 records for that number.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("当前城市所在地: 深圳市", location(rv, 0));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1);
        assertEquals("您确定要删除手机号为: 13900002601 蓝牙地址为: C0:26:00:00:00:01 的用户位置吗?", dialogMessage());
        press(BUTTON_POSITIVE);
        assertEquals("重置位置成功", lastToast());
        // After the reset the row shows the unknown-city label, and the stored city becomes an
        // empty string.
        assertEquals("当前城市未知", location(rv, 0));
        paid = rows(HopesGoldBean.class, "C0:26:00:00:00:01").get(0);
        assertEquals("", paid.getCity());
        assertTrue(paid.isPayStatus());                                          // the payment stays
        assertEquals(12, paid.getDuration());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(1);
        press(BUTTON_POSITIVE);
        // The second record never had a city, so its reset is refused.
        assertEquals("当前设备无需重置位置", lastToast());
    }

    @Test
    public void resetLocation_h02a1SearchByAddress_clearsTheH02A1RecordOnly() throws Exception {
        record(5, "C1:26:00:00:00:01", "13900002602", "B", null, "广州市");
        record(6, "C1:26:00:00:00:01", "13900002602", "B", null, "广州市");   // same address, other model
        ResetLocationActivity screen = openFromMine(login("13800000003"), R.id.rl_item9);
        ((RadioButton) screen.findViewById(R.id.rb_hopemini)).setChecked(true);
        // With the H02A-1 option chosen, the shared address lists only the model-5 record, and
        // resetting it leaves the Hope-S1 record's city alone.
        RecyclerView rv = search(screen, "C1:26:00:00:00:01");
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1);
        press(BUTTON_POSITIVE);
        assertEquals("", rows(H02A1Bean.class, "C1:26:00:00:00:01").get(0).getCity());
        assertEquals("广州市", rows(HopesGoldBean.class, "C1:26:00:00:00:01").get(0).getCity());
    }

    private static RecyclerView search(ResetLocationActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_input)).setText(text);
        screen.findViewById(R.id.btn_search).performClick();
        // One second of looper time lets the search results reach the adapter before the list is
        // returned.
        idle(1);
        return screen.findViewById(R.id.recyclerView);
    }

    private static DeviceAdapter adapter(ClearRemoteDeviceActivity screen) {
        return (DeviceAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Scrolls down to the footer until it says there is nothing more (each page loads 500 ms after). */
    private static void loadAllPages(ClearRemoteDeviceActivity screen) {
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        for (int i = 0; !"没有更多数据了...".equals(footer(screen)); i++) {
            if (i > 20) throw new AssertionError("the pages never end");
            // Going back to the top first makes each pass a fresh scroll to the end; after 21
            // passes without the end-of-data footer, the test fails.
            rv.scrollToPosition(0);
            idle(0);
            rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
            idle(1);
        }
    }

    private static String footer(ClearRemoteDeviceActivity screen) {
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // The footer is the adapter's last position; scrolling to it and idling binds its holder
        // so the lookup below is not null.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle(0);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
        return ((TextView) h.itemView.findViewById(R.id.tv_load_more)).getText().toString();
    }

    private static int indexOf(DeviceAdapter list, String mac) {
        // Searching by address rather than by position stays correct after deletes or appended
        // search hits; -1 means the row is gone.
        for (int i = 0; i < list.getDatas().size(); i++) if (mac.equals(list.getDatas().get(i).getBluetoothAddress())) return i;
        return -1;
    }

    private static void tap(ClearRemoteDeviceActivity screen, int row) {
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Scrolling first makes sure the row's holder exists, and the one-second idle afterwards
        // lets the tap's dialog or update appear.
        rv.scrollToPosition(row);
        idle(0);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle(1);
    }

    private static String location(RecyclerView rv, int row) {
        // The holder must already be bound, which the one-second idle in search provides.
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_location)).getText().toString();
    }
}
