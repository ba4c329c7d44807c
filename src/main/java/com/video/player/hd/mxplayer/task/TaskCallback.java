/*
 * Two hooks through which a task reports that it started and that it finished.
 */
package com.video.player.hd.mxplayer.task;

public interface TaskCallback {
    void onStart();

    public void onFinish();

}
