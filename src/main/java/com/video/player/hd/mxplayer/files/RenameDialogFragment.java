/*
 * Shows a rename dialog for one video item held in static fields, which newInstance sets and which
 * must be set before the dialog is built. On confirm, the typed name is checked against the
 * current folder's videos. The file is then moved to the new base name in the same directory,
 * keeping its extension. After a successful move the item is updated, the old media store row is
 * deleted, the new path is scanned, and the list adapter is given its videos again.
 */
package com.video.player.hd.mxplayer.files;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.adapter2.VideoAdapter;
import com.video.player.hd.mxplayer.adapter2.VideoListAdapter;
import com.video.player.hd.mxplayer.model.VideoItem;
import com.video.player.hd.mxplayer.kxUtil.FileUtils;

import java.io.File;

public class RenameDialogFragment extends DialogFragment {
    /**
     * These fields are static, so every instance shares them and the most recent newInstance call
     * decides what any open dialog renames.
     */
    static VideoItem video;
    static Context context;
    static VideoListAdapter videoAdapter;


    public RenameDialogFragment() {
        //blank by design
    }

    public static RenameDialogFragment newInstance(Context c, VideoListAdapter adapter, VideoAdapter videoAdapter, VideoItem item) {
        RenameDialogFragment dialogFragment = new RenameDialogFragment();

        video = item;
        context = c;
        RenameDialogFragment.videoAdapter = adapter;
        return dialogFragment;
    }

    /**
     * No MIME types and no completion callback are given, so the scan is started and not awaited.
     */
    public static void scanFiles(Context context, String fileName[]) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), fileName, null, null);
    }

    /**
     * Returns false when the item's file does not exist, when the move fails, or when anything
     * throws. For example, path "/m/a.mp4" with newName "b" moves the file to "/m/b.mp4".
     */
    public static boolean renameFile(Context context, String newName) {
        Uri uri = MediaStore.Files.getContentUri("external");
        boolean success = false;
        try {
            File file = new File(video.getPath());
            if (file.exists()) {
                File newFileName = null;
                File parent = file.getParentFile();
                String extension = FileUtils.getExtension(video.getPath());
                File to = new File(parent, newName + "." + extension);
                success = FileMover.moveFile(context, file, to);
                if (success) {
                    newFileName = to;
                    // The item is updated only after the move succeeds, so a failed move leaves
                    // its name and path as they were; and before the media index is touched, so
                    // an index failure can't leave it pointing at the moved file's old path.
                    video.setName(newName);
                    video.setPath(newFileName.getAbsolutePath());

                    // Removes every media store row whose DATA column equals the old path, so the
                    // index does not keep an entry for a file that is no longer there.
                    context.getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getPath()});
                    scanFiles(context, new String[]{newFileName.getAbsolutePath()});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return success;
    }

    /**
     * Returns false when there is no item, no current folder, or no folder video list. Otherwise
     * it rejects only an exact, case-sensitive name match whose file has the same extension as the
     * item being renamed.
     */
    private boolean isNameAvailable(String input) {
        // reject a name already used by a video with the same extension

        if (video == null)
            return false;

        String extension = FileUtils.getExtension(video.getPath());
        if (AppState.getInstance().currentFolder == null || AppState.getInstance().currentFolder.getVideos() == null)
            return false;
        for (VideoItem item : AppState.getInstance().currentFolder.getVideos()) {
            if (input.equals(item.getName())) {
                if (extension.equals(FileUtils.getExtension(item.getPath()))) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        builder.positiveText(getString(R.string.action_rename));
        builder.negativeText(getString(R.string.confirm_cancel));
        builder.title(getString(R.string.action_rename));
        // Starts with an empty prefill and does not allow empty input, so the callback only
        // receives a non-empty name.
        builder.input(getString(R.string.enter_new_name), "", false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog materialDialog, CharSequence input) {
                // On input entered
                if (!isNameAvailable(input.toString())) {
                    // A taken name ends the callback here: nothing is renamed and no message is
                    // shown.
                    return;
                }
                if (renameFile(context, input.toString())) {

                    // The item was changed in place, so the adapter's own list is passed back to
                    // it so the rows bind again with the new name and path.
                    videoAdapter.setVideos(videoAdapter.getVideos());

                }

            }
        });
        final MaterialDialog dialog = builder.build();

        return dialog;

    }

}
