/*
 * Calls TrackingLauncher.openPoi with a bare Activity and a POI that has only a title.
 * Robolectric's record of startActivityForResult then shows which screen was started, with which
 * request code and which extras.
 */
package de.mirorix.tracking;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import de.mirorix.objects.TourOrPoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A POI without an icon name opens in the track recorder screen, for result 433, carrying the POI.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingLauncherTest {

	@Test
	public void poiWithoutIconOpensTheRecorder() {
		// A plain Activity is enough as host, because only the intent it is asked to start is
		// checked.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		TourOrPoi poi = new TourOrPoi();
		poi.setTitle("Runde");

		TrackingLauncher.openPoi(activity, poi);

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TrackingTabActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(433, started.requestCode);
		// The POI must travel as a parcelable under the key "ooi".
		assertNotNull(started.intent.getParcelableExtra("ooi"));
	}
}
