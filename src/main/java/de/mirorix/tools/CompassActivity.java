package de.mirorix.tools;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.sensor.OrientationSensor;

import de.mirorix.activities.BaseActivity;
import de.mirorix.links.IntentHeaderHelper;

/**
 * Shows the heading of the device in degrees and as compass direction.
 */
public class CompassActivity extends BaseActivity implements OrientationSensor.OrientationListener {

	private static final String[] DIRECTIONS = {"N", "NO", "O", "SO", "S", "SW", "W", "NW"};

	private OrientationSensor orientationSensor;
	private TextView headingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Kompass));
		headingView = new TextView(this);
		headingView.setTextSize(48);
		headingView.setGravity(Gravity.CENTER);
		setContentView(headingView);
		orientationSensor = OrientationSensor.create(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		orientationSensor.startOrientationUpdates(this);
	}

	@Override
	protected void onPause() {
		orientationSensor.stopOrientationUpdates(this);
		super.onPause();
	}

	@Override
	public void onOrientationChanged(int heading, float pitch, float roll, int accuracy) {
		headingView.setText(heading + "° " + DIRECTIONS[((heading + 22) % 360) / 45]);
	}
}
