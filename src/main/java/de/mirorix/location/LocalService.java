/*
 * Bound service that checks proximity alerts against fine GPS fixes and posts a notification when
 * the user comes close to a POI. Subscribers register through the binder, and the first
 * registration adds the service as a fine observer of LocationTracker. Each fine fix is compared
 * with every remaining POI of every alert. A reached POI is removed from its alert's set so it
 * fires once, and a subscriber whose set runs empty is cancelled.
 */
package de.mirorix.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.framework.NotificationFactory;
import de.mirorix.helpers.AppLog;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.objects.TourOrPoi;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalService extends Service implements LocationTracker.LocationObserver {

	private final LocalBinder binder = new LocalBinder();

	public interface ProximitySubscriber {
		ProximityAlert getAlert();

		void cancel();
	}

	/**
	 * Guarded by its own monitor for check-then-add. The copy-on-write list lets onFineLocation
	 * iterate a snapshot while entries are removed.
	 */
	private CopyOnWriteArrayList<ProximitySubscriber> alerts;
	private NotificationManager notificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		alerts = new CopyOnWriteArrayList<ProximitySubscriber>();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		LocationTracker.getInstance().removeCoarseObserver(this);
		super.onDestroy();
	}

	/**
	 * Clients bind to the service and use it through the returned binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onLocation(Location location) {
		// nothing, only fine location is interesting here
	}

	@Override
	public void onFineLocation(Location location) {
		synchronized (alerts) {
			for (ProximitySubscriber subscriber : alerts) {
				checkAlerts(location, subscriber.getAlert());
				// alert is finished and can be removed
				if (!subscriber.getAlert().hasPois()) {
					// cancel can reach unregisterAlert, which removes this subscriber while the
					// loop runs; the copy-on-write iterator keeps walking its snapshot, and the
					// monitor is reentrant.
					subscriber.cancel();
				}
			}
		}
	}

	public void registerAlert(ProximitySubscriber subscriber) {
		if (subscriber != null) {
			// An alert that is null or has no POIs is cancelled at once instead of being stored.
			if (subscriber.getAlert() != null && subscriber.getAlert().hasPois()) {
				synchronized (alerts) {
					if (!alerts.contains(subscriber)) {
						alerts.add(subscriber);
						AppLog.debug(getClass(), subscriber.getAlert().getPois().size()
								+ " prepared pois for proximity alert");
						// Adding the service twice as an observer is avoided by the contains check
						// above, which only lets new subscribers through.
						LocationTracker.getInstance().addFineObserver(this);
					}
				}
			} else {
				subscriber.cancel();
			}
		}
	}

	public void unregisterAlert(ProximitySubscriber subscriber) {
		synchronized (alerts) {
			if (subscriber != null && alerts.contains(subscriber)) {
				alerts.remove(subscriber);
			}
			// Runs even when the subscriber was not in the list, so the tracker is released
			// whenever no subscriber remains.
			if (alerts.size() == 0) {
				LocationTracker.getInstance().removeCoarseObserver(this);
			}
		}
	}

	private void checkAlerts(Location location, ProximityAlert alert) {
		// Fixes whose own accuracy is worse than the alert's maximum (150 m by default) are
		// ignored entirely.
		if (alert != null && alert.hasPois() && location.hasAccuracy()
				&& (location.getAccuracy() <= alert.getMaxAccuracy())) {
			Iterator<TourOrPoi> pois = alert.getPois().iterator();
			while (pois.hasNext()) {
				TourOrPoi poi = pois.next();
				Location loc = new Location("");
				loc.setLatitude(poi.getLatitude());
				loc.setLongitude(poi.getLongitude());
				LocationTracker tracker = LocationTracker.getInstance();

				// -1 marks a smoothed accuracy that is not ready yet. With defaults (minimum 50,
				// maximum 150), the trigger radius works out as follows: smoothed 40 m gives 100
				// m; smoothed 80 m gives 200, capped to 150; smoothed 10 m gives 25, raised to 50;
				// not ready gives 50.
				float accuracy = -1;
				if (tracker.hasAccuracy()) {
					// widen the smoothed accuracy to an accuracy range
					accuracy = tracker.getSmoothedAccuracy() * 2.5f;
				}
				// use max of absolute minimal distance and actual accuracy range
				float maxDistance = Math.max(alert.getMinDistance(), Math.min(accuracy, alert.getMaxAccuracy()));
				if (location.distanceTo(loc) <= maxDistance) {
					// Removing through the iterator takes the POI out of the alert's own set, so
					// it is not reported again and hasPois eventually turns false.
					pois.remove();
					alert.notifyPoi(poi);
					// An inactive alert still notifies its listener but posts no notification.
					if (alert.isActive()) {
						showAlertNotification(poi, alert.getContentText(), alert.getNotificationIcon());
					}
				}
			}
		}
	}

	private void showAlertNotification(TourOrPoi poi, String contentText, int iconResource) {
		Intent intent = new Intent(this, DetailsTabActivity.class);
		intent.putExtra("ooi", poi);
		IntentHeaderHelper.putHeaderText(intent, poi.getTitle());
		// The hash of the POI id serves as both notification id and PendingIntent request code. A
		// repeat for the same POI therefore replaces its notification, and FLAG_UPDATE_CURRENT
		// refreshes the intent extras.
		int id = poi.getId().hashCode();
		notificationManager.notify(id,
				NotificationFactory.createNotification(getApplicationContext(), iconResource)
						.setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setAutoCancel(true)
						.setContentTitle(poi.getTitle()).setContentText(contentText)
						.setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build());
	}

	public class LocalBinder extends Binder {
		public LocalService getService() {
			return LocalService.this;
		}
	}
}
