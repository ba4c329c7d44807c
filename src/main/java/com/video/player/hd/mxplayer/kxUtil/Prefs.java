/*
 * Wraps one private SharedPreferences file holding the theme index, grid or list layout,
 * background audio, an audio flag and the screen orientation. Every getter reads the file again
 * and falls back to a default, and every setter saves through apply, which writes to disk in the
 * background.
 */
package com.video.player.hd.mxplayer.kxUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

/**
 * The user's settings, read from and written to one SharedPreferences file each time.
 */
public class Prefs {
    private static final String FILE_NAME = "prefs";
    private static final String KEY_THEME_INDEX = "theme_index";
    private static final String KEY_GRID_VIEW = "grid_view";
    private static final String KEY_BACKGROUND_AUDIO = "background_audio";
    private static final String KEY_PLAY_AUDIO = "play_audio";
    private static final String KEY_ORIENTATION = "orientation";

    private final SharedPreferences preferences;

    public Prefs(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Android keeps the one preferences file, so each caller may read and write through its own Prefs. */
    public static Prefs getInstance(Context context) {
        return new Prefs(context);
    }

    public int getThemeIndex() {
        return preferences.getInt(KEY_THEME_INDEX, 0);
    }

    public void setThemeIndex(int index) {
        // apply updates the in-memory values at once, so a read right after this already sees the
        // new index.
        preferences.edit().putInt(KEY_THEME_INDEX, index).apply();
    }

    public boolean isGridView() {
        // False by default, so MainFragment shows a single-column list until grid view is chosen.
        return preferences.getBoolean(KEY_GRID_VIEW, false);
    }

    public void setGridView(boolean grid) {
        preferences.edit().putBoolean(KEY_GRID_VIEW, grid).apply();
    }

    public boolean isBackgroundAudioEnabled() {
        return preferences.getBoolean(KEY_BACKGROUND_AUDIO, false);
    }

    public void setBackgroundAudioEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_BACKGROUND_AUDIO, enabled).apply();
    }

    public void setPlayAudio(boolean playAudio) {
        preferences.edit().putBoolean(KEY_PLAY_AUDIO, playAudio).apply();
    }

    /** An ActivityInfo screen orientation. */
    public int getOrientation() {
        // Defaults to FULL_SENSOR, which lets the screen turn with the device in all four
        // directions until the user picks an orientation.
        return preferences.getInt(KEY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public void setOrientation(int orientation) {
        preferences.edit().putInt(KEY_ORIENTATION, orientation).apply();
    }
}
