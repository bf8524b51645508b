package de.mirorix.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws a stored scaled copy of a bitmap centered on the local origin.
 */
public class BitmapShape extends Shape
{

	private Bitmap mImage = null;
	
	/**
	 * @param image - image to draw
	 * @param width - width of image to draw
	 * @param height - height of image to draw
	 */
	public BitmapShape(Bitmap image, int width, int height)
	{
		setImage(image, width, height);
	}

	/**
	 * @param image - image to draw
	 * @param width - width of image to draw
	 * @param height - height of image to draw
	 */
	public void setImage(Bitmap image, int width, int height)
	{
		if (image == null) throw new NullPointerException();
		
		// Width and height come from the caller and are passed unchanged to createScaledBitmap.
		mImage = Bitmap.createScaledBitmap(image, width, height, true);
	}
	
	/**
	 * @see de.mirorix.ar.Shape#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		if (canvas == null || mImage == null) throw new NullPointerException();

		// Integer halves; an odd width of 5 gives an offset of -2, so the image sits one pixel
		// right of center.
		drawBitmap(canvas, mImage, -(mImage.getWidth() / 2), -(mImage.getHeight() / 2));
	}

	/**
	 * @see de.mirorix.ar.Shape#getHeight()
	 */
	@Override
	public float getHeight()
	{
		return mImage.getHeight();
	}

	/**
	 * @see de.mirorix.ar.Shape#getWidth()
	 */
	@Override
	public float getWidth()
	{
		return mImage.getWidth();
	}
}
