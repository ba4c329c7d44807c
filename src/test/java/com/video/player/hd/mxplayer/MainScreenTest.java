/*
 * Robolectric tests for startup and the main screen: the splash activity's storage permission
 * prompt, switching between the all-videos list and the folder list, opening a folder, and how
 * VideoLoader reports a failed media query. A permission answer is simulated in two steps: the
 * test takes the request intent the splash started, then feeds a result back through the activity
 * shadow. Time passes only when the paused main looper is idled, so the fixed idle lengths set how
 * much of the splash's delays has elapsed. The last test needs no Host.device call because it
 * swaps the media provider itself.
 */
package com.video.player.hd.mxplayer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.player.hd.mxplayer.activity.*;
import com.video.player.hd.mxplayer.fragment.*;
import com.video.player.hd.mxplayer.media.*;
import com.video.player.hd.mxplayer.model.VideoItem;
import com.video.player.hd.mxplayer.stub.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The order matters: answer asserts that the request names equal this array exactly, so the
     * splash must ask for read and then write.
     */
    private static final String[] BOTH = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    /** Answers the splash's pending permission request as the system dialog does. */
    private static void answer(Splash_activity splash, int result) {
        // getNextStartedActivity consumes the intent, so each call of answer needs a fresh request
        // from the splash, or it fails with a null intent.
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertArrayEquals(BOTH, ask.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The splash must use request code 100 for this prompt.
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Result code -1 is RESULT_OK. The grant array holds one entry per requested permission,
        // and both entries get the same answer.
        shadowOf(splash).receiveResult(ask, -1, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, BOTH)
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
    }

    /** Whether the system would show a rationale: true after a refusal, false after "don't ask again". */
    private static void rationale(boolean show) {
        // Both permissions get the same rationale flag on the shadow package manager.
        for (String p : BOTH) shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, show);
    }

    @Test
    public void splashAsksAgainUntilGranted() throws Exception {
        Host.device();
        // AsyncTasks now run inline on the calling thread, so their work finishes without extra
        // looper steps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.denyPermissions(BOTH);
        Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // After 500 ms the splash is expected to have made its first permission request.
        looper.idleFor(Duration.ofMillis(500));
        // A denial with the rationale flag on counts as a plain refusal, so within 4 s the splash
        // must ask again; the second answer fails if no new request appears.
        rationale(true);
        answer(splash, PERMISSION_DENIED);
        looper.idleFor(Duration.ofSeconds(4));
        answer(splash, PERMISSION_GRANTED);
        // receiveResult only delivers the callback and does not change checkSelfPermission, so the
        // grant is also applied to the shadow application.
        app.grantPermissions(BOTH);
        // Together with the next check, this pins the delay between the grant and the next screen:
        // nothing starts by 2900 ms, and FirstActivity has started by 3100 ms.
        looper.idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        looper.idleFor(Duration.ofMillis(200));
        Host.next(splash, FirstActivity.class);
        // The splash finishes itself once FirstActivity starts.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAsksAfterAnEarlierRefusalButNotAfterDontAskAgain() throws Exception {
        Host.device();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BOTH);
        // The rationale is true at launch, which simulates an earlier refusal, so the splash still
        // makes a first request; answer asserts that request.
        rationale(true);
        Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The flag turns false before the denial, as after "don't ask again". The splash must then
        // neither ask again nor move on within 4 s.
        rationale(false);
        answer(splash, PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void allVideosBackToFoldersAndAFolderOpens() throws Exception {
        // The videos sit in two folders: Holiday holds two and Camera holds one.
        Host.device("Movies/Holiday/beach.mp4", "Movies/Holiday/sunset.mp4", "DCIM/Camera/clip.mp4");
        FirstActivity main = Host.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_all_videos);
        // Loading is asynchronous, so the test idles until the all-videos list shows all three
        // videos.
        Host.idleUntil(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
        // Back from the all-videos list must bring back the folder list; the activity must not
        // finish.
        main.onBackPressed();
        // listAdapter is static on MainFragment, so it is read without a fragment instance.
        Host.idleUntil(() -> MainFragment.listAdapter.getItemCount() == 2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        assertFalse(main.isFinishing());

        // The test relies on Holiday being the second folder row.
        Host.row(main, 1).performClick();
        FolderDetailActivity folder = Host.next(main, FolderDetailActivity.class);
        assertEquals("Holiday", folder.getSupportActionBar().getTitle());
        assertEquals(2, Host.list(folder).getItemCount());
        // Titles carry no extension, and sunset is listed after beach.
        assertEquals("sunset", ((TextView) Host.row(folder, 1).findViewById(R.id.txtVideoTitle)).getText());
    }

    @Test
    public void scanWithoutMediaIndexReachesOnErrorOnMainThread() throws Exception {
        // The "media" authority now answers every query with null, as when no media index exists.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn() {
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                return null;
            }
        });
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        boolean[] onMain = {false};
        new VideoLoader(RuntimeEnvironment.getApplication()).load(new VideoLoadCallback() {
            public void onLoaded(ArrayList<VideoItem> videos) {
            }

            public void onError(Exception e) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // The test completes only after onError has run on the main looper.
        Host.idleUntil(() -> onMain[0]);
    }
}
