package com.video.player.hd.mxplayer.kxUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.model.VideoItem;
import com.video.player.hd.mxplayer.task.TaskCallback;
import com.video.player.hd.mxplayer.task.TaskHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Runtime permissions, file name parts and sharing through the app's FileProvider.
 */
public class FileUtils {
    private static final String VIDEO_TYPE = "video/*";

    private static Context appContext;
    // Requests sent to Android and not answered yet; the handle's token is the request code.
    private static final ArrayList<TaskHandle> pendingRequests = new ArrayList<>();

    /** False until requestPermission has given a context to check with. */
    public static boolean hasPermission(String permission) {
        return appContext != null
                && ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls callback.onFinish() at once when the permission is held; otherwise asks Android and
     * answers from onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, String permission, TaskCallback callback) {
        appContext = activity.getApplicationContext();
        if (hasPermission(permission)) {
            callback.onFinish();
            return;
        }
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(permission);
        TaskHandle handle = new TaskHandle(permissions, callback);
        pendingRequests.add(handle);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, handle.getToken());
    }

    /** All granted: onFinish(); refused or cancelled: onStart(). Unknown codes are ignored. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int index = pendingRequests.indexOf(new TaskHandle(requestCode));
        if (index == -1) {
            return;
        }
        TaskHandle handle = pendingRequests.remove(index);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            handle.getCallback().onFinish();
        } else {
            handle.getCallback().onStart();
        }
    }

    /** The text after the last dot of the file name, e.g. "mp4"; "" when there is none. */
    public static String getExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    /** The extension upper-cased, e.g. "MP4". */
    public static String getFormat(String path) {
        return getExtension(path).toUpperCase(Locale.US);
    }

    public static Intent createShareIntent(Activity activity, VideoItem video) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(VIDEO_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, video));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Opens the share chooser for all the videos; does nothing for an empty list. */
    public static void shareVideos(Activity activity, ArrayList<VideoItem> videos) {
        if (videos.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (VideoItem video : videos) {
            uris.add(getUri(activity, video));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(VIDEO_TYPE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
    }

    private static Uri getUri(Activity activity, VideoItem video) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",
                new File(video.getPath()));
    }
}
