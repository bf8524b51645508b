/*
 * Polls a MediaPlayer on its own thread once a second and reports each changed position to the
 * shared listener list, until stopRunning is called or the player is null.
 */
package de.mirorix.media;

import android.media.MediaPlayer;

import java.util.Vector;

public class PositionTracker extends Thread {
	private MediaPlayer mediaPlayer;
	private Vector<PlaybackListener> listeners;

	private boolean running = false;
	private int lastPosition;

	public PositionTracker(MediaPlayer mediaPlayer, Vector<PlaybackListener> vector) {
		this.mediaPlayer = mediaPlayer;
		// shares the caller's list so listeners added later are notified too
		this.listeners = vector;
	}

	@Override
	public void start() {
		running = true;
		super.start();
	}

	public boolean isRunning() {
		return running;
	}

	public void stopRunning() {
		running = false;
	}

	@Override
	public void run() {
		try {
			// The flag is checked once per loop, so after stopRunning the thread ends only once
			// the current one-second sleep is over.
			while (running) {
				if (mediaPlayer != null) {
					if (mediaPlayer.getCurrentPosition() != lastPosition) {
						lastPosition = mediaPlayer.getCurrentPosition();
						for (PlaybackListener listener : listeners) {
							if (listener != null) {
								listener.onPositionChanged(lastPosition);
							}
						}
					}
					sleep(1000);
				}
				else {
					running = false;
				}
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
