/*
 * Runs GuidanceTracker.updatePosition off the main thread for a single TrackRecorder and hands the
 * tracker, or null, to a PositionListener. The listener gets null both when the update had no
 * route or position and when the task was cancelled, so it cannot tell those cases apart from the
 * argument.
 */
package de.mirorix.routeguidance;

import com.zendelix.async.ParallelTask;
import de.mirorix.helpers.AppLog;
import de.mirorix.tracking.TrackRecorder;

public class PositionUpdateTask extends ParallelTask<TrackRecorder, Void, GuidanceTracker> {


	private GuidanceTracker guidance;
	private PositionListener listener;

	public PositionUpdateTask(GuidanceTracker guidance, PositionListener listener) {
		this.guidance = guidance;
		this.listener = listener;
	}

	@Override
	protected GuidanceTracker doInBackground(TrackRecorder... params) {
		// Only params[0] is read; a null recorder makes the tracker keep its last location.
		if (guidance.updatePosition(params[0]))
			return guidance;
		return null;
	}

	@Override
	protected void onPostExecute(GuidanceTracker result) {
		onGuidanceUpdated(result);
	}

	/**
	 * Called in {@link #onPostExecute(GuidanceTracker)}
	 * once progress information have been updated.
	 */
	protected void onGuidanceUpdated(GuidanceTracker result) {
		AppLog.debug(getClass(), "finished updating the position");
		if (listener != null)
			listener.onUpdated(result);
	}

	@Override
	protected void onCancelled() {
		AppLog.debug(getClass(), "updating the position was canceled");
		if (listener != null)
			listener.onUpdated(null);
	}

	/**
	 * Listener, that will be noticed,
	 * if the New Position Task has finished.
	 */
	public interface PositionListener {

		void onUpdated(GuidanceTracker guidance);
	}

}
