/*
 * Seeds the home screen's launch counter at 8 and launches the home screen twice. The first launch
 * raises the counter to 9, and the second, the tenth, resets it to 0.
 */
package de.mirorix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.mirorix.activities.MainActivity;

import static org.junit.Assert.assertEquals;

/**
 * With ads in the flavour (include_admob), every tenth launch of the home screen asks for an
 * interstitial (the ad stand-in never fills one) and starts counting again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFullscreenManagerTest {

	@Test
	public void tenthLaunchAsksForAnAdAndRestartsTheCount() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class);
		// get() before setup returns the activity before onCreate, so the counter can be seeded
		// before the launch reads it; getPreferences is keyed by the activity class, so the second
		// MainActivity sees the same store.
		SharedPreferences launches = first.get().getPreferences(Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is in place before setup runs.
		launches.edit().putInt("AdsFullscreenManagerLaunchCounter", 8).commit();

		first.setup();
		assertEquals(9, launches.getInt("AdsFullscreenManagerLaunchCounter", -1));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(0, launches.getInt("AdsFullscreenManagerLaunchCounter", -1));
	}
}
