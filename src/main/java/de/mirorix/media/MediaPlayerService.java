/*
 * Plays one audio Uri at a time in a bound service and reports duration, play, pause, stop, seek,
 * position and completion events to registered PlaybackListeners. A non-null MediaPlayer is the
 * prepared state: prepare releases the old player before creating a new one, and stop releases and
 * nulls it, so the other operations first check isPrepared. Playback claims audio focus and reacts
 * to focus changes. While a client asks for it, the service runs in the foreground with a
 * notification whose play/pause and stop buttons come back as start intents handled in
 * onStartCommand.
 */
package de.mirorix.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zendelix.eggental.R;

import de.mirorix.framework.NotificationAction;
import de.mirorix.framework.NotificationFactory;

import java.util.Vector;

public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener {

	private MediaPlayer mediaPlayer = null;
	private AudioManager audioManager;
	private PositionTracker positionTracker;

	private Uri uri;
	/**
	 * The same Vector instance is handed to each PositionTracker, which reads it from its own
	 * thread.
	 */
	private Vector<PlaybackListener> listeners = new Vector<>();
	/**
	 * Remembers a granted focus request so play does not ask again while focus is held; it is
	 * reset only when abandoning focus succeeds in stop.
	 */
	private boolean hasAudioFocus;
	private final IBinder binder = new LocalBinder();

	private String notificationText;
	private Intent notificationIntent;
	/**
	 * True between showNotification and hideNotification; onCompletion uses it to decide whether
	 * to refresh the notification.
	 */
	private boolean inForeground;

	@Override
	public void onCreate() {
		super.onCreate();

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		hasAudioFocus = false;
		inForeground = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// check notification intent
		if (intent.hasExtra("intent_extra_notification_action")) {
			// The action comes from the PendingIntents built in buildNotification. After pause or
			// play, the notification is rebuilt under the same id so its toggle button matches the
			// new state; stop removes it.
			NotificationAction action = (NotificationAction) intent.getSerializableExtra("intent_extra_notification_action");
			switch (action) {
				case STOP:
					stopForeground(true);
					stop();
					break;
				case PAUSE:
					pause();
					startForeground(16514, buildNotification(notificationText, notificationIntent));
					break;
				case PLAY:
					play();
					startForeground(16514, buildNotification(notificationText, notificationIntent));
					break;
				default:
					break;
			}
		}

		return START_NOT_STICKY;
	}

	private Notification buildNotification(String text, Intent intent) {
		// The toggle action reads isPlaying at build time, so a notification built while playing
		// offers pause and one built while paused offers play. The two service PendingIntents use
		// distinct request codes so that FLAG_UPDATE_CURRENT does not merge them into one intent
		// carrying only the last extra.
		return NotificationFactory.createNotification(getApplicationContext(), R.drawable.ic_notify_play_audio)
		    .setContentTitle(getResources().getString(R.string.app_name))
		    .setContentText(text)
		    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
		    .setWhen(0)
		    .addAction(
		        isPlaying() ? R.drawable.ic_material_pause_black : R.drawable.ic_material_play_arrow_black,
		        getString(isPlaying() ? R.string.Pause : R.string.Abspielen),
		        PendingIntent.getService(
		            this,
		            1,
		            new Intent(this, MediaPlayerService.class).putExtra("intent_extra_notification_action", isPlaying() ? NotificationAction.PAUSE : NotificationAction.PLAY),
		            PendingIntent.FLAG_UPDATE_CURRENT
		        )
		    )
		    .addAction(
		        R.drawable.ic_material_stop_black,
		        getString(R.string.Stopp),
		        PendingIntent.getService(
		            this,
		            2,
		            new Intent(this, MediaPlayerService.class).putExtra(
		                "intent_extra_notification_action",
		                NotificationAction.STOP
		            ),
		            PendingIntent.FLAG_UPDATE_CURRENT
		        )
		    )
		    .build();
	}

	/**
	 * Posts only while the player is actually playing and returns false otherwise. The text and
	 * intent are kept so later rebuilds in onStartCommand and onCompletion show the same content.
	 */
	protected boolean showNotification(String text, Intent intent) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			notificationText = text;
			notificationIntent = intent;
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startForeground(16514, buildNotification(notificationText, notificationIntent));
			inForeground = true;
			return true;
		}
		return false;
	}

	protected void hideNotification() {
		stopForeground(true);
		inForeground = false;
	}

	protected void addListener(PlaybackListener listener) {
		// Duplicates are ignored. A newly added listener is caught up with the current duration
		// and, if playing, the current position, so it needs no separate query.
		if (!listeners.contains(listener)) {
			listeners.add(listener);

			if (isPrepared()) {
				listener.onDurationChanged(mediaPlayer.getDuration());
			}

			if (isPlaying()) {
				listener.onPlay(mediaPlayer.getCurrentPosition());
			}
		}
	}

	protected void removeListener(PlaybackListener listener) {
		listeners.remove(listener);
	}

	protected boolean isPrepared() {
		return mediaPlayer != null;
	}

	private boolean requestAudioFocus() {
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
	}

	private boolean abandonAudioFocus() {
		int result = audioManager.abandonAudioFocus(this);
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
	}

	protected void prepare(Uri uri) {
		// stop releases any previous player first, so at most one MediaPlayer exists. If the Uri
		// is null or MediaPlayer.create returns null, the service stays unprepared.
		stop();
		this.uri = uri;

		if (this.uri != null) {
			mediaPlayer = MediaPlayer.create(this, this.uri);

			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
				// A new tracker is made for each player, because stop tells the previous one to
				// end; it is started only on the first play.
				positionTracker = new PositionTracker(mediaPlayer, listeners);

				for (PlaybackListener listener : listeners) {
					if (listener != null) {
						listener.onDurationChanged(mediaPlayer.getDuration());
					}
				}
			}
		}
	}

	protected Uri getUri() {
		return uri;
	}

	protected void play() {
		if (isPrepared() && !isPlaying()) {

			// request audio focus unless it is already held
			if (hasAudioFocus || requestAudioFocus()) {
				hasAudioFocus = true;
				final int pos = mediaPlayer.getCurrentPosition();
				mediaPlayer.start();

				if (!positionTracker.isRunning()) {
					positionTracker.start();
				}

				for (PlaybackListener listener : listeners) {
					if (listener != null) {
						listener.onPlay(pos);
					}
				}
			}
		}
	}

	/**
	 * Example: at 3000 ms, seekBy(-5000) gives -2000, which is clamped to 0; the upper bound is
	 * left to seekTo.
	 */
	protected void seekBy(int duration) {
		if (isPrepared()) {
			int seekTime = mediaPlayer.getCurrentPosition() + duration;
			seekTo(seekTime < 0 ? 0 : seekTime);
		}
	}

	protected void seekTo(int position) {
		if (isPrepared()) {
			// Example: with a 60000 ms duration, seekTo(90000) seeks to 60000, and listeners
			// receive 60000 rather than the requested value.
			position = Math.min(position, mediaPlayer.getDuration());
			mediaPlayer.seekTo(position);

			for (PlaybackListener listener : listeners) {
				if (listener != null) {
					listener.onPositionChanged(position);
				}
			}
		}
	}

	protected void stop() {
		if (isPrepared()) {
			// The position must be read before release, because the player is nulled afterwards
			// and listeners still receive where playback stopped.
			final int pos = mediaPlayer.getCurrentPosition();
			positionTracker.stopRunning();

			if (abandonAudioFocus()) {
				hasAudioFocus = false;
			}

			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;

			for (PlaybackListener listener : listeners) {
				if (listener != null) {
					listener.onStop(pos);
				}
			}
		}
	}

	protected void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();

			for (PlaybackListener listener : listeners) {
				if (listener != null) {
					listener.onPause(mediaPlayer.getCurrentPosition());
				}
			}
		}
	}

	protected boolean isPlaying() {
		return isPrepared() && mediaPlayer.isPlaying();
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	/**
	 * Implementations
	 */

	// OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds so a later play starts from the beginning. The notification is rebuilt because
		// the player is no longer playing and its button must now offer play.
		mediaPlayer.seekTo(0);

		if (inForeground) {
			startForeground(16514, buildNotification(notificationText, notificationIntent));
		}

		for (PlaybackListener listener : listeners) {
			if (listener != null) {
				listener.onPlaybackComplete();
			}
		}
	}

	// OnAudioFocusChangeListener
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// resume playback
				if (!isPrepared()) {
					// An earlier LOSS released the player through stop, so regaining focus
					// recreates it from the kept Uri before resuming and restoring full volume
					// after any ducking.
					prepare(uri);
				}
				if (!isPlaying()) {
					play();
				}
				mediaPlayer.setVolume(1.0f, 1.0f);
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				// Lost focus for an unbounded amount of time: stop playback and
				// release media player
				stop();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// Lost focus for a short time, but we have to stop
				// playback. We don't release the media player because playback
				// is likely to resume
				if (isPlaying()) {
					pause();
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Lost focus for a short time, but it's ok to keep playing
				// at an attenuated level
				if (isPlaying()) {
					// Ducks to a tenth of full volume; the GAIN case sets it back to 1.0.
					mediaPlayer.setVolume(0.1f, 0.1f);
				}
				break;
		}
	}

	public class LocalBinder extends Binder {
		MediaPlayerService getService() {
			// Return this instance so clients can call its methods
			return MediaPlayerService.this;
		}
	}
}
