package de.mirorix.helpers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

/**
 * Span which draws filled rectangle behind and draws text at custom size
 * and color.
 *
 */

public class PaddedBackgroundSpan extends ReplacementSpan {

    private int backgroundColor;
    private int textColor;
    private float textScale;
    private float padding;

    /**
     * Filled in by getSize and reused by draw, so draw relies on getSize having run first for the
     * same text.
     */
    private Rect textBounds;

    /**
     * Creates new padded background span.
     *
     * @param backgroundColor Background color
     * @param textColor       Text color
     * @param textScale       Text scale
     * @param padding         Padding on the left and right of the rect.
     */
    public PaddedBackgroundSpan(
            int backgroundColor,
            int textColor,
            float textScale,
            float padding) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textScale = textScale;
        this.textBounds = new Rect();
        this.padding = padding;
    }

    @Override
    public int getSize(
            Paint paint,
            CharSequence charSequence,
            int start, int end,
            Paint.FontMetricsInt fontMetricsInt) {

        // Measure the text at the scaled size.
        float originalTextSize = paint.getTextSize();
        // The text is measured at the scaled size and the paint is restored afterwards, because
        // the paint is shared with the rest of the text.
        paint.setTextSize(textScale * originalTextSize);
        paint.getTextBounds(charSequence.toString(), start, end, textBounds);
        paint.setTextSize(originalTextSize);

        // The width is the scaled text width plus padding on both sides, e.g. 40 px text with 6 px
        // padding gives 52.
        return Math.round(textBounds.width() + (padding * 2));
    }

    @Override
    public void draw(
            Canvas canvas,
            CharSequence charSequence,
            int start, int end,
            float x,
            int top, int y, int bottom,
            Paint paint) {

        // Save original paint values.
        float originalTextSize = paint.getTextSize();
        Paint.Align originalTextAlign = paint.getTextAlign();
        int originalColor = paint.getColor();

        paint.setColor(backgroundColor);

        // The rectangle and the text are centred vertically on the line box, not on the text
        // baseline y.
        int verticalCenter = top + Math.round((bottom - top) / 2.0f);

        // Draw background rect.
        canvas.drawRect(
                x,
                verticalCenter - (textBounds.height() / 2) - padding,
                x + textBounds.width() + (padding * 2),
                verticalCenter + (textBounds.height() / 2) + padding,
                paint);

        // Draw text.
        float scaledTextSize = textScale * originalTextSize;
        paint.setTextSize(scaledTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);

        // With CENTER alignment, x marks the middle of the text, so this is the left edge plus
        // padding plus half the width.
        canvas.drawText(
                charSequence.subSequence(start, end).toString(),
                x + (textBounds.width() / 2) + padding,
                verticalCenter + (textBounds.height() / 2),
                paint);

        // Restore paint back to original values.
        paint.setTextSize(originalTextSize);
        paint.setTextAlign(originalTextAlign);
        paint.setColor(originalColor);
    }
}
