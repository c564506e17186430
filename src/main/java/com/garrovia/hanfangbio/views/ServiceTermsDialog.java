/*
 * Presents the service terms in a scrolling dialog sized to a fraction of the screen, and reveals
 * the button row only once the text has been scrolled to its end. Agreeing needs the checkbox
 * ticked; it then stores true under "service_terms" in the default SPUtils store and closes.
 * Disagreeing first asks for confirmation in a second alert; confirming stores false and closes
 * this dialog 800 ms later. The constructor must run init before initView, because the listeners
 * use the views that init looks up.
 */
package com.garrovia.hanfangbio.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;

public class ServiceTermsDialog extends Dialog {

    private View mRootView;
    private NestedScrollView mScrollView;
    private RelativeLayout mRlBtn;
    private AppCompatCheckBox mCbAgree;
    private Button mBtnAgree;
    private Button mDisagree;

    public ServiceTermsDialog(Context context) {
        // A theme of 0 lets Dialog fall back to the default dialog theme of the context.
        this(context, 0);
    }

    public ServiceTermsDialog(Context context, int theme) {
        super(context, theme);
        // Order matters: initView dereferences the fields that init assigns.
        init(context);
        initView();
    }

    private void init(Context context) {
        // 1.获取 dialog 布局 layout
        mRootView = LayoutInflater.from(context).inflate(R.layout.service_terms_dialog, null);
        setContentView(mRootView);
        // 2.调整 dialog 背景大小
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        // setContentView has already attached the root view, so it carries layout params here; the
        // multiplication runs before the integer division, e.g. a 1080x1920 screen gives 864 wide
        // and 9600/7 = 1371 high.
        layoutParams.width = ScreenUtils.getScreenWidth() * 4 / 5;
        layoutParams.height = ScreenUtils.getScreenHeight() * 5 / 7;
        mRootView.setLayoutParams(layoutParams);
        mScrollView = mRootView.findViewById(R.id.scroll_view);
        mRlBtn = mRootView.findViewById(R.id.rl_btn);
        mCbAgree = mRootView.findViewById(R.id.cb_agreen);
        mBtnAgree = mRootView.findViewById(R.id.btn_agree);
        mDisagree = mRootView.findViewById(R.id.btn_disagree);
    }

    private void initView() {
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 滑动到底部时 mRlBtn 显示
                int dx = mScrollView.getChildAt(0).getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY());
                Log.d("ServiceTermsDialog", "onScrollChange: " + dx);
                // dx is the distance left to scroll: e.g. child bottom 3000, viewport 1200,
                // scrollY 1800 gives 0. Only an exact 0 reveals the buttons, and nothing here
                // hides them again.
                if (dx == 0) {
                    mRlBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        mBtnAgree.setOnClickListener(view -> {
            // Without the tick the dialog stays open and only a short toast asks the user to tick
            // the checkbox.
            if (mCbAgree.isChecked()) {
                // 服务条款 点击同意记录下
                SPUtils.getInstance().put("service_terms", true);
                dismiss();
            } else {
                ToastUtils.showShort("请您勾选我已知晓");
            }
        });

        mDisagree.setOnClickListener(view -> {
            // 显示提示, 用户确认后关闭弹框
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("很抱歉，您未同意本司的全部或部分服务条款，这将会导致您的授权功能不可用。")
                    .setPositiveButton("确认", (dialog, which) -> {
                        // Only the confirm button stores false; the cancel button closes just the
                        // alert, leaving this dialog open and the stored value unchanged. The
                        // dismissal is posted 800 ms later on the looper of the clicking thread.
                        SPUtils.getInstance().put("service_terms", false);
                        // 延迟隐藏弹框
                        new Handler().postDelayed(() -> {
                            dismiss();
                        }, 800);
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });
    }
}
