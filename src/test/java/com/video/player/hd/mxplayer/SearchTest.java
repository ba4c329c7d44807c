/*
 * Tests the search screen opened from the main menu. Typed text filters the videos without regard
 * to case. A tap on a match sets AppState's current video, loads its path into the shared player
 * and starts the player screen. A second test checks that an all-videos scan which finishes after
 * search has opened fills only the main screen's list, not the search list.
 */
package com.video.player.hd.mxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.video.player.hd.mxplayer.activity.*;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.model.VideoItem;
import com.video.player.hd.mxplayer.stub.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typedQueryListsMatchesAndATapPlaysIt() throws Exception {
        Host.device("Movies/beach.mp4", "Movies/sunset.mp4", "Movies/Beach party.mp4");
        FirstActivity main = Host.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // Grid mode is turned on while the search screen is still only a started intent, before
        // Host.next returns it.
        Prefs.getInstance(main).setGridView(true);
        SearchActivity search = Host.next(main, SearchActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        // "BEACH" matches "beach" and "Beach party" but not "sunset", so the match ignores case
        // and the query may sit anywhere in the title.
        input.setText("BEACH");
        assertEquals(2, Host.list(search).getItemCount());
        // The test pins "Beach party" ahead of "beach" in the results.
        assertEquals("Beach party", ((TextView) Host.row(search, 0).findViewById(R.id.txtVideoTitle)).getText());
        View row = Host.row(search, 1);
        assertEquals("beach", ((TextView) row.findViewById(R.id.txtVideoTitle)).getText());
        row.performClick();
        VideoItem tapped = AppState.getInstance().currentVideo;
        assertEquals("beach", tapped.getTitle());
        assertEquals(tapped.getPath(), AppState.getInstance().player.getCurrentMediaItem().playbackProperties.uri.getPath());
        assertEquals(PlayVideoActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // A query that matches nothing empties the list.
        input.setText("zzz");
        assertEquals(0, Host.list(search).getItemCount());
    }

    @Test
    public void allVideosScanEndingBehindTheSearchFillsItsOwnList() throws Exception {
        Host.device("Movies/beach.mp4", "Movies/sunset.mp4");
        FirstActivity main = Host.mainScreen();
        CountDownLatch scan = new CountDownLatch(1);
        // The provider is swapped after the main screen has loaded, so only later queries block on
        // the latch.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn() {
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                try {
                    // The wait blocks whatever thread queries. If the scan queried on the main
                    // thread, the test would hang, so this also requires the scan to run in the
                    // background.
                    scan.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.query(uri, p, s, a, o);
            }
        });
        shadowOf(main).clickMenuItem(R.id.action_all_videos);
        // Idling runs the main-thread work that starts the scan, which then waits on the latch.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = Host.next(main, SearchActivity.class);
        // The scan is released only after the search screen exists.
        scan.countDown();
        Host.idleUntil(() -> Host.list(main).getItemCount() == 2);
        // The scan's two videos go to the main list, and the search list stays empty.
        assertEquals(0, Host.list(search).getItemCount());
    }
}
