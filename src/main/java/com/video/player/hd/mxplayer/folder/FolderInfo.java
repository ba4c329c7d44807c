package com.video.player.hd.mxplayer.folder;

import com.video.player.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

/**
 * A folder and the videos in it.
 */
public class FolderInfo {
    private String name;
    private ArrayList<VideoItem> videos;

    public FolderInfo(String name, ArrayList<VideoItem> videos) {
        this.name = name;
        this.videos = videos;
    }

    public String getName() {
        return name;
    }

    /** The list held, not a copy. */
    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }
}
