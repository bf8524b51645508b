/*
 * Smooths reported fix accuracy with a 25-sample moving average and skips fixes without accuracy.
 * getSmoothedAccuracy stays 0 until the first sample, and isReady waits until the average reports
 * it is filled.
 */
package de.mirorix.location;

import android.location.Location;

import com.zendelix.framework.sensor.MovingAverage;

public class AccuracyFilter {

	private MovingAverage filter;
	private float smoothedAccuracy;

	public AccuracyFilter() {
		filter = new MovingAverage(25);
	}

	public void update(Location location) {
		if (location != null && location.hasAccuracy()) {
			smoothedAccuracy = filter.addSample(location.getAccuracy());
		}
	}

	public boolean isReady() {
		return filter.isFilled();
	}

	public float getSmoothedAccuracy() {
		return smoothedAccuracy;
	}
}
