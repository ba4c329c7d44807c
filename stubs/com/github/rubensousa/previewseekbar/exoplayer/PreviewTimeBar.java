// Stand-in for previewseekbar-exoplayer's PreviewTimeBar (not served by the registry): only the
// members this app calls. It is ExoPlayer's DefaultTimeBar that, while the user scrubs, asks its
// PreviewLoader for the position, shows its preview frame (the layout's `previewFrameLayout`
// attribute) and tells its preview listeners.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.github.rubensousa.previewseekbar.PreviewView;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

import java.util.ArrayList;

public class PreviewTimeBar extends DefaultTimeBar implements PreviewView {

    private final ArrayList<OnPreviewChangeListener> listeners = new ArrayList<>();
    private PreviewLoader previewLoader;
    private long duration;
    private final int previewFrameId;

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("previewFrameLayout", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        previewFrameId = a.getResourceId(0, View.NO_ID);
        a.recycle();
        // The bar listens to its own scrubbing.
        addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                showPreviewFrame(View.VISIBLE);
                loadPreview(position);
                for (OnPreviewChangeListener listener : listeners) {
                    listener.onStartPreview(PreviewTimeBar.this, (int) position);
                }
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                loadPreview(position);
                for (OnPreviewChangeListener listener : listeners) {
                    listener.onPreview(PreviewTimeBar.this, (int) position, true);
                }
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                showPreviewFrame(View.GONE);
                for (OnPreviewChangeListener listener : listeners) {
                    listener.onStopPreview(PreviewTimeBar.this, (int) position);
                }
            }
        });
    }

    private void showPreviewFrame(int visibility) {
        View frame = getRootView().findViewById(previewFrameId);
        if (frame != null) {
            frame.setVisibility(visibility);
        }
    }

    private void loadPreview(long position) {
        if (previewLoader != null) {
            previewLoader.loadPreview(position, duration);
        }
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    @Override
    public void addOnPreviewChangeListener(OnPreviewChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        this.duration = duration;
    }
}
