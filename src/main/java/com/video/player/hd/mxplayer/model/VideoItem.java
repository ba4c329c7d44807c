package com.video.player.hd.mxplayer.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One video file. Duration, size and date are kept as numbers and given as display text.
 */
public class VideoItem {
    private String name;
    private String path;
    private String folderName;
    private long durationMillis;
    private long sizeBytes;
    private long dateAdded;
    private String resolution;
    private boolean selected;
    private boolean locked;
    private boolean pressed;

    public VideoItem() {
    }

    /** The name, so a rename shows at once. */
    public String getTitle() {
        return name;
    }

    /** The file name without its extension. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /** "m:ss" under an hour, "h:mm:ss" from an hour on. */
    public String getDuration() {
        long seconds = durationMillis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /** Bytes as "N B", "N.N KB", "N.N MB" or "N.NN GB" (1 KB = 1024 B). */
    public String getSize() {
        if (sizeBytes < 1024) {
            return sizeBytes + " B";
        }
        if (sizeBytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", sizeBytes / 1024.0);
        }
        if (sizeBytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", sizeBytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2f GB", sizeBytes / (1024.0 * 1024 * 1024));
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    /** The date added as "yyyy-MM-dd". */
    public String getDateAdded() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(dateAdded * 1000));
    }

    /** Seconds since the epoch, as MediaStore gives it. */
    public void setDateAdded(long secondsSinceEpoch) {
        this.dateAdded = secondsSinceEpoch;
    }

    /** Width and height, e.g. "1280x720". */
    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** There is no lock feature, so this is always false. */
    public boolean isLocked() {
        return locked;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
