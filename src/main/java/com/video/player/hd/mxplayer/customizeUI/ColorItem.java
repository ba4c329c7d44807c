package com.video.player.hd.mxplayer.customizeUI;

/**
 * A theme choice: the colour shown and the theme index it stands for.
 */
public class ColorItem {
    private int colorRes;
    private int themeIndex;

    public ColorItem(int colorRes, int themeIndex) {
        this.colorRes = colorRes;
        this.themeIndex = themeIndex;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getThemeIndex() {
        return themeIndex;
    }
}
