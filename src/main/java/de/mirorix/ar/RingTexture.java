package de.mirorix.ar;

import android.graphics.Canvas;

/**
 * Disc or ring of the given radius centred on the local origin.
 */
public class RingTexture extends Shape {

	private int color = 0;
	private float radius = 0;
	private boolean filled = false;

	public RingTexture(int color, float radius, boolean filled) {
		this.color = color;
		this.radius = radius;
		this.filled = filled;
	}

	@Override
	public void draw(Canvas canvas) {
		if (canvas == null) throw new NullPointerException();

		setFilled(filled);
		setColor(color);
		drawCircle(canvas, 0, 0, radius);
	}

	@Override
	public float getWidth() {
		return radius * 2;
	}

	@Override
	public float getHeight() {
		return radius * 2;
	}
}
