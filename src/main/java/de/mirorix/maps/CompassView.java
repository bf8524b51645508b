/*
 * Draws a compass bitmap centered on a translucent dark background and rotated by an angle set
 * from outside, which takes effect on the next draw.
 */
package de.mirorix.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.ImageUtils;

public class CompassView extends View {
    private Paint paint;
    private Bitmap compassBitmap;
    private float bitmapOffset;
    /**
     * NaN until the first setCompassRotation, which means draw unrotated.
     */
    private float compassRotation = Float.NaN;

    public CompassView(Context context) {
        super(context);

        initPaint();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        if (compassBitmap == null) {
            // Size comes from the smaller side, so a 400x800 view gives 0.7 * 400 = 280. The
            // bitmap is decoded only once, so later size changes keep this scale.
            float scale = canvasWidth < canvasHeight ? 0.7f * canvasWidth : 0.6f * canvasHeight;

            compassBitmap = ImageUtils.decodeScaledBitmap(getContext(), R.drawable.kompass, scale, scale);
            // Half the size, negated, so the bitmap centers on the origin after the translate
            // below, for example -140 for 280.
            bitmapOffset = -scale / 2.0f;
        }

        canvas.translate(canvasWidth / 2, canvasHeight / 2);

        // Background
        canvas.drawARGB(70, 0, 0, 0);

        // Compass
        if (!Float.isNaN(compassRotation)) {
            // Angle in degrees, turning about the view center.
            canvas.rotate(compassRotation);
        }
        canvas.drawBitmap(compassBitmap, bitmapOffset, bitmapOffset, paint);
    }

    public void setCompassRotation(float value) {
        this.compassRotation = value;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }
}
