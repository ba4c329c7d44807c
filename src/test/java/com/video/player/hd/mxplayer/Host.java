package com.video.player.hd.mxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.FileProvider;

import com.video.player.hd.mxplayer.activity.FirstActivity;
import com.video.player.hd.mxplayer.adapter2.VideoListAdapter;
import com.video.player.hd.mxplayer.fragment.MainFragment;
import com.video.player.hd.mxplayer.stub.MediaStoreStandIn;
import com.video.player.hd.mxplayer.videoService.VideoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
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
        // The app's statics outlive a test in Robolectric's class loader: a new device starts clean.
        Field instance = AppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainFragment.listAdapter = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // FileProvider keeps the first test's storage root in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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

    /** Starts the main screen as the splash does and waits until its folders show. */
    public static FirstActivity mainScreen() throws InterruptedException {
        FirstActivity main = Robolectric.buildActivity(FirstActivity.class).setup().get();
        idleUntil(() -> MainFragment.listAdapter != null && MainFragment.listAdapter.getItemCount() > 0);
        return main;
    }

    /** Builds the activity that `from` started last, as Android would start it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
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

    /** Lays the screen out on an 800x2000 display. */
    public static void layout(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 800, 2000);
    }

    /** Lays the screen out and returns row i of its list `list`. */
    public static View row(Activity screen, int list, int i) {
        layout(screen);
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(i).itemView;
    }

    /** The adapter of the screen's video list R.id.recyclerView. */
    public static VideoListAdapter list(Activity screen) {
        return (VideoListAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Row i of the screen's list R.id.recyclerView. */
    public static View row(Activity screen, int i) {
        return row(screen, R.id.recyclerView, i);
    }
}
