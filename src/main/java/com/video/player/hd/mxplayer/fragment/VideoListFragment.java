/*
 * Shows a list of videos in a RecyclerView and applies the host's sort, delete, share and layout
 * actions to it. onCreateView picks the background from the theme index and a layout manager from
 * orientation and the grid preference. It then creates the adapter and loads videos according to
 * the host activity. Under FirstActivity every video is loaded asynchronously and also stored in
 * AppState. Under FolderDetailActivity the current folder's list is used, and under SearchActivity
 * nothing is loaded. Most actions use the adapter without a null check, so they need onCreateView
 * to have run first.
 */
package com.video.player.hd.mxplayer.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.activity.FirstActivity;
import com.video.player.hd.mxplayer.activity.FolderDetailActivity;
import com.video.player.hd.mxplayer.activity.SearchActivity;
import com.video.player.hd.mxplayer.adapter2.VideoListAdapter;
import com.video.player.hd.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.video.player.hd.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.video.player.hd.mxplayer.model.VideoItem;
import com.video.player.hd.mxplayer.media.VideoLoadCallback;
import com.video.player.hd.mxplayer.media.VideoLoader;
import com.video.player.hd.mxplayer.kxUtil.FileUtils;
import com.video.player.hd.mxplayer.kxUtil.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class VideoListFragment extends BaseListFragment {
    /**
     * This fragment's own adapter, made by the view-building method below; outside callers reach
     * it through the fragment, so another list's fragment never takes this one's updates.
     */
    public VideoListAdapter adapter;

    /**
     * The list on screen; sorting replaces it, deletion removes items from it, and each change is
     * passed to the adapter.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    VideoLoader loader;
    RecyclerView recyclerView;



    /**
     * Sorts by a key of folder name plus "_" plus path, ignoring case, then scans the source once
     * per key to rebuild the order, which is quadratic in list size. Adding the path orders videos
     * within the same folder. For example, keys "B_/b/1.mp4" and "a_/a/2.mp4" sort with the "a"
     * item first.
     */
    private ArrayList<VideoItem> sortByFolderName(ArrayList<VideoItem> source) {
        ArrayList<VideoItem> res = new ArrayList<>();
        ArrayList<String> foldernames = new ArrayList<>();

        for (int i = 0; i < source.size(); i++) {
            foldernames.add(source.get(i).getFolderName() + "_" + source.get(i).getPath());
        }

        Collections.sort(foldernames, String::compareToIgnoreCase);

        for (int i = 0; i < foldernames.size(); i++) {
            for (int j = 0; j < source.size(); j++) {
                if (foldernames.get(i).equals(source.get(j).getFolderName() + "_" + source.get(j).getPath())) {
                    res.add(source.get(j));
                }
            }
        }
        return res;
    }

    /**
     * Builds the ascending folder-name order and reverses it, giving Z to A by the same key.
     */
    private ArrayList<VideoItem> sortByFolderNameReversed(ArrayList<VideoItem> source) {
        ArrayList<VideoItem> res = sortByFolderName(source);

        Collections.reverse(res);
        return res;
    }

    /**
     * Acts only under FirstActivity or FolderDetailActivity. A grid gets 2 columns in portrait and
     * 4 in landscape; otherwise a vertical list is used. Afterwards it passes the list to the
     * adapter again, and it does so even when the orientation is neither value and the layout
     * manager stays as it was.
     */
    private void applyLayoutManager(int orientation) {
        if (getActivity() instanceof FirstActivity || getActivity() instanceof FolderDetailActivity) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (Prefs.getInstance(getActivity()).isGridView()) {
                    recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
                } else {
                    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Prefs.getInstance(getActivity()).isGridView()) {
                    recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 4));
                } else {
                    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                }
            }

            adapter.setVideos(videos);
        }
    }

    /**
     * Makes the same layout manager choice but never touches the adapter, which is why
     * onCreateView can call it before the adapter exists.
     */
    private void applyLayoutManagerIfChanged(int orientation) {

        if (getActivity() instanceof FirstActivity || getActivity() instanceof FolderDetailActivity) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Prefs.getInstance(getActivity()).isGridView()) {
                    recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 4));
                } else {
                    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                }

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (Prefs.getInstance(getActivity()).isGridView()) {
                    recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
                } else {
                    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                }

            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_video_list, container, false);

        recyclerView = v.findViewById(R.id.recyclerView);
        int valueIndexBackground = Prefs.getInstance(getActivity()).getThemeIndex();
        // Values outside 0 to 10 fall back to 0 (black). The chain covers 0 to 9 one by one, so 10
        // takes the final yellow branch.
        if (valueIndexBackground < 0 || valueIndexBackground > 10) {
            valueIndexBackground = 0;
        }
        if (valueIndexBackground == 0) {
            recyclerView.setBackgroundResource(R.color.black);
        } else if (valueIndexBackground == 1) {
            recyclerView.setBackgroundResource(R.color.nice_green_light);
        } else if (valueIndexBackground == 2) {
            recyclerView.setBackgroundResource(R.color.nice_pink_light);
        } else if (valueIndexBackground == 3) {
            recyclerView.setBackgroundResource(R.color.nice_pink1_light);
        } else if (valueIndexBackground == 4) {
            recyclerView.setBackgroundResource(R.color.nice_pink2_light);
        } else if (valueIndexBackground == 5) {
            recyclerView.setBackgroundResource(R.color.nice_blue_light);
        } else if (valueIndexBackground == 6) {
            recyclerView.setBackgroundResource(R.color.nice_red_light);
        } else if (valueIndexBackground == 7) {
            recyclerView.setBackgroundResource(R.color.nice_pink3_light);
        } else if (valueIndexBackground == 8) {
            recyclerView.setBackgroundResource(R.color.nice_green1_light);
        } else if (valueIndexBackground == 9) {
            recyclerView.setBackgroundResource(R.color.nice_purple_light);
        } else {
            recyclerView.setBackgroundResource(R.color.nice_yellow_light);
        }

        applyLayoutManagerIfChanged(getOrientation());

        // The adapter must exist before loadVideos, because both loading branches pass the list to
        // it.
        adapter = new VideoListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        loadVideos();

        return v;
    }

    /**
     * Ignores null. It stores the list and marks it changed in AppState but does not pass it to
     * this adapter, and it requires AppState's current folder to be non-null.
     */
    @Override
    public void setVideos(ArrayList<VideoItem> videoItems) {
        if (videoItems == null)
            return;
        videos = videoItems;
        AppState.getInstance().currentFolder.setVideos(videos);
        AppState.getInstance().videosChanged = true;
    }

    @Override
    public void onLayoutChanged(int orientation) {
        applyLayoutManager(orientation);
    }

    @Override
    public void deleteSelected() {


        // The selection is captured now, so the confirm action deletes these items even if the
        // selection changes while the dialog is open.
        final ArrayList<VideoItem> selectedVideos = adapter.getSelectedVideos();
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());

        dialog.title(getActivity().getString(R.string.delete_video));
        // Builds a message such as "<confirm> 3 <video> ?" from string resources and the selection
        // count.
        dialog.content(getActivity().getString(R.string.confirm) + " " + String.valueOf(selectedVideos.size()) + " " + getActivity().getString(R.string.video) + " ?");
        dialog.positiveText(getActivity().getString(R.string.confirm_delete));
        dialog.negativeText(getActivity().getString(R.string.confirm_cancel));
        dialog.onPositive((materialDialog, which) -> {
            for (VideoItem video : selectedVideos) {
                File file = new File(video.getPath());
                // Items whose file is already gone are skipped and stay in the list. Each deleted
                // file is removed from the list, and both this adapter and MainFragment's list
                // adapter are notified.
                if (file.exists()) {
                    file.delete();
                    Log.d("deletefile", "delete" + file);
                    videos.remove(video);
                    adapter.notifyDataSetChanged();
                    MainFragment.listAdapter.notifyDataSetChanged();

                }
            }

            // After the loop, a fresh VideoLoader reload is started with VideoReloadCallback, and
            // the trimmed list is passed to the adapter straight away.
            VideoLoader lo = new VideoLoader(getActivity());
            lo.load(new VideoReloadCallback(VideoListFragment.this));
            adapter.setVideos(videos);
        });
        dialog.onNegative((materialDialog, which) -> materialDialog.dismiss());
        dialog.show();


    }

    @Override
    public int getSelectedCount() {
        // Before the view has been created there is no adapter, so nothing counts as selected.
        if (adapter == null) {
            return 0;
        }

        return adapter.countSelected();
    }

    @Override
    public void shareSelected() {
        // Without an adapter or a host activity, sharing does nothing.
        if (adapter == null) {
            return;
        }

        if (getActivity() == null)
            return;

        ArrayList<VideoItem> selectedVideos = adapter.getSelectedVideos();
        FileUtils.shareVideos(getActivity(), selectedVideos);
    }

    @Override
    public void sortByFolderNameOrder() {
        // A null or empty list returns early, so the adapter is not updated.
        if (videos == null || videos.size() <= 0) {
            return;
        }
        videos = sortByFolderName(videos);
        adapter.setVideos(videos);
    }

    @Override
    public void sortByDuration() {
        if (videos == null || videos.size() <= 0) {
            return;
        }
        videos = sortByDurationDescending();
        adapter.setVideos(videos);
    }

    private void loadVideos() {
        // The host activity decides the source. Only the FirstActivity branch is asynchronous; its
        // callback replaces the list, publishes it as AppState's allVideos, and passes it to the
        // adapter.
        if (getActivity() instanceof FirstActivity) {
            loader = new VideoLoader(getActivity());
            loader.load(new VideoLoadCallback() {


                @Override
                public void onLoaded(ArrayList<VideoItem> loadedVideos) {
                    videos = loadedVideos;
                    AppState.getInstance().allVideos = videos;
                    adapter.setVideos(videos);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (getActivity() instanceof FolderDetailActivity) {

            // Reads the folder chosen earlier in AppState, so that folder must already be set when
            // this fragment is shown under FolderDetailActivity.
            videos = AppState.getInstance().currentFolder.getVideos();

            adapter.setVideos(videos);
        } else if (getActivity() instanceof SearchActivity) {
        }

    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Bubble-sorts the current list in place, longest first, and returns that same list. Items are
     * swapped only on a strictly shorter duration, so equal durations keep their order. For
     * example, durations 1000, 5000, 3000 become 5000, 1000, 3000 after the first swap and 5000,
     * 3000, 1000 after the second.
     */
    private ArrayList<VideoItem> sortByDurationDescending() {
        ArrayList<VideoItem> allItems = videos;
        for (int i = 0; i < allItems.size() - 1; i++)
            for (int j = 0; j < allItems.size() - 1 - i; j++)
                if (allItems.get(j).getDurationMillis() < allItems.get(j + 1).getDurationMillis()) {
                    Collections.swap(allItems, j, j + 1);
                }
        return allItems;
    }

    @Override
    public void sortByFolderNameReversedOrder() {
        if (videos == null || videos.size() <= 0) {
            return;
        }
        videos = sortByFolderNameReversed(videos);
        adapter.setVideos(videos);
    }
}
