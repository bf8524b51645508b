/*
 * Turns the guidance progress reported through RouteGuidanceListener into timed voice
 * announcements. Voice output is initialized when guidance starts and shut down when it stops. On
 * each onProgress call the tracker is stored. A switch to a new segment schedules an announcement
 * after five seconds, or at once when the current speed would reach the segment end within that
 * time. A segment announced once becomes pending, and after at least ten seconds on it a second
 * announcement follows if isSpeedPlausible agrees. Delayed announcements go through the Handler
 * created in the constructor, on the looper of the thread that built the presenter.
 */
package de.mirorix.routeguidance;

import android.content.Context;
import android.os.Handler;

public class GuidancePresenter implements RouteGuidanceListener {

	private Context context;
	private GuidanceTracker guidance;
	private VoiceAnnouncer voice;

	private Handler handler;


	/**
	 * lastAnnouncementTime starts at -1 and is set whenever announceSegment actually speaks;
	 * pendingSegment holds a segment that has been announced once and awaits its follow-up.
	 */
	private long lastAnnouncementTime;
	private RouteSegment lastAnnouncedSegment;
	private RouteSegment pendingSegment;

	protected GuidancePresenter(Context context) {
		this.context = context;
		voice = new VoiceAnnouncer(context);
		handler = new Handler();
		lastAnnouncementTime = -1;
		lastAnnouncedSegment = null;
		pendingSegment = null;
	}

	@Override
	public void onGuidanceStarted() {
		startVoice();
	}

	@Override
	public void onGuidanceStopped() {
		stopVoice();
	}

	protected void startVoice() {
		voice.initialize();
	}

	protected void stopVoice() {
		voice.shutdownTts();
	}

	private boolean isNewSegment() {
		// Also true when the tracker's current segment has become null after an earlier segment
		// was announced.
		return lastAnnouncedSegment == null || !lastAnnouncedSegment.equals(guidance.getCurrentSegment());
	}

	private boolean isPendingSegment() {
		// True only while the segment recorded at the last switch has been spoken exactly once,
		// because announceSegment clears pendingSegment on the second announcement.
		return lastAnnouncedSegment != null && lastAnnouncedSegment.equals(pendingSegment);
	}

	@Override
	public void onProgress(GuidanceTracker guidance, RouteProgress displayMode) {
		this.guidance = guidance;

		if (isNewSegment()) { // has segment switched?
			lastAnnouncedSegment = this.guidance.getCurrentSegment();
			// announce right away if the segment end is reached within the next five seconds, otherwise delay
			long delay = 5000;
			float speed = this.guidance.getSpeed2();
			// delay / 1000 is the long 5. Example: at 2 m/s with 10 m left, 2 * 5 = 10 >= 10 sets
			// delay to 0, so the announcement is spoken at once.
			if (!Float.isNaN(speed) && speed * (delay / 1000) >= this.guidance.getDistanceToSegmentEnd())
				delay = 0;
			announceSegmentDelayed(this.guidance.getCurrentSegment(), delay);
		} else if (isPendingSegment() && // still on pending segment & delay reached
				System.currentTimeMillis() - lastAnnouncementTime >= 10000) {
			if (this.guidance.isSpeedPlausible()) // speed plausible? then speak after 10sec...
				announceSegmentDelayed(this.guidance.getCurrentSegment(), 0);
		}
	}

	private void announceSegment(RouteSegment segment) {
		// Drops stale delayed calls: if the tracker moved to another segment during the delay, or
		// speech is still running, nothing is said and pendingSegment stays unchanged.
		if (voice.isSpeaking() || guidance.getCurrentSegment() == null || !guidance.getCurrentSegment().equals(segment))
			return;
		if (guidance.getCurrentTarget() == null)
			return;

		float distanceToPoint = guidance.getDistanceToSegmentEnd();
		float speed = guidance.getSpeed2();
		if (!Float.isNaN(speed)) {
			distanceToPoint -= speed; // subtract the distance covered in about one second
		}

		voice.announce(distanceToPoint, speed, guidance.getCurrentTarget().getText(context));

		// Alternates per segment: the first announcement marks it pending and the second clears
		// it, so a segment is normally announced once on entry and once more later.
		if (pendingSegment == null || !pendingSegment.equals(segment)) { // new segment?
			pendingSegment = segment;
		} else {
			pendingSegment = null;
		}

		lastAnnouncementTime = System.currentTimeMillis();
	}


	private void announceSegmentDelayed(final RouteSegment segument, long delayMilis) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				announceSegment(segument);
			}
		};
		// A zero delay runs synchronously on the calling thread instead of going through the
		// Handler.
		if (delayMilis == 0)
			runnable.run();
		else
			handler.postDelayed(runnable, delayMilis);
	}

}
