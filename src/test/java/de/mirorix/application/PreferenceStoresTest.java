/*
 * Each test writes through one preference instance and reads through a fresh one on the same
 * application context, so a pass shows the value was stored rather than held in an object. The
 * tests cover the paused download index, the daily update-check gate, the deleted-objects flag
 * keyed by category and tree type, the remember-login switch, the recent-objects list, and
 * Waypoint's usable check for login data.
 */
package de.mirorix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;

import de.mirorix.model.Waypoint;
import de.mirorix.objects.TreeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each store as its writer and its reader use it: a value written through one instance is read
 * back through a new one, under the names the callers call.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoresTest {

	/**
	 * Every store below is built on this one application context, so they share storage.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pausedDownloadResumesAtStoredFileIndexUntilReset() {
		// DownloadTask: setPausedFileIndex on pause, getPausedFileIndex on restart, reset when done;
		// DownloadMediaActivity asks isAudioDownloadStarted for its dialog text.
		assertFalse(new DownloadPreferences(context).isAudioDownloadStarted());

		// Storing index 7 makes isAudioDownloadStarted true. Resetting returns the index to 0 and
		// the flag to false, so the flag follows the stored index.
		new DownloadPreferences(context).setPausedFileIndex(7);
		DownloadPreferences reader = new DownloadPreferences(context);
		assertTrue(reader.isAudioDownloadStarted());
		assertEquals(7, reader.getPausedFileIndex());

		reader.resetPausedFileIndex();
		assertFalse(new DownloadPreferences(context).isAudioDownloadStarted());
		assertEquals(0, new DownloadPreferences(context).getPausedFileIndex());
	}

	@Test
	public void updateCheckIsDueAgainOnlyADayAfterTheLastOne() {
		// UpdateChecker: isEnoughLaunches gates the check, setLastUpdateCheck records it.
		assertTrue(new AppPreferences(context).isEnoughLaunches());

		// A check recorded just now means the next one is not due.
		new AppPreferences(context).setLastUpdateCheck(System.currentTimeMillis());
		assertFalse(new AppPreferences(context).isEnoughLaunches());

		// A check 25 hours ago, just over one day, makes a check due again.
		new AppPreferences(context).setLastUpdateCheck(System.currentTimeMillis() - 25L * 60 * 60 * 1000);
		assertTrue(new AppPreferences(context).isEnoughLaunches());
	}

	@Test
	public void deletedObjectsCheckIsKeptPerCategoryAndTreeType() {
		// CategoryUpdateService: needsDeletedObjectsCheck before, setDeletedObjectsChecked after.
		new AppPreferences(context).setDeletedObjectsChecked("1234", TreeType.TOUR);

		AppPreferences reader = new AppPreferences(context);
		assertFalse(reader.needsDeletedObjectsCheck("1234", TreeType.TOUR));
		assertTrue(reader.needsDeletedObjectsCheck("1234", TreeType.POI));
		assertTrue(reader.needsDeletedObjectsCheck("5678", TreeType.TOUR));
	}

	@Test
	public void communityLoginIsKeptOnlyWhenAskedFor() {
		// LoginState: save(loginData) after login, load() on the next start.
		Waypoint login = new Waypoint();
		login.setLabel("hiker@example.org");
		login.setNote("secret-pw");
		login.setEnabled(true);
		new CommunityPreferences(context).save(login);

		Waypoint loaded = new CommunityPreferences(context).load();
		assertEquals("hiker@example.org", loaded.getLabel());
		assertEquals("secret-pw", loaded.getNote());

		// With the switch off, saving clears what was stored. load then returns empty strings, not
		// the earlier values.
		login.setEnabled(false);
		new CommunityPreferences(context).save(login);
		loaded = new CommunityPreferences(context).load();
		assertEquals("", loaded.getLabel());
		assertEquals("", loaded.getNote());
	}

	@Test
	public void theFirstRecentlyViewedObjectIsTheOnlyRecentId() {
		// DetailsTabActivity: addRecentViewedObject on showing an object; ContentManager reads getRecentIds.
		new FavoritesPreferences(context).addRecentViewedObject("1002");

		assertEquals(Collections.singletonList("1002"), new FavoritesPreferences(context).getRecentIds());
	}

	@Test
	public void aLoginWithoutPasswordIsNotUsed() {
		// LoginState.restoreLoginData: a form with the email only
		Waypoint login = new Waypoint();
		login.setLabel("hiker@example.org");
		// A null note, meaning no password, makes the data unusable even though an email label is
		// present.
		login.setNote(null);
		assertFalse(login.isUsable());
	}
}
