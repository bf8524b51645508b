/*
 * Holds one shape and its placement and hands both to the shape's own transformed drawing. set and
 * configure do the same thing, and callers reuse an instance by updating it on each frame.
 */
package de.mirorix.ar;

import android.graphics.Canvas;

/**
 * A shape placed on the screen: moved to (x, y), turned by a rotation in degrees around its centre
 * and scaled.
 */
public class SpriteDrawable {

	private Shape shape = null;
	private float x = 0, y = 0, rotation = 0, scale = 1;

	public SpriteDrawable(Shape shape, float x, float y, float rotation, float scale) {
		set(shape, x, y, rotation, scale);
	}

	public void set(Shape shape, float x, float y, float rotation, float scale) {
		// Rejected here so that draw never meets a null shape.
		if (shape == null) throw new NullPointerException();

		this.shape = shape;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.scale = scale;
	}

	public void configure(Shape shape, float x, float y, float rotation, float scale) {
		set(shape, x, y, rotation, scale);
	}

	public void draw(Canvas canvas) {
		if (canvas == null) throw new NullPointerException();

		// The shape is passed to its own method, so all of the transform work happens inside
		// Shape.
		shape.drawShapeTransformed(canvas, shape, x, y, rotation, scale);
	}
}
