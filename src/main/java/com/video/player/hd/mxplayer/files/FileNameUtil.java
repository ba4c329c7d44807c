/*
 * Builds a new file name by keeping the extension, dropping a trailing underscore part when the
 * base name holds an underscore followed by a digit, and appending the current time in
 * milliseconds.
 */
package com.video.player.hd.mxplayer.files;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameUtil {

    public static String makeUniqueFileName(String originalFilename) {
        StringBuilder builder = new StringBuilder();
        String filenameOnly = "";
        int p = originalFilename.lastIndexOf('.');
        if (p != -1) {
            filenameOnly = originalFilename.subSequence(0, p).toString();
        } else {
            filenameOnly = originalFilename;
        }
        String ext = p != -1 ? originalFilename.substring(p) : "";
        // drop an earlier "_<digits>" suffix before appending the timestamp
        Pattern pattern = Pattern.compile("_\\d");
        Matcher matcher = pattern.matcher(filenameOnly);
        if (matcher.find()) {
            // The cut is made at the last underscore, wherever the digit match was. For example,
            // "clip_3.mp4" becomes "clip_<millis>.mp4", and "a_1_b.mp4" becomes
            // "a_1_<millis>.mp4"; a name with no dot, such as "video", becomes "video_<millis>".
            p = filenameOnly.lastIndexOf("_");
            if (p != -1) {
                filenameOnly = filenameOnly.subSequence(0, p).toString();
            }
        }

        builder.append(filenameOnly).append("_").append(new Date().getTime()).append(ext);
        return builder.toString();
    }
}
