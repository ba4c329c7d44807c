// Stand-in for previewseekbar's PreviewLoader (not served by the registry): only the members this
// app calls.
package com.github.rubensousa.previewseekbar;

/** Loads the preview picture for a position while the user scrubs. */
public interface PreviewLoader {
    void loadPreview(long currentPosition, long max);
}
