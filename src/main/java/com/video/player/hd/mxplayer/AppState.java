package com.video.player.hd.mxplayer;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.video.player.hd.mxplayer.folder.FolderInfo;
import com.video.player.hd.mxplayer.model.VideoItem;
import com.video.player.hd.mxplayer.videoService.VideoService;

import java.util.ArrayList;

/**
 * The state the screens share, kept in one instance. It also fronts the player that
 * VideoService owns.
 */
public class AppState {
    private static AppState instance;

    /** The bound service, set by BaseActivity. */
    public VideoService videoService;
    /** Set by VideoService when it creates the player; null until then. */
    public SimpleExoPlayer player;
    /** The item being played; VideoService keeps it in step with the player. */
    public VideoItem currentVideo;
    public ArrayList<VideoItem> playlist = new ArrayList<>();
    public long playPosition;
    public boolean selectionMode;
    public FolderInfo currentFolder;
    public ArrayList<VideoItem> allVideos = new ArrayList<>();
    public boolean videosChanged;
    public boolean seeking;
    public boolean pendingFloatingPlayer;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /** True while the floating player shows. */
    public boolean isPopupMode() {
        return videoService != null && videoService.isPopupShowing();
    }

    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(!player.getPlayWhenReady());
    }

    public void playNext() {
        if (player != null && player.hasNext()) {
            player.next();
        }
    }

    public void playPrevious() {
        if (player != null && player.hasPrevious()) {
            player.previous();
        }
    }

    /** Index of the current item in the playlist, -1 when there is none. */
    public int getCurrentIndex() {
        return playlist.indexOf(currentVideo);
    }

    public void enableBackgroundAudio() {
        if (videoService != null) {
            videoService.setBackgroundAudio(true);
        }
    }

    public void disableBackgroundAudio() {
        if (videoService != null) {
            videoService.setBackgroundAudio(false);
        }
    }
}
