/*
 * Drives the My approvals screen end to end under Robolectric. requestsTo seeds stored
 * ApprovalManager and ApprovalUser rows, approvals opens the screen from the Mine tab as a given
 * number, and page, list, shown and awaitShown read what each tab's RecyclerView renders. Tests
 * then click row buttons, pull to refresh or switch tabs, and wait until both the rendered rows
 * and the stored rows change. rows, save, await, toasts, mineTab and app are inherited from
 * MineTabUser, and the store they touch is shared by every call within one test.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;
import com.garrovia.hanfangbio.ui.fragments.ApprovedFragment;
import com.garrovia.hanfangbio.ui.fragments.UnApprovedFragment;
import com.garrovia.hanfangbio.ui.myapproval.MyApprovalActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 22 and 23: My approvals for a manager and for a user; approve, cancel and remove. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ApprovalJobsTest extends MineTabUser {

    /**
     * Builds an unsaved request with a fixed device type and date; approved decides its tab: false
     * puts it on the unapproved page and true on the approved page, as the tests below rely on.
     */
    private static ApprovalUser request(String user, boolean approved) {
        ApprovalUser request = new ApprovalUser();
        request.setNeedApprovalNumber(user);
        request.setDeviceType("h02a");
        request.setApprovalDate("2024-05-01- 10:00:00");
        request.setApprovalStatus(approved);
        return request;
    }

    /** What AuthDialog leaves behind: the manager's row holding the requests, and each request's row. */
    private static void requestsTo(String manager, ApprovalUser... requests) {
        // Every request is stamped with the manager's number before anything is saved, so each
        // request row and the manager's list agree on who must answer it.
        for (ApprovalUser request : requests) request.setManagerNumber(manager);
        List<ApprovalManager> found = rows(ApprovalManager.class, "phoneNumber", manager);
        // Reuses the manager's row if an earlier call in the same test saved it; a new row starts
        // with an empty approveds list, so the addAll below never meets null.
        ApprovalManager row = found.isEmpty() ? new ApprovalManager() : found.get(0);
        if (found.isEmpty()) {
            row.setPhoneNumber(manager);
            row.setPermissions("all");
            row.setRoot(false);
            row.setApproveds(new ArrayList<>());
            save(row);
        }
        // Appends rather than replaces, so a second call keeps the earlier requests: the first
        // test's manager holds two requests after the first call and three after the second.
        row.getApproveds().addAll(Arrays.asList(requests));
        // The update's outcome is not checked; the empty listener only satisfies the call's
        // signature.
        row.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        // Each request also gets its own row, which the tests later look up by needApprovalNumber
        // to see it marked approved or deleted.
        for (ApprovalUser request : requests) save(request);
    }

    private ActivityController<MyApprovalActivity> approvals(String phone) {
        // Clicks the Mine tab's first item as the given number and builds the activity from the
        // intent that click started, so the screen gets whatever extras the tab put there; setup
        // runs it through create, start and resume.
        mineTab(phone).findViewById(R.id.rl_item00).performClick();
        return Robolectric.buildActivity(MyApprovalActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static <T extends Fragment> T page(MyApprovalActivity a, Class<T> type) {
        // Returns the first attached fragment of the wanted class; the AssertionError names the
        // class when that tab's page is not attached yet.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static RecyclerView list(Fragment page) {
        // Each page has its own RecyclerView id; anything not an ApprovedFragment is taken as the
        // unapproved page.
        return page.getView().findViewById(page instanceof ApprovedFragment ? R.id.approvalRecyclerView : R.id.unapprovalRecyclerView);
    }

    /** The rows' first lines; "+" when the row's buttons show. */
    private static List<String> shown(Fragment page) {
        // Only laid-out children are read, so a row scrolled out of the window would not be
        // listed.
        List<String> out = new ArrayList<>();
        RecyclerView list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View buttons = row.findViewById(page instanceof ApprovedFragment ? R.id.rl_remove : R.id.rl_approval);
            // For example, a pending row seen by its manager reads "待审核: <number>+", and the same
            // row seen by the requesting user, whose buttons are hidden, reads without the plus.
            out.add(((TextView) row.findViewById(R.id.tv_need_approval)).getText() + (buttons.getVisibility() == View.VISIBLE ? "+" : ""));
        }
        return out;
    }

    private static void awaitShown(Fragment page, String... rows) {
        try {
            // Both the rendered rows and the adapter's item count must match, so rows that are
            // laid out from an old adapter state cannot pass early.
            await(() -> shown(page).equals(Arrays.asList(rows)) && list(page).getAdapter().getItemCount() == rows.length);
        } catch (AssertionError e) {
            // On a time-out this usually fails first with a readable diff of expected and shown
            // rows; the rethrow runs only when the rows matched and the item count did not.
            assertEquals(Arrays.asList(rows), shown(page));
            throw e;
        }
    }

    private static void click(Fragment page, int row, int button) {
        // The row index counts laid-out children, so after a row leaves the list index 0 is the
        // next request.
        list(page).getChildAt(row).findViewById(button).performClick();
    }

    /** What the end of a pull does: the spinner shows and the page's refresh listener runs. */
    private static void pull(Fragment page) {
        ((SwipeRefreshLayout) page.getView()).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
    }

    /**
     * Idling the main looper runs what the selection posted, so the other tab's page can be found
     * by page() right after.
     */
    private static void showTab(MyApprovalActivity a, int tab) {
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(tab).select();
        ShadowLooper.idleMainLooper();
    }

    private String lastToast() {
        // Gives null instead of throwing when no toast has been shown yet.
        List<String> toasts = toasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    @Test
    public void managerSeesRequestsSentToThemInBothTabsAndPullRefreshes() {
        // The manager's row holds one pending and one approved request; only the pending one is on
        // the first tab, with a plus since the viewer is the manager.
        requestsTo("13966660001", request("13966660011", false), request("13966660012", true));
        MyApprovalActivity a = approvals("13966660001").get();
        UnApprovedFragment unapproved = page(a, UnApprovedFragment.class);
        awaitShown(unapproved, "待审核: 13966660011+");

        // A request added after the screen loaded stays off the list until the pull reloads it.
        requestsTo("13966660001", request("13966660013", false));
        pull(unapproved);
        awaitShown(unapproved, "待审核: 13966660011+", "待审核: 13966660013+");
        // The spinner that pull switched on must be switched off again once the reload answers.
        await(() -> !((SwipeRefreshLayout) unapproved.getView()).isRefreshing());

        showTab(a, 1);
        awaitShown(page(a, ApprovedFragment.class), "已审核: 13966660012+");
    }

    @Test
    public void userSeesTheirOwnRequestsWithoutButtons() {
        // One user sends requests to two managers; the user sees each on its tab without buttons,
        // gathered across both managers' rows.
        requestsTo("13966660002", request("13966660021", false));
        requestsTo("13966660003", request("13966660021", true));
        MyApprovalActivity a = approvals("13966660021").get();
        awaitShown(page(a, UnApprovedFragment.class), "待审核: 13966660021");
        showTab(a, 1);
        awaitShown(page(a, ApprovedFragment.class), "已审核: 13966660021");
    }

    @Test
    public void managerApprovesAndCancelsRequestsAndRemovesAnApprovedUser() {
        requestsTo("13966660031", request("13966660041", false),
                request("13966660042", false), request("13966660043", false));
        MyApprovalActivity a = approvals("13966660031").get();
        UnApprovedFragment unapproved = page(a, UnApprovedFragment.class);
        awaitShown(unapproved, "待审核: 13966660041+", "待审核: 13966660042+", "待审核: 13966660043+");

        // Approving marks the stored row approved and drops it from the pending list; the next
        // request moves up to index 0.
        click(unapproved, 0, R.id.btn_approval);
        awaitShown(unapproved, "待审核: 13966660042+", "待审核: 13966660043+");
        assertEquals("审核成功", lastToast());
        assertTrue(rows(ApprovalUser.class, "needApprovalNumber", "13966660041").get(0).isApprovalStatus());

        // Cancel deletes the request row outright instead of marking it.
        click(unapproved, 0, R.id.btn_cancel);
        awaitShown(unapproved, "待审核: 13966660043+");
        assertEquals("移除成功", lastToast());
        assertEquals(0, rows(ApprovalUser.class, "needApprovalNumber", "13966660042").size());

        showTab(a, 1);
        ApprovedFragment approved = page(a, ApprovedFragment.class);
        // The pull reloads the approved page so it lists the request approved above.
        pull(approved);
        awaitShown(approved, "已审核: 13966660041+");
        click(approved, 0, R.id.btn_remove);
        awaitShown(approved);
        assertEquals("移除成功", lastToast());
        assertEquals(0, rows(ApprovalUser.class, "needApprovalNumber", "13966660041").size());
        List<String> left = new ArrayList<>();
        // Of the three requests, the first was approved and then removed and the second was
        // cancelled, so the manager's list must keep only the third; cancel and remove both take a
        // request out of that list.
        for (ApprovalUser u : rows(ApprovalManager.class, "phoneNumber", "13966660031").get(0).getApproveds()) {
            left.add(u.getNeedApprovalNumber());
        }
        assertEquals(Collections.singletonList("13966660043"), left);
        showTab(a, 0);
        awaitShown(unapproved, "待审核: 13966660043+");
    }

    /** A request the manager's row holds without a device type matches no entry: it is added, approved. */
    @Test
    public void approvingARequestWithoutDeviceTypeStoresItApproved() {
        ApprovalUser bare = request("13966660071", false);
        bare.setDeviceType(null);
        // The request stays in the manager's row with no device type, so the approval cannot match
        // it by type.
        requestsTo("13966660070", bare);
        UnApprovedFragment unapproved = page(approvals("13966660070").get(), UnApprovedFragment.class);
        awaitShown(unapproved, "待审核: 13966660071+");
        click(unapproved, 0, R.id.btn_approval);
        await(() -> "审核成功".equals(lastToast()));
        // Whatever the list now holds, every entry must be approved, so no unapproved copy of the
        // request may remain.
        for (ApprovalUser u : rows(ApprovalManager.class, "phoneNumber", "13966660070").get(0).getApproveds()) {
            assertTrue(u.isApprovalStatus());
        }
    }

    @Test
    public void leavingAndComingBackNeitherRepeatsTheLastAnswerNorStopsUpdates() {
        requestsTo("13966660051", request("13966660061", false), request("13966660062", false));
        ActivityController<MyApprovalActivity> screen = approvals("13966660051");
        UnApprovedFragment unapproved = page(screen.get(), UnApprovedFragment.class);
        awaitShown(unapproved, "待审核: 13966660061+", "待审核: 13966660062+");
        click(unapproved, 0, R.id.btn_approval);
        awaitShown(unapproved, "待审核: 13966660062+");
        // The toast count is kept so that an answer replayed after coming back would show up as
        // one more toast.
        int toasts = toasts().size();

        // The screen is stopped before the new request is saved, so a reload on restart would list
        // it; the checks below require that it does not.
        screen.pause().stop();
        requestsTo("13966660051", request("13966660063", false));
        screen.restart().start().resume();
        // Runs everything the restart posted before the rows and toasts are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("待审核: 13966660062+"), shown(unapproved));
        assertEquals(toasts, toasts().size());
        // The pull after the round trip shows that the page still takes new answers.
        pull(unapproved);
        awaitShown(unapproved, "待审核: 13966660062+", "待审核: 13966660063+");
    }
}
