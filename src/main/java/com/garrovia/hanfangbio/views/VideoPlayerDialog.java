/*
 * setUserManual has to be called before show, because show hides the end-of-video layout and
 * builds a fresh player from the chosen manual; with no manual set, the player gets no media. A
 * missing local file clears its stored name, so the next show goes to the network.
 * PlaybackStateListener drives the progress bar and brings up the finish layout when playback
 * ends. The done button records a per-type flag in the "video" preferences. Close, done and every
 * dismiss release the player, and replay seeks the live player back to the start.
 */
package com.garrovia.hanfangbio.views;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SQLQueryListener;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.garrovia.hanfangbio.R;
import com.garrovia.hanfangbio.data.bean.Video;
import com.garrovia.hanfangbio.ui.AuthorizedManager.UserManual;

import java.io.File;

/**
 * Plays the manual video for the chosen UserManual. It uses a local file under external storage
 * "/garrovia/" when a name is stored in "video" preferences, and otherwise the URL from the Bmob
 * Video table. A new player is built on every show and released on close.
 */
public class VideoPlayerDialog extends Dialog {
    /**
     * Log tag used when playback ends.
     */
    public static final String TAG = VideoPlayerDialog.class.getSimpleName();

    private final Context context;
    private View rootView;
    private ImageView mIvClose;
    private Button mBtnReplay;
    private Button mBtnDone;
    private PlayerView mPlayerView;
    private SimpleExoPlayer exoPlayer;
    private ProgressBar progressBar;
    // 播放结束后展示的内容布局视图
    private LinearLayout mLlVideoContainer;
    private PlaybackStateListener playbackStateListener;
    /**
     * Set in initializePlayer and read by the done button to choose which preference key to write.
     */
    private String type;
    private UserManual userManual;

    public VideoPlayerDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        // Outside touches no longer close the dialog, but the back key still cancels it, and
        // cancelling goes through dismiss, which releases the player.
        setCanceledOnTouchOutside(false);
        // 加载界面布局
        loadLayout();
    }

    private void loadLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_player_layout, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = ScreenUtils.getScreenWidth() * 5 / 6;
        params.height = ScreenUtils.getScreenHeight() * 2 / 3;
        setContentView(rootView, params);

        mIvClose = rootView.findViewById(R.id.iv_close);
        mBtnReplay = rootView.findViewById(R.id.btn_replay);
        mBtnDone = rootView.findViewById(R.id.btn_done);
        mPlayerView = rootView.findViewById(R.id.player_view);
        progressBar = rootView.findViewById(R.id.pb_progress_bar);
        mLlVideoContainer = rootView.findViewById(R.id.ll_video_container);
        // 初始化监听器
        initListener();
    }

    @Override
    public void show() {
        // super.show runs first so the views are attached before the overlay is hidden and the
        // player is bound.
        super.show();
        // 隐藏
        mLlVideoContainer.setVisibility(View.GONE);
        // 初始化播放器
        initializePlayer();
    }

    private void initListener() {
        mIvClose.setOnClickListener(view -> {
            // 释放资源
            releasePlayer();
            dismiss();
        });

        mBtnDone.setOnClickListener(view -> {
            // "H02A-1" stores "H02A-1-done" and "HOPE-S1" stores "hopes1-doen"; any other type
            // stores nothing but still closes.
            if ("H02A-1".equals(type)) {
                // 记录点击了播放完成按钮
                SPUtils.getInstance("video").put("H02A-1-done", true);
            } else if ("HOPE-S1".equals(type)) {
                SPUtils.getInstance("video").put("hopes1-doen", true);
            }
            // 释放资源
            releasePlayer();
            dismiss();
        });

        mBtnReplay.setOnClickListener(view -> {
            // With no live player the button does nothing; after STATE_ENDED, seeking to 0
            // restarts playback because playWhenReady is still true.
            if (exoPlayer == null) return;
            // seek 到 0ms 处
            exoPlayer.seekTo(0);
        });

        // 触摸
        mPlayerView.setOnTouchListener((view, event) -> {
            // 播放中时隐藏播放完成界面
            if (mLlVideoContainer.getVisibility() == View.VISIBLE) {
                // The overlay is hidden on touch only while the video is playing, so after a
                // replay it stays until the view is touched.
                if (exoPlayer != null && exoPlayer.isPlaying()) {
                    mLlVideoContainer.setVisibility(View.GONE);
                }
            }
            // Returning false lets the PlayerView still handle the touch itself.
            return false;
        });
    }

    /**
     * 释放资源
     */
    private void releasePlayer() {
        // The null check makes a second call a no-op, as happens when close calls this and then
        // dismiss calls it again.
        if (exoPlayer != null) {
            exoPlayer.removeListener(playbackStateListener);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    private void initializePlayer() {
        // Creates a default track selector
        DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector();
        // 限制最大视频尺寸为标清
        DefaultTrackSelector.ParametersBuilder parametersBuilder = defaultTrackSelector.buildUponParameters();
        // Limits track selection to standard-definition video sizes.
        defaultTrackSelector.setParameters(parametersBuilder.setMaxVideoSizeSd());

        // 1. Creates a default ExoPlayer
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, defaultTrackSelector);
        // 2.Binds the ExoPlayerView to the SimpleExoPlayer
        mPlayerView.setPlayer(exoPlayer);
        //  Hides the controller
        mPlayerView.setUseController(false);
        // Build MediaSource
        if (userManual != null) {
            // Reset on each show, so a manual that is neither type leaves an empty type and an
            // empty file name.
            type = "";
            String fileName = "";
            if (userManual == UserManual.H02A_1) {
                fileName = SPUtils.getInstance("video").getString("H02A-1-Type", "");
                type = "H02A-1";
            } else if (userManual == UserManual.HOPE_S1) {
                fileName = SPUtils.getInstance("video").getString("HOPE-S1-Type", "");
                type = "HOPE-S1";
            }
            // An empty stored name sends playback to the network query; otherwise the file is read
            // from external storage.
            if (TextUtils.isEmpty(fileName)) {
                // 网络
                BmobQuery<Video> query = new BmobQuery<>();
                // type is one of the two fixed strings set above, or empty.
                String sql = "SELECT * FROM Video WHERE type = '" + type + "'";
                // The reply can arrive after the dialog closed or was reopened; it prepares only the
                // player it was asked for.
                SimpleExoPlayer player = exoPlayer;
                // The query answers asynchronously, after show has returned.
                query.doSQLQuery(sql, new SQLQueryListener<Video>() {
                    @Override
                    public void done(BmobQueryResult<Video> result, BmobException e) {
                        // Only the first row of a non-empty result is used; a query error gives no
                        // message.
                        if (result != null && !result.getResults().isEmpty()) {
                            Video video = result.getResults().get(0);
                            // 弹框关闭后播放器已释放
                            if (video != null && exoPlayer == player) {
                                // The stored video file's URL becomes the progressive media
                                // source.
                                Uri uri = Uri.parse(video.getVideoUrl().getFileUrl());
                                MediaSource mediaSource = buildMediaSource(uri);
                                // Starts the video playback as soon as the Player is ready
                                exoPlayer.setPlayWhenReady(true);
                                // Neither the position nor the player state is reset by prepare
                                // here.
                                exoPlayer.prepare(mediaSource, false, false);
                            }
                        }
                    }
                });
            } else {
                // 本地
                File videoFile = new File(Environment.getExternalStorageDirectory() + "/garrovia/", fileName);
                // A missing file shows a toast and clears the stored name, so the next show falls
                // back to the network query.
                if (!videoFile.exists()) {
                    ToastUtils.showShort(R.string.not_found_video);
                    if (userManual == UserManual.H02A_1) {
                        SPUtils.getInstance("video").put("H02A-1-Type", "");
                    } else if (userManual == UserManual.HOPE_S1) {
                        SPUtils.getInstance("video").put("HOPE-S1-Type", "");
                    }
                    // Returning here also skips adding the state listener, so this player never
                    // drives the progress bar or the finish layout.
                    return;
                }
                Uri uri = Uri.fromFile(videoFile);
                MediaSource mediaSource = buildMediaSource(uri);
                // Starts the video playback as soon as the Player is ready
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.prepare(mediaSource, false, false);
            }
        }
        // 添加监听器
        playbackStateListener = new PlaybackStateListener();
        // Each new player gets its own listener; releasePlayer removes it again.
        exoPlayer.addListener(playbackStateListener);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // "exoplayer" is the user agent passed to the data source factory.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "exoplayer");
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * 设置此次播放的视频类型
     */
    public void setUserManual(UserManual userManual) {
        this.userManual = userManual;
    }


    /**
     * Reacts to player state changes and updates the progress bar and the finish layout.
     */
    private class PlaybackStateListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                // Idle and buffering both show the spinner until the player reports it is ready.
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case Player.STATE_READY:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                // The end of playback brings up the finish layout with the replay and done
                // buttons.
                case Player.STATE_ENDED:
                    // 播放结束, 显示播放完成界面
                    Log.d(TAG, "onPlayerStateChanged play finish... ");
                    if (mLlVideoContainer != null) {
                        mLlVideoContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Releasing here covers every way of closing, such as back-key cancel, and not only the
        // two buttons.
        releasePlayer();
    }
}
