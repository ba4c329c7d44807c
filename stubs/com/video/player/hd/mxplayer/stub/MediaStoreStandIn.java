// Stand-in for the device's media index, the MediaStore provider under authority "media" (not
// served by the registry, and Robolectric has none): only what this app asks of it. The start
// command and the tests register it with Robolectric.setupContentProvider(MediaStoreStandIn.class,
// "media"). It answers from the real video files under external storage, so the index is the disk.
package com.video.player.hd.mxplayer.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "mkv", "avi", "3gp", "webm", "mov", "m4v");

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One row per video file, with the asked columns that the app reads. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : findVideos(selection, selectionArgs)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getPath());
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_data":
                        row[i] = file.getPath();
                        break;
                    case "title":
                        row[i] = file.getName().substring(0, file.getName().lastIndexOf('.'));
                        break;
                    case "duration":
                        row[i] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        break;
                    case "_size":
                        row[i] = file.length();
                        break;
                    case "date_added":
                        row[i] = file.lastModified() / 1000;
                        break;
                    case "width":
                        row[i] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        break;
                    case "height":
                        row[i] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        break;
                }
            }
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The index is the disk: a moved or removed file has no row left to delete. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return findVideos(selection, selectionArgs).size();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The video files under external storage in name order; a "_data=?" selection picks one path. */
    private static List<File> findVideos(String selection, String[] selectionArgs) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        if (selection != null) {
            files.removeIf(file -> !file.getPath().equals(selectionArgs[0]));
        }
        return files;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                collect(child, out);
            } else if (name.contains(".") && VIDEO_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1))) {
                out.add(child);
            }
        }
    }
}
