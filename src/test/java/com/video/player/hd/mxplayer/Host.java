package com.video.player.hd.mxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.video.player.hd.mxplayer.stub.MediaStoreStandIn;
import com.video.player.hd.mxplayer.videoService.VideoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part around the app under Robolectric, as a device and its user would: grants
 * the storage permission, gives the device video files with the media index that lists them, and
 * creates and binds the service the app starts.
 */
public final class Host {

    /**
     * Sets up the device with a copy of the test clip at each path (relative to external storage),
     * the n-th file lasting (n + 1) * 1000 ms in the media index, and returns the bound service.
     */
    public static VideoService device(String... paths) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        for (int i = 0; i < paths.length; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), paths[i]);
            file.getParentFile().mkdirs();
            try (InputStream in = Host.class.getResourceAsStream("/clip.mp4")) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf((i + 1) * 1000));
        }
        VideoService service = Robolectric.buildService(VideoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VideoService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper (and lets background work finish) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
