/*
 * Exercises preference-backed storage through three users of it: GeoidFixStorage persisting a
 * geoid fix, OfflineStorageSettings storing a chosen directory, and BasePreferences itself,
 * covering separate named files, formatted keys, clearing and removal by null.
 */
package com.zendelix.framework.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zendelix.geoid.AltitudeCorrector;
import com.zendelix.geoid.GeoidFixStorage;

import de.mirorix.application.OfflineStorageSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BasePreferencesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void geoidFixRoundTripsDoublesExactlyAndIsNullUntilSaved() {
		GeoidFixStorage storage = new GeoidFixStorage(context);
		// A fresh store has no fix and returns null rather than a zeroed one.
		assertNull(storage.loadFix());

		storage.saveFix(new AltitudeCorrector.GeoidFix(46.123456789012, 11.5, -47.25, 1600000000000L));
		// A new instance reads the fix back, so the values come from storage, not from the saving
		// object; a delta of 0.0 demands exact doubles, e.g. all twelve decimals of the latitude.
		AltitudeCorrector.GeoidFix fix = new GeoidFixStorage(context).loadFix();
		assertEquals(46.123456789012, fix.latitude, 0.0);
		assertEquals(11.5, fix.longitude, 0.0);
		assertEquals(-47.25, fix.geoidalSeparation, 0.0);
		assertEquals(1600000000000L, fix.timestamp);
	}

	@Test
	public void editorWritesSetAndValuesTogether() throws Exception {
		File dir = folder.newFolder("maps");
		// The folder gets a file before it is chosen, so the setting is made for a directory that
		// is not empty.
		assertTrue(new File(dir, "offline.sqlite").createNewFile());
		OfflineStorageSettings settings = new OfflineStorageSettings(context);

		// One call sets the selected flag, the path and the directory set, which the three asserts
		// read back.
		settings.setCustomDirectory(dir.getAbsolutePath());

		assertTrue(settings.isCustomDirectorySelected());
		assertEquals(dir.getAbsolutePath(), settings.getCustomDirectory());
		assertEquals(Collections.singleton(dir.getAbsolutePath()), settings.getDirectories());
	}

	@Test
	public void clearAllEmptiesOnlyItsOwnFileAndNullSetRemoves() {
		// Two differently named files; clearing one must leave the other's values in place.
		BasePreferences game = new BasePreferences(context, "GEOGAME_PREFERENCES_1");
		BasePreferences other = new BasePreferences(context, "GEOGAME_PREFERENCES_2");
		// format builds the key, here stationstate_7, which the contains check then uses
		// literally.
		game.putString(game.format("stationstate_%s", 7), "x");
		other.putInt("gamestate", 3);

		game.clearAll();

		assertFalse(game.contains("stationstate_7"));
		assertEquals(3, other.getInt("gamestate", 0));

		other.putStringSet("ids", Collections.singleton("a"));
		// A null set removes the key rather than storing an empty set.
		other.putStringSet("ids", null);
		assertFalse(other.contains("ids"));
	}
}
