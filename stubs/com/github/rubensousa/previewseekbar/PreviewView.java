// Stand-in for previewseekbar's PreviewView (not served by the registry): only the members this
// app calls.
package com.github.rubensousa.previewseekbar;

/** A seek bar that reports when the user previews a position. */
public interface PreviewView {

    /** Told when a preview starts, moves and stops. Positions are in milliseconds. */
    interface OnPreviewChangeListener {
        void onStartPreview(PreviewView previewView, int progress);

        void onStopPreview(PreviewView previewView, int progress);

        void onPreview(PreviewView previewView, int progress, boolean fromUser);
    }

    void addOnPreviewChangeListener(OnPreviewChangeListener listener);
}
