/*
 * Checks what the application class has done by the time Robolectric hands out the application.
 * The app preferences must hold the installed version code, here 1, and the notification manager
 * must have the channel registered under its id. The test sets up nothing itself, so both results
 * come from application start alone.
 */
package de.mirorix.application;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The manifest's application starts the app: the update clean-up stores the installed version,
 * and the notification channel stands.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void startStoresTheVersionAndCreatesTheNotificationChannel() {
		Context app = RuntimeEnvironment.getApplication();

		// Robolectric builds the application class the manifest names, so this confirms that class
		// is MyApplication.
		assertTrue(app instanceof MyApplication);
		assertEquals(1, Services.getAppPreferences().getVersionCode());
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		assertNotNull(notifications.getNotificationChannel("default_notification_channel_updated"));
	}
}
