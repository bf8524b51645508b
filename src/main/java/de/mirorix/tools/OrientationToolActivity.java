/*
 * Base of the orientation tool screens. onCreate builds one large centred TextView and creates the
 * sensor. onResume starts updates with this activity as the listener, and onPause stops them.
 * Subclasses only supply the title and turn each onOrientationChanged callback into text in
 * valueView.
 */
package de.mirorix.tools;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zendelix.framework.sensor.OrientationSensor;

import de.mirorix.activities.BaseActivity;
import de.mirorix.links.IntentHeaderHelper;

/**
 * A tool screen showing one value of the device orientation in large text; the orientation
 * sensor runs while the screen is resumed.
 */
public abstract class OrientationToolActivity extends BaseActivity implements OrientationSensor.OrientationListener {

	private OrientationSensor orientationSensor;
	protected TextView valueView;

	/** The title shown when the intent brings none. */
	protected abstract int getTitleResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, getTitleResId()));
		valueView = new TextView(this);
		valueView.setTextSize(48);
		valueView.setGravity(Gravity.CENTER);
		setContentView(valueView);
		// The sensor is created after valueView exists, and updates only begin in onResume, so no
		// callback can reach a missing view.
		orientationSensor = OrientationSensor.create(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		orientationSensor.startOrientationUpdates(this);
	}

	@Override
	protected void onPause() {
		// Updates are stopped before super.onPause, so the listener is detached before the
		// activity leaves the foreground.
		orientationSensor.stopOrientationUpdates(this);
		super.onPause();
	}
}
