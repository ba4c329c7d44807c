/*
 * Base screen for the app's activities. It applies the saved theme, then starts and binds the
 * video service in onCreate, and routes playback through the shared AppState singleton. When the
 * binding connects, the service is stored in AppState.videoService, and startPlayback and the
 * floating-player path use it from there, so that connection must exist before they are called. On
 * API 23 and up, playback waits for overlay permission: a forced check opens the system settings
 * page, and onActivityResult resumes playback. Subclasses override setVideoList, updateSubtitle
 * and onStoragePermissionGranted, which do nothing here.
 */
package com.video.player.hd.mxplayer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.task.TaskCallback;
import com.video.player.hd.mxplayer.fragment.BaseListFragment;
import com.video.player.hd.mxplayer.fragment.DefaultVideoFragment;
import com.video.player.hd.mxplayer.kxUtil.FileUtils;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.model.VideoItem;
import com.video.player.hd.mxplayer.videoService.VideoService;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {

    boolean serviceBound;
    AppState appState = AppState.getInstance();
    /**
     * Receives the service bound in startVideoService and stores it in AppState, so every activity
     * that reads the singleton reaches the same instance.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            VideoService.ServiceBinder binder = (VideoService.ServiceBinder) service;
            AppState.getInstance() .videoService = binder.getService();
            // overlayGranted is set only by onActivityResult, so playback resumes here only after
            // the overlay request has come back.
            if (overlayGranted) {
                startPlayback();
            }
            // A pending floating-player request is used once. The flag is cleared first so a later
            // reconnect does not repeat it. Playback then starts from position 0, overlay
            // permission is requested with force, and this activity closes.
            if (appState.pendingFloatingPlayer == true) {
                appState.pendingFloatingPlayer = false;

                appState.videoService.play(0L,false);
                checkOverlayPermission(BaseActivity.this,true);
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }

    };
    boolean overlayGranted = false;
    int overlayRequestCode = 1;

    protected static Intent serviceIntent;

    /**
     * Up to API 22 overlays need no runtime grant, so playback starts at once. On newer versions
     * it starts only if the grant exists. Otherwise, when force is true, the overlay settings page
     * for this package opens, and its result comes back under overlayRequestCode. With force false
     * and no grant, nothing happens.
     */
    @SuppressLint("NewApi")
    public void checkOverlayPermission(Context context, boolean force) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            startPlayback();
        } else if (Settings.canDrawOverlays(context)) {
            startPlayback();
        } else if (force) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), overlayRequestCode);

        }
    }

    /**
     * Subclasses replace this default. onConfigurationChanged forwards orientation changes to
     * whichever fragment is current.
     */
    BaseListFragment currentFragment = new DefaultVideoFragment();

    public void setVideoList(ArrayList<VideoItem> videos) {
        return;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @TargetApi(23)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the code sent from checkOverlayPermission, and also sets the flag that
        // onServiceConnected checks.
        if (overlayRequestCode == requestCode) {
            overlayGranted = true;
            startPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (currentFragment != null)
            currentFragment.onLayoutChanged(newConfig.orientation);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Values outside 0..10 fall back to 0. The index and the style suffix are offset by one:
        // index 1 gives AppThemeLightBasic0, index 10 gives AppThemeLightBasic9, and index 0 gives
        // AppThemeLightBasic10.
        int colorIndex = Prefs.getInstance(this).getThemeIndex();
        if (colorIndex < 0 || colorIndex > 10) {
            colorIndex = 0;
        }
        if (colorIndex == 0) {
            setTheme(R.style.AppThemeLightBasic10);
        } else if (colorIndex == 1) {
            setTheme(R.style.AppThemeLightBasic0);
        }
        if (colorIndex == 2) {
            setTheme(R.style.AppThemeLightBasic1);
        }
        if (colorIndex == 3) {
            setTheme(R.style.AppThemeLightBasic2);
        }
        if (colorIndex == 4) {
            setTheme(R.style.AppThemeLightBasic3);
        }
        if (colorIndex == 5) {
            setTheme(R.style.AppThemeLightBasic4);
        }
        if (colorIndex == 6) {
            setTheme(R.style.AppThemeLightBasic5);
        }
        if (colorIndex == 7) {
            setTheme(R.style.AppThemeLightBasic6);
        }
        if (colorIndex == 8) {
            setTheme(R.style.AppThemeLightBasic7);
        }
        if (colorIndex == 9) {
            setTheme(R.style.AppThemeLightBasic8);
        }
        if (colorIndex == 10) {
            setTheme(R.style.AppThemeLightBasic9);
        }

        // setTheme runs before super.onCreate so the theme is in place before any view is created.
        super.onCreate(savedInstanceState);
        startVideoService();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when AppState holds a service reference, which the connection callback
        // sets.
        if (AppState.getInstance() .videoService != null)
            this.unbindService(serviceConnection);
    }

    /**
     * Passed to FileUtils.requestPermission. When both storage permissions are held, onFinish
     * hands over to onStoragePermissionGranted. When write is missing, it asks again with this
     * same callback. If only read is missing, nothing happens.
     */
    protected final TaskCallback permissionCallback = new TaskCallback() {


        @Override
        public void onStart() {
            finish();
        }

        @Override
        public void onFinish() {
            if (FileUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && FileUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                BaseActivity.this.onStoragePermissionGranted();
            } else if (!FileUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                FileUtils.requestPermission(BaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        permissionCallback);
            }

        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        FileUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * serviceIntent is static and shared by all subclasses. From API 26 the service is started
     * with startForegroundService. If starting throws IllegalStateException, the method returns
     * before binding, so no connection callback follows.
     */
    public void startVideoService() {
        serviceIntent = new Intent(this, VideoService.class);

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    protected void onStoragePermissionGranted() {

    }

    /**
     * serviceIntent is non-null once any activity has run startVideoService. Playback resumes at
     * AppState.playPosition.
     */
    public void startPlayback() {
        if (serviceIntent != null) {
            AppState.getInstance() .videoService.play(appState.playPosition,true);
        }
    }

    public void updateSubtitle() {}
}
