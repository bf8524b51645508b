/*
 * Gives the audio url 60 seconds of playable media, creates the service and hands its binder to
 * Robolectric so the details screen's bind receives it. A POI with that audio is stored, opened
 * through a deep link from the home screen, and its play button is clicked. With the screen paused
 * and stopped, the notification's first action pauses and resumes and the second stops. Each time
 * the button's text follows the service's state. After a stop the piece plays again, and advancing
 * the clock past its end resets the button.
 */
package de.mirorix.media;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.links.DeepLinkHandler;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An object's audio plays from its details screen through the bound service; once the screen is
 * away, the notification's buttons pause, resume and stop the playback. The screen's button follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

	/**
	 * A field so press can reach the service's last foreground notification.
	 */
	private ServiceController<MediaPlayerService> service;

	/** Presses a button of the service's current notification. */
	private void press(int button) {
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		// The action's PendingIntent keeps the intent it wraps; replaying it as a start command
		// (flags 0, start id 1) acts as pressing the button.
		Intent action = shadowOf(notification.actions[button].actionIntent).getSavedIntent();
		service.withIntent(action).startCommand(0, 1);
	}

	/** The details load in the background; waits up to five seconds for the play button. */
	private static Button awaitPlayButton(DetailsTabActivity details) throws InterruptedException {
		// 500 rounds of 10 ms give about five seconds; each round idles the main looper so results
		// posted by the background load are applied.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Button play = find(details.getWindow().getDecorView());
			if (play != null) {
				return play;
			}
			Thread.sleep(10);
		}
		return null;
	}

	/**
	 * Depth-first search for the first Button, so the play button must come first in the view
	 * tree.
	 */
	private static Button find(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void detailsPlayTheAudioAndTheNotificationPausesResumesAndStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String audio = "https://media.example/oois/1002/audio.mp3";
		// MediaInfo(60000, 0): a duration of 60000 ms, prepared with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(audio)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = Robolectric.buildService(MediaPlayerService.class).create();
		// Binding to MediaPlayerService now yields the created service's own binder, so the screen
		// and the test share one service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.get().onBind(new Intent()));
		DetailedTourOrPoi poi = new DetailedTourOrPoi();
		poi.setId("1002");
		poi.setType(OoiType.POI);
		poi.setTitle("Latschenkopf");
		poi.setAudio(audio);
		// Stored before the details open, under the app's content language.
		ApiClient.getInstance(app).storePoi(poi, AppSettings.getAppConfig().getContentLanguage());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DeepLinkHandler.handleUrl(main, DeepLinkHandler.buildPoiUrl("1002", "Latschenkopf"));
		// The POI link starts the details for a result, so the intent comes from the for-result
		// queue.
		Intent toDetails = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<DetailsTabActivity> details = Robolectric.buildActivity(DetailsTabActivity.class, toDetails).setup();
		Button play = awaitPlayButton(details.get());
		play.performClick();
		assertTrue(service.get().isPlaying());
		assertEquals("Pause", play.getText().toString());

		// the button follows the notification's buttons
		details.pause().stop();
		// Action 0 toggles: this press pauses, the next one resumes.
		press(0);
		assertFalse(service.get().isPlaying());
		assertEquals("Abspielen", play.getText().toString());
		press(0);
		assertTrue(service.get().isPlaying());
		assertEquals("Pause", play.getText().toString());
		// Action 1 stops: the service is no longer prepared and leaves the foreground.
		press(1);

		assertFalse(service.get().isPrepared());
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertEquals("Abspielen", play.getText().toString());
		// after a stop the piece plays again, and its end shows on the button
		play.performClick();
		assertTrue(service.get().isPlaying());
		assertEquals("Pause", play.getText().toString());
		// Advancing the clock 61 s passes the 60 s duration, so playback completes and the button
		// shows play again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("Abspielen", play.getText().toString());
	}
}
