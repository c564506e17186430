/*
 * Shows a help screen whose toolbar's left image closes the activity and whose draggable call
 * button shows a toast, then opens the phone dialer three seconds later. checkDeviceUserManual
 * asks the device for its id. For two known models, it opens a video dialog with that model's user
 * manual when the model's flag in the "video" preferences is true. showPlayer keeps one dialog per
 * activity, and onDestroy dismisses it.
 */
package com.garrovia.hanfangbio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.blankj.utilcode.util.SPUtils;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.base.BaseActivity;
import com.garrovia.hanfangbio.services.callback.BaseCallback;
import com.garrovia.hanfangbio.services.communication.Dispatcher;
import com.garrovia.hanfangbio.services.protocol.H02A1Protocol;
import com.garrovia.hanfangbio.services.protocol.HopesGoldProtocol;
import com.garrovia.hanfangbio.services.protocol.InstructionUtils;
import com.garrovia.hanfangbio.utils.CustomToast;
import com.garrovia.hanfangbio.views.DragViewGroup;
import com.garrovia.hanfangbio.views.GarroviaBioToolbar;
import com.garrovia.hanfangbio.views.VideoPlayerDialog;

public class CommonQuestionActivity extends BaseActivity {

    @BindView(R.id.hf_toolbar)
    GarroviaBioToolbar toolbar;

    @BindView(R.id.dvg_call_phone)
    DragViewGroup dvgCallPhone;

    /**
     * Created lazily by showPlayer and reused for the activity's lifetime. It stays null until the
     * first manual is shown.
     */
    private VideoPlayerDialog videoPlayerDialog;

    /**
     * Name of the SharedPreferences file that SPUtils reads the per-model flags from.
     */
    private static final String KEY_VIDEO= "video";

    @Override
    public int loadLayoutid() {
        return R.layout.activity_common_question;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbar.setOnLeftImageListener(v -> {
            finish();
        });
        dvgCallPhone.setOnClickListener(new DragViewGroup.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomToast.showSafeToastByText("正在为您转到客服呼叫热线,请稍后", 3000);
                // The Handler binds to the click's thread, the main thread, so the dial intent
                // starts there after the same 3000 ms the toast lasts. ACTION_DIAL opens the
                // dialer with the number filled in and places no call.
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:400-000-0000"));
                    startActivity(intent);
                }, 3000);

            }
        });
    }

    public void checkDeviceUserManual(){
        InstructionUtils.getInstance().queryDeviceId(new BaseCallback() {
            @Override
            public void onMatchResult(boolean isMatchSucceed, String deviceId) {
                // The deviceId argument only gates entry: a failed match or an empty id shows
                // nothing. The switch itself reads the id held by Dispatcher. Each case plays only
                // when its flag was stored as true, and a missing key counts as false.
                if (isMatchSucceed && !TextUtils.isEmpty(deviceId)) {
                    switch (Dispatcher.getInstance().getCurrentDeviceId()) {
                        case H02A1Protocol.H02A1_ID:  //推送h02A型号
                            if (SPUtils.getInstance(KEY_VIDEO).getBoolean("H02A-1-done", false)) {
                                showPlayer(AuthorizedManager.UserManual.H02A_1);
                            }
                            break;
                        case HopesGoldProtocol.HOPES_GOLD_ID: // HOPE-S1
                            if (SPUtils.getInstance(KEY_VIDEO).getBoolean("hopes1-doen", false)) {
                                showPlayer(AuthorizedManager.UserManual.HOPE_S1);
                            }
                            break;
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayerDialog != null){
            videoPlayerDialog.dismiss();
        }
    }

    public void showPlayer(AuthorizedManager.UserManual userManual) {
        // Returns while a manual is playing, so a call during playback does not switch to the new
        // manual.
        if (videoPlayerDialog != null && videoPlayerDialog.isShowing()){
            return;
        }
        if (videoPlayerDialog==null){
            videoPlayerDialog = new VideoPlayerDialog(this);
        }
        videoPlayerDialog.setUserManual(userManual);
        videoPlayerDialog.show();

    }
}
