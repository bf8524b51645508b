/*
 * Draws a text label centred on the shape's origin, optionally over a translucent grey box with a
 * white border.
 */
package de.mirorix.ar;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * represents a drawable label on the screen 
 */
public class LabelOverlay extends Shape {

	private String text = null;
	private int xOffset = 0, yOffset = 0;
	private float textWidth = 0, textHeight = 0;
	private boolean withBackground = false;
	
	
	public LabelOverlay(String text, int xOffset, int yOffset, boolean useBackground) {
		setLabel(text, xOffset, yOffset, useBackground);
	}
	
	
	public void setLabel(String text, int xOffset, int yOffset, boolean useBackground) {
		// Null text is rejected before the text is measured.
		if (text == null) throw new NullPointerException();
		
		this.text = text;
		this.withBackground = useBackground;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		// The measured width gets 8 units of padding and ascent plus descent gets 4. For example,
		// text measuring 50 gives a width of 58. These sizes set both the box and the values
		// returned by getWidth and getHeight.
		this.textWidth = measureText(text) + 8;
		this.textHeight = (getAscent() + getDescent()) + 4;
	}
	
	
	/*=============================================================================================
	 * CALLBACK METHODS
	 *===========================================================================================*/ 
	@Override
	public void draw(Canvas canvas) {
		if (canvas == null || text == null) throw new NullPointerException();
		
		setColor(xOffset);
		setTextSize(yOffset);
		
		if (withBackground) {
			setColor(Color.argb(125, 55, 55, 55));
			setFilled(true);
			// The filled box is drawn first and the outline second in the same bounds, so the
			// border lies on top.
			drawRect(canvas, -(textWidth/2), -(textHeight/2), textWidth, textHeight);

			setColor(Color.rgb(255, 255, 255));
			setFilled(false);
			drawRect(canvas, -(textWidth/2), -(textHeight/2), textWidth, textHeight);
		}

		// The 4 and 2 offsets place the text inside the padding added in setLabel.
		drawText(canvas, 4-(textWidth/2), (2+getAscent())-(textHeight/2), text);
	}

	
	@Override
	public float getWidth() {
		return textWidth;
	}

	
	@Override
	public float getHeight() {
		return textHeight;
	}
	
	
}
