package de.mirorix.tools;

import com.zendelix.eggental.R;

/**
 * Shows the heading of the device in degrees and as compass direction.
 */
public class CompassActivity extends OrientationToolActivity {

	private static final String[] DIRECTIONS = {"N", "NO", "O", "SO", "S", "SW", "W", "NW"};

	@Override
	protected int getTitleResId() {
		return R.string.Kompass;
	}

	@Override
	public void onOrientationChanged(int heading, float pitch, float roll, int accuracy) {
		valueView.setText(heading + "° " + DIRECTIONS[((heading + 22) % 360) / 45]);
	}
}
