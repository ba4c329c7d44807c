package com.video.player.hd.mxplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.fragment.MainFragment;
import com.video.player.hd.mxplayer.fragment.VideoListFragment;
import com.video.player.hd.mxplayer.kxUtil.FileUtils;

/**
 * The main screen: once storage is granted it shows the folders (MainFragment); the menu leads to
 * all videos, search and settings. Back from all videos pops the back stack to the folders.
 */
public class FirstActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // When refused, BaseActivity's permissionCallback finishes this screen.
        FileUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
    }

    @Override
    protected void onStoragePermissionGranted() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new MainFragment())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_all_videos) {
            // The fragment scans every video itself when hosted here. Once popped it is detached,
            // so onConfigurationChanged reaching it does nothing.
            currentFragment = new VideoListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, currentFragment)
                    .addToBackStack(null)
                    .commit();
            return true;
        } else if (itemId == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (itemId == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
