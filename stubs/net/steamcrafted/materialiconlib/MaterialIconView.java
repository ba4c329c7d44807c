// Stand-in for materialiconlib's MaterialIconView (not served by the registry): only the members
// this app calls. Instead of an icon glyph it draws a short word, so it shows as a word button.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The word of the icon set with setIcon; null until then (the content description is shown). */
    private String word;

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /** Shows the icon's word instead of the content description. */
    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        word = icon.word;
        requestLayout();
        invalidate();
    }

    /** Colour of the word (white by default). */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private String getWord() {
        if (word != null) {
            return word;
        }
        CharSequence description = getContentDescription();
        return description == null ? "" : description.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(getWord())) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centre the word: the baseline sits half the text height below the middle.
        float x = getWidth() / 2f;
        float y = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(getWord(), x, y, paint);
    }
}
