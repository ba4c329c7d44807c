package com.video.player.hd.mxplayer.fragment;

import com.video.player.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

/**
 * Every action is a no-op by default, so hosts can call any of them on any list.
 * getSelectedCount reports 0 selected.
 */
public abstract class BaseListFragment extends BaseFragment {

    public void setVideos(ArrayList<VideoItem> videoItems) {

    }

    public void onLayoutChanged(int orientation) {
    }

    public void deleteSelected() {
    }

    public int getSelectedCount() {
        return 0;
    }

    public void sortByDuration() {
    }
    public void sortByFolderNameOrder() {
    }

    public void sortByFolderNameReversedOrder() {
    }

    public void shareSelected() {
    }
}
