/*
 * Hosts the approval screen: two fixed tabs over a ViewPager2 that shows the pending and the
 * approved lists, plus a back button on the toolbar. initView first builds the pages and tab
 * wiring, then assembles a Store from an empty ApprovalState, an ApprovalReducer and two
 * middlewares (logging, then network), hands it to an ApprovalPresenter together with a
 * main-thread executor, and asks for the login user's approval data. The presenter follows the
 * activity's onStart, onStop and onDestroy, and reports back through the loading-dialog methods of
 * ApprovalContact.View.
 */
package com.garrovia.hanfangbio.ui.myapproval;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.constant.Constants;
import com.garrovia.hanfangbio.rodux.LogMiddleWare;
import com.garrovia.hanfangbio.rodux.Loggerimpl;
import com.garrovia.hanfangbio.rodux.core.Middleware;
import com.garrovia.hanfangbio.rodux.core.Store;
import com.garrovia.hanfangbio.ui.TabLayoutMediator;
import com.garrovia.hanfangbio.ui.fragments.ApprovedFragment;
import com.garrovia.hanfangbio.ui.fragments.UnApprovedFragment;
import com.garrovia.hanfangbio.viewmodel.Injection;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApprovalActivity extends BaseActivity implements ApprovalContact.View {

    private ApprovalPresenter mApprovalPresenter;
    /**
     * Filled once by initFragments; the adapter returns these same instances rather than building
     * new ones, so position 0 is the UnApprovedFragment and position 1 the ApprovedFragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab titles indexed by page position, so their order must match the order of fragments.
     */
    private String[] tabs = new String[]{"未审核", "已审核"};

    @BindView(R.id.hf_toolbar)
    GarroviaBioToolbar mToolbar;

    @BindView(R.id.tablayout)
    TabLayout mTablayout;

    @BindView(R.id.my_approval_viewpager2)
    ViewPager2 mApprovalViewpager2;

    private Store<ApprovalAction, ApprovalState> mStore;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TabLayoutMediator mTabLayoutMediator;
    private TabLayoutMediator.OnConfigureTabCallback tabCallback = (tab, position) -> tab.setText(tabs[position]);

    @Override
    public void initView(Bundle savedInstanceState) {
        // The fragments must exist before initViewpager, because the adapter's item count is read
        // from this list.
        initFragments();
        initViewpager();
        initListener();

        //store
        final Middleware loggingMiddleware = new LogMiddleWare(new Loggerimpl());
        final NetworkMiddleware networkMiddleware = new NetworkMiddleware(Injection.provideApprovalRepository(this));

        //reducer
        final ApprovalReducer approvalReducer = new ApprovalReducer();

        // A pool of exactly one thread, so any work the store runs on this executor runs one task
        // at a time, in the order submitted.
        final ExecutorService executorService = Executors.newFixedThreadPool(1);
        mStore = new Store<>(executorService,
                ApprovalState.empty(),
                approvalReducer,
                Arrays.asList(loggingMiddleware, networkMiddleware));

        //presenter
        mApprovalPresenter = new ApprovalPresenter(mStore, this, new MainExecuter());

        // Uses the phone number stored at login; if none was saved this passes an empty string.
        mApprovalPresenter.loadApprovalUser(getLoginUserPhone());

    }

    private void initFragments() {
        UnApprovedFragment unApprovedFragment = new UnApprovedFragment();
        fragments.add(unApprovedFragment);
        ApprovedFragment approvedFragment = new ApprovedFragment();
        fragments.add(approvedFragment);
    }

    private void initListener() {
        mToolbar.setOnLeftImageListener(view -> finish());
    }

    private void initViewpager() {
        // Fixed mode with fill gravity splits the width evenly between the two tabs.
        mTablayout.setTabMode(TabLayout.MODE_FIXED);
        mTablayout.setTabGravity(TabLayout.GRAVITY_FILL);

        FragmentStateAdapter fragmentStateAdapter = new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return fragments.size();
            }

            @Override
            public Fragment createFragment(int position) {

                return fragments.get(position);
            }
        };
        // Swiping between the two pages is turned off.
        mApprovalViewpager2.setUserInputEnabled(false);
        mApprovalViewpager2.setAdapter(fragmentStateAdapter);

        mTabLayoutMediator = new TabLayoutMediator(mTablayout, mApprovalViewpager2, tabCallback);
        // Detached again in onDestroy.
        mTabLayoutMediator.attach();
    }

    /**
     * Exposes the one store built in initView; it is null until initView has run.
     */
    public Store<ApprovalAction, ApprovalState> getStore() {
        return mStore;
    }

    /**
     * 获取当前登录账号
     */
    public static String getLoginUserPhone() {
        // Reads the "login" preferences file and falls back to an empty string when the key is
        // absent.
        return SPUtils.getInstance("login").getString(Constants.LOGIN_PHONE, "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        mApprovalPresenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mApprovalPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the mediator before the presenter is torn down.
        mTabLayoutMediator.detach();
        mApprovalPresenter.onDestroy();
    }

    @Override
    public void showLoaddingDialog() {
        showLoadding("加载中...", "加载成功", "加载失败");
    }

    @Override
    public void closeLoaddingDialog() {
        // The dialog is closed 200 ms after the call, on the main thread, through the activity's
        // own handler.
        mainHandler.postDelayed(this::closeLoadding, 200);
    }

    @Override
    public void setPresenter(ApprovalContact.Presenter presenter) {
        // Replaces the presenter built in initView; the cast throws ClassCastException for any
        // other Presenter implementation.
        mApprovalPresenter = (ApprovalPresenter) presenter;
    }

    @Override
    public int loadLayoutid() {
        return R.layout.activity_myapproval;
    }

    /**
     * An Executor that posts every command to the main looper instead of running it on the calling
     * thread.
     */
    public static class MainExecuter implements Executor {

        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    }
}
