/*
 * Drives a MediaPlayer that renders into this TextureView's surface and sizes the view to the
 * video's aspect ratio. A player exists only while both uri and surface are set. setVideoURI and
 * the surface callback each call openVideo, which does nothing until the other one has arrived,
 * and destroying the surface releases both. The wish to play is kept in startWhenPrepared, so
 * start may come before preparation finishes. setVideoURI, pause, stopPlayback and player errors
 * clear that flag.
 */
package com.green.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video Uri on a TextureView through a MediaPlayer, keeping the video's aspect ratio
 * inside the view's bounds. The player is opened once both a Uri and the view's surface exist;
 * start() before the player is prepared starts playback as soon as it is.
 */
public class FixedTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private Uri uri;
    private Surface surface;
    private MediaPlayer player;
    /**
     * Set in onPrepared and cleared by release. start and pause act on the player only while it is
     * true.
     */
    private boolean prepared;
    /**
     * Whether playback begins as soon as the player is ready. suspend leaves it set, so a surface
     * that comes back reopens the video and plays it again.
     */
    private boolean startWhenPrepared;
    /**
     * Last size the player reported, 0 until then. While either side is 0, onMeasure keeps the
     * default size.
     */
    private int videoWidth;
    private int videoHeight;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public FixedTextureVideoView(Context context) {
        this(context, null);
    }

    public FixedTextureVideoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedTextureVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new Uri does not play on its own; the caller has to call start again.
        startWhenPrepared = false;
        openVideo();
    }

    public void start() {
        // The flag is set first, so a player that is still preparing, or that is reopened below,
        // starts in onPrepared.
        startWhenPrepared = true;
        if (player == null) {
            // Reopens the Uri after suspend() or stopPlayback().
            openVideo();
        } else if (prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        // The isPlaying check means a player that is already paused or has finished is left alone.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Releases the player but keeps the Uri; a later start() opens it again.
     */
    public void suspend() {
        release();
    }

    public void stopPlayback() {
        // Clearing the flag is what sets this apart from suspend: a recreated surface reopens the
        // Uri but does not start it.
        startWhenPrepared = false;
        release();
    }

    private void openVideo() {
        // Either value may arrive first, and the later of setVideoURI and
        // onSurfaceTextureAvailable completes the open.
        if (uri == null || surface == null) {
            return;
        }
        // Drops any earlier player, so only one player is ever bound to the surface.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The caller's listener runs before the automatic start, so it sees the player
                // prepared but not yet started.
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                // requestLayout runs onMeasure again with the new size, so the view shrinks to the
                // video's ratio.
                requestLayout();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                startWhenPrepared = false;
                // Returning true tells MediaPlayer the error was handled, so it does not go on to
                // call OnCompletionListener. With no caller listener, every error counts as
                // handled.
                return onErrorListener == null || onErrorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            player.setSurface(surface);
            // prepareAsync returns at once, and onPrepared later sets prepared.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Failures during setup go to the same listener as player errors, with
            // MEDIA_ERROR_UNKNOWN and extra 0, before the player is released.
            if (onErrorListener != null) {
                onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        // Cleared even when there was no player, so prepared never outlasts its player.
        prepared = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only for an UNSPECIFIED spec. For AT_MOST and EXACTLY
        // it takes the size from the spec.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Shrinks one side so the video keeps its aspect ratio.
            if (videoWidth * height > width * videoHeight) {
                // The ratios are compared by cross-multiplying. A 1920x1080 video in 1080x1920
                // gives 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607 after
                // integer division.
                height = width * videoHeight / videoWidth;
            } else {
                // Here the space is relatively wider, so width is cut. A 640x480 video in 1000x500
                // gives width 500*640/480 = 666.
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the texture in a Surface the player can render into, then opens the Uri if one is
        // already set.
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released before the surface it renders into.
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
