package com.video.player.hd.mxplayer.files;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileMover {

    /**
     * Renames when it can, otherwise copies the bytes and deletes the source. True only when the
     * target exists and the source is gone. A failed copy leaves no partial target behind, and a
     * file already at the target is never deleted.
     */
    public static boolean moveFile(Context context, File from, File to) {
        if (!from.renameTo(to)) {
            boolean targetExisted = to.exists();
            try {
                Files.copy(from.toPath(), to.toPath());
            } catch (IOException e) {
                e.printStackTrace();
                if (!targetExisted) {
                    to.delete();
                }
                return false;
            }
            if (!from.delete()) {
                // The source stays, so the copy is undone rather than left as a duplicate.
                to.delete();
                return false;
            }
        }
        return to.exists() && !from.exists();
    }
}
