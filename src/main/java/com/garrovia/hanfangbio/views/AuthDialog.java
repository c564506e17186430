/*
 * Shows a dialog that asks for a phone number and passes it to a listener only after it validates.
 * Every constructor inflates the layout before wiring views, because initView looks up children in
 * rootView and needs it set. The panel is sized from the screen rather than the layout, and the
 * dialog closes from the close icon or just before reporting a valid number.
 */
package com.garrovia.hanfangbio.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.utils.CommonUtils;

public class AuthDialog extends Dialog{

    private TextView mTvTips;
    private Button mBtnSubmit;
    private Context mContext;
    private View rootView;
    private EditText mEtPhoneNumber;
    private OnSubmitClickListener mOnSubmitClickListener;

    public AuthDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        // Touches outside are ignored here; only the protected constructor ties this to its
        // cancelable flag.
        setCanceledOnTouchOutside(false);
        loadLayoutId();
        initView();
    }

    public AuthDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setCanceledOnTouchOutside(false);
        loadLayoutId();
        initView();
    }

    protected AuthDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setCanceledOnTouchOutside(cancelable);
        loadLayoutId();
        initView();
    }

    private void initView(){
        rootView.findViewById(R.id.iv_close).setOnClickListener(view -> dismiss());
        mTvTips = rootView.findViewById(R.id.tv_tips);
        mBtnSubmit = rootView.findViewById(R.id.btn_submit);
        mEtPhoneNumber = rootView.findViewById(R.id.et_phone_number);
        // With no listener set, a tap does nothing at all, not even validation or the error toast.
        mBtnSubmit.setOnClickListener(view -> {
            if(mOnSubmitClickListener != null){
                String phoneNumber = mEtPhoneNumber.getText().toString().trim();
                if(checkPhoneNumber(phoneNumber)){
                    // The dialog is dismissed before onSubmit runs, so the listener always runs
                    // with this dialog already closing.
                    dismiss();
                    mOnSubmitClickListener.onSubmit(phoneNumber);
                }else{
                    ToastUtils.showShort(R.string.phone_number_error);
                }

            }
        });
    }

    /**
     * Delegates to CommonUtils.isMobileNO on the trimmed input; an empty field reaches it as an
     * empty string.
     */
    private boolean checkPhoneNumber(String phoneNumber){
        if(CommonUtils.isMobileNO(phoneNumber)){
            return true;
        }
        return false;
    }

    /**
     * The overloads take literal text or a string resource id.
     */
    public void setTips(String mTips){
        mTvTips.setText(mTips);
    }
    public void setTips(int mTips){
        mTvTips.setText(mTips);
    }

    private void loadLayoutId(){
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_auth, null);
        setContentView(rootView);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.rf_parent);
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        // Forces the panel to two thirds of the screen width and one third of its height, e.g. 720
        // by 640 pixels on a 1080 by 1920 screen; integer division truncates, so 1081 wide still
        // gives 720.
        params.width = 2 * ScreenUtils.getScreenWidth() / 3;
        params.height = ScreenUtils.getScreenHeight() / 3;
        relativeLayout.setLayoutParams(params);
    }

    public void setOnSubmitClickListener(OnSubmitClickListener mOnSubmitClickListener) {
        this.mOnSubmitClickListener = mOnSubmitClickListener;
    }

    public interface OnSubmitClickListener{
        void onSubmit(String phoneNumber);
    }
}
