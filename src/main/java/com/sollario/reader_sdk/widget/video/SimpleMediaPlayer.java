/*
 * Stacks a SurfaceView and a bar of controls in a black frame, and drives one MediaPlayer that
 * draws on the surface. setVideoUrl resets the player and prepares the new source asynchronously.
 * The prepared listener starts playback and sets mPrepared, which togglePlay and surfaceDestroyed
 * check before touching playback. The surface callbacks attach the display when the surface
 * appears and pause playback when it goes. The nested controls call back into the player for play,
 * pause and full-screen sizing. onDestroy releases the player and sets the field to null.
 */
package com.sollario.reader_sdk.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

/** A plain video player over the page: a surface, a MediaPlayer and play / pause and full screen controls. */
public class SimpleMediaPlayer extends FrameLayout implements SurfaceHolder.Callback {

    /** The player's buttons: play / pause and full screen. */
    public static class MediaControls extends LinearLayout {
        protected final ImageButton mPlayPause;
        protected final ImageButton mFullscreen;
        protected boolean mFullscreenStatus;
        protected SimpleMediaPlayer mPlayer;

        public MediaControls(Context context, SimpleMediaPlayer player) {
            super(context);
            mPlayer = player;
            setOrientation(HORIZONTAL);
            // The alpha byte 0x80 (128 of 255) makes the black behind the buttons about half
            // transparent.
            setBackgroundColor(0x80000000);
            mPlayPause = new ImageButton(context);
            // Starts with the pause icon because playback begins as soon as the source is
            // prepared.
            mPlayPause.setImageResource(android.R.drawable.ic_media_pause);
            mPlayPause.setOnClickListener(v -> mPlayer.togglePlay());
            mFullscreen = new ImageButton(context);
            mFullscreen.setImageResource(android.R.drawable.ic_menu_crop);
            // Flips the stored state and resizes the player; the button's icon is not changed.
            mFullscreen.setOnClickListener(v -> setFullscreenStatus(!mFullscreenStatus));
            addView(mPlayPause);
            addView(mFullscreen);
        }

        public void setPlaying(boolean playing) {
            mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }

        public boolean getFullscreenStatus() { return mFullscreenStatus; }

        public void setFullscreenStatus(boolean fullscreen) {
            mFullscreenStatus = fullscreen;
            mPlayer.applyFullscreen(fullscreen);
        }
    }

    protected MediaPlayer mediaPlayer;
    protected MediaControls mediaControls;
    protected SurfaceView mSurfaceView;
    protected String mVideoUrl;
    /**
     * Becomes true only when preparation finishes, and togglePlay and surfaceDestroyed do nothing
     * to playback until then.
     */
    protected boolean mPrepared;

    public SimpleMediaPlayer(Context context) {
        this(context, null);
    }

    public SimpleMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mediaControls = new MediaControls(context, this);
        addView(mediaControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // This callback is how the player gets its display once the surface exists.
        mSurfaceView.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            mp.start();
            mediaControls.setPlaying(true);
        });
        // On completion only the icon changes. mPrepared stays true, so togglePlay can start
        // playback again.
        mediaPlayer.setOnCompletionListener(mp -> mediaControls.setPlaying(false));
    }

    public MediaPlayer getMediaPlayer() { return mediaPlayer; }
    public MediaControls getMediaControls() { return mediaControls; }

    public void setVideoUrl(String url) {
        mVideoUrl = url;
        // Clears the flag first, so taps are ignored until the new source is ready. reset returns
        // the player to the state where setDataSource may be called again.
        mPrepared = false;
        mediaPlayer.reset();
        // If the surface already exists, surfaceCreated has already run, so the display is
        // attached here as well.
        if (mSurfaceView.getHolder().getSurface().isValid()) mediaPlayer.setDisplay(mSurfaceView.getHolder());
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while setting the source or starting preparation is reported as
            // INVALID_URL, and the player stays unprepared.
            ReaderManager.reportError(new ContentException(ContentException.Reason.INVALID_URL, "SimpleMediaPlayer", e));
        }
    }

    protected void togglePlay() {
        if (mediaPlayer == null || !mPrepared) return;
        if (mediaPlayer.isPlaying()) mediaPlayer.pause(); else mediaPlayer.start();
        // The icon follows the player's real state after the call.
        mediaControls.setPlaying(mediaPlayer.isPlaying());
    }

    /** Full screen fills the parent; otherwise the player keeps a 16:9 box across the width. */
    protected void applyFullscreen(boolean fullscreen) {
        // Does nothing until the view has layout params from a parent.
        if (getLayoutParams() == null) return;
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        // The normal height comes from the current width. At 1080 px wide it is 1080 * 9 / 16 =
        // 607 px, because integer division drops the fraction.
        getLayoutParams().height = fullscreen ? LayoutParams.MATCH_PARENT : getWidth() * 9 / 16;
        requestLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pauses when the surface goes away; playback is not resumed when the surface comes back.
        if (mediaPlayer != null && mPrepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void onDestroy() {
        if (mediaPlayer != null) {
            // After release the field is set to null, so the null checks in togglePlay and the
            // surface callbacks skip the player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
