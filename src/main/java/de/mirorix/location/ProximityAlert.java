/*
 * Mutable settings for one proximity check over a set of POIs, read by LocalService. The defaults
 * are 150 m maximum fix accuracy, 50 m minimum trigger distance, and active. The set passed in is
 * stored as is, and LocalService removes reached POIs from it. The set must therefore support
 * iterator removal, and the caller sees it shrink.
 */
package de.mirorix.location;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

public class ProximityAlert {

	private Set<TourOrPoi> pois;

	private int maxAccuracy;
	private int minDistance;
	private String contentText;
	private int notificationIcon;
	private boolean active;
	private AlertListener listener;

	public ProximityAlert(Set<TourOrPoi> pois) {
		this.pois = pois;
		this.maxAccuracy = 150;
		this.minDistance = 50;
		this.active = true;
	}

	public void setListener(AlertListener listener) {
		this.listener = listener;
	}

	/**
	 * An inactive alert does not generate a notification, but is internally still functional
	 */
	public void deactivate() {
		active = false;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public void setNotificationIcon(int notificationIcon) {
		this.notificationIcon = notificationIcon;
	}

	public void setMinDistance(int minDistance) {
		this.minDistance = minDistance;
	}

	/**
	 * False for a null or empty set; LocalService then cancels the subscriber holding this alert.
	 */
	public boolean hasPois() {
		return pois != null && pois.size() > 0;
	}

	public Set<TourOrPoi> getPois() {
		return pois;
	}

	public int getMaxAccuracy() {
		return maxAccuracy;
	}

	public int getMinDistance() {
		return minDistance;
	}

	public String getContentText() {
		return contentText;
	}

	public int getNotificationIcon() {
		return notificationIcon;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Runs for every reached POI, whether the alert is active or not.
	 */
	public void notifyPoi(TourOrPoi poi) {
		if (listener != null) {
			listener.onPoiReached(poi);
		}
	}

	public interface AlertListener {
		/**
		 * Called when a poi of the alert has been reached.
		 */
		void onPoiReached(TourOrPoi poi);
	}
}
