/*
 * Shows the device's altitude in one large centred text view, fed by the shared location tracker.
 * On resume it shows the tracker's last fix at once, if there is one, and then registers for fine
 * fixes, each of which rewrites the text. Coarse fixes are ignored. On pause it passes itself to
 * the tracker's removeCoarseObserver before the platform pause runs.
 */
package de.mirorix.tools;

import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.location.LocationTracker;

/**
 * Shows the altitude above sea level of the GPS position (geoid corrected by the
 * {@link LocationTracker}).
 */
public class AltimeterActivity extends BaseActivity implements LocationTracker.LocationObserver {

	private TextView altitudeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Hoehenmesser));
		altitudeView = new TextView(this);
		altitudeView.setTextSize(32);
		altitudeView.setGravity(Gravity.CENTER);
		setContentView(altitudeView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationTracker tracker = LocationTracker.getInstance();
		// Shows the last known fix straight away, so the screen is not blank until the next fine
		// fix arrives.
		if (tracker.hasLocation()) {
			showAltitude(tracker.getLocation());
		}
		tracker.addFineObserver(this);
	}

	@Override
	protected void onPause() {
		LocationTracker.getInstance().removeCoarseObserver(this);
		super.onPause();
	}

	@Override
	public void onLocation(Location l) {
	}

	@Override
	public void onFineLocation(Location l) {
		showAltitude(l);
	}

	private void showAltitude(Location location) {
		// A fix without an altitude shows a fixed message instead of a number. With one, the value
		// is rounded to whole metres, so 512.6 appears as 513 m.
		if (location.hasAltitude()) {
			altitudeView.setText(getString(R.string.Hoehe_ueber_NN__) + Math.round(location.getAltitude()) + " m");
		} else {
			altitudeView.setText(R.string.Die_GPS_Koordinate_enthaelt_keine_Hoehe);
		}
	}
}
