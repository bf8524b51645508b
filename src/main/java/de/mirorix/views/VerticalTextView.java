/*
 * Draws a TextView's text turned a quarter turn: clockwise by default, anticlockwise when the
 * vertical gravity is bottom. Measuring runs TextView with the width and height specs swapped and
 * then swaps the result, so the text lays out along the view's height. onDraw rotates the canvas
 * and draws the text layout into that rotated space. The direction is fixed at construction from
 * the gravity in effect then.
 */
package de.mirorix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView that can be rotated 90 deg. clockwise or anticlockwise.
 */
public class VerticalTextView extends TextView {

	/**
	 * the rotation direction
	 */
	private boolean rotatedClockwise;

	/**
	 * the constructor
	 * 
	 * @param context
	 */
	public VerticalTextView(final Context context) {
		super(context);
		normalizeGravity();
	}

	/**
	 * the constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public VerticalTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		normalizeGravity();
	}

	/**
	 * the constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public VerticalTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		normalizeGravity();
	}

	/**
	 * the constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 * @param defStyleRes
	 */
	@SuppressLint(value = "NewApi")
	public VerticalTextView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		normalizeGravity();
	}

	private void normalizeGravity() {
		final int gravity = getGravity();
		// Bottom gravity selects anticlockwise and is replaced by top, keeping the horizontal part
		// of the gravity.
		if (Gravity.isVertical(gravity)
				&& ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)) {
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
					| Gravity.TOP);
			rotatedClockwise = false;
		} else {
			rotatedClockwise = true;
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// For example, a 40 by 200 slot measures the text as 200 wide by 40 tall, and the swap
		// then reports 40 by 200.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();
		canvas.save();

		// Clockwise turns the canvas about the top right corner so lines run downward;
		// anticlockwise turns it about the bottom left corner so they run upward.
		if (rotatedClockwise) {
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}

		// Applies the padding offsets TextView would use, then draws the layout directly instead
		// of calling super.onDraw.
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
