/*
 * Draws a compass overlay on a canvas each frame: a background ring, a heading ring turned by the
 * current azimuth, two fixed lines at the edges of the camera's view angle, and a heading label.
 * Sprites and points are static and built lazily on first use, so every instance shares them. The
 * radius of whichever instance first builds a sprite fixes that sprite's size. Later layers paint
 * over earlier ones, so the label ends on top.
 */
package de.mirorix.ar;

import android.graphics.Canvas;
import android.graphics.Color;

import com.zendelix.format2.CompassFormatter;

import de.mirorix.application.MyApplication;
import de.mirorix.format.FormatterFactory;

public class ArOverlayRenderer {
    private static final int lineColor = Color.argb(150, 255, 255, 255);
    private static final int ringColor = Color.argb(125, 55, 55, 55);

    private static final int labelColor = Color.rgb(255, 255, 255);

    private static Point2D northPoint = null;
    private static Point2D southPoint = null;
    private static SpriteDrawable northMarker = null;
    private static SpriteDrawable southMarker = null;

    private static SpriteDrawable ringDrawable = null;
    private static RadiusOverlay ringSource = null;
    private static SpriteDrawable ringSprite = null;

    private static LabelOverlay labelSource = null;
    private static SpriteDrawable labelSprite = null;

    /**
     * Ring radius in pixels, 48 scaled by density; e.g. a density of 2.0 gives 96.
     */
    private float radius;

    private CompassFormatter unitFormatter = FormatterFactory.getInstance(MyApplication.getAppContext()).getCompassFormatter();

    public ArOverlayRenderer(float scaledDensity) {
        this.radius = 48.0F * scaledDensity;
        if (northPoint == null) {
            northPoint = new Point2D();
        }
        if (southPoint == null) {
            southPoint = new Point2D();
        }
    }

    public void draw(Canvas canvas) {
        if (canvas == null) throw new NullPointerException();
        // Refreshes ArState from the location source first, so the ring rotation and the label
        // read the same azimuth in this frame.
        ArState.update(ArLocationSource.getInstance());
        if (AugmentedReality.sDebug) {
            // In debug mode the whole overlay is moved 5 pixels in from the bottom-left corner and
            // turned 90 degrees counterclockwise; restore undoes both after drawing.
            canvas.save();
            canvas.translate(5.0F, canvas.getHeight() - 5);
            canvas.rotate(-90.0F);
        }
        this.drawRing(canvas);
        this.drawHeadingRing(canvas);
        this.drawMarkers(canvas);
        this.drawHeadingLabel(canvas);
        if (AugmentedReality.sDebug) {
            canvas.restore();
        }
    }

    private void drawRing(Canvas canvas) {
        if (canvas == null) throw new NullPointerException();
        if (ringDrawable == null) {
            // Built only once, using the same 15 and 30 pixel offsets plus the radius that the
            // view-angle lines use as their centre.
            RingTexture drawable = new RingTexture(ringColor, this.radius, true);
            ringDrawable = new SpriteDrawable(drawable,
                    15.0F + this.radius,
                    30.0F + this.radius,
                    0.0F,
                    1.0F);
        }
        ringDrawable.draw(canvas);
    }

    private void drawHeadingRing(Canvas canvas) {
        if (canvas == null) throw new NullPointerException();

        if (ringSource == null) {
            ringSource = new RadiusOverlay(this.radius);
        }
        if (ringSprite == null) {
            // Passes the negated azimuth, so the ring turns opposite to the device heading, e.g. a
            // heading of 90 gives -90; set reuses the sprite on later frames.
            ringSprite = new SpriteDrawable(ringSource, 15.0F, 30.0F, -ArState.getAzimuth(), 1.0F);
        } else {
            ringSprite.set(ringSource, 15.0F, 30.0F, -ArState.getAzimuth(), 1.0F);
        }
        ringSprite.draw(canvas);
    }

    private void drawMarkers(Canvas canvas) {
        if (canvas == null) throw new NullPointerException();
        // Point2D.rotate works in radians, so viewAngle is used as radians here.
        float lookHorizon = -CameraModel.viewAngle;
        if (northMarker == null) {
            // Starts one radius straight up from the origin, rotates by the negative half angle,
            // shifts to the centre (radius+15, radius+30) and keeps the offset from that centre as
            // the line vector; e.g. with a zero angle and radius 96 the line is (0, -96), straight
            // up.
            northPoint.set(0.0F, -this.radius);
            northPoint.rotate(lookHorizon / 2.0F);
            northPoint.translate(this.radius + 15.0F, this.radius + 30.0F);
            float deltaX = northPoint.getX() - (this.radius + 15.0F);
            float deltaY = northPoint.getY() - (this.radius + 30.0F);
            Line northLine = new Line(lineColor, deltaX, deltaY);
            northMarker = new SpriteDrawable(northLine,
                    this.radius + 15.0F,
                    this.radius + 30.0F,
                    0.0F,
                    1.0F);
        }
        northMarker.draw(canvas);
        if (southMarker == null) {
            southPoint.set(0.0F, -this.radius);
            // Same construction with the positive half angle, giving the line on the other side of
            // the view.
            southPoint.rotate(CameraModel.viewAngle / 2.0F);
            southPoint.translate(this.radius + 15.0F, this.radius + 30.0F);
            float deltaX = southPoint.getX() - (this.radius + 15.0F);
            float deltaY = southPoint.getY() - (this.radius + 30.0F);
            Line southLine = new Line(lineColor, deltaX, deltaY);
            southMarker = new SpriteDrawable(southLine,
                    this.radius + 15.0F,
                    this.radius + 30.0F,
                    0.0F,
                    1.0F);
        }
        southMarker.draw(canvas);
    }

    private void drawHeadingLabel(Canvas canvas) {
        if (canvas == null) throw new NullPointerException();
        // Truncates the azimuth to whole degrees, e.g. 93.7 is shown as "93° " followed by the
        // formatter's bearing text.
        int heading = (int) ArState.getAzimuth();
        String headingStr = heading + "\u00b0 " + this.unitFormatter.formatBearing(heading);
        this.drawLabel(canvas, headingStr, this.radius + 15.0F, 20.0F, true);
    }

    private void drawLabel(Canvas canvas, String text, float x, float y, boolean outline) {
        if (canvas == null || text == null) throw new NullPointerException();
        // The shared label and its sprite are rewritten on each call and drawn at once, so
        // changing text needs no new objects per frame.
        if (labelSource == null) {
            labelSource = new LabelOverlay(text, labelColor, 12, outline);
        } else {
            labelSource.setLabel(text, labelColor, 12, outline);
        }
        if (labelSprite == null) {
            labelSprite = new SpriteDrawable(labelSource, x, y, 0.0F, 1.0F);
        } else {
            labelSprite.set(labelSource, x, y, 0.0F, 1.0F);
        }
        labelSprite.draw(canvas);
    }

}
