/*
 * Tests the settings screen. Picking a theme row saves its index. Leaving by back or up after that
 * finishes the screen and starts FirstActivity with FLAG_ACTIVITY_CLEAR_TASK in the new theme,
 * while leaving with no change only finishes. The background audio switch is checked to persist
 * and to start or stop the service's foreground state.
 */
package com.video.player.hd.mxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import com.video.player.hd.mxplayer.activity.FirstActivity;
import com.video.player.hd.mxplayer.activity.SettingsActivity;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.videoService.VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsActivity open() throws Exception {
        FirstActivity main = Host.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Host.next(main, SettingsActivity.class);
    }

    /**
     * Built directly, without the main screen. Choices made earlier must survive because Prefs
     * persist across instances.
     */
    private static SettingsActivity reopen() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void assertRestarted(SettingsActivity settings) {
        assertTrue(settings.isFinishing());
        // peek leaves the intent in place, so Host.next can still take it afterwards.
        Intent restart = shadowOf(settings).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void newColourRestartsTheAppInItUnchangedOnlyCloses() throws Exception {
        Host.device("Movies/a.mp4");
        SettingsActivity settings = open();
        Host.row(settings, 5).performClick();
        // The row index is saved unchanged as the theme index; index 5 must give
        // AppThemeLightBasic4.
        assertEquals(5, Prefs.getInstance(settings).getThemeIndex());
        settings.onBackPressed();
        assertRestarted(settings);
        FirstActivity first = Host.next(settings, FirstActivity.class);
        assertEquals(R.style.AppThemeLightBasic4, (int) shadowOf(first).callGetThemeResId());

        settings = reopen();
        Host.row(settings, 0).performClick();
        // The up button must behave like back after a change.
        settings.onSupportNavigateUp();
        assertRestarted(settings);
        first = Host.next(settings, FirstActivity.class);
        assertEquals(R.style.AppThemeLightBasic10, (int) shadowOf(first).callGetThemeResId());

        settings = reopen();
        // Neither back nor up restarts anything on a screen where nothing was picked.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        settings = reopen();
        settings.onSupportNavigateUp();
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void backgroundAudioSwitchPersistsAndDrivesTheService() throws Exception {
        VideoService service = Host.device("Movies/a.mp4");
        Switch audio = open().findViewById(R.id.backgroundAudioSwitch);
        // Both clicks go to the first screen's switch; the reopened screen is only used to read
        // the saved state.
        audio.performClick();
        assertTrue(((Switch) reopen().findViewById(R.id.backgroundAudioSwitch)).isChecked());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
        audio.performClick();
        assertFalse(Prefs.getInstance(service).isBackgroundAudioEnabled());
        // Turning the switch off clears the preference and stops foreground mode.
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
