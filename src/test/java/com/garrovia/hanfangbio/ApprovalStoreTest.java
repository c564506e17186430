/*
 * Checks what My approvals rests on without the screen: the generic Store and its middleware
 * chain, a Store wired to ApprovalReducer and NetworkMiddleware against the stored rows,
 * ApprovalViewModel, and the three presenters fed by one store. The store runs actions on a
 * single-thread executor, so flush waits for all earlier dispatches by queuing an empty task
 * behind them. Presenter views are dynamic proxies that write each call into the shared calls
 * list, and the tests compare that list to exact sequences.
 */
package com.garrovia.hanfangbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garrovia.hanfangbio.data.bean.ApprovalManager;
import com.garrovia.hanfangbio.data.bean.ApprovalUser;
import com.garrovia.hanfangbio.rodux.LogMiddleWare;
import com.garrovia.hanfangbio.rodux.Loggerimpl;
import com.garrovia.hanfangbio.rodux.core.Middleware;
import com.garrovia.hanfangbio.rodux.core.Store;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalAction;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalContact;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalPresenter;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalReducer;
import com.garrovia.hanfangbio.ui.myapproval.ApprovalState;
import com.garrovia.hanfangbio.ui.myapproval.ApprovedPresenter;
import com.garrovia.hanfangbio.ui.myapproval.NetworkMiddleware;
import com.garrovia.hanfangbio.ui.myapproval.UnApprovalPresenter;
import com.garrovia.hanfangbio.viewmodel.ApprovalViewModel;
import com.garrovia.hanfangbio.viewmodel.Injection;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules My approvals rests on: the store's middleware order, the reducer, the presenters' state handling. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalStoreTest {
    /**
     * One thread keeps tasks in submission order, which flush depends on.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Synchronized because the executor's thread writes it while the test thread reads it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @After
    public void stop() {
        // Stops the executor accepting tasks so its thread does not outlive the test.
        executor.shutdown();
    }

    /** Waits until the store has run every action dispatched so far. */
    private void flush() throws Exception {
        // The empty task can only run after every task queued before it, and get blocks until it
        // has.
        executor.submit(() -> { }).get();
    }

    /** A view that writes down each call but setPresenter. */
    @SuppressWarnings("unchecked")
    private <V> V view(Class<V> type, String name) {
        // Every call returns null, so it fits view methods that return void or an object; recorded
        // entries read name.method[args], for example "un.onSaved[审核成功]".
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // setPresenter is left out so that building the presenters leaves calls empty.
            if (!method.getName().equals("setPresenter")) {
                calls.add(name + "." + method.getName() + (args == null ? "" : Arrays.asList(args).toString()));
            }
            return null;
        });
    }

    @Test
    public void middlewaresRunInListOrderThenTheReducerAndMayStopAnAction() throws Exception {
        Middleware<String, String> first = chain -> {
            calls.add("first " + chain.getAction());
            chain.proceed(chain.getAction() + "+");
            calls.add("first then " + chain.getState());
        };
        Middleware<String, String> second = chain -> {
            calls.add("second " + chain.getAction());
            if (!chain.getAction().startsWith("stop")) chain.proceed(chain.getAction());
        };
        // Trace with initial state "s" and a reducer that appends the action: "a" is logged by
        // first, passed on as "a+", logged by second, reduced to "s a+", then first logs the new
        // state; "stop" becomes "stop+", second does not proceed, so the reducer never runs and
        // the state stays "s a+".
        Store<String, String> store = new Store<>(executor, "s", (action, old) -> old + " " + action, Arrays.<Middleware>asList(first, second));
        List<String> states = Collections.synchronizedList(new ArrayList<>());
        // The subscriber gets the state at subscribe time and then each new state; the stopped
        // action adds none.
        store.subscribe(states::add);
        store.dispatch("a");
        store.dispatch("stop");
        flush();
        store.shutdown();
        // An action dispatched after shutdown must reach neither the middlewares nor the state.
        store.dispatch("late");
        assertEquals(Arrays.asList("first a", "second a+", "first then s a+", "first stop", "second stop+", "first then s a+"), calls);
        assertEquals(Arrays.asList("s", "s a+"), states);
        assertEquals("s a+", store.getState());
    }

    @Test
    public void loadingLooksForTheManagerRowFirstThenTheUsersRequestsElseFails() throws Exception {
        ApprovalManager manager = new ApprovalManager();
        manager.setPhoneNumber("13977770001");
        manager.setApproveds(new ArrayList<>());
        MineTabUser.save(manager);
        ApprovalUser ownRequest = new ApprovalUser();
        ownRequest.setNeedApprovalNumber("13977770001");
        // The same number owns a manager row and a request, which decides which of the two the
        // load must prefer.
        MineTabUser.save(ownRequest);
        Store<ApprovalAction, ApprovalState> store = new Store<>(executor, ApprovalState.empty(), new ApprovalReducer(),
                Arrays.<Middleware>asList(new LogMiddleWare(new Loggerimpl()), new NetworkMiddleware(Injection.provideApprovalRepository(RuntimeEnvironment.getApplication()))));

        // The manager row is found first, so mApprovalUser stays null even though a request from
        // that number exists.
        store.dispatch(new ApprovalAction.LoadApprovalManager("13977770001", true));
        MineTabUser.await(() -> store.getState().mApprovalManager != null);
        assertEquals("13977770001", store.getState().mApprovalManager.getPhoneNumber());
        assertNull(store.getState().mApprovalUser);

        // A number with neither a manager row nor requests ends in the "加载失败" error instead of an
        // empty result.
        store.dispatch(new ApprovalAction.RefreshAction("13977770002"));
        MineTabUser.await(() -> store.getState().mErrorMsg != null);
        assertEquals("加载失败", store.getState().mErrorMsg);
    }

    @Test
    public void viewModelClearsLoadingAndRefreshingWhenANumberHasNeitherManagerRowNorRequests() {
        ApprovalViewModel model = new ApprovalViewModel(Injection.provideApprovalRepository(RuntimeEnvironment.getApplication()));
        model.checkManager("13977770003", true);
        // The model must settle with loading, refreshing and the manager flag all false rather
        // than leave a spinner running.
        MineTabUser.await(() -> Boolean.FALSE.equals(model.getDataLoading().getValue()));
        assertEquals(Boolean.FALSE, model.getCheckManager().getValue());
        assertEquals(Boolean.FALSE, model.getDataRefreshing().getValue());
    }

    @Test
    public void reducerAndPresentersTurnEachAnswerIntoOneViewCallOnce() throws Exception {
        // With no middlewares every action goes straight to the reducer and nothing reaches the
        // stored rows.
        Store<ApprovalAction, ApprovalState> store = new Store<>(executor, ApprovalState.empty(), new ApprovalReducer(), new ArrayList<>());
        // Runnable::run delivers presenter callbacks on the store's thread, so after flush every
        // view call is already recorded.
        UnApprovalPresenter unapproved = new UnApprovalPresenter(store, view(ApprovalContact.View1.class, "un"), Runnable::run);
        ApprovedPresenter approved = new ApprovedPresenter(store, view(ApprovalContact.View2.class, "ap"), Runnable::run);
        ApprovalPresenter screen = new ApprovalPresenter(store, view(ApprovalContact.View.class, "screen"), Runnable::run);
        unapproved.onStart();
        approved.onStart();
        screen.onStart();
        flush();
        // On start each page presenter gets onRefreshed from the empty state, while the screen
        // presenter makes no call.
        assertEquals(Arrays.asList("un.onRefreshed", "ap.onRefreshed"), calls);
        calls.clear();

        ApprovalManager manager = new ApprovalManager();
        List<ApprovalUser> users = new ArrayList<>();
        // With no middleware this only changes the state: both pages refresh and the screen shows
        // its loading dialog.
        unapproved.approval(manager, null);
        store.dispatch(new ApprovalAction.SaveAction("审核成功"));
        store.dispatch(new ApprovalAction.RemoveAction("successed"));
        store.dispatch(new ApprovalAction.FailAction("加载失败"));
        store.dispatch(new ApprovalAction.SuccessAction(manager, null));
        store.dispatch(new ApprovalAction.SuccessAction(null, users));
        flush();
        // Each answer reaches each listed view once, in dispatch order; the save answer also
        // closes the screen's dialog.
        assertEquals(Arrays.asList("un.onRefreshed", "ap.onRefreshed", "screen.showLoaddingDialog",
                "un.onSaved[审核成功]", "ap.onRefreshed", "screen.closeLoaddingDialog",
                "un.onRemoved[successed]", "ap.onFinish[successed]",
                "un.loadFail", "ap.loadFail",
                "un.onLoadApprovalUser[" + manager + ", null]", "ap.onLoadApprovalUser[" + manager + ", null]",
                "un.onLoadApprovalUser[null, []]", "ap.onLoadApprovalUser[null, []]"), calls);
        calls.clear();

        unapproved.onStop();
        store.dispatch(new ApprovalAction.SaveAction("审核成功"));
        flush();
        unapproved.onStart();
        approved.onStop();
        approved.onStart();
        flush();
        // The save that arrives while the unapproved presenter is stopped reaches it once on its
        // next start, while the approved presenter, restarted with no new answer, gets nothing
        // repeated.
        assertEquals(Arrays.asList("ap.onRefreshed", "un.onSaved[审核成功]"), calls);
    }
}
