/*
 * Shows the device heading through a compass layer whose view is the whole screen.
 */
package de.mirorix.tools;

import android.os.Bundle;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.maps.CompassLayer;

/**
 * Shows the heading of the device in the compass layer: the turning rose, the direction and the
 * degrees; the orientation sensor runs while the screen is resumed.
 */
public class CompassActivity extends BaseActivity {

	private CompassLayer compassLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(IntentHeaderHelper.headerTextOrResource(this, R.string.Kompass));
		compassLayer = new CompassLayer(this);
		setContentView(compassLayer.getView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layer's sensor listening is tied to the resume/pause pair, so it runs only while the
		// screen is visible.
		compassLayer.register();
	}

	@Override
	protected void onPause() {
		compassLayer.unregister();
		super.onPause();
	}
}
