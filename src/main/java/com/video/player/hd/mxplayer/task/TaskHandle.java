/*
 * Identifies a task by an int token and optionally carries its callback. Equality and hashing use
 * only the token, so two handles with the same token are equal whatever their callbacks.
 */
package com.video.player.hd.mxplayer.task;

import java.util.ArrayList;
import java.util.Random;

public class TaskHandle {
    private TaskCallback callback;
    private int token;
    private static Random random;

    public TaskHandle(int token) {
        this.token = token;
    }

    public TaskHandle(ArrayList<String> filenames, TaskCallback callback) {
        this.callback = callback;

        // One Random is created on first use and shared by every handle built with this
        // constructor.
        if (random == null) {
            random = new Random();
        }

        // The token is drawn from 0 to 32767, so two handles can get the same token and then
        // compare equal.
        this.token = random.nextInt(1 << 15);
    }

    public TaskCallback getCallback() {
        return callback;
    }

    public int getToken() {
        return token;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return obj instanceof TaskHandle && ((TaskHandle) obj).token == token;
    }

    @Override
    public int hashCode() {
        return token;
    }
}
