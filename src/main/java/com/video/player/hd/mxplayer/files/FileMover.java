package com.video.player.hd.mxplayer.files;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileMover {

    /**
     * Renames when it can, otherwise copies the bytes and deletes the source. True only when the
     * target exists and the source is gone.
     */
    public static boolean moveFile(Context context, File from, File to) {
        if (!from.renameTo(to)) {
            try {
                Files.copy(from.toPath(), to.toPath());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            from.delete();
        }
        return to.exists() && !from.exists();
    }
}
