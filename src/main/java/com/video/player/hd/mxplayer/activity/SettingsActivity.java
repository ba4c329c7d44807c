/*
 * Settings screen for background audio and the theme color. The switch applies each change to
 * AppState and saves it in Prefs at once. ThemeChoiceAdapter shows the colors in a five-column
 * grid. On leaving, the stored theme index is compared with the one read at creation. If they
 * differ, FirstActivity starts in a cleared task, so every screen is rebuilt with the new theme by
 * BaseActivity.onCreate.
 */
package com.video.player.hd.mxplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.adapter.ThemeChoiceAdapter;
import com.video.player.hd.mxplayer.customizeUI.ColorItem;
import com.video.player.hd.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.video.player.hd.mxplayer.kxUtil.Prefs;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity{

    ThemeChoiceAdapter colorAdapter;
    RecyclerView recyclerView;
    Switch backgroundAudioSwitch;
    /**
     * Theme index in effect when the screen opened; both exit paths compare against it.
     */
    int initialTheme;
    Prefs prefs;

    /**
     * Builds the list of selectable theme colors
     * @return
     */
    private ArrayList<ColorItem> buildColorList() {

        // The second argument is the theme index, 0 to 10, that BaseActivity.onCreate accepts.
        // Here it equals the list position.
        ArrayList<ColorItem> items = new ArrayList<>();

        items.add(new ColorItem(R.color.black, 0));
        items.add(new ColorItem(R.color.nice_green, 1));
        items.add(new ColorItem(R.color.nice_pink, 2));
        items.add(new ColorItem(R.color.nice_pink1, 3));
        items.add(new ColorItem(R.color.nice_pink2, 4));
        items.add(new ColorItem(R.color.nice_blue, 5));
        items.add(new ColorItem(R.color.nice_red, 6));
        items.add(new ColorItem(R.color.nice_pink3, 7));
        items.add(new ColorItem(R.color.nice_green1, 8));
        items.add(new ColorItem(R.color.nice_purple, 9));
        items.add(new ColorItem(R.color.nice_yellow, 10));


        return items;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // NEW_TASK with CLEAR_TASK discards the current task, so no activity themed with the old
        // index stays on the back stack.
        if (prefs.getThemeIndex()!=initialTheme) {            Intent intent = new Intent(this, FirstActivity.class);            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);            startActivity(intent);
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as Up: with the theme unchanged it behaves normally,
        // otherwise the task restarts at FirstActivity.
        if (prefs.getThemeIndex()==initialTheme) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, FirstActivity.class);            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);            startActivity(intent);            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        prefs = Prefs.getInstance(this);

        // Read before the grid can change anything, so it reflects the theme this screen was built
        // with.
        initialTheme = prefs.getThemeIndex();
        backgroundAudioSwitch = (Switch) findViewById(R.id.backgroundAudioSwitch);
        backgroundAudioSwitch.setChecked(prefs.isBackgroundAudioEnabled());
        // The change takes effect in AppState immediately, and Prefs keeps it for later launches.
        backgroundAudioSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            if (isChecked) {
                appState.enableBackgroundAudio();
            } else {
                appState.disableBackgroundAudio();
            }
            prefs.setBackgroundAudioEnabled(isChecked);

        });


        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        colorAdapter = new ThemeChoiceAdapter(this);
        // With 5 columns, the 11 colors fill rows of 5, 5 and 1.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 5));
        recyclerView.setAdapter(colorAdapter);
        colorAdapter.setItems(buildColorList());


    }
}
