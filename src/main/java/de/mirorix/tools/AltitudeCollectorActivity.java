/*
 * Shows the stored climbed altitude against a goal taken from the intent, and offers to send the
 * result by mail once the goal is met. The screen owns its own collector, which runs only between
 * resume and pause and reports each new total back through the listener callback. The send
 * button's visibility is recomputed on every update.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;

/**
 * Shows the altitude climbed so far against the goal ("altitudeSum") and lets the user send the
 * result once the goal is reached. The title comes in "headerKey".
 */
public class AltitudeCollectorActivity extends BaseActivity implements AltitudeCollector.AltitudeListener {

	/**
	 * Each screen instance has its own collector. The total it adds to lives in the collection
	 * preferences, so it carries over between screens.
	 */
	private final AltitudeCollector collector = new AltitudeCollector();
	private TextView altitudeView;
	private Button sendButton;
	private int goal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("headerKey"));
		// Without an "altitudeSum" extra the goal is 500 metres.
		goal = getIntent().getIntExtra("altitudeSum", 500);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		altitudeView = new TextView(this);
		altitudeView.setTextSize(32);
		altitudeView.setGravity(Gravity.CENTER);
		layout.addView(altitudeView);
		sendButton = new Button(this);
		sendButton.setText(R.string.Senden);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult();
			}
		});
		layout.addView(sendButton);
		setContentView(layout);

		// The listener is added once here, while start and stop follow the resume/pause cycle, so
		// callbacks only arrive while the screen is resumed.
		collector.addListener(this);
		// Shows the stored total before any fix arrives, so earlier climbs are visible at once.
		showAltitude(Services.getCollectionPreferences().getCollectedAltitude());
	}

	@Override
	protected void onResume() {
		super.onResume();
		collector.start();
	}

	@Override
	protected void onPause() {
		collector.stop();
		super.onPause();
	}

	@Override
	public void onAltitudeCollected(int collectedAltitude) {
		showAltitude(collectedAltitude);
	}

	private void showAltitude(int collectedAltitude) {
		altitudeView.setText(getString(R.string.Bisher_gesammelt) + ": " + collectedAltitude + " / " + goal + " m");
		// The button appears once the total meets the goal: with a goal of 500, a total of 500
		// shows it and 499 hides it.
		sendButton.setVisibility(collectedAltitude >= goal ? View.VISIBLE : View.GONE);
	}

	private void sendResult() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, AppSettings.getAltitudeCollectorSubject());
		// The mail body is exactly the text shown, for example "…: 520 / 500 m".
		intent.putExtra(Intent.EXTRA_TEXT, altitudeView.getText().toString());
		startActivity(Intent.createChooser(intent, getString(R.string.Senden)));
	}
}
