/*
 * Runs a full-screen video player screen on top of the shared AppState player: it attaches that
 * player to the ExoPlayer PlayerView and control view, then wires custom buttons for repeat and
 * shuffle, rotation, brightness, volume, resize, 10 s skips, the playlist, lock and the popup
 * hand-off. onCreate must call bindPlayerControls before bindViews, because bindViews' resize
 * button uses playerView, and bindViews stops early when there is no player. A Runnable,
 * progressTicker, reposts itself on controlContainer every 500 ms. It hides idle controls and
 * keeps the play/pause icon, title, time bar and playlist scroll in step with the player; onPause
 * removes it and onResume posts it again. controlsLocked decides whether hiding and showing act on
 * the control view or only on the unlock button.
 */
package com.video.player.hd.mxplayer.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.rubensousa.previewseekbar.PreviewView;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.adapter.PlayingListAdapter;
import com.video.player.hd.mxplayer.customizeUI.PlayPauseDrawable;
import com.video.player.hd.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.video.player.hd.mxplayer.kxUtil.FileUtils;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.model.VideoItem;

import java.util.Random;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlayVideoActivity extends AppCompatActivity implements PreviewView.OnPreviewChangeListener {

    /**
     * The shared AppState singleton, fetched when the activity is constructed. Its player,
     * currentVideo, playlist and seeking flag are read and written here.
     */
    AppState playerManager;
    boolean controlsLocked;
    /**
     * The item the time bar's duration was last set for. It starts as a fresh VideoItem, so the
     * ticker's identity check against playerManager.currentVideo differs on the first tick.
     */
    private VideoItem currentItem;
    /**
     * Starts at -999, so the first check in bindViews copies the player's index unless that index
     * is itself -999.
     */
    private int currentIndex;
    FloatingActionButton playPauseButton;
    MaterialIconView enableAllControlButton, lockButton, brightnessButton, popupButton, rotationButton,
            volumesButton, bgAudioButton, repeatModeButton, skipNextButton, skipPreButton, skipNext10sButton, skipPre10sButton,
            closeListButton, expandControlButton, resizeButton;
    PlayPauseDrawable playPauseDrawable;
    RelativeLayout skipNext10sLayout, skipPre10sLayout, bottomLayout, titleTopLayout, brightnessRegion, volumeRegion, controlContainer;
    FrameLayout previewFrame;
    ImageView previewImage;
    SeekBar brightnessSeekBar, volumeSeekBar;
    Toolbar toolbar;
    Runnable progressTicker;
    /**
     * The last play-when-ready state the UI showed. The ticker redraws the icon only when the
     * player's state differs from it.
     */
    private boolean wasPlaying;
    /**
     * Holds an AspectRatioFrameLayout resize constant. It starts at RESIZE_MODE_FIT in onCreate
     * and is stepped by the resize button.
     */
    int resizeMode;
    /**
     * Set just before finishing for the popup player, so onStop does not pause the playback that
     * the popup takes over.
     */
    boolean finishingForOverlay;
    RecyclerView playlistView;
    PlayingListAdapter playlistAdapter;
    private PlayerView playerView;
    PreviewTimeBar previewTimeBar;
    PlayerControlView playerControlView;
    RequestOptions previewRequest;
    private ExpandableLayout expandLayout, playlistExpandLayout;
    /**
     * Request code for the overlay-permission settings screen, matched again in onActivityResult.
     */
    int overlayRequestCode = 1;
    /**
     * Time of the last user interaction, in wall-clock milliseconds. The ticker hides the controls
     * once more than 3000 ms have passed since it.
     */
    private long lastInteractionTime;
    GestureFrameLayout gestureLayout;

    /**
     * Sets field defaults before onCreate runs. The play/pause drawable is created here, so
     * bindViews can hand it to the button.
     */
    public PlayVideoActivity() {  // INSTANCE VARIABLES
        this.currentItem = new VideoItem();
        this.currentIndex = -999;
        this.playerManager = AppState.getInstance();
        this.wasPlaying = false;
        this.playPauseDrawable = new PlayPauseDrawable();
        this.controlsLocked = false;
        this.finishingForOverlay = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        // nextInt(4) gives 0 to 3, so adding 1 gives a roll from 1 to 4. The ad branch (roll 3) is
        // therefore taken about one launch in four.
        int min = 1;
        int max = 4;
        Random r = new Random();
        int roll = r.nextInt(max - min + 1) + min;

        if (roll == 3) {
            if (Splash_activity.interstitialAd != null) {
                if (Splash_activity.interstitialAd.isLoaded()) {
                    Splash_activity.interstitialAd.show();
                    // Flips the shared player's play state while the loaded interstitial is shown.
                    playerManager.togglePlayPause();
                }
            }
        }

        // Must be set before bindPlayerControls, which applies it to playerView.
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        getDisplaySize();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Order matters: bindViews needs playerView and the control view bound first.
        bindPlayerControls();
        bindViews();

    }

    private void bindPlayerControls() {

        playerControlView = (PlayerControlView) findViewById(R.id.player_control_view);
        // When the controls hide, the toolbar and both slider regions go away and the system bars
        // are hidden. When they appear, the toolbar returns, the idle timer restarts and the
        // content is laid out behind bars that stay visible.
        playerControlView.addVisibilityListener(visibility -> {
            if (visibility == View.GONE) {
                toolbar.setVisibility(View.GONE);
                hideSystemUi();
                // These regions are bound later, in bindViews, so they can still be null when this
                // listener first runs.
                if (volumeRegion != null)
                    volumeRegion.setVisibility(View.GONE);
                if (brightnessRegion != null)
                    brightnessRegion.setVisibility(View.GONE);
            }
            if (visibility == View.VISIBLE) {
                toolbar.setVisibility(View.VISIBLE);
                markInteraction();
                enterLayoutFullscreen();
            }
        });
        // A tap on the visible controls hides them; a tap on controlContainer shows them again.
        playerControlView.setOnClickListener(view -> {
            playerControlView.hide();
        });
        // The control view takes the player even if it is null; the PlayerView below is only given
        // a non-null one.
        playerControlView.setPlayer(playerManager.getPlayer());

        playerView = (PlayerView) findViewById(R.id.player_view);
        // Set the media playerView to playerManager playerView
        playerView.requestFocus();
        // With no player, playerView keeps no player and its default resize mode.
        if (playerManager.getPlayer() == null) {
            return;
        }
        playerView.setPlayer(playerManager.getPlayer());
        playerView.setResizeMode(resizeMode);
    }

    private void bindViews() {
        repeatModeButton = (MaterialIconView) this.findViewById(R.id.btn_repeatMode);

        // Returning here leaves every other view field null and never posts the ticker. Later code
        // such as onResume checks controlContainer for null for this reason.
        if (playerManager.getPlayer() == null) return;
        updateRepeatIcon();

        // Each tap steps through shuffle, repeat all, repeat one, repeat off, then shuffle again.
        // Turning shuffle on leaves repeat mode at OFF. The next tap clears shuffle and sets
        // REPEAT_MODE_ALL.
        repeatModeButton.setOnClickListener(v -> {
            if (playerManager.getPlayer().getShuffleModeEnabled()) {
                // Turn off shuffle mode
                playerManager.getPlayer().setShuffleModeEnabled(false);
                // Set repeat mode
                playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
                repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);
            } else {
                // Set repeat mode to REPEAT_MODE_ONE
                if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ALL) {
                    playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
                    repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);

                } else {
                    // Set repeat mode to REPEAT_MODE_OFF
                    if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ONE) {
                        playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
                        repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
                    } else {
                        // Turn on shuffle mode
                        playerManager.getPlayer().setShuffleModeEnabled(true);
                        repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
                    }
                }
            }
        });

        bgAudioButton = (MaterialIconView) this.findViewById(R.id.btn_bgAudio);
        bgAudioButton.setColor(Prefs.getInstance(this).isBackgroundAudioEnabled() ? Color.GREEN : Color.WHITE);
        // The player is switched using the old preference value; the preference is then inverted
        // and the icon repainted, green when background audio is on.
        bgAudioButton.setOnClickListener(v -> {
            if (Prefs.getInstance(this).isBackgroundAudioEnabled()) {
                // Background audio is being switched off
                playerManager.disableBackgroundAudio();
            } else {
                // Background audio is being switched on
                playerManager.enableBackgroundAudio();
            }
            Prefs.getInstance(this).setBackgroundAudioEnabled(!Prefs.getInstance(this).isBackgroundAudioEnabled()); // Reverse
            bgAudioButton.setColor(Prefs.getInstance(this).isBackgroundAudioEnabled() ? Color.GREEN : Color.WHITE);
        });

        rotationButton = (MaterialIconView) this.findViewById(R.id.btn_btnRotation);
        // Cycles portrait to sensor landscape, then to full sensor, then to sensor portrait. Any
        // other requested orientation is left as it is, but updateRotationIcon still saves it to
        // Prefs.
        rotationButton.setOnClickListener(v -> {
            int orientation = getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR || orientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            updateRotationIcon(getRequestedOrientation());
        });
        // Restores the orientation saved by updateRotationIcon, and sets the matching icon.
        applyOrientation(Prefs.getInstance(this).getOrientation());

        brightnessSeekBar = (SeekBar) this.findViewById(R.id.seekBar_brightness);
        // The bar works in percent. getSystemBrightness scales the system's 0 to 255 value to this
        // range.
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(getSystemBrightness());

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the window's brightness. The initial setProgress
                // call fires this listener with fromUser false, so it has no effect.
                if (fromUser) {
                    markInteraction();
                    setScreenBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        volumeSeekBar = (SeekBar) findViewById(R.id.seekBar_volume);
        // The bar's maximum equals the music stream's step count, so a progress value is directly
        // a volume index. For example, 15 steps gives a bar from 0 to 15.
        if (getMaxVolume() >= -1) {
            volumeSeekBar.setMax(getMaxVolume());
            volumeSeekBar.setProgress(getCurrentVolume());
        }

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setVolume(progress);
                    markInteraction();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        brightnessButton = (MaterialIconView) this.findViewById(R.id.btnBrightness);
        // Opening the brightness slider closes the volume slider; the volume button below does the
        // reverse, so only one shows at a time.
        brightnessButton.setOnClickListener(v -> {
            if (brightnessRegion != null) {
                brightnessRegion.setVisibility(View.VISIBLE);
            }
            if (volumeRegion != null) {
                volumeRegion.setVisibility(View.GONE);
            }
            markInteraction();
        });

        volumesButton = (MaterialIconView) this.findViewById(R.id.btnVolumes);
        volumesButton.setOnClickListener(v -> {
            if (volumeRegion != null) {
                volumeRegion.setVisibility(View.VISIBLE);
            }
            if (brightnessRegion != null) {
                brightnessRegion.setVisibility(View.GONE);
            }
            markInteraction();
        });

        titleTopLayout = (RelativeLayout) findViewById(R.id.layout_title_top);

        popupButton = (MaterialIconView) this.findViewById(R.id.btn_popup);
        // Passing true lets a missing overlay permission send the user to settings; with the
        // permission, the popup opens and this screen finishes.
        popupButton.setOnClickListener(view -> checkOverlayPermission(this, true));

        expandControlButton = (MaterialIconView) this.findViewById(R.id.btn_btnExpandControl);
        expandControlButton.setOnClickListener(view -> {
            markInteraction();
            if (expandLayout != null) {
                expandLayout.toggle();
            }
        });

        gestureLayout = (GestureFrameLayout) findViewById(R.id.frame_item_layout);

        expandLayout = (ExpandableLayout) findViewById(R.id.expandable_layout); // Expand layout
        // The arrow turns with the panel; for example, a half-expanded panel (fraction 0.5)
        // rotates it 90 degrees.
        expandLayout.setOnExpansionUpdateListener((expansionFraction, state) -> expandControlButton.setRotation(180 * expansionFraction));

        volumeRegion = (RelativeLayout) findViewById(R.id.region_volume);
        brightnessRegion = (RelativeLayout) findViewById(R.id.region_brightness);

        // Show this button only when controls are locked
        enableAllControlButton = (MaterialIconView) findViewById(R.id.btnEnableAllControl);
        // Unlocks the screen: it hides the unlock button, clears the lock, shows the controls and
        // frees rotation to any sensor angle, saving that choice through updateRotationIcon.
        enableAllControlButton.setOnClickListener(view -> {
            enableAllControlButton.setVisibility(View.GONE);
            controlsLocked = false;
            showControls();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            updateRotationIcon(getRequestedOrientation());
        });

        skipPre10sLayout = (RelativeLayout) findViewById(R.id.layout_skip_pre_10s);
        skipNext10sLayout = (RelativeLayout) findViewById(R.id.layout_skip_next_10s);

        previewFrame = (FrameLayout) findViewById(R.id.previewFrameLayout);
        this.previewImage = (ImageView) this.findViewById(R.id.preImageView);
        previewTimeBar = (PreviewTimeBar) findViewById(R.id.previewTimebar);
        // The seeking flag stays true from scrub start to scrub stop, so the ticker does not move
        // the bar under the user's finger. The real seek happens only on release.
        previewTimeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                markInteraction();
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean fromUser) {
                playerManager.getPlayer().seekTo(position);
                playerManager.seeking = false;
                previewTimeBar.setPosition(position);
                markInteraction();
            }

            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                playerManager.seeking = true;
                markInteraction();
            }
        });

        // The time bar passes a position in milliseconds, while Glide's frame option takes
        // microseconds. For example, 12,345 ms becomes 12,345,000 µs.
        previewTimeBar.setPreviewLoader((currentPosition, max) -> {
            if (previewImage != null) {
                previewRequest = new RequestOptions().frame(currentPosition * 1000);
            }

            // Decodes that frame from the current video's file path at its original size into the
            // preview image, on every preview move.
            Glide.with(this).load(playerManager.currentVideo.getPath()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).apply(previewRequest).into(previewImage);
        });
        previewTimeBar.addOnPreviewChangeListener(this); // Set Listener

        bottomLayout = (RelativeLayout) findViewById(R.id.layout_btn_bot);

        playPauseButton = (FloatingActionButton) findViewById(R.id.btnPlayPause);
        playPauseButton.setImageDrawable(playPauseDrawable);
        // Sets the starting icon from the player's state; later changes come from the click
        // handler or the ticker.
        if (playerManager.getPlayer().getPlayWhenReady()) {
            playPauseDrawable.showPause(true);
        } else {
            playPauseDrawable.showPlay(true);
        }

        playPauseButton.setOnClickListener(v -> {
            markInteraction();
            if (playerManager.getPlayer() != null) {
                // Stores the state after the toggle (the inverse of the current one). For example,
                // when paused, false becomes true, so the pause icon shows. This also keeps the
                // ticker from animating the icon again.
                wasPlaying = !playerManager.getPlayer().getPlayWhenReady();
                playerManager.togglePlayPause();
                if (wasPlaying) playPauseDrawable.showPause(true);
                else playPauseDrawable.showPlay(true);
            }
        });

        resizeButton = (MaterialIconView) this.findViewById(R.id.btnResize);
        resizeButton.setOnClickListener(v -> {
            markInteraction();
            // Steps through ExoPlayer's resize constants, from FIT (0) through FIXED_WIDTH,
            // FIXED_HEIGHT and FILL to ZOOM (4). One more tap past ZOOM gives 5, which wraps back
            // to FIT.
            resizeMode++;
            if (resizeMode > AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            }
            playerView.setResizeMode(resizeMode);
        });

        skipPre10sButton = (MaterialIconView) this.findViewById(R.id.btn_skip_pre_10s);
        skipPre10sButton.setOnClickListener(v -> {
            // Clamps at the start: from 4000 ms, the target of -6000 becomes 0.
            long ms = playerManager.getPlayer().getCurrentPosition() - 10000;
            if (ms < 0) {
                ms = 0;
            }
            playerManager.getPlayer().seekTo(ms);
        });

        skipNext10sButton = (MaterialIconView) this.findViewById(R.id.btn_skip_next_10s);
        skipNext10sButton.setOnClickListener(v -> {
            long ms = playerManager.getPlayer().getCurrentPosition();
            // The player value moves only if the jump stays strictly below the bound from getDuration(). At
            // 55000 with a bound of 60000, 65000 is not below it, so nothing changes; there is no
            // partial jump to the end.
            if (ms + 10000 < playerManager.getPlayer().getDuration()) {
                playerManager.getPlayer().seekTo(ms + 10000);
            }
        });

        skipNextButton = (MaterialIconView) this.findViewById(R.id.btn_skip_next);
        // Track changes go through AppState; the ticker then picks up the new title, duration and
        // playlist position.
        skipNextButton.setOnClickListener(v -> playerManager.playNext());

        skipPreButton = (MaterialIconView) this.findViewById(R.id.btn_skip_pre);
        skipPreButton.setOnClickListener(v -> playerManager.playPrevious());

        lockButton = (MaterialIconView) this.findViewById(R.id.btnLock);
        // Locking acts only once both the container and the unlock button are bound. It hides the
        // controls, shows the unlock button and pins rotation to the sensor form of the current
        // axis, so the device can still flip 180 degrees but not change axis.
        lockButton.setOnClickListener(v -> {
            if (controlContainer != null) {
                if (enableAllControlButton != null) {
                    controlsLocked = true;
                    if (playerControlView != null) {
                        playerControlView.hide();
                    }

                    enableAllControlButton.setVisibility(View.VISIBLE);
                    int orientation = getOrientation();
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    updateRotationIcon(getRequestedOrientation());
                }
            }
        });

        controlContainer = (RelativeLayout) this.findViewById(R.id.layout_all_control_container);
        // Runs every 500 ms on the control container's queue. It hides the controls after 3 s
        // without interaction, keeps the play/pause drawable and the title in step with the
        // player, and moves the progress bar. onPause removes it and onResume posts it again.
        progressTicker = new Runnable() {
            @Override
            public void run() {
                // This check runs on every tick, so hideControls repeats every 500 ms while idle.
                // When locked, it hides the unlock button 3 s after it was last shown.
                if (System.currentTimeMillis() - lastInteractionTime > 3000) {
                    hideControls();
                }
                // The runnable reposts itself before doing the update work; removeCallbacks in
                // onPause cancels the pending post and ends the chain.
                controlContainer.postDelayed(this, 500);

                if (playerManager.getPlayer() != null) {
                    // Update play/pause button data if changed
                    if (playerManager.getPlayer().getPlayWhenReady() != wasPlaying) {
                        wasPlaying = playerManager.getPlayer().getPlayWhenReady();
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(playerManager.currentVideo.getTitle());
                        }
                        if (wasPlaying) {
                            playPauseDrawable.showPause(false);
                        } else {
                            playPauseDrawable.showPlay(false);
                        }
                    }
                    // Update progress
                    if (previewTimeBar != null) {
                        // The identity check notices a new item, but waits until the player is
                        // READY so that getDuration refers to it. On that tick the duration is set
                        // and the position update is skipped.
                        if (currentItem != playerManager.currentVideo && playerManager.getPlayer().getPlaybackState() == Player.STATE_READY) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(playerManager.currentVideo.getTitle());
                            }
                            currentItem = playerManager.currentVideo;
                            previewTimeBar.setDuration(playerManager.getPlayer().getDuration());
                        } else {
                            // The position is not written while the user is scrubbing.
                            if (!playerManager.seeking) {
                                previewTimeBar.setPosition(playerManager.getPlayer().getCurrentPosition());
                            }
                        }
                    }

                    // The playlist is scrolled only when the index changes and falls inside the
                    // playlist, so -1 or a stale index past the end is ignored.
                    if (currentIndex != playerManager.getCurrentIndex()) {
                        currentIndex = playerManager.getCurrentIndex();
                        if (currentIndex >= 0 && currentIndex < playerManager.playlist.size()) {  // Check if currentIndex is inside the playlist
                            playlistView.scrollToPosition(currentIndex);
                        }
                    }
                }
            }
        };
        // This is the first post. onResume removes any pending run before posting again, so only
        // one 500 ms chain is ever live.
        controlContainer.postDelayed(progressTicker, 500);
        controlContainer.setOnClickListener(view -> showControls());

        playlistView = (RecyclerView) this.findViewById(R.id.recyclerView_playlist);
        playlistView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        playlistAdapter = new PlayingListAdapter(this);
        playlistView.setAdapter(playlistAdapter);
        // The adapter is given the shared playlist that the ticker's index checks are measured
        // against.
        playlistAdapter.setItems(playerManager.playlist);
        // Does the same index check as the ticker right away, so the first scroll does not wait
        // 500 ms.
        if (currentIndex != playerManager.getCurrentIndex()) {
            currentIndex = playerManager.getCurrentIndex();
            if (currentIndex >= 0 && currentIndex < playerManager.playlist.size()) { // Check if currentIndex is inside the playlist
                playlistView.scrollToPosition(currentIndex);
            }
        }
        playlistExpandLayout = (ExpandableLayout) findViewById(R.id.expandable_recyclerView_layout);

        closeListButton = (MaterialIconView) findViewById(R.id.btn_CloseList);
        closeListButton.setOnClickListener(view -> {
            if (playlistExpandLayout != null) {
                playlistExpandLayout.toggle();
            }
        });
        // Applies the layout for the starting orientation; onConfigurationChanged repeats this on
        // later changes.
        final int orientation = getOrientation();
        adjustLayoutForOrientation(orientation);
    }

    private void applyOrientation(int orientation) {
        setRequestedOrientation(orientation);
        updateRotationIcon(orientation);
    }

    /**
     * Besides choosing the icon, this saves the orientation to Prefs. Every path that changes
     * rotation here, including lock and unlock, therefore becomes the next start's orientation.
     */
    private void updateRotationIcon(int orientation) {
        if (rotationButton != null) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                rotationButton.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_PORTRAIT);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                rotationButton.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_LANDSCAPE);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                rotationButton.setIcon(MaterialDrawableBuilder.IconValue.SCREEN_ROTATION);
            }
        }
        Prefs.getInstance(this).setOrientation(orientation);
    }

    // Hide the control view
    private void hideControls() {
        if (!controlsLocked) {
            if (playerControlView != null) {
                playerControlView.hide();
            }
            if (volumeRegion != null) {
                volumeRegion.setVisibility(View.GONE);
            }
            if (brightnessRegion != null) {
                brightnessRegion.setVisibility(View.GONE);
            }
        } else {
            if (enableAllControlButton != null) {
                enableAllControlButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marking the interaction first gives the controls a full 3 s before the ticker hides them
     * again. When locked, only the unlock button appears.
     */
    private void showControls() {
        markInteraction();
        if (!controlsLocked) {
            if (playerControlView != null) {
                playerControlView.show();
            }
        } else {
            if (enableAllControlButton != null) {
                enableAllControlButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void markInteraction() {
        lastInteractionTime = System.currentTimeMillis();
    }

    // Current screen orientation
    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    // Returns the current music stream volume
    private int getCurrentVolume() {
        // Returns 0 when there is no audio service.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    // Get device volume max
    private int getMaxVolume() {
        // Returns -1 if the call throws, otherwise at least 1. For example, 15 stays 15, and 0 is
        // raised to 1.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volumeMax = 0;
        if (audioManager != null) {
            try {
                volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Throwable e) {
                e.printStackTrace();
                return -1;
            }
        }
        return volumeMax < 1 ? 1 : volumeMax ; // never less than 1
    }

    // Get device display size
    private Point getDisplaySize() {
        // Fills a Point with the default display's width and height in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Sets the music stream volume, first stepping it in the direction of the change.
     * @param volume the new volume index
     */
    public void setVolume(int volume) {
        // volume is a stream volume index from 0 to getMaxVolume(), because it comes from
        // volumeSeekBar. The stream is stepped once toward the target and then set exactly. If the
        // target equals the current volume, it steps up once and is set back. Flags 0 show no
        // system volume UI, and failures in either call are ignored.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = getCurrentVolume();
        if (audioManager != null) {
            int direction;
            // Detect the direction of volume (increase or decrease)
            if (volume < currentVolume) {
                direction = -1;
            } else {
                direction = 1;
            }
            try {
                // A direction of 1 or -1 is AudioManager's ADJUST_RAISE or ADJUST_LOWER, so this
                // moves the stream a single step before the exact set below.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
            } catch (Throwable e) {
            }
        }
        if (audioManager != null) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            } catch (Throwable e) {
            }
        }
    }

    // Get Screen Bright
    private int getSystemBrightness() {
        try {
            // Scales the system value from 0 to 255 into percent with integer division. For
            // example, 128 gives 12800 / 255 = 50. If the setting is missing, it falls back to 70.
            return 100 * Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 70;
        }
    }

    // This method change screen brightness given brightness level
    private void setScreenBrightness(int brightness) {
        // Values of 5 or less are raised to 5 so the window never goes fully dark. For example, 3
        // becomes 5, which becomes 0.05f. Only this window's brightness changes, not the system
        // setting.
        int level = brightness;
        if (level <= 5) {
            level = 5;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = (float) level / 100;
        getWindow().setAttributes(lp);
    }

    // Create a dialog to show information about the video
    private void showVideoInfo(VideoItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Fills each row from the item's getters. The format row comes from the file path through
        // FileUtils.getFormat.
        View view = getLayoutInflater().inflate(R.layout.content_video_info, null);
        ((TextView) view.findViewById(R.id.txtVideoTitle)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.txtLocation_value)).setText(item.getPath());
        ((TextView) view.findViewById(R.id.txtFormat_value)).setText(FileUtils.getFormat(item.getPath()));
        ((TextView) view.findViewById(R.id.txtDuration_value)).setText(item.getDuration());
        ((TextView) view.findViewById(R.id.txtDateAdded_value)).setText(item.getDateAdded());
        ((TextView) view.findViewById(R.id.txtFileSize_value)).setText(item.getSize());
        ((TextView) view.findViewById(R.id.txResolution_value)).setText(item.getResolution());
        builder.setView(view);
        builder.create().show();
    }

    @SuppressLint("NewApi")
    public void checkOverlayPermission(Context context, boolean force) {
        // API 22 and below have no runtime overlay permission, so the popup opens directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // No overlay permission required
            openPopupAndFinish();
        } else {
            if (Settings.canDrawOverlays(context)) {
                openPopupAndFinish();
            } else {
                // With force true, this opens the system overlay settings for this package,
                // and the answer comes back in onActivityResult under overlayRequestCode. With
                // false and no permission, nothing happens.
                if (force) {    // Ask the user for the overlay permission
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), overlayRequestCode);
                }
            }
        }
    }

    public void openPopupAndFinish() {
        // Hands the shared player to the video service (with true), then sets the flag before
        // finish so onStop leaves playback running.
        AppState.getInstance().videoService.start(playerManager.player, true);
        finishingForOverlay = true;
        finish();   // Finish activity
    }

    private void clearPendingWork() {

    }

    /**
     * Portrait hides the 10 s skip buttons and uses a 10 dp end margin; landscape shows them with
     * 50 dp. Any other orientation value changes nothing.
     */
    private void adjustLayoutForOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // show only center icon and hide skip next 10 and skip pre 10
            if (skipPre10sLayout != null) {
                skipPre10sLayout.setVisibility(View.GONE);
            }
            if (skipNext10sLayout != null) {
                skipNext10sLayout.setVisibility(View.GONE);
            }
            if (toolbar != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                // The density is cast to int before the multiply. For example, a density of 2.625
                // gives 2 × 10 = 20 px.
                layoutParams.setMarginEnd((int) getDensity() * 10);
            }
            if (expandControlButton != null) {
                ViewGroup.MarginLayoutParams iconLayoutParams = (ViewGroup.MarginLayoutParams) expandControlButton.getLayoutParams();
                iconLayoutParams.setMarginEnd((int) getDensity() * 10);
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // show all the icons
            if (toolbar != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                layoutParams.setMarginEnd((int) getDensity() * 50);
            }
            if (expandControlButton != null) {
                ViewGroup.MarginLayoutParams iconLayoutParams = (ViewGroup.MarginLayoutParams) expandControlButton.getLayoutParams();
                iconLayoutParams.setMarginEnd((int) getDensity() * 50);
            }
            if (skipPre10sLayout != null) {
                skipPre10sLayout.setVisibility(View.VISIBLE);
            }
            if (skipNext10sLayout != null) {
                skipNext10sLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Device pixel density
    private float getDensity() {
        return this.getResources().getDisplayMetrics().density;
    }

    // Update repeat mode button state
    private void updateRepeatIcon() {
        if (playerManager.getPlayer() == null) {
            return;
        }

        // Shuffle is tested first, so its icon wins whatever the repeat mode is. Any mode other
        // than REPEAT_MODE_OFF and REPEAT_MODE_ONE is treated as repeat all.
        if (playerManager.getPlayer().getShuffleModeEnabled()) {
            repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
        } else if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_OFF) {
            repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF); // repeat mode is off
        } else if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ONE) {
            repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE); // repeat mode is repeat once
        } else {
            repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);    // repeat mode is repeat all
        }
    }

    /**
     * The three PreviewView callbacks have empty bodies; preview frames come from the loader set
     * in bindViews.
     */
    @Override
    public void onPreview(PreviewView source, int position, boolean fromUser) {

    }

    @Override
    public void onStartPreview(PreviewView source, int position) {

    }

    @Override
    public void onStopPreview(PreviewView source, int position) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button. Returning true marks the event
        // as handled.
        super.onBackPressed();// Make back() act like press back button
        return true;
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not read; the grant is checked again with Settings.canDrawOverlays,
        // and the popup opens only if it was given.
        if (overlayRequestCode == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                openPopupAndFinish();
            }
        }
    }

    /**
     * These are activity callbacks
     */
    @Override
    public void onPause() {
        super.onPause();
        clearPendingWork();
        // Cancels the pending ticker post so no UI updates run while the screen is paused.
        if (controlContainer != null)
            controlContainer.removeCallbacks(progressTicker);
    }

    @Override
    public void onStop() {
        super.onStop();

        // togglePlayPause flips the state, so the getPlayWhenReady() test decides the direction. It only runs
        // with background audio off and when no popup hand-off is underway.
        if (!Prefs.getInstance(this).isBackgroundAudioEnabled() && !finishingForOverlay && playerManager.getPlayer() != null && playerManager.getPlayer().getPlayWhenReady()) {
            // Not playing as audio in background
            // Not finishing activity to open the popup player
            // Pause playback
            playerManager.togglePlayPause();
        }
        // Cleared after every stop, so a later stop that is not a popup hand-off pauses normally.
        finishingForOverlay = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removed the ticker; it starts again (once) when the screen comes back.
        if (controlContainer != null) {
            controlContainer.removeCallbacks(progressTicker);
            controlContainer.postDelayed(progressTicker, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.more_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Toggles the playlist panel and hides the system bars again. Info and share act only when
        // there is a current video.
        if (id == R.id.action_menu) {
            if (playlistExpandLayout != null) {
                playlistExpandLayout.toggle();
                hideSystemUi();
            }
        } else if (id == R.id.action_info) {
            if (playerManager.currentVideo != null)
                showVideoInfo(playerManager.currentVideo);
        } else if (id == R.id.action_share) {
            if (playerManager.currentVideo != null) {
                Intent intent = FileUtils.createShareIntent(this, playerManager.currentVideo);
                startActivity(Intent.createChooser(intent, getString(R.string.action_share)));
            }
        }
        // Returns false for every item, including handled ones.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks for configuration attribute before set the layout
        adjustLayoutForOrientation(newConfig.orientation);
    }

    private void enterLayoutFullscreen() {
        View decorView = getWindow().getDecorView();
        // lay the content out behind the system bars while keeping them shown
        int hideList = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(hideList);
    }

    private void hideSystemUi() {
        // Adds HIDE_NAVIGATION and FULLSCREEN to the layout flags to hide both bars. IMMERSIVE
        // keeps them hidden until the user swipes from an edge, and the layout flags stop the
        // content from shifting when they return.
        View decorView = getWindow().getDecorView();
        int hideList = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(hideList);
    }
}
