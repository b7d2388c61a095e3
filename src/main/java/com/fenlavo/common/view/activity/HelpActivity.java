/*
 * Screen that plays a help video in a frame sized to the screen. onCreate binds the views, sizes
 * the frame and sets up player listeners, then observes HelpViewModel. The first video in its list
 * sets the title and is handed to VideoLoader.prepare. Pressing retry runs the loader, and
 * loadCallback then alternates two view states: controls (title, retry button, black background)
 * while idle, and progress (bar and percent text) while loading. A URL result starts playback, and
 * when playback ends the controls come back. The close button finishes the activity, whose result
 * is always RESULT_OK.
 */
package com.fenlavo.common.view.activity;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.activity.BaseActivity;

import app.base.AppInitializer;
import app.base.ColorIds;
import app.base.DrawableIds;
import app.res.values.LayoutIds;
import app.res.values.ViewIds;

import app.storage.AndroidIdStore;
import app.storage.AppContext;
import app.storage.MapGuards;

import app.task.TaskListener;
import app.task.TaskListenerAdapter;

import app.video.VideoCatalog;
import app.video.VideoLoader;

import app.view.ScreenMetrics;
import app.view.ViewUtils;

import com.fenlavo.common.view.viewmodel.HelpViewModel;

import java.util.List;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared listener for the loader task. Its UI switches mirror those in onCreate, and only
     * onProgress posts its update to the UI thread.
     */
    protected final TaskListener<String> loadCallback = new TaskListenerAdapter<String>() {
        @Override
        public void onProgress(long current, long total) {
            // Skips updates when the total is 0 or unknown, which also avoids dividing by zero.
            if (total > 0) {
                // Example: current 512 and total 2048 give 51200 / 2048 = 25.0, shown as "25.00%".
                // The decimal separator follows the default locale.
                long percent = current * 100;
                final String progressText = String.format("%.2f%s", ((double) percent) / total, "%");
                runOnUiThread(() -> updateText(progressText));
            }
        }

        @Override
        public void onError(Throwable t) {
            setProgressVisible(false);
            setControlsVisible(true);
            showError(t);
        }

        @Override
        public void onStart() {
            setProgressVisible(true);
            setControlsVisible(false);
        }

        @Override
        public void onResult(String url) {
            setProgressVisible(false);
            playVideo(url);
        }

        @Override
        public void onComplete() {
            // Shows the same unavailable message that is used when the catalog has no video.
            showError(new Exception("Video is temporary unavailable"));
        }

        private void updateText(String text) {
            // progressText here is the activity's TextView field, not the local string in
            // onProgress.
            progressText.setText(text);
        }
    };
    /**
     * One loader per activity; loadCallback is detached from it in onDestroy.
     */
    protected final VideoLoader videoLoader = new VideoLoader();
    protected TextView titleText;
    protected ProgressBar progressBar;
    protected VideoView videoView;
    protected TextView progressText;
    protected FrameLayout videoFrame;
    protected Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityHelp);
        // Views must be bound first, because setupPlayer uses videoFrame and videoView and the
        // observer writes to titleText.
        bindViews();
        setupPlayer();
        loadHelpVideo();
        setControlsVisible(true);
        setProgressVisible(false);
        // Set up front, so every way of leaving returns RESULT_OK.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void initUi() {

    }

    @Override
    protected void onDestroy() {
        // Detaches the callback, which touches this activity's views, before the activity is torn
        // down.
        videoLoader.removeListener(loadCallback);
        super.onDestroy();
    }

    /**
     * Runs when playback finishes and returns the screen to its idle controls.
     */
    protected void resetPlayback() {
        videoView.stopPlayback();
        setControlsVisible(true);
        setProgressVisible(false);
    }

    protected void playVideo(String url) {
        try {
            // An empty or null URL returns without playing; progress is already hidden and the
            // controls stay as onStart left them.
            if (TextUtils.isEmpty(url)) return;
            videoView.requestFocus();
            Uri videoUri = Uri.parse(url);
            videoView.setVideoURI(videoUri);
            // Playback starts only once the media is prepared, which also hides any progress still
            // on screen.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setProgressVisible(false);
                    videoView.start();
                }
            });
        } catch (Throwable ignored) {

        }
    }

    protected void loadHelpVideo() {
        // The ViewModel is scoped to this activity and also receives its lifecycle events.
        HelpViewModel helpViewModel = new ViewModelProvider(this).get(HelpViewModel.class);
        getLifecycle().addObserver(helpViewModel);
        helpViewModel.getVideos().observe(this, new Observer<List<VideoCatalog.Video>>() {
            @Override
            public void onChanged(List<VideoCatalog.Video> videos) {
                // Only the first video is used; a null result goes down the error path below.
                VideoCatalog.Video video = MapGuards.first(videos);
                if (video != null) {
                    AndroidIdStore.setText(titleText, video.getTitle().toString());
                    // Only prepares the loader; in this class the task itself is run only by
                    // loadVideo, from the retry button.
                    videoLoader.prepare(getApplicationContext(), video);
                } else {
                    loadCallback.onError(new Exception("Video is temporary unavailable"));
                }
            }
        });
    }

    protected void setupPlayer() {
        layoutVideoFrame();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                resetPlayback();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Only an I/O extra resets the loader.
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    videoLoader.reset(getApplicationContext());
                }
                // Returning false makes MediaPlayer call the completion listener as well, so every
                // error also ends in resetPlayback.
                return false;
            }
        });
    }

    protected void layoutVideoFrame() {
        int padding = ScreenMetrics.getMargin();
        int[] screenSizes = ScreenMetrics.getScreenSize(AppInitializer.getInstance().getAppContext());

        Drawable videoFrameDrawable = ContextCompat.getDrawable(this, DrawableIds.videoFrame);
        // Border insets in the frame drawable's own pixels, scaled to the laid-out size below.
        int frameBorderWidth = 30;
        int frameBorderTop = 60;
        int frameBorderBottom = 72;

        int videoFrameHeight = videoFrameDrawable.getIntrinsicHeight();
        int videoFrameWidth = videoFrameDrawable.getIntrinsicWidth();
        float videoFrameAspect = (float) videoFrameWidth / videoFrameHeight;

        ViewGroup.MarginLayoutParams videoFrameLayoutParams = (ViewGroup.MarginLayoutParams) videoFrame.getLayoutParams();
        // Index 1 of screenSizes is used as the screen height. Example: height 1080, margin 24 and
        // a 400x300 drawable give a frame 1032 tall and 1376 wide. Padding then works out to 103
        // on the left and right (1376*30/400), 206 on top (1032*60/300) and 247 on the bottom
        // (1032*72/300).
        videoFrameLayoutParams.height = screenSizes[1] - 2 * padding;
        videoFrameLayoutParams.width = (int) (videoFrameLayoutParams.height * videoFrameAspect);

        // Scale the frame drawable's border insets to the laid-out frame size
        videoFrame.setPadding(
                (int) (videoFrameLayoutParams.width * (float) frameBorderWidth / videoFrameWidth),
                (int) (videoFrameLayoutParams.height * (float) frameBorderTop / videoFrameHeight),
                (int) (videoFrameLayoutParams.width * (float) frameBorderWidth / videoFrameWidth),
                (int) (videoFrameLayoutParams.height * (float) frameBorderBottom / videoFrameHeight)
        );
    }

    protected void bindViews() {
        titleText = findViewById(ViewIds.title);
        videoFrame = findViewById(ViewIds.videoFrame);
        videoView = findViewById(ViewIds.videoView);

        retryButton = findViewById(ViewIds.retryButton);
        retryButton.setOnClickListener(this);
        progressBar = findViewById(ViewIds.progressBar);
        // Tints the spinner with the palette's progress color using MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(
                AppContext.getInstance().getPalette().getColor(ColorIds.progress),
                PorterDuff.Mode.MULTIPLY
        );
        progressText = findViewById(ViewIds.progressText);
        findViewById(ViewIds.closeButton).setOnClickListener(this);
    }

    protected void setControlsVisible(boolean visible) {
        ViewUtils.setVisible(titleText, visible);
        ViewUtils.setVisible(retryButton, visible);
        // Opaque black behind the controls; transparent while loading or playing, so the video
        // shows through.
        int backgroundColor = visible ? 0xFF000000 : 0x00000000;
        videoView.setBackgroundColor(backgroundColor);
    }

    protected void setProgressVisible(boolean visible) {
        // The bar and the percent text are always shown and hidden together.
        if (visible) {
            ViewUtils.setVisible(progressText, true);
            ViewUtils.setVisible(progressBar, true);
        } else {
            ViewUtils.setVisible(progressText, false);
            ViewUtils.setVisible(progressBar, false);
        }
    }

    protected void loadVideo() {
        // The retry button is this method's only caller in this class.
        AppInitializer.getCore().getTaskManager().executeUnique(videoLoader, loadCallback);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.retryButton) {
            loadVideo();
        } else if (view.getId() == ViewIds.closeButton) {
            finish();
        }
    }
}
