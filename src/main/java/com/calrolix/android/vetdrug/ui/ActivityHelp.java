/*
 * Plays a remote help video in a VideoView and offers a header button that opens the FAQ screen.
 * On Wi-Fi playback is requested at once; otherwise a dialog asks first, and cancelling closes the
 * screen. Playback starts only when the stream is prepared, which also hides the progress bar.
 * onPause saves the position and releases the player; onResume seeks back and reopens it.
 */
package com.calrolix.android.vetdrug.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calrolix.android.vetdrug.R;
import com.calrolix.android.vetdrug.base.BaseActivity;
import com.calrolix.android.vetdrug.net.NetUtil;

public class ActivityHelp extends BaseActivity {
    private MediaController mediaController;
    private VideoView videoView;
    /**
     * -1 means no saved position. onPause sets it and onResume consumes it.
     */
    private int intPositionWhenPause = -1;
    private ProgressBar progressBar;


    @Override
    protected void initView() {
        // 标题栏
        setTitleText("操作帮助");
        initVideoView();

        unregist_right.setVisibility(View.VISIBLE);
        unregist_right.setText("常见问题");
    }

    @Override
    protected void initData() {

    }

    public void initVideoView() {
        progressBar = findViewById(R.id.progressBar);
        videoView = findViewById(R.id.videoView);
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // A timeout of 0 keeps the controls on screen until they are hidden explicitly.
        mediaController.show(0);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                // 播完一遍

            }

        });
        // Only a Wi-Fi connection plays without asking; any other state, including no connection,
        // shows the confirmation dialog.
        if (NetUtil.isWIFIConnection(this)) {
            play();
        } else {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("当前使用流量，是否继续播放？")
                    .setConfirmText("是")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            play();
                            sDialog.dismiss();
                        }
                    })
                    .setCancelText("取消")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // 不播放则关闭页面
                            finish();
                        }
                    })
                    .show();
        }


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                // Returning false leaves the error unhandled here, so VideoView applies its
                // default error handling.
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Reached after every preparation, including the one that follows resume, so
                // playback restarts without a separate start call.
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Not consuming the touch lets VideoView's own handling, such as toggling the
                // controller, still run.
                return false;
            }
        });
    }

    private void play() {
        Uri uri = Uri.parse("http://media.example/help/video.mp4");
        videoView.setVideoURI(uri);
        // 按屏幕尺寸设置大小
        setVideoViewLayoutParams(2);

    }


    /**
     * Mode 1 fills the parent and is pinned to all four parent edges. Any other value uses the
     * display size in pixels and aligns the top with RelativeLayout.ALIGN_TOP.
     */
    public void setVideoViewLayoutParams(int mode) {
        if (1 == mode) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.videoView.setLayoutParams(layoutParams);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            // Width and height come straight from the display metrics, for example 1080 by 1920 on
            // such a screen, not from the parent layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP);
            this.videoView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 保存当前断点位置
        intPositionWhenPause = this.videoView.getCurrentPosition();
        // 关闭视频播放器资源
        this.videoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The position is reset to -1 after seeking, so a single pause is restored only once. The
        // player released in onPause is opened again; it starts once prepared.
        if (intPositionWhenPause >= 0) {
            // 从上次断点开始播放
            this.videoView.seekTo(intPositionWhenPause);
            this.videoView.resume();
            // Cleared so the same position is not applied again on a later resume without a pause
            // in between.
            intPositionWhenPause = -1;
        }
    }

    @Override
    protected void initListner() {
        unregist_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the FAQ screen on top of this one.
                pushActivity(ActivityQuestion.class);
            }
        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_help;
    }

}
