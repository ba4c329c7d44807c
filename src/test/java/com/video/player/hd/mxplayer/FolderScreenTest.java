/*
 * Drives the folder screen the way a user reaches it: open puts clips in Movies/Fun, gives them
 * 64x48 metadata, opens the main screen, clicks its only folder row and builds the
 * FolderDetailActivity that was started. The helpers read titles and the adapter's names, select
 * menu items, pick entries from a row's options dialog, confirm MaterialDialogs and simulate long
 * presses, all while advancing the main looper. The tests cover switching between list and grid,
 * sorting, selection mode, sharing, video info, deleting, playing as audio and renaming. They also
 * cover rename conflicts and files that have been removed behind the app's back. Host.device
 * resets the app's static state at the start of each test.
 */
package com.video.player.hd.mxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.video.player.hd.mxplayer.activity.FirstActivity;
import com.video.player.hd.mxplayer.activity.FolderDetailActivity;
import com.video.player.hd.mxplayer.fragment.MainFragment;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {
    private FirstActivity main;
    private FolderDetailActivity folder;
    /**
     * This is the folder that open fills, used to check files on disk.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Movies/Fun");

    private void open(String... names) throws Exception {
        String[] paths = new String[names.length];
        // All names go into one folder, so row 0 of the main screen is that folder.
        for (int i = 0; i < names.length; i++) paths[i] = "Movies/Fun/" + names[i];
        Host.device(paths);
        for (String p : paths) {
            String f = new File(Environment.getExternalStorageDirectory(), p).getPath();
            // The width and height feed the resolution shown in the info dialog. Durations come
            // from Host.device: the n-th file lasts (n + 1) seconds.
            ShadowMediaMetadataRetriever.addMetadata(f, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(f, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        }
        main = Host.mainScreen();
        Host.row(main, 0).performClick();
        folder = Host.next(main, FolderDetailActivity.class);
        idle(0);
    }

    /**
     * Advances the looper clock by ms and runs the tasks that fall due; with 0 it runs only what
     * is due now.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads names in the adapter's current order, formatted like "[a, b]".
     */
    private String names() {
        ArrayList<String> n = new ArrayList<>();
        for (VideoItem v : Host.list(folder).getVideos()) n.add(v.getName());
        return n.toString();
    }

    private String title() {
        return folder.getSupportActionBar().getTitle().toString();
    }

    private void menu(int id) {
        // The item is passed straight to the handler, so no menu needs to be inflated or shown.
        folder.onOptionsItemSelected(new RoboMenuItem(id));
        idle(0);
    }

    private boolean inMenu(int id) {
        // The clock advances 100 ms first, so posted toolbar menu changes are applied before the
        // lookup.
        idle(100);
        return ((Toolbar) folder.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    /**
     * Opens row i's options dialog and clicks entry id. It returns the newest dialog if that is a
     * MaterialDialog, otherwise null.
     */
    private MaterialDialog option(int i, int id) {
        Host.row(folder, i).findViewById(R.id.imageViewOption).performClick();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog ? (MaterialDialog) d : null;
    }

    private static void confirm(MaterialDialog d) {
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
    }

    private Intent shared() {
        Intent chooser = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The pointer is held for 1000 ms of looper time, longer than the long-press timeout, before
     * it is released.
     */
    private static void longPress(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(1000);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(0);
    }

    /**
     * Returns null when the list uses a different layout manager, which is the case in list mode.
     */
    private GridLayoutManager grid() {
        RecyclerView.LayoutManager m = ((RecyclerView) folder.findViewById(R.id.recyclerView)).getLayoutManager();
        return m instanceof GridLayoutManager ? (GridLayoutManager) m : null;
    }

    @Test
    public void switchesBetweenListAndGrid() throws Exception {
        open("a.mp4", "b.mp4", "c.mp4");
        assertNull(grid());
        menu(R.id.action_view_grid);
        idle(500);
        assertTrue(Prefs.getInstance(folder).isGridView());
        assertEquals(2, grid().getSpanCount());
        // In grid mode the title field shows the duration: the first file lasts 1000 ms, which
        // reads "0:01".
        assertEquals("0:01", text(Host.row(folder, 0), R.id.txtVideoTitle));
        assertTrue("menu offers the list", inMenu(R.id.action_view_list));
        // The qualifier changes to landscape, and onConfigurationChanged is called by hand so the
        // span is recomputed without recreating the activity; it goes from 2 to 4.
        RuntimeEnvironment.setQualifiers("+land");
        folder.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(4, grid().getSpanCount());
        menu(R.id.action_view_list);
        idle(500);
        assertFalse(Prefs.getInstance(folder).isGridView());
        assertNull(grid());
        assertEquals("a", text(Host.row(folder, 0), R.id.txtVideoTitle));
    }

    @Test
    public void sortsFromTheMenu() throws Exception {
        open("B.mp4", "c.mp4", "a.mp4");
        // Before any sort, B comes ahead of a, so upper case sorts first; the A-Z entry then
        // ignores case.
        assertEquals("[B, a, c]", names());
        menu(R.id.menu_sort_by_az);
        assertEquals("[a, B, c]", names());
        menu(R.id.menu_sort_by_za);
        assertEquals("[c, B, a]", names());
        menu(R.id.menu_sort_by_size);
        assertEquals("[a, c, B]", names());
    }

    @Test
    public void selectsRowsAndLeavesSelection() throws Exception {
        open("a.mp4", "b.mp4", "c.mp4");
        View first = Host.row(folder, 0);
        longPress(first);
        // The first long press starts selection mode, and the title counts the selected rows.
        assertEquals("1 video", title());
        assertEquals(ContextCompat.getColor(folder, R.color.multiselected), ((ColorDrawable) first.getBackground()).getColor());
        assertTrue(inMenu(R.id.select_share));
        // In selection mode a plain click adds the row to the selection instead of playing it.
        Host.row(folder, 1).performClick();
        assertEquals("2 video", title());
        // Back leaves selection mode and does not finish the screen; the folder name returns as
        // the title.
        folder.onBackPressed();
        assertEquals("Fun", title());
        assertFalse(folder.isFinishing());
        assertTrue(inMenu(R.id.action_view_grid));
        Host.row(folder, 2).performLongClick();
        assertTrue(AppState.getInstance().selectionMode);
        // Up navigation also leaves selection mode, clears AppState.selectionMode and keeps the
        // screen open.
        folder.onSupportNavigateUp();
        assertEquals("Fun", title());
        assertFalse(AppState.getInstance().selectionMode || folder.isFinishing());
    }

    @Test
    public void highlightStaysWithTheSelectedVideoWhileRowsScroll() throws Exception {
        String[] names = new String[30];
        // The names run v10 to v39, so they all have the same length and sort in numeric order.
        for (int i = 0; i < names.length; i++) names[i] = "v" + (10 + i) + ".mp4";
        open(names);
        Host.row(folder, 0).performLongClick();
        RecyclerView list = folder.findViewById(R.id.recyclerView);
        // The scroll goes far enough that row 0 is no longer bound, so any highlighted row still
        // on screen would be a reused view keeping a stale color.
        list.scrollBy(0, 2000);
        assertTrue(list.findViewHolderForAdapterPosition(0) == null);
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable bg = list.getChildAt(i).getBackground();
            assertFalse("row " + list.getChildAdapterPosition(list.getChildAt(i)) + " is not selected",
                    bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == ContextCompat.getColor(folder, R.color.multiselected));
        }
    }

    @Test
    public void sharesAndDeletesTheSelection() throws Exception {
        open("a.mp4", "b.mp4", "c.mp4");
        Host.row(folder, 0).performLongClick();
        // Rows 0 and 2 are selected, which are a and c.
        Host.row(folder, 2).performClick();
        menu(R.id.select_share);
        ArrayList<Uri> uris = shared().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.get(0).getPath().endsWith("Fun/a.mp4") && uris.get(1).getPath().endsWith("Fun/c.mp4"));
        menu(R.id.select_delete);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation text counts the selected videos.
        assertEquals("Delete 2 video ?", d.getContentView().getText().toString());
        confirm(d);
        assertFalse(new File(dir, "a.mp4").exists() || new File(dir, "c.mp4").exists());
        assertEquals("[b]", names());
        // The main screen refreshes its list in the background, so the test waits until only one
        // video is left.
        Host.idleUntil(() -> MainFragment.videoList.size() == 1);
        assertEquals("1 video", text(Host.row(main, 0), R.id.txtFolderSize));
    }

    @Test
    public void sharesOneVideo() throws Exception {
        open("a.mp4", "b.mp4", "c.mp4");
        option(1, R.id.option_share);
        // A single share carries one URI in EXTRA_STREAM instead of a list.
        Uri uri = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.video.player.hd.mxplayer.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("Fun/b.mp4"));
    }

    @Test
    public void showsVideoInfo() throws Exception {
        open("a.mp4", "b.mp4", "c.mp4");
        option(1, R.id.option_info);
        View d = ShadowDialog.getLatestDialog().findViewById(R.id.txtVideoTitle).getRootView();
        // b is the second file, so it lasts 2000 ms and shows as "0:02"; its size is that of the
        // copied clip, and its resolution comes from the metadata set in open.
        assertEquals("b " + new File(dir, "b.mp4").getPath() + " MP4 0:02 15.4 KB 64x48",
                String.join(" ", text(d, R.id.txtVideoTitle), text(d, R.id.txtLocation_value), text(d, R.id.txtFormat_value),
                        text(d, R.id.txtDuration_value), text(d, R.id.txtFileSize_value), text(d, R.id.txResolution_value)));
    }

    @Test
    public void deletesOneVideo() throws Exception {
        open("a.mp4", "b.mp4", "c.mp4");
        MaterialDialog d = option(1, R.id.option_delete);
        assertEquals("Delete b ?", d.getContentView().getText().toString());
        confirm(d);
        assertFalse(new File(dir, "b.mp4").exists());
        assertEquals("[a, c]", names());
        folder.finish();
        // Pausing and resuming the main screen makes it reload, and the folder count drops to 2.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(0);
        assertEquals("2 video", text(Host.row(main, 0), R.id.txtFolderSize));
    }

    @Test
    public void playsAsAudio() throws Exception {
        open("a.mp4", "b.mp4", "c.mp4");
        // A saved position is set beforehand, so the test can check that audio playback ignores it
        // and starts b at 0.
        AppState.getInstance().playPosition = 1500;
        option(1, R.id.option_play_audio);
        assertTrue(folder.getSharedPreferences("prefs", 0).getBoolean("play_audio", false));
        SimpleExoPlayer p = AppState.getInstance().player;
        assertEquals("b", ((VideoItem) p.getCurrentMediaItem().playbackProperties.tag).getName());
        assertEquals("starts at its beginning", 0, p.getCurrentPosition(), 100);
        assertTrue(p.getPlayWhenReady());
        // Playing as audio starts no activity; it uses the service's player directly.
        assertNull(shadowOf(folder).getNextStartedActivity());
    }

    @Test
    public void renamesAVideo() throws Exception {
        open("a.mp4", "b.mp4", "c.mp4");
        MaterialDialog d = option(0, R.id.option_rename);
        d.getInputEditText().setText("d");
        confirm(d);
        assertFalse(new File(dir, "a.mp4").exists());
        assertTrue(new File(dir, "d.mp4").exists());
        assertEquals("d", text(Host.row(folder, 0), R.id.txtVideoTitle));
    }

    @Test
    public void rulesOfNamesSelectionAndGoneFiles() throws Exception {
        open("a.mp4", "b.mp4", "c.mkv");
        MaterialDialog d = option(0, R.id.option_rename);
        // The confirm button stays disabled until the name text changes.
        assertFalse(d.getActionButton(DialogAction.POSITIVE).isEnabled());
        // "b" is already taken by b.mp4, so this rename is refused and a.mp4 remains.
        d.getInputEditText().setText("b");
        confirm(d);
        assertTrue(new File(dir, "a.mp4").exists());
        d = option(0, R.id.option_rename);
        // "c" is accepted because only c.mkv exists; with a different extension the two names do
        // not clash.
        d.getInputEditText().setText("c");
        confirm(d);
        assertTrue(new File(dir, "c.mp4").exists() && new File(dir, "c.mkv").exists());

        Host.row(folder, 1).performLongClick();
        // Clicking the only selected row again deselects it, and with nothing selected, selection
        // mode ends.
        Host.row(folder, 1).performClick();
        assertEquals("Fun", title());
        assertFalse(AppState.getInstance().selectionMode);

        // b.mp4 is removed outside the app, and then deleted again through the options dialog and
        // through the selection. Afterwards the folder list still holds three rows while the main
        // screen's list counts two videos.
        new File(dir, "b.mp4").delete();
        confirm(option(1, R.id.option_delete));
        Host.row(folder, 1).performLongClick();
        menu(R.id.select_delete);
        confirm((MaterialDialog) ShadowDialog.getLatestDialog());
        Host.idleUntil(() -> MainFragment.videoList.size() == 2);
        assertEquals("[c, b, c]", names());
    }
}
