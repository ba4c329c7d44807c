/*
 * Shows the videos of AppState.currentFolder in a VideoListFragment. The toolbar switches between
 * a browse menu and a delete menu according to AppState.selectionMode. Share, delete and sort
 * actions go to the current fragment. Selection changes come back through updateSubtitle, which
 * shows the count, or leaves selection mode when the count reaches zero. Choosing list or grid
 * stores the choice in Prefs and swaps in a new fragment after 500 ms. The menu is rebuilt from
 * Prefs and selectionMode each time it is invalidated.
 */
package com.video.player.hd.mxplayer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.fragment.VideoListFragment;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.Random;

public class FolderDetailActivity extends BaseActivity{

    LinearLayout actionButton;

    @Override
    public void setVideoList(ArrayList<VideoItem> videos) {
        // A list that arrives while no fragment is set is dropped.
        if (currentFragment==null) {
            return;
        }
        currentFragment.setVideos(videos);
    }

    public void setTitleText(String title) {
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen, except in selection mode, where it only leaves that mode.
        if (!appState.selectionMode) {
            finish();
        } else {
            exitSelectionMode();
        }

        return true;
    }

    /**
     * Puts the folder name back in place of the count shown by updateSubtitle. The invalidation
     * makes onPrepareOptionsMenu swap the delete menu back for the browse menu. Reads
     * currentFolder without a null check.
     */
    private void exitSelectionMode() {
        appState.selectionMode = false;
        setTitleText(appState.currentFolder.getName());
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as Up.
        if (!appState.selectionMode) {
            super.onBackPressed();
        } else {
            invalidateOptionsMenu();
            exitSelectionMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Replaces the base default so the transaction below attaches a VideoListFragment.
        currentFragment = new VideoListFragment();
        setContentView(R.layout.activity_folder_detail);


        Random rand = new Random();

        // n is uniform in 1..4, so the splash screen's shared interstitial is shown on about one
        // opening in four. It is shown only if it exists and has finished loading.
        int n = rand.nextInt(4) + 1;


        if (n==3) {
            if (Splash_activity.interstitialAd != null) if (Splash_activity.interstitialAd.isLoaded())

                Splash_activity.interstitialAd.show();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionButton = (LinearLayout) findViewById(R.id.action_button);

        setSupportActionBar(toolbar);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.fragment_container, currentFragment);
        ft.commit();
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The title is set only when both the folder and its name are present; otherwise the
        // toolbar keeps its default.
        if (appState.currentFolder!=null && appState.currentFolder.getName()!=null) {
            setTitleText(appState.currentFolder.getName());
        }
    }

    /**
     * Inflates the delete options as a contextual action bar titled Options. Item clicks return
     * false, so none is consumed here.
     */
    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate our menu from a resource file
            mode.setTitle("Options");
            mode.getMenuInflater().inflate(R.menu.delete_option, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };

    /**
     * In browse mode, the grid preference picks between two menus; in selection mode the delete
     * menu is shown. onPrepareOptionsMenu clears and rebuilds the menu before every display as
     * well.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        if (appState.selectionMode!=true) {
            boolean gridView= Prefs.getInstance(this).isGridView();
            menu.clear();
            if(gridView){
                getMenuInflater().inflate(R.menu.first, menu);
            }
            else{
                getMenuInflater().inflate(R.menu.first1, menu);
            }


        } else
        {
            getMenuInflater().inflate(R.menu.delete_option, menu);
        }
        return true;



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        final int itemId = item.getItemId();

        // Created on the UI thread, so the delayed transactions below run on the main looper.
        final Handler handler = new Handler();


        if (itemId == R.id.action_view_list) {

            // The preference is written before the new fragment is built. currentFragment points
            // at the new fragment at once, though it replaces the displayed one only 500 ms later.
            Prefs.getInstance(this).setGridView(false);
            currentFragment = new VideoListFragment();

            handler.postDelayed(() -> {
                FragmentTransaction ft =
                        getSupportFragmentManager()
                                .beginTransaction();
                ft.replace(R.id.fragment_container, currentFragment);
                ft.commit();
            }, 500);
        }

        if (itemId == R.id.action_view_grid) {

            Prefs.getInstance(this).setGridView(true);
            currentFragment = new VideoListFragment();

            handler.postDelayed(() -> {
                FragmentTransaction ft =
                        getSupportFragmentManager()
                                .beginTransaction();
                ft.replace(R.id.fragment_container, currentFragment);
                ft.commit();
            }, 500);
        }



            // The size sort item calls sortByDuration.
            if (itemId == R.id.select_share) {
                currentFragment.shareSelected();
            } else if (itemId == R.id.select_delete) {
                currentFragment.deleteSelected();
            } else if (itemId == R.id.menu_sort_by_az) {
                currentFragment.sortByFolderNameOrder();
            } else if (itemId == R.id.menu_sort_by_za) {
                currentFragment.sortByFolderNameReversedOrder();
            } else if (itemId == R.id.menu_sort_by_size) {
                currentFragment.sortByDuration();
            }
        // The menu is rebuilt after every item. Returning false lets the framework continue normal
        // processing of the item.
        invalidateOptionsMenu();
        return false;


    }

    /**
     * Clears first so repeated calls never add the menu items twice.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();
            if (appState.selectionMode!=true) {
                boolean gridView= Prefs.getInstance(this).isGridView();
                menu.clear();
                if(gridView){
                    getMenuInflater().inflate(R.menu.first, menu);
                }
                else{
                    getMenuInflater().inflate(R.menu.first1, menu);
                }



            } else
            {
                getMenuInflater().inflate(R.menu.delete_option, menu);
            }

            return true;
        }

        @Override
    public void onResume()
    {

        super.onResume();
    }

    /**
     * Called when the fragment's selection changes. For example, 3 selected sets the title to "3 "
     * followed by the video string, and 0 selected leaves selection mode.
     */
    @Override
    public void updateSubtitle() {
        if (currentFragment==null) {
            return;
        }

        int size  = currentFragment.getSelectedCount();
        if (size == 0) {
            exitSelectionMode();
        } else {
            invalidateOptionsMenu();
            if (getSupportActionBar()!=null) {
                getSupportActionBar().setTitle(size + " " + getString(R.string.video));
            }
        }
    }

}
