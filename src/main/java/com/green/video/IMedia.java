/*
 * Playback controls for a video: play by path, pause, resume, stop and destroy.
 */
package com.green.video;

public interface IMedia {
    void play(String videoPath);
    void resume();
    void pause();
    void stop();
    void destroy();
}
