/*
 * Queries the MediaStore's external video table for path, title, duration, size, date added, width
 * and height, and builds one VideoItem per row. load queues the work on a shared single background
 * thread, then posts either the list or the failure back through a main-looper Handler, so
 * callbacks may touch views.
 */
package com.video.player.hd.mxplayer.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.video.player.hd.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans the device's videos through the MediaStore on a background thread and answers on the
 * main thread.
 */
public class VideoLoader {

    /**
     * The columns fetched. query looks each one up by name, so their order here does not matter.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT
    };

    // One background thread for every loader, so scans run one after another.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final ContentResolver resolver;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread created the
     * loader.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoLoader(Context context) {
        resolver = context.getContentResolver();
    }

    public void load(VideoLoadCallback callback) {
        executor.execute(() -> {
            try {
                // Any exception from the query, such as a null cursor or a missing column, reaches
                // onError instead of ending the background task unreported.
                ArrayList<VideoItem> videos = query();
                mainHandler.post(() -> callback.onLoaded(videos));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    /**
     * One VideoItem per row, in the order the media index returns them.
     */
    private ArrayList<VideoItem> query() {
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("The media index is unavailable");
        }
        ArrayList<VideoItem> videos = new ArrayList<>();
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException at once when a column is
            // absent, rather than reading a wrong index later.
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
            int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);
            int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                File file = new File(path);
                String name = cursor.getString(titleColumn);
                if (name == null) {
                    // Fall back to the file name without its extension.
                    name = file.getName();
                    int dot = name.lastIndexOf('.');
                    // dot > 0 keeps a name that starts with a dot, such as ".clip", whole, while
                    // "holiday.mp4" becomes "holiday".
                    if (dot > 0) {
                        name = name.substring(0, dot);
                    }
                }
                File parent = file.getParentFile();
                int width = cursor.getInt(widthColumn);
                int height = cursor.getInt(heightColumn);

                VideoItem video = new VideoItem();
                video.setPath(path);
                video.setName(name);
                // A file with no parent directory gets an empty folder name.
                video.setFolderName(parent != null ? parent.getName() : "");
                video.setDurationMillis(cursor.getLong(durationColumn));
                video.setSizeBytes(cursor.getLong(sizeColumn));
                // DATE_ADDED is in seconds since the epoch, the unit VideoItem.setDateAdded
                // expects.
                video.setDateAdded(cursor.getLong(dateColumn));
                // A 1920 by 1080 row gives "1920x1080"; when either side is 0 or less the text is
                // empty.
                video.setResolution(width > 0 && height > 0 ? width + "x" + height : "");
                videos.add(video);
            }
        } finally {
            // Closed in finally, so a failed column lookup still releases the cursor.
            cursor.close();
        }
        return videos;
    }
}
