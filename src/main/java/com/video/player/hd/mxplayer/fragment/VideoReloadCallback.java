package com.video.player.hd.mxplayer.fragment;

import com.video.player.hd.mxplayer.activity.FirstActivity;
import com.video.player.hd.mxplayer.media.VideoLoadCallback;
import com.video.player.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

/**
 * Takes the fresh scan after VideoListFragment.deleteSelected: publishes it as all videos and
 * refreshes the main screen's folders (and the all-videos list when that is the fragment).
 */
public class VideoReloadCallback implements VideoLoadCallback {

    private final VideoListFragment fragment;

    public VideoReloadCallback(VideoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(ArrayList<VideoItem> videos) {
        MainFragment.showVideos(videos);
        // A folder's list was already pruned by the delete; only the all-videos list takes the scan.
        if (fragment.getActivity() instanceof FirstActivity) {
            fragment.videos = videos;
            fragment.adapter.setVideos(videos);
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}
