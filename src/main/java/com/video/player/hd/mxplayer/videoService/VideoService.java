/*
 * Runs one SimpleExoPlayer for as long as the service lives and publishes it in AppState.player
 * from onCreate until onDestroy. play turns AppState.playlist into a queue of MediaItems, each
 * tagged with its VideoItem, and a listener copies that tag into AppState.currentVideo whenever
 * the player moves to another item. Callers reach the instance through the binder. The popup flag
 * on play and start adds or removes a floating overlay window whose PlayerView shows a player. A
 * foreground notification is kept only while the background-audio preference is on.
 */
package com.video.player.hd.mxplayer.videoService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Owns the app's one player: plays AppState.playlist as one queue, keeps AppState.currentVideo
 * on the item being played, and shows the floating player window.
 */
public class VideoService extends Service {

    /**
     * The channel and notification id are shared by onStartCommand and setBackgroundAudio, so
     * stopForeground removes the same notification that startForeground posted.
     */
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * onBind returns an instance of this class; a bound caller casts to it and calls getService to
     * get this service object directly.
     */
    public class ServiceBinder extends Binder {
        public VideoService getService() {
            return VideoService.this;
        }
    }

    private final IBinder binder = new ServiceBinder();
    /**
     * Built in onCreate and released in onDestroy; it is null before onCreate runs.
     */
    private SimpleExoPlayer player;
    private WindowManager windowManager;
    /**
     * Non-null exactly while the overlay is added to the window manager; isPopupShowing, showPopup
     * and hidePopup all use it as the shown flag.
     */
    private View popupView;
    private PlayerView popupPlayerView;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new SimpleExoPlayer.Builder(this).build();
        // Each MediaItem carries its VideoItem as tag, so the current item follows the player.
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                if (mediaItem != null && mediaItem.playbackProperties != null
                        && mediaItem.playbackProperties.tag instanceof VideoItem) {
                    AppState.getInstance().currentVideo = (VideoItem) mediaItem.playbackProperties.tag;
                }
            }
        });
        AppState.getInstance().player = player;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so startForeground is due on every start.
        startForeground(NOTIFICATION_ID, buildNotification());
        // With background audio off, the foreground state is dropped right away and true also
        // removes the notification.
        if (!Prefs.getInstance(this).isBackgroundAudioEnabled()) {
            stopForeground(true);
        }
        // After the process is killed, the system does not restart the service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The popup is removed first so its PlayerView lets go of the player before the player is
        // released.
        hidePopup();
        player.release();
        AppState.getInstance().player = null;
        super.onDestroy();
    }

    /**
     * Loads AppState.playlist as one queue and plays it from AppState.currentVideo at position.
     */
    public void play(long position, boolean popup) {
        AppState appState = AppState.getInstance();
        ArrayList<MediaItem> items = new ArrayList<>();
        for (VideoItem item : appState.playlist) {
            items.add(new MediaItem.Builder()
                    .setUri(Uri.fromFile(new File(item.getPath())))
                    .setTag(item)
                    .build());
        }
        // indexOf compares with equals; a null or absent currentVideo gives -1 and play starts at
        // item 0. With playlist [a, b, c] and currentVideo b, startIndex is 1.
        int startIndex = appState.playlist.indexOf(appState.currentVideo);
        if (startIndex < 0) {
            startIndex = 0;
        }
        // The position applies only to the start item; every other item starts from its beginning.
        player.setMediaItems(items, startIndex, position);
        player.prepare();
        player.setPlayWhenReady(true);
        if (popup) {
            // If a window is already showing, showPopup returns at once and keeps the existing
            // window.
            showPopup(player);
        } else {
            hidePopup();
        }
    }

    /**
     * Resumes whatever queue is loaded without rebuilding it.
     */
    public void startPlayback() {
        player.setPlayWhenReady(true);
    }

    /**
     * Hand-over from the player screen: shows the floating window on the player as it is.
     */
    public void start(SimpleExoPlayer player, boolean popup) {
        // With popup false nothing happens, and an existing window is not removed.
        if (popup) {
            showPopup(player);
        }
    }

    public boolean isPopupShowing() {
        return popupView != null;
    }

    public void setBackgroundAudio(boolean on) {
        if (on) {
            // The notification is rebuilt here, so its text shows the current video at the moment
            // of this call.
            startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            stopForeground(true);
        }
    }

    private Notification buildNotification() {
        // Notification channels exist only from API 26; below that the channel id passed to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name));
        // The content text is set only when a current video exists; item transitions do not
        // rebuild this notification.
        VideoItem current = AppState.getInstance().currentVideo;
        if (current != null) {
            builder.setContentText(current.getTitle());
        }
        return builder.build();
    }

    /**
     * Adds the overlay window with a PlayerView on the given player; needs the overlay permission.
     */
    private void showPopup(SimpleExoPlayer player) {
        // At most one overlay window exists at a time.
        if (popupView != null) {
            return;
        }
        // Without the overlay permission on API 23 and up, it returns without a window, and
        // popupView stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The window is 60% of the display width and 35% of its height; on 1080x1920 that is
        // 648x672. FLAG_NOT_FOCUSABLE leaves key input to the windows behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int) (metrics.widthPixels * 0.6f), (int) (metrics.heightPixels * 0.35f),
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // No x or y offset is set, so the window sits at the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;

        View view = LayoutInflater.from(this).inflate(R.layout.popup_player, null);
        popupPlayerView = view.findViewById(R.id.popup_player_view);
        popupPlayerView.setPlayer(player);
        // Closing the window also stops playback and keeps the position.
        view.findViewById(R.id.btn_close_popup).setOnClickListener(v -> {
            hidePopup();
            player.setPlayWhenReady(false);
            // The position comes from the player this window was given, so a later play can resume
            // from it.
            AppState.getInstance().playPosition = player.getCurrentPosition();
        });
        windowManager.addView(view, params);
        popupView = view;
    }

    private void hidePopup() {
        if (popupView == null) {
            return;
        }
        // The view is unbound from the player before it leaves the window manager.
        popupPlayerView.setPlayer(null);
        windowManager.removeView(popupView);
        // Both references are cleared so the next showPopup inflates a fresh view.
        popupView = null;
        popupPlayerView = null;
    }
}
