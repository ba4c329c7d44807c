package com.video.player.hd.mxplayer.media;

import com.video.player.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

/**
 * Receives the result of a VideoLoader scan, always on the main thread.
 */
public interface VideoLoadCallback {
    void onLoaded(ArrayList<VideoItem> videos);

    void onError(Exception e);
}
