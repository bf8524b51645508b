/*
 * Shows the current coordinates, and the altitude when known, as text, and opens the phone dialer
 * with the emergency number. The position comes from the location tracker's last fix on resume and
 * is then updated by every coarse and fine fix while resumed. The call button shows a toast and
 * hands the number to the dialer.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.location.LocationTracker;

import java.util.Locale;

/**
 * Shows the current position as text (to tell the emergency centre) and dials the emergency
 * number.
 */
public class EmergencyCallActivity extends BaseActivity implements LocationTracker.LocationObserver {

	private static final String EMERGENCY_NUMBER = "112";

	private TextView positionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Notruf));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		positionView = new TextView(this);
		positionView.setTextSize(24);
		positionView.setGravity(Gravity.CENTER);
		layout.addView(positionView);
		Button callButton = new Button(this);
		callButton.setText(R.string.Notruffunktion);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(EmergencyCallActivity.this, R.string.Die_Verbindung_mit_der_Notrufzentrale_wird_hergestellt_, Toast.LENGTH_LONG).show();
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to start the call, and no call permission is needed.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + EMERGENCY_NUMBER)));
			}
		});
		layout.addView(callButton);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationTracker tracker = LocationTracker.getInstance();
		// Shows the last known fix at once. Without one the text stays empty until the first fix
		// arrives.
		if (tracker.hasLocation()) {
			showPosition(tracker.getLocation());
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
		// Coarse fixes are shown as well as fine ones, so some position appears as early as
		// possible.
		showPosition(l);
	}

	@Override
	public void onFineLocation(Location l) {
		showPosition(l);
	}

	private void showPosition(Location location) {
		String text = getString(R.string.Aktuelle_Position) + "\n"
				+ String.format(Locale.US, "%.5f N, %.5f E", location.getLatitude(), location.getLongitude());
		// The altitude line is added only when the fix has one, rounded to whole metres.
		if (location.hasAltitude()) {
			text += "\n" + getString(R.string.Hoehe_ueber_NN__) + Math.round(location.getAltitude()) + " m";
		}
		positionView.setText(text);
	}
}
