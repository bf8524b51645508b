package de.mirorix.media;

/**
 * Callbacks MediaPlayerService uses to report playback state, with positions and durations in
 * milliseconds.
 */
public interface PlaybackListener {

	void onPlaybackComplete();

	void onDurationChanged(int duration);

	void onPlay(int position);

	void onPause(int position);

	void onStop(int position);

	void onPositionChanged(int position);
}
