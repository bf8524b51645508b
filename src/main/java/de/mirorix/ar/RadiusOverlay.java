/*
 * Draws a square marker for each POI in ArState whose horizontal offset, after scaling by the map
 * scale, falls inside a circle of the given radius. The shape measures twice the radius in each
 * direction.
 */
package de.mirorix.ar;

import android.graphics.Canvas;

/**
 * draws map items within a radius around the user
 */
public class RadiusOverlay extends Shape {

	private float radius = 0;
	private final float[] tmpVector = new float[3];
	private Square labelFrame = null;
	private SpriteDrawable labelOverlay = null;
	
	
	public RadiusOverlay(float radius) {
		this.radius = radius;
	}

	
	/*=============================================================================================
	 * CALLBACK METHODS
	 *===========================================================================================*/ 
	@Override
	public void draw(Canvas canvas) {
		if (canvas == null) throw new NullPointerException();
		
		// Offsets are divided by this factor. For example, radius 50 and map scale 1 give 20, so a
		// POI 400 units away is drawn 20 from the centre.
		float scaleFactor = (1000 * ArState.getMapScale()) / radius;
		float distX, distY;
		
		for (ArPoi poi : ArState.getPois()) {
			
			poi.getPosition().copyTo(tmpVector);
			
			// use 2-dimensional offsets
			distX = tmpVector[0] / scaleFactor;
			distY = tmpVector[2] / scaleFactor;
			
			// Comparing squared distances avoids a square root; points exactly on the rim are
			// excluded.
			if ((distX*distX + distY*distY) < (radius*radius)) {
				// A single Square and a single SpriteDrawable are reused and reconfigured for each
				// POI in the loop.
				if (labelFrame == null) labelFrame = new Square(poi.getColor(), true);
				else labelFrame.configure(poi.getColor(), true);
				
				// Adding the radius moves the origin from the circle's centre to the shape's
				// top-left corner.
				if (labelOverlay == null) labelOverlay = new SpriteDrawable(labelFrame, radius + distX - 1, radius + distY - 1, 0, 1);
				else labelOverlay.configure(labelFrame, radius + distX - 1, radius + distY - 1, 0, 1);
				
				labelOverlay.draw(canvas);
			}
		}
	}

	
	@Override
	public float getWidth() {
		return radius*2;
	}

	
	@Override
	public float getHeight() {
		return radius*2;
	}
	
	
}
