/*
 * Turns pitch and roll into the angle between the device plane and the horizontal, shown in whole
 * degrees; a screen facing down shows a message instead of a value.
 */
package de.mirorix.tools;

import com.zendelix.eggental.R;

/**
 * Measures the slope angle: the device laid on the slope (screen up) shows the angle between its
 * plane and the horizontal.
 */
public class SlopeAngleActivity extends OrientationToolActivity {

	@Override
	protected int getTitleResId() {
		return R.string.Hangneigung;
	}

	@Override
	public void onOrientationChanged(int heading, float pitch, float roll, int accuracy) {
		if (Math.abs(roll) > 90) {
			// screen facing down
			valueView.setText(R.string.Hangneigungsmesser_Keine_aufrechte_Position);
			return;
		}
		// cos(tilt) = cos(pitch) · cos(roll); e.g. pitch 30 and roll 0 give 30°, while pitch 30
		// and roll 30 give acos(0.75) ≈ 41°.
		double tilt = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(pitch)) * Math.cos(Math.toRadians(roll))));
		valueView.setText(Math.round(tilt) + "°");
	}
}
