/*
 * Adds an icon and an id to the plain AR point. The icon, scaled to 32 dp square, is centred one
 * icon height above the label's centre. The base class then draws the label, and the hit area is
 * widened to cover both. Callers use getObjectId to find the tour or POI that a touched marker
 * stands for.
 */
package de.mirorix.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * An AR point standing for a tour or POI: its icon above the title, and the object's id.
 */
public class ArMarker extends ArPoi {

	private final String objectId;
	private final BitmapShape icon;
	private SpriteDrawable iconSprite = null;

	public ArMarker(Context context, String title, double latitude, double longitude, double altitude, int color, Bitmap icon, String objectId) {
		super(title, latitude, longitude, altitude, color);
		this.objectId = objectId;

		// Example: at density 2 the icon is 64 px square; the cast drops any fraction.
		int size = (int) (32 * context.getResources().getDisplayMetrics().density);
		this.icon = new BitmapShape(icon, size, size);
	}

	public String getObjectId() {
		return objectId;
	}

	@Override
	protected void drawAt(Canvas canvas, float x, float y) {
		float iconY = y - icon.getHeight();
		if (iconSprite == null) iconSprite = new SpriteDrawable(icon, x, iconY, 0, 1);
		else iconSprite.set(icon, x, iconY, 0, 1);
		iconSprite.draw(canvas);

		// Runs after the icon, so the label is painted over it, and it puts the label's area into
		// the bounds that draw has just emptied. The union below then extends that area to cover
		// the icon.
		super.drawAt(canvas, x, y);
		bounds.union(x - icon.getWidth() / 2, iconY - icon.getHeight() / 2, x + icon.getWidth() / 2, iconY + icon.getHeight() / 2);
	}
}
