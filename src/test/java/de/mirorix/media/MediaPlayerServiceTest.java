package de.mirorix.media;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.mirorix.activities.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An object's audio plays through the bound service; its notification's buttons pause, resume
 * and stop the playback.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

	private ServiceController<MediaPlayerService> service;

	/** Presses a button of the service's current notification. */
	private void press(int button) {
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		Intent action = shadowOf(notification.actions[button].actionIntent).getSavedIntent();
		service.withIntent(action).startCommand(0, 1);
	}

	@Test
	public void notificationButtonsPauseResumeAndStop() {
		Application app = RuntimeEnvironment.getApplication();
		Uri audio = Uri.parse("file:///data/oois/1002/audio.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = Robolectric.buildService(MediaPlayerService.class).create();
		MediaPlayerConnection connection = new MediaPlayerConnection(audio);
		connection.onServiceConnected(new ComponentName(app, MediaPlayerService.class), service.get().onBind(new Intent()));

		connection.play();
		connection.showNotification("Über die Scharte", new Intent(app, MainActivity.class));
		press(0);
		assertFalse(connection.isPlaying());
		press(0);
		assertTrue(connection.isPlaying());
		press(1);

		assertFalse(connection.isPrepared());
		assertTrue(shadowOf(service.get()).isForegroundStopped());
	}
}
