package de.mirorix.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Base for drawable shapes; every drawing helper goes through one Paint per instance, so style,
 * color and stroke set by a subclass's draw() carry over to later calls on the same object.
 */
public abstract class Shape
{
	/** The paint for drawing any shape. */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Default constructor.
	 */
	public Shape()
	{
		// The field initializer runs before this body, so paint is never null here and this block
		// never runs; the anti-aliased Paint keeps its defaults.
		if (paint == null)
		{
			paint = new Paint();
			paint.setTextSize(16);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.STROKE);
		}
	}
	

//==============================================================================================================
//  Methods
//==============================================================================================================

	/**
	 * A shape can be a rectangle, line or circle 
	 * @param fillType - shape is filled with color or not
	 */
	public void setFilled(boolean fillType)
	{
		if(fillType)
			paint.setStyle(Paint.Style.FILL);
		else paint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * @param color - the color for any shape
	 */
	public void setColor(int color)
	{
		paint.setColor(color);
	}
	
	/**
	 * @param width - line width for any shape
	 */
	public void setStrokeWidth(float width)
	{	
		paint.setStrokeWidth(width);
	}
	
	/**
	 * @param text - the string to measure
	 */
	public float measureText(String text)
	{
		if (text == null) throw new NullPointerException();
		return paint.measureText(text);
	}
	
	/**
	 * Returns the ascent of the font as a positive value.
	 */
	public float getAscent()
	{
		// Paint.ascent() is negative (above the baseline), so it is negated; e.g. -12 becomes 12.
		return -paint.ascent();
	}
	
	/**
	 * Returns the descent of the font.
	 */
	public float getDescent()
	{
		return paint.descent();
	}
	
	/**
	 * @param fontSize - font size for any shape
	 */
	public void setTextSize(float fontSize)
	{
		paint.setTextSize(fontSize);
	}

	/**
	 * @param canvas - the canvas on which the line will be drawn
	 * @param startX - x coordinate
	 * @param startY - y coordinate
	 * @param stopX - x coordinate
	 * @param stopY - y coordinate
	 */
	public void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY)
	{
		if (canvas == null) throw new NullPointerException();
		
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	/**
	 * @param canvas - the canvas on which the rectangle will be drawn
	 * @param left - left edge of rectangle
	 * @param top - top edge of rectangle
	 * @param width - width of rectangle
	 * @param height - height of rectangle
	 */
	public void drawRect(Canvas canvas, float left, float top, float width, float height)
	{	
		if (canvas == null) throw new NullPointerException();
		
		// Converts width and height to the right and bottom edges; e.g. left 10, width 4 gives
		// right 14.
		canvas.drawRect(left, top, left + width, top + height, paint);
	}

	/**
	 * @param canvas - the canvas on which the bitmap will be drawn
	 * @param x - left coordinate of the bitmap to be drawn at
	 * @param y - top coordinate of the bitmap to be drawn at
	 */
	public void drawBitmap(Canvas canvas, Bitmap image, float x, float y)
	{
		if (canvas == null || image == null) throw new NullPointerException();
		
		canvas.drawBitmap(image, x, y, paint);
	}

	/**
	 * @param canvas - the canvas on which the circle will be drawn
	 * @param cx - x coordinate of the center of the circle
	 * @param cy - y coordinate of the center of the circle
	 * @param radius - radius of the circle
	 */
	public void drawCircle(Canvas canvas, float cx, float cy, float radius)
	{
		if (canvas == null) throw new NullPointerException();
		
		canvas.drawCircle(cx, cy, radius, paint);
	}

	/**
	 * @param canvas - the canvas on which the text will be drawn
	 * @param x - left coordinate of the text to be drawn at
	 * @param y - baseline coordinate of the text to be drawn at
	 * @param text - text to be drawn
	 */
	public void drawText(Canvas canvas, float x, float y, String text)
	{
		if (canvas == null || text == null) throw new NullPointerException();
		
		canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * @param canvas - the canvas on which the shape will be drawn
	 * @param shape - the shape to be drawn
	 * @param x - x coordinate
	 * @param y - y coordinate
	 * @param scale - scale factor for the shape size. 1.0 will be normal size.
	 * @param rotation - rotation angle in degree. For angle in radian use "Math.toDegrees()" to convert radian to degree
	 */
	public void drawShapeTransformed(Canvas canvas, Shape shape, float x, float y, float rotation, float scale)
	{
		if (canvas == null || shape == null) throw new NullPointerException();
		
		// Every transform below is undone by the matching restore(), so later drawing on this
		// canvas is unaffected.
		canvas.save();
		
		// Steps apply to the shape's points in reverse order: shift by half its size, scale,
		// rotate, then move by half its size plus (x, y). A 20x20 shape at (5, 5) therefore turns
		// around (15, 15).
		canvas.translate(shape.getWidth()/2 + x, shape.getHeight()/2 + y);
		canvas.rotate(rotation);
		canvas.scale(scale, scale);
		// Only this instance's paint is used by the shape argument's own draw(); this receiver's
		// paint is untouched.
		canvas.translate(-shape.getWidth()/2, -shape.getHeight()/2);
		
		shape.draw(canvas);
		
		canvas.restore();
	}
	
	/**
	 * Method to be implemented to draw a shape on a given canvas.
	 * @param canvas - the canvas on which the shape will be drawn.
	 */
	public abstract void draw(Canvas canvas);
	

//==============================================================================================================
//  Getter
//==============================================================================================================

	/**
	 * Method to be implemented, which will retrieve the current width of the shape.
	 *
	 * @return - the width of the shape
	 */
	public abstract float getWidth();

	/**
	 * Method to be implemented, which will retrieve the current height of the shape.
	 *
	 * @return - the height of the shape
	 */
	public abstract float getHeight();

}
