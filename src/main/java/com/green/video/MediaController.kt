package com.green.video

import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils

import com.ully.android.StatLog

/**
 * Describe: 基于[FixedTextureVideoView] 的视频控制器
 */
class MediaController(videoView: FixedTextureVideoView) : IMedia {
    /**
     * Tracks only what this class last requested of the view, not the player's real state, so
     * pause and resume decide from it alone.
     */
    private var isPlaying = false
    var videoView = videoView
    private var TAG = "MediaController"

    init {
        // Every prepared source loops until paused or stopped.
        videoView.setOnPreparedListener { mp ->
            mp.isLooping = true
        }
    }

    override fun play(uri: String) {
        // An empty string fails here with IllegalArgumentException before the view is touched.
        require(!TextUtils.isEmpty(uri)) { "uri must not empty" }
        if (StatLog.isDebug()) {
            StatLog.debug(TAG, "play: ")
        }
        videoView.setVideoURI(Uri.parse(uri))
        startVideoView()
    }

    override fun pause() {
        if (!isPlaying) return
        if (StatLog.isDebug()) {
            StatLog.debug(TAG, "pause: ")
        }
        pauseVideoView()
    }

    override fun resume() {
        if (isPlaying) return
        if (StatLog.isDebug()) {
            StatLog.debug(TAG, "resume: ")
        }
        startVideoView()
    }

    override fun stop() {
        // Suspends after a pause too, so the player's resources are released; resume reopens it.
        if (StatLog.isDebug()) {
            StatLog.debug(TAG, "stop: ")
        }
        videoView.suspend()
        videoView.destroyDrawingCache()
        isPlaying = false
    }

    override fun destroy() {
        stop()
        if (StatLog.isDebug()) {
            StatLog.debug(TAG, "destroy: ")
        }
        videoView.stopPlayback()
        // Drops the listeners so the view no longer holds callbacks into this controller.
        videoView.setOnPreparedListener(null)
        videoView.setOnErrorListener(null)
    }

    private fun startVideoView(){
        videoView.start()
        isPlaying = true
    }

    private fun pauseVideoView(){
        videoView.pause()
        isPlaying = false
    }
}
