/*
 * Draws a filled play or pause glyph sized to its bounds. showPlay and showPause set the shape
 * flag and ask for a redraw, and draw rebuilds the one shared path on every call.
 */
package com.video.player.hd.mxplayer.customizeUI;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A white play triangle or two pause bars, drawn within the bounds. The change is not animated.
 */
public class PlayPauseDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Starts as play, so a new drawable shows the triangle until showPause is called.
     */
    private boolean play = true;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void showPlay(boolean animate) {
        play = true;
        invalidateSelf();
    }

    public void showPause(boolean animate) {
        play = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        path.reset();
        if (play) {
            // The triangle points right: top-left corner, middle of the right edge, bottom-left
            // corner.
            path.moveTo(b.left, b.top);
            path.lineTo(b.right, b.exactCenterY());
            path.lineTo(b.left, b.bottom);
            path.close();
        } else {
            // Two bars, each a third of the width, with a third between them.
            float third = b.width() / 3f;
            // For a width of 30, third is 10, so the bars cover 0 to 10 and 20 to 30 from the left
            // edge.
            path.addRect(b.left, b.top, b.left + third, b.bottom, Path.Direction.CW);
            path.addRect(b.right - third, b.top, b.right, b.bottom, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because only the glyph's pixels are painted and setAlpha can fade them.
        return PixelFormat.TRANSLUCENT;
    }
}
