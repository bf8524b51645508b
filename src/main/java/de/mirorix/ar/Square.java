package de.mirorix.ar;

import android.graphics.Canvas;

/**
 * Fixed 2x2 rectangle centered on the origin, shared by every instance through static sizes.
 */
public class Square extends Shape
{
	/** The width for all squares. */
	private static int WIDTH = 2;

	/** The height for all squares. */
	private static int HEIGHT = 2;

	/** The color, the square should be drawn in. */
	private int color = 0;

	/** A flag if the square should be filled or not. */
	private boolean filled = false;

	public Square(final int color, final boolean filled)
	{
		super();
		
		configure(color, filled);
	}

	public void configure(final int color, final boolean filled)
	{
		this.color = color;
		this.filled = filled;
	}

	/**
	 * Draws a rectangle centered on the origin.
	 *
	 * @see de.mirorix.ar.Shape#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(final Canvas canvas)
	{
		if (canvas == null) throw new NullPointerException();

		setFilled(filled);
		setColor(color);

		// Integer division: -2 / 2 = -1, so the rectangle spans -1 to 1 on both axes.
		drawRect(canvas, -WIDTH / 2, -HEIGHT / 2, WIDTH, HEIGHT);
	}

	/**
	 * @see de.mirorix.ar.Shape#getWidth()
	 */
	@Override
	public float getWidth()
	{
		return WIDTH;
	}

	/**
	 * @see de.mirorix.ar.Shape#getHeight()
	 */
	@Override
	public float getHeight()
	{
		return HEIGHT;
	}
}
