package de.mirorix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppSettings;

import static org.junit.Assert.assertEquals;

/**
 * With ads in the flavour (this one has none, so the test switches the cached flag on), every
 * tenth launch of the home screen asks for an interstitial (the ad stand-in never fills one) and
 * starts counting again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFullscreenManagerTest {

	private static void setAdmob(Boolean value) throws Exception {
		Field admob = AppSettings.class.getDeclaredField("admob");
		admob.setAccessible(true);
		admob.set(null, value);
	}

	@After
	public void restoreFlavour() throws Exception {
		setAdmob(null);
	}

	@Test
	public void tenthLaunchAsksForAnAdAndRestartsTheCount() throws Exception {
		setAdmob(true);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class);
		SharedPreferences launches = first.get().getPreferences(Context.MODE_PRIVATE);
		launches.edit().putInt("AdsFullscreenManagerLaunchCounter", 8).commit();

		first.setup();
		assertEquals(9, launches.getInt("AdsFullscreenManagerLaunchCounter", -1));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(0, launches.getInt("AdsFullscreenManagerLaunchCounter", -1));
	}
}
