/*
 * Holds a place's coordinates, its offset and distance from the user, and the screen area where it
 * was last drawn. updatePosition has to run before draw or any sorting means anything, because it
 * fills the offset that draw projects through ArLocationSource and the distance used for ordering.
 * draw projects with a pinhole model and records the drawn area in bounds. hitTest reads bounds
 * under the same lock, so a touch never sees a half-updated area.
 */
package de.mirorix.ar;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Location;

/**
 * A point shown in the AR view: a titled place with altitude, drawn as a label where it appears in
 * the camera image.
 */
public class ArPoi {

	private final String title;
	private final int color;
	private final PhysicalLocation location = new PhysicalLocation();

	/** offset from the user in metres: x east, y up, z south */
	private final Vector3f position = new Vector3f();
	/**
	 * volatile, so a distance written by updatePosition on one thread is seen by readers on
	 * another.
	 */
	private volatile double distance = 0;

	/**
	 * Scratch space for the point's camera coordinates, reused on every draw.
	 */
	private final float[] camera = new float[3];
	/** screen area of the last drawing, empty while not drawn */
	protected final RectF bounds = new RectF();
	private LabelOverlay label = null;
	private SpriteDrawable labelSprite = null;

	public ArPoi(String title, double latitude, double longitude, double altitude, int color) {
		this.title = title;
		this.color = color;
		this.location.setCoordinates(latitude, longitude, altitude);
	}

	public String getTitle() {
		return title;
	}

	public int getColor() {
		return color;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public double getAltitude() {
		return location.getAltitude();
	}

	/** metres from the user's location */
	public double getDistance() {
		return distance;
	}

	public Vector3f getPosition() {
		return position;
	}

	/** Places the point relative to the user. */
	public void updatePosition(Location user) {
		PhysicalLocation.computeOffset(user, location, position);
		float[] results = new float[1];
		// Measured between latitude and longitude only, so altitude does not affect the distance
		// used for sorting and range checks.
		Location.distanceBetween(user.getLatitude(), user.getLongitude(), getLatitude(), getLongitude(), results);
		distance = results[0];
	}

	/** Whether (x, y) lies on the point as last drawn. */
	public boolean hitTest(float x, float y) {
		synchronized (bounds) {
			return bounds.contains(x, y);
		}
	}

	/**
	 * Draws the point where it appears on a view with the given centre and focal length (pixels);
	 * a point behind the camera is not drawn.
	 */
	public void draw(Canvas canvas, float centreX, float centreY, float focalLength) {
		ArLocationSource.getInstance().toCamera(position, camera);
		synchronized (bounds) {
			// Emptied first, so a point that is behind the camera in this frame cannot be hit at
			// its old place.
			bounds.setEmpty();
			// A depth of zero or less is at or behind the camera plane; returning here also avoids
			// dividing by zero.
			if (camera[2] <= 0) return;

			// Example: camera (2, -1, 10) with focal length 540 and centre (540, 960) lands at x =
			// 540 + 108 = 648 and y = 960 - 54 = 906.
			float x = centreX + focalLength * camera[0] / camera[2];
			float y = centreY + focalLength * camera[1] / camera[2];
			drawAt(canvas, x, y);
		}
	}

	/** Draws the title centred on (x, y) and keeps its area for hitTest. */
	protected void drawAt(Canvas canvas, float x, float y) {
		// Built once with the fixed title and colour and reused on later draws.
		if (label == null) label = new LabelOverlay(title, color, 14, true);
		if (labelSprite == null) labelSprite = new SpriteDrawable(label, x, y, 0, 1);
		else labelSprite.set(label, x, y, 0, 1);
		labelSprite.draw(canvas);

		// union rather than set, so a subclass can add its own parts to the same area after
		// calling this method.
		bounds.union(x - label.getWidth() / 2, y - label.getHeight() / 2, x + label.getWidth() / 2, y + label.getHeight() / 2);
	}
}
