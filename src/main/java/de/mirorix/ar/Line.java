package de.mirorix.ar;

import android.graphics.Canvas;

/**
 * Line from the local origin to (mEndX, mEndY) in the given color; stroke width is whatever the
 * shared Paint already holds.
 */
public class Line extends Shape
{
	/** The color, the line should be drawn in. */
	private int mColor = 0;

	/** The x coordinate of the end point of the line. */
	private float mEndX = 0;

	/** The y coordinate of the end point of the line. */
	private float mEndY = 0;

//==============================================================================================================
//  Constructor
//==============================================================================================================

	/**
	 * @param color - color of the line
	 * @param endX - x coordinate of the end point of the line
	 * @param endY - y coordinate of the end point of the line
	 */
	public Line(int color, float endX, float endY)
	{
		configure(color, endX, endY);
	}

//==============================================================================================================
//  Methods
//==============================================================================================================

	/**
	 * @param color - color of the line
	 * @param endX - x coordinate of the endpoint of the line
	 * @param endY - y coordinate of the endpoint of the line
	 */
	public void configure(int color, float endX, float endY)
	{
		mColor = color;
		mEndX = endX;
		mEndY = endY;
	}

	/**
	 * Draws a line from the origin to the end point.
	 *
	 * @see de.mirorix.ar.Shape#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		if (canvas == null) throw new NullPointerException();

		// The Paint persists across calls, so the stroke style is forced again here in case a fill
		// was set earlier.
		setFilled(false);
		setColor(mColor);

		drawLine(canvas, 0, 0, mEndX, mEndY);
	}

//==============================================================================================================
//  Getter
//==============================================================================================================

	/**
	 * @see de.mirorix.ar.Shape#getHeight()
	 */
	@Override
	public float getHeight()
	{
		// Width and height are the signed end offsets; a line ending at negative coordinates
		// reports negative sizes, which moves the pivot in drawShapeTransformed.
		return mEndY;
	}

	/**
	 * @see de.mirorix.ar.Shape#getWidth()
	 */
	@Override
	public float getWidth()
	{
		return mEndX;
	}
}
