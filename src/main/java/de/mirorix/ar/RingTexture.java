/*
 * Fixes the border width at zero and reorders the arguments for Circle's constructor.
 */
package de.mirorix.ar;

/**
 * Disc or ring of the given radius centred on the local origin: a {@link Circle} without border,
 * made with the arguments ArOverlayRenderer hands it.
 */
public class RingTexture extends Circle {

	public RingTexture(int color, float radius, boolean filled) {
		super(radius, 0, filled, color);
	}
}
