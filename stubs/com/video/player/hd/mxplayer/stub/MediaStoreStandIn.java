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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "mkv", "avi", "3gp", "webm", "mov", "flv", "wmv", "m4v", "ts");

    /** The columns answered; a null projection means all of them. */
    private static final String[] ALL_COLUMNS = {
            "_id", "_data", "title", "_display_name", "duration", "_size", "date_added",
            "width", "height", "resolution", "bucket_display_name", "mime_type"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (!isVideoOrFilesTable(uri)) {
            return null;
        }
        String[] columns = projection == null ? ALL_COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> files = findVideos(selection, selectionArgs);
        for (int i = 0; i < files.size(); i++) {
            cursor.addRow(row(i + 1, files.get(i), columns));
        }
        return cursor;
    }

    /**
     * Answers the number of indexed rows matching the selection. Since the index is the disk, a
     * file that was moved or removed has no row any more, so that case answers 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isVideoOrFilesTable(uri)) {
            return 0;
        }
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

    /** The video table (external/video/media) or the files table (external/file). */
    private static boolean isVideoOrFilesTable(Uri uri) {
        String path = uri.getPath();
        return path != null && (path.startsWith("/external/video/media") || path.startsWith("/external/file"));
    }

    /** The video files on disk; only a "_data=?" selection is honoured, others are ignored. */
    private static List<File> findVideos(String selection, String[] selectionArgs) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        if (selection != null && selection.replace(" ", "").equals("_data=?")
                && selectionArgs != null && selectionArgs.length > 0) {
            List<File> matching = new ArrayList<>();
            for (File file : files) {
                if (file.getAbsolutePath().equals(selectionArgs[0])) {
                    matching.add(file);
                }
            }
            return matching;
        }
        return files;
    }

    /** Walks the folder tree in name order, so each file keeps the same _id between queries. */
    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (VIDEO_EXTENSIONS.contains(extension(child.getName()))) {
                out.add(child);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static Object[] row(long id, File file, String[] columns) {
        String name = file.getName();
        String ext = extension(name);
        int dot = name.lastIndexOf('.');
        long[] metadata = null; // duration, width, height: read once, only when asked for
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case "_id":
                    row[i] = id;
                    break;
                case "_data":
                    row[i] = file.getAbsolutePath();
                    break;
                case "title":
                    row[i] = dot < 0 ? name : name.substring(0, dot);
                    break;
                case "_display_name":
                    row[i] = name;
                    break;
                case "_size":
                    row[i] = file.length();
                    break;
                case "date_added":
                    row[i] = file.lastModified() / 1000;
                    break;
                case "bucket_display_name":
                    row[i] = file.getParentFile() == null ? null : file.getParentFile().getName();
                    break;
                case "mime_type":
                    row[i] = "video/" + ext;
                    break;
                case "duration":
                case "width":
                case "height":
                case "resolution":
                    if (metadata == null) {
                        metadata = readMetadata(file);
                    }
                    row[i] = metadataValue(columns[i], metadata);
                    break;
                default:
                    row[i] = null;
            }
        }
        return row;
    }

    private static Object metadataValue(String column, long[] metadata) {
        switch (column) {
            case "duration":
                return metadata[0];
            case "width":
                return metadata[1];
            case "height":
                return metadata[2];
            default: // resolution
                return metadata[1] > 0 && metadata[2] > 0 ? metadata[1] + "x" + metadata[2] : null;
        }
    }

    /** Duration (ms), width and height of the video; 0 for each one that is unknown. */
    private static long[] readMetadata(File file) {
        long[] values = new long[3];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            values[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            values[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            values[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // Not readable as a video: the values stay 0.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing to free.
            }
        }
        return values;
    }

    private static long parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
