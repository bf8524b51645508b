package de.mirorix.ar;

import android.graphics.Canvas;

/**
 * Circle centered on the local origin; draw() sets stroke, fill and color again on every call
 * because the Paint is shared by all helpers.
 */
public class Circle extends Shape
{
	/** The radius of the circle. */
	private float mRadius = 0;

	/** The width of the border. */
	private float mStrokeWidth = 0;

	/** A flag, indicating if the circle should be filled. */
	private boolean mIsFilled = false;

	/** The color, the circle should be drawn in. */
	private int mColor = 0;

//==============================================================================================================
//  Constructor
//==============================================================================================================

	/**
	 * @param radius - radius of the circle
	 * @param strokeWidth - width of the border
	 * @param isFilled - fill circle or not
	 * @param color - color of the circle
	 */
	public Circle(float radius, float strokeWidth, boolean isFilled, int color)
	{
		configure(radius, strokeWidth, isFilled, color);
	}

//==============================================================================================================
//  Methods
//==============================================================================================================

	/**
	 * @param radius - radius of the circle
	 * @param strokeWidth - width of the border
	 * @param isFilled - fill circle or not
	 * @param color - color of the circle
	 */
	public void configure(float radius, float strokeWidth, boolean isFilled, int color)
	{
		mRadius = radius;
		mStrokeWidth = strokeWidth;
		mIsFilled = isFilled;
		mColor = color;
	}
	
	/* (non-Javadoc)
	 * @see de.mirorix.ar.Shape#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		if (canvas == null) throw new NullPointerException();
		
		setStrokeWidth(mStrokeWidth);
		setFilled(mIsFilled);
		setColor(mColor);
		
		// Centered at (0, 0), so half of the circle lies at negative coordinates unless the canvas
		// is translated first.
		drawCircle(canvas, 0, 0, mRadius);
	}


//==============================================================================================================
//  Getter
//==============================================================================================================

	/* (non-Javadoc)
	 * @see de.mirorix.ar.Shape#getHeight()
	 */
	@Override
	public float getHeight()
	{
		// The reported size adds 15 to the diameter; e.g. radius 10 gives 35. This value sets the
		// pivot in drawShapeTransformed.
		return mRadius * 2 + 15;
	}

	/* (non-Javadoc)
	 * @see de.mirorix.ar.Shape#getWidth()
	 */
	@Override
	public float getWidth()
	{
		return mRadius * 2 + 15;
	}
}
