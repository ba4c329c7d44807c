package com.video.player.hd.mxplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.adapter2.FolderAdapter;
import com.video.player.hd.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.video.player.hd.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.video.player.hd.mxplayer.folder.FolderInfo;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.media.VideoLoadCallback;
import com.video.player.hd.mxplayer.media.VideoLoader;
import com.video.player.hd.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The main screen's folder list: scans every video and shows them grouped by folder.
 */
public class MainFragment extends BaseFragment {
    /**
     * Static so that other screens (the delete in VideoListFragment, VideoReloadCallback) can
     * refresh the folders.
     */
    public static FolderAdapter listAdapter;
    public static ArrayList<VideoItem> videoList = new ArrayList<>();

    /**
     * One folder per parent directory path, holding its videos in scan order; folders are sorted
     * by name ignoring case.
     */
    private static ArrayList<FolderInfo> groupByFolder(ArrayList<VideoItem> videos) {
        Map<String, FolderInfo> byPath = new LinkedHashMap<>();
        for (VideoItem video : videos) {
            String parentPath = new File(video.getPath()).getParent();
            FolderInfo folder = byPath.get(parentPath);
            if (folder == null) {
                folder = new FolderInfo(video.getFolderName(), new ArrayList<>());
                byPath.put(parentPath, folder);
            }
            folder.getVideos().add(video);
        }
        ArrayList<FolderInfo> folders = new ArrayList<>(byPath.values());
        Collections.sort(folders, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return folders;
    }

    /** Publishes a scan as all videos and shows its folders, with their counts, on the main screen. */
    static void showVideos(ArrayList<VideoItem> videos) {
        videoList = videos;
        AppState.getInstance().allVideos = videos;
        if (listAdapter != null) {
            listAdapter.setItems(groupByFolder(videos));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        if (Prefs.getInstance(getActivity()).isGridView()) {
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        }
        listAdapter = new FolderAdapter(getActivity());
        recyclerView.setAdapter(listAdapter);

        new VideoLoader(getActivity()).load(new VideoLoadCallback() {
            @Override
            public void onLoaded(ArrayList<VideoItem> videos) {
                showVideos(videos);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

        return v;
    }

    /** A folder screen that changed a folder's list flags it; the counts are redrawn on return. */
    @Override
    public void onResume() {
        super.onResume();
        if (AppState.getInstance().videosChanged) {
            AppState.getInstance().videosChanged = false;
            listAdapter.notifyDataSetChanged();
        }
    }
}
