package de.mirorix.tools;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.sensor.OrientationSensor;

import de.mirorix.activities.BaseActivity;
import de.mirorix.links.IntentHeaderHelper;

/**
 * Measures the slope angle: the device laid on the slope (screen up) shows the angle between its
 * plane and the horizontal.
 */
public class SlopeAngleActivity extends BaseActivity implements OrientationSensor.OrientationListener {

	private OrientationSensor orientationSensor;
	private TextView angleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Hangneigung));
		angleView = new TextView(this);
		angleView.setTextSize(48);
		angleView.setGravity(Gravity.CENTER);
		setContentView(angleView);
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
		if (Math.abs(roll) > 90) {
			// screen facing down
			angleView.setText(R.string.Hangneigungsmesser_Keine_aufrechte_Position);
			return;
		}
		double tilt = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(pitch)) * Math.cos(Math.toRadians(roll))));
		angleView.setText(Math.round(tilt) + "°");
	}
}
