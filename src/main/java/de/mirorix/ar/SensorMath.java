/*
 * One stateless step of an adaptive low-pass filter; the caller keeps the returned array and
 * passes it back as previous on the next reading.
 */
package de.mirorix.ar;

/**
 * Smoothing of sensor readings.
 */
public class SensorMath {

	/**
	 * Low-pass filter: a change below {@code low} is damped strongly (noise), a change above
	 * {@code high} is taken over at once (real movement), anything between is followed halfway.
	 *
	 * @param low      change below which a reading counts as noise
	 * @param high     change above which a reading is taken over at once
	 * @param current  the new reading
	 * @param previous the filtered previous reading
	 * @return a new array with the filtered values
	 */
	public static float[] filter(float low, float high, float[] current, float[] previous) {
		// previous must be at least as long as current; the result has current's length.
		float[] result = new float[current.length];
		for (int i = 0; i < current.length; i++) {
			float change = Math.abs(current[i] - previous[i]);
			float alpha;
			if (change < low) {
				alpha = 0.1f;
			} else if (change > high) {
				alpha = 1.0f;
			} else {
				alpha = 0.5f;
			}
			// Example: previous 10 and current 10.4 with low 1 give 10 + 0.1 * 0.4 = 10.04.
			result[i] = previous[i] + alpha * (current[i] - previous[i]);
		}
		return result;
	}
}
