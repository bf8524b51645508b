/*
 * Binds a client to MediaPlayerService. It keeps the wanted Uri and a list of playback listeners.
 * Once the service connects, it prepares that Uri if needed, hides the playback notification and
 * registers the listeners. Every control call is forwarded to the service and does nothing while
 * no service is connected, and the listeners are removed again on disconnect.
 */
package de.mirorix.media;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaPlayerConnection implements ServiceConnection {
	private Uri uri;

	private List<PlaybackListener> listeners;
	private MediaPlayerService service;

	/**
	 * Null entries in the listener array are kept here and skipped later when registering.
	 */
	public MediaPlayerConnection(Uri uri, PlaybackListener... listeners) {
		this.uri = uri;
		this.listeners = new ArrayList<>();
		if (listeners != null && listeners.length > 0) {
			Collections.addAll(this.listeners, listeners);
		}
	}

	public MediaPlayerConnection(PlaybackListener... listeners) {
		this(null, listeners);
	}

	public boolean isPrepared() {
		return service != null && service.isPrepared();
	}

	/**
	 * @param uri
	 *        The Uri to hook the mediaplayer to
	 */
	public void setUri(Uri uri) {
		// Before the service connects, the Uri is only stored and is prepared later in
		// onServiceConnected.
		this.uri = uri;
		if (service != null) {
			service.prepare(this.uri);
		}
	}

	public boolean isPlaying() {
		return service != null && service.isPlaying();
	}

	/**
	 * Start playback
	 */
	public void play() {
		if (service != null) {
			service.play();
		}
	}

	/**
	 * Pause playback
	 */
	public void pause() {
		if (service != null) {
			service.pause();
		}
	}

	/**
	 * See {@link android.media.MediaPlayer#seekTo(int)}
	 */
	public void seekTo(int duration) {
		if (service != null) {
			service.seekTo(duration);
		}
	}

	/**
	 * See {@link #seekTo(int)}
	 */
	public void seekBy(int duration) {
		if (service != null) {
			service.seekBy(duration);
		}
	}

	public void showNotification(String text, Intent intent) {
		if (service != null && service.isPlaying()) {
			service.showNotification(text, intent);
		}
	}

	// ServiceConnection
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		service = ((MediaPlayerService.LocalBinder) iBinder).getService();
		// A service already prepared with the same Uri is left alone, so reconnecting does not
		// restart current playback. A null Uri always goes through prepare, which stops and
		// releases any current player.
		if (uri == null || !service.isPrepared() || !uri.equals(service.getUri())) {
			service.prepare(uri);
		}
		service.hideNotification();

		for (PlaybackListener listener : listeners) {
			if (listener != null) {
				service.addListener(listener);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		for (PlaybackListener listener : listeners) {
			if (listener != null) {
				service.removeListener(listener);
			}
		}
		service = null;
	}
}
