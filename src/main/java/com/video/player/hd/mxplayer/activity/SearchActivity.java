/*
 * Filters the scanned videos by title on each edit of the search box and hands the matches to the
 * hosted VideoListFragment's adapter. The list searched is AppState.allVideos, which
 * MainFragment.showVideos fills after a scan, so a search opened before any scan finds nothing.
 * Each edit scans the whole list again on the main thread.
 */
package com.video.player.hd.mxplayer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.adapter2.VideoListAdapter;
import com.video.player.hd.mxplayer.fragment.VideoListFragment;
import com.video.player.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches all scanned videos by title as the user types; the matches show in a
 * VideoListFragment and play like any row.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Kept in currentFragment so that afterTextChanged can reach its adapter through the same
        // field.
        currentFragment = new VideoListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, currentFragment)
                .commit();

        EditText searchInput = findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cast relies on currentFragment still being the VideoListFragment set above.
                // While the adapter is null the edit is dropped, and results appear only on a
                // later edit.
                VideoListAdapter adapter = ((VideoListFragment) currentFragment).adapter;
                if (adapter != null) {
                    adapter.setVideos(search(s.toString()));
                }
            }
        });
    }

    /**
     * Videos whose title contains the query, ignoring case; a blank query matches none.
     */
    private ArrayList<VideoItem> search(String query) {
        ArrayList<VideoItem> result = new ArrayList<>();
        if (query.trim().isEmpty()) {
            return result;
        }
        // Only the blank test trims, so the needle keeps its spaces: "cat " matches "Cat video"
        // but not "Wildcat". Locale.ROOT keeps lower-casing the same whatever the device language.
        String needle = query.toLowerCase(Locale.ROOT);
        for (VideoItem video : AppState.getInstance().allVideos) {
            if (video.getTitle().toLowerCase(Locale.ROOT).contains(needle)) {
                result.add(video);
            }
        }
        return result;
    }
}
