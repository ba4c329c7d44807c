/*
 * Collects a title and text lines and renders them as the title, then each line in the order
 * added, each followed by a newline.
 */
package com.video.player.hd.mxplayer.files;

import java.util.ArrayList;

class ScanReport {

    private String name;
    private ArrayList<String> lines;

    public ScanReport(String name) {
        this.name = name;
        lines = new ArrayList<String>(1);
    }

    public void addLine(String line) {
        lines.add(line);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(name);
        builder.append("\n");

        for (String line : lines) {
            builder.append(line);
            builder.append("\n");
        }

        // For example, name "scan" with lines "a" and "b" gives "scan\na\nb\n".
        return builder.toString();
    }
}
