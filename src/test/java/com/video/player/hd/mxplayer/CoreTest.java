/*
 * Robolectric tests of the start-up permission flow, sharing through FileUtils, Prefs persistence
 * and TaskHandle equality. The permission test denies storage at start and replays each request
 * the activity makes with a chosen result. The other tests check values after a round trip: the
 * content URIs a share carries, the preferences a second Prefs instance reads, and the tokens that
 * make two handles equal.
 */
package com.video.player.hd.mxplayer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.video.player.hd.mxplayer.activity.FirstActivity;
import com.video.player.hd.mxplayer.fragment.MainFragment;
import com.video.player.hd.mxplayer.kxUtil.FileUtils;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.model.VideoItem;
import com.video.player.hd.mxplayer.task.TaskHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both storage permissions are denied before setup, so FirstActivity has to ask for them.
     */
    private FirstActivity deniedStart() {
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    /**
     * Replays the activity's last permission request with one result (0 granted, -1 denied), runs
     * the main looper, and returns the permissions that were requested.
     */
    private String[] answer(FirstActivity a, int result) {
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Android ends its dialog before it answers, so a chained request is not refused.
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(code, perms, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
        return perms;
    }

    @Test
    public void permissionGrantedShowsFoldersRefusedFinishes() throws Exception {
        Host.device();
        FirstActivity a = deniedStart();
        // The shadow grant comes before the answer, so any permission check the activity makes
        // afterwards sees it as granted.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, answer(a, 0));
        // Read alone is not enough: no fragment is added until the write permission has also been
        // asked for and granted.
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, answer(a, 0));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        assertFalse(a.isFinishing());

        a = deniedStart();
        // Refusing the first request finishes the activity.
        answer(a, -1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareCarriesTheChosenFiles() throws Exception {
        Host.device("Movies/a.mp4", "Movies/b.mp4");
        FirstActivity a = Host.mainScreen();
        ArrayList<VideoItem> videos = new ArrayList<>(MainFragment.videoList);
        // Sorting by path fixes the order at a then b, whatever order the scan returned.
        videos.sort((x, y) -> x.getPath().compareTo(y.getPath()));
        FileUtils.shareVideos(a, videos);
        // shareVideos starts a chooser, and the real send intent travels inside its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The URIs use the FileProvider authority, which is the package name plus ".provider",
        // with the "external" root standing for external storage.
        String base = "content://" + app.getPackageName() + ".provider/external/Movies/";
        assertEquals(Arrays.asList(Uri.parse(base + "a.mp4"), Uri.parse(base + "b.mp4")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(Uri.parse(base + "b.mp4"),
                FileUtils.createShareIntent(a, videos.get(1)).getParcelableExtra(Intent.EXTRA_STREAM));
        // An empty list starts no activity at all.
        FileUtils.shareVideos(a, new ArrayList<>());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void prefsPersistAcrossInstances() {
        Prefs p = new Prefs(app);
        p.setThemeIndex(5);
        p.setGridView(true);
        p.setBackgroundAudioEnabled(true);
        p.setOrientation(0);
        // A second instance reads only what the first one stored, so the values must go through
        // shared storage and not through in-memory fields.
        Prefs q = new Prefs(app);
        assertEquals(5, q.getThemeIndex());
        assertTrue(q.isGridView());
        assertTrue(q.isBackgroundAudioEnabled());
        assertEquals(0, q.getOrientation());
    }

    @Test
    public void taskHandlesEqualByToken() {
        // The handle gets a generated token; equality and hashCode depend on that token alone, not
        // on the list or the null argument.
        TaskHandle h = new TaskHandle(new ArrayList<>(), null);
        assertEquals(h, new TaskHandle(h.getToken()));
        assertEquals(h.hashCode(), new TaskHandle(h.getToken()).hashCode());
        assertNotEquals(new TaskHandle(1), new TaskHandle(2));
    }
}
