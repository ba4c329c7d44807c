/*
 * Robolectric tests of the full-screen player activity and the floating popup player run by
 * VideoService. folder() seeds three videos in Movies, opens the folder screen and caches the
 * AppState singleton with its shared player. open() then taps a row and builds PlayVideoActivity
 * from the intent the folder screen started, keeping the controller for lifecycle steps.
 * Assertions read the shared player (window index, position, playWhenReady), view visibilities as
 * numbers (0 visible, 8 gone) and the windows added to the service's window manager. Time passes
 * by idling the main looper, except for the auto-hide of the controls, which reads the wall clock.
 */
package com.video.player.hd.mxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.video.player.hd.mxplayer.activity.FirstActivity;
import com.video.player.hd.mxplayer.activity.FolderDetailActivity;
import com.video.player.hd.mxplayer.activity.PlayVideoActivity;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.videoService.VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The player screen and the floating player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The service returned by Host.device. Its window manager holds the popup, and its shadow
     * records foreground notifications.
     */
    VideoService svc;
    AppState st;
    /**
     * Taken from AppState. Tests expect this same instance on the player screen and in the popup,
     * which they check with assertSame.
     */
    SimpleExoPlayer pl;
    FolderDetailActivity folder;
    /**
     * Kept so that tests can pause, stop and destroy the player screen they opened.
     */
    ActivityController<PlayVideoActivity> ctl;
    PlayVideoActivity p;

    /** Three videos in one folder; opens the folder screen from the main screen. */
    void folder() throws Exception {
        svc = Host.device("Movies/a.mp4", "Movies/b.mp4", "Movies/c.mp4");
        FirstActivity main = Host.mainScreen();
        Host.row(main, 0).performClick();
        folder = Host.next(main, FolderDetailActivity.class);
        st = AppState.getInstance();
        pl = st.player;
    }

    /** Taps a video row in the folder screen and opens the player it starts (as Host.next, keeping its controller). */
    void open(int video) throws Exception {
        folder();
        Host.row(folder, video).performClick();
        Intent started = shadowOf(folder).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the screen gets the folder screen's extras; setup runs
        // create, start and resume.
        ctl = Robolectric.buildActivity(PlayVideoActivity.class, started).setup();
        p = ctl.get();
        // 600 ms lets work posted during startup run before the assertions.
        idle(600);
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        p.findViewById(id).performClick();
    }

    /** Visibility of the views, e.g. "0 8" for visible and gone. */
    String shown(int... ids) {
        String s = "";
        // Each id adds its visibility code followed by a space, and trim drops the last space. For
        // example, VISIBLE then GONE gives "0 8".
        for (int id : ids) s += p.findViewById(id).getVisibility() + " ";
        return s.trim();
    }

    String now() {
        // Name followed by window index, such as "b1" for the second video at index 1. It checks
        // that AppState and the player agree.
        return st.currentVideo.getName() + pl.getCurrentWindowIndex();
    }

    /**
     * The key goes straight to the seek bar's onKeyDown, so no focus handling is involved; DPAD
     * left and right step the progress down or up.
     */
    void key(int bar, int code) {
        ((SeekBar) p.findViewById(bar)).onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    void scrub(View bar, int action) {
        // One touch event at the bar's centre, with down time and event time both 0. A tap at the
        // middle is expected to seek to 1500 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
    }

    View popup() {
        // The shadow lists every view added through this window manager. The popup is the one
        // holding popup_player_view, and null means no popup is shown.
        ShadowWindowManagerImpl wm = Shadow.extract(svc.getSystemService(Activity.WINDOW_SERVICE));
        for (View v : wm.getViews())
            if (v.findViewById(R.id.popup_player_view) != null) return v;
        return null;
    }

    void playInPopup(int video) {
        // The row's option icon opens a dialog, and the popup item is clicked in the latest dialog
        // shown.
        Host.row(folder, video).findViewById(R.id.imageViewOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_play_popup).performClick();
        idle(10);
    }

    @Test
    public void playsTheTappedVideoWithItsControls() throws Exception {
        open(1);
        assertEquals("b", p.getSupportActionBar().getTitle());
        assertEquals("b1", now());
        assertTrue(pl.getCurrentMediaItem().playbackProperties.uri.getPath().endsWith("Movies/b.mp4"));
        assertSame(pl, ((PlayerView) p.findViewById(R.id.player_view)).getPlayer());

        click(R.id.btnPlayPause);
        // The first tap pauses. The next two tap it back on and then off again, so the player
        // stays paused for the position checks below.
        assertFalse(pl.getPlayWhenReady());
        // Reads the private fields playPauseDrawable and its boolean play by reflection, so
        // renaming either field breaks this check.
        assertTrue("the button shows play", ReflectionHelpers.getField(ReflectionHelpers.getField(p, "playPauseDrawable"), "play"));
        click(R.id.btnPlayPause);
        assertTrue(pl.getPlayWhenReady());
        click(R.id.btnPlayPause);

        click(R.id.layout_all_control_container);
        idle(600);
        assertEquals("0 0", shown(R.id.player_control_view, R.id.toolbar));
        // Idling the looper does not move the wall clock the hide timer compares, so the test
        // really sleeps. After that the controls and the toolbar are expected to be gone.
        Thread.sleep(3000); // the idle timer reads the wall clock
        idle(500);
        assertEquals("8 8", shown(R.id.player_control_view, R.id.toolbar));

        pl.seekTo(2000);
        // From 2000 ms the forward skip must leave the position at 2000 ms, and the backward skip
        // must stop at 0 instead of -8000.
        click(R.id.btn_skip_next_10s);
        assertEquals(2000, pl.getCurrentPosition(), 100);
        click(R.id.btn_skip_pre_10s);
        assertEquals(0, pl.getCurrentPosition(), 100);

        String modes = "";
        for (int i = 0; i < 5; i++) {
            click(R.id.btnResize);
            modes += ((PlayerView) p.findViewById(R.id.player_view)).getResizeMode();
        }
        // ExoPlayer resize modes run from FIT (0) through FIXED_WIDTH, FIXED_HEIGHT and FILL to
        // ZOOM (4). Five taps starting at FIT give 1, 2, 3, 4 and back to 0.
        assertEquals("12340", modes);

        click(R.id.btn_btnExpandControl);
        assertEquals("0", shown(R.id.expandable_layout));
        assertEquals(180f, p.findViewById(R.id.btn_btnExpandControl).getRotation(), 0);
        click(R.id.btn_btnExpandControl);
        assertEquals("8", shown(R.id.expandable_layout));

        click(R.id.layout_all_control_container);
        // scrub takes its touch point from the bar's size, so the screen is laid out first.
        Host.layout(p);
        View bar = p.findViewById(R.id.previewTimebar);
        scrub(bar, MotionEvent.ACTION_DOWN);
        scrub(bar, MotionEvent.ACTION_MOVE);
        assertEquals("0", shown(R.id.previewFrameLayout));
        // The Glide target tag on preImageView shows that scrubbing started a preview image load
        // into it.
        assertNotNull(p.findViewById(R.id.preImageView).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        scrub(bar, MotionEvent.ACTION_UP);
        assertEquals("8", shown(R.id.previewFrameLayout));
        // Releasing the bar hides the preview frame, clears AppState's seeking flag and seeks to
        // the released position.
        assertFalse(st.seeking);
        assertEquals(1500, pl.getCurrentPosition(), 100);
    }

    @Test
    public void movesAlongThePlaylist() throws Exception {
        open(0);
        // The playlist buttons are expected to work after the screen has been paused and resumed.
        ctl.pause().resume();
        String seen = "";
        for (int tap : new int[]{R.id.btn_skip_pre, R.id.btn_skip_next, R.id.btn_skip_next, R.id.btn_skip_next, R.id.btn_skip_pre}) {
            click(tap);
            idle(10);
            seen += now() + " ";
        }
        // Previous on the first video stays at a0. Next stops at c2 instead of wrapping, and
        // previous then goes back to b1.
        assertEquals("a0 b1 c2 c2 b1 ", seen);

        String modes = "";
        for (int i = 0; i < 4; i++) {
            click(R.id.btn_repeatMode);
            modes += pl.getShuffleModeEnabled() + "" + pl.getRepeatMode() + " ";
        }
        // ExoPlayer repeat modes are OFF 0, ONE 1 and ALL 2. The button turns shuffle on, then
        // goes to repeat all, repeat one and finally off.
        assertEquals("true0 false2 false1 false0 ", modes);

        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        assertEquals("0", shown(R.id.expandable_recyclerView_layout));
        Host.row(p, R.id.recyclerView_playlist, 2).performClick();
        idle(10);
        assertEquals("c2", now());
        pl.setPlayWhenReady(false);
        idle(600);
        // After a pause and 600 ms, the title must be the plain video name.
        assertEquals("the ticker runs again after a pause", "c", p.getSupportActionBar().getTitle());

        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        assertEquals("c", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtVideoTitle)).getText());
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The share intent arrives wrapped as EXTRA_INTENT inside the started chooser intent.
        Intent share = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("c.mp4"));
    }

    @Test
    public void removingFromThePlaylistDropsTheRow() throws Exception {
        open(0);
        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        Host.row(p, R.id.recyclerView_playlist, 0).findViewById(R.id.btn_remove_to_playingList).performClick();
        // Removing row 0 shifts b to the front. AppState's list, the adapter count and the rebound
        // first row must all agree.
        assertEquals("b", st.playlist.get(0).getName());
        assertEquals(2, st.playlist.size());
        RecyclerView list = p.findViewById(R.id.recyclerView_playlist);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("b", ((TextView) Host.row(p, R.id.recyclerView_playlist, 0).findViewById(R.id.txtVideoTitle)).getText());
    }

    @Test
    public void screenSettingsLockAndBackgroundAudio() throws Exception {
        open(0);
        String turns = "";
        for (int i = 0; i < 4; i++) {
            click(R.id.btn_btnRotation);
            turns += p.getRequestedOrientation() + "" + Prefs.getInstance(p).getOrientation() + " ";
        }
        // sensor portrait, sensor landscape, full sensor, sensor portrait
        assertEquals("77 66 1010 77 ", turns);
        ActivityController<PlayVideoActivity> again = Robolectric.buildActivity(PlayVideoActivity.class).setup();
        // A fresh screen built without an intent restores the saved orientation, 7.
        assertEquals(7, again.get().getRequestedOrientation());

        click(R.id.btnLock);
        assertEquals("8 0", shown(R.id.player_control_view, R.id.btnEnableAllControl));
        // Locking hides the controls, shows the unlock button and keeps orientation 7. Taps on the
        // container are ignored while locked.
        assertEquals(7, p.getRequestedOrientation());
        click(R.id.layout_all_control_container);
        assertEquals("8 0", shown(R.id.player_control_view, R.id.btnEnableAllControl));
        click(R.id.btnEnableAllControl);
        assertEquals("0 8", shown(R.id.player_control_view, R.id.btnEnableAllControl));
        // Unlocking is expected to request 10, full sensor, rather than the 7 that was in effect
        // before the lock.
        assertEquals(10, p.getRequestedOrientation());

        click(R.id.btnBrightness);
        assertEquals("0 8", shown(R.id.region_brightness, R.id.region_volume));
        key(R.id.seekBar_brightness, KeyEvent.KEYCODE_DPAD_RIGHT);
        int level = ((SeekBar) p.findViewById(R.id.seekBar_brightness)).getProgress();
        // Window brightness equals the seek bar's progress divided by 100.
        assertEquals(level / 100f, p.getWindow().getAttributes().screenBrightness, 0.001);
        ((SeekBar) p.findViewById(R.id.seekBar_brightness)).setProgress(6);
        key(R.id.seekBar_brightness, KeyEvent.KEYCODE_DPAD_LEFT);
        // From progress 6, one left step must leave window brightness at 0.05.
        assertEquals(0.05f, p.getWindow().getAttributes().screenBrightness, 0.001);

        click(R.id.btnVolumes);
        assertEquals("8 0", shown(R.id.region_brightness, R.id.region_volume));
        int volume = ((SeekBar) p.findViewById(R.id.seekBar_volume)).getProgress();
        key(R.id.seekBar_volume, KeyEvent.KEYCODE_DPAD_RIGHT);
        AudioManager audio = (AudioManager) p.getSystemService(Activity.AUDIO_SERVICE);
        // One right step on the volume bar raises STREAM_MUSIC by exactly one.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Background audio on: the service goes foreground and leaving the screen keeps playing.
        click(R.id.btn_bgAudio);
        assertTrue(Prefs.getInstance(p).isBackgroundAudioEnabled());
        assertNotNull(shadowOf(svc).getLastForegroundNotification());
        // With background audio on, stopping a player screen must not pause the shared player.
        again.pause().stop();
        assertTrue(pl.getPlayWhenReady());
        click(R.id.btn_bgAudio);
        assertFalse(Prefs.getInstance(p).isBackgroundAudioEnabled());
        assertTrue(shadowOf(svc).isForegroundStopped());
        ctl.pause().stop();
        // With background audio off again, the foreground service is stopped, and stopping the
        // screen pauses the player.
        assertFalse(pl.getPlayWhenReady());
    }

    @Test
    public void popupFromTheOptionsSheetAndARowTapInIt() throws Exception {
        // The overlay permission is already granted, so the popup opens without a settings prompt.
        ShadowSettings.setCanDrawOverlays(true);
        folder();
        playInPopup(1);
        View window = popup();
        assertSame(pl, ((PlayerView) window.findViewById(R.id.popup_player_view)).getPlayer());
        assertTrue(svc.isPopupShowing() && pl.getPlayWhenReady());
        assertEquals("b1", now());

        // While the popup shows, a row tap must switch the popup's video in place: no player
        // screen starts and the same window stays.
        Host.row(folder, 2).performClick();
        idle(10);
        assertNull(shadowOf(folder).getNextStartedActivity());
        assertEquals("c2", now());
        assertSame(window, popup());

        window.findViewById(R.id.btn_close_popup).performClick();
        assertNull(popup());
        // Closing removes the window, marks the popup as not shown and pauses the player.
        assertFalse(svc.isPopupShowing() || pl.getPlayWhenReady());
    }

    @Test
    public void popupAsksForTheOverlayPermissionFirst() throws Exception {
        folder();
        playInPopup(1);
        IntentForResult ask = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // Without overlay permission, the app opens the overlay settings screen for its own
        // package and shows no popup yet.
        assertEquals("package:" + folder.getPackageName(), ask.intent.getDataString());
        assertNull(popup());

        ShadowSettings.setCanDrawOverlays(true);
        // The popup is expected to open even though the result is RESULT_CANCELED, because
        // overlays are now allowed; it plays b.
        folder.onActivityResult(ask.requestCode, Activity.RESULT_CANCELED, null);
        idle(10);
        assertNotNull(popup());
        assertEquals("b1", now());
    }

    @Test
    public void playerScreenHandsItsPlayerToThePopup() throws Exception {
        open(1);
        // A position is set so the test can check that playback carries over into the popup.
        pl.seekTo(1200);
        click(R.id.btn_popup);
        IntentForResult ask = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // While the permission is pending, the player screen stays open and no popup is shown.
        assertFalse(p.isFinishing() || svc.isPopupShowing());

        ShadowSettings.setCanDrawOverlays(true);
        p.onActivityResult(ask.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(p.isFinishing());
        // Destroying the player screen must not release or reset the shared player: the popup
        // holds it, at 1200 ms and still playing.
        ctl.pause().stop().destroy();
        assertSame(pl, ((PlayerView) popup().findViewById(R.id.popup_player_view)).getPlayer());
        assertEquals("b1", now());
        assertEquals(1200, pl.getCurrentPosition(), 100);
        assertTrue(pl.getPlayWhenReady());
    }
}
