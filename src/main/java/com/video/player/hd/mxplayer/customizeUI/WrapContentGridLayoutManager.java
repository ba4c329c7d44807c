/*
 * A GridLayoutManager with nothing added; MainFragment uses it with two columns for grid view.
 */
package com.video.player.hd.mxplayer.customizeUI;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
