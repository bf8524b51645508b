/*
 * Lazily created singleton that owns every LocationManager registration and fans accepted fixes
 * out to a map layer and to observers. It uses fine mode (GPS every second plus the geoid altitude
 * provider) while the map is active or a fine observer is added. It uses coarse mode (GPS and
 * network every five minutes) when only coarse observers remain, and none otherwise. Each fine
 * observer is also added as a coarse observer, and dispatch walks the coarse list. Accepted fixes
 * go through updateLocation, which fixes altitude, feeds the accuracy average and caches the fix.
 */
package de.mirorix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.LocationSource;
import com.zendelix.geoid.NmeaGeoidProvider;

import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.helpers.AppLog;

import java.util.ArrayList;

/**
 * Provides location updates for registered observers at intervals matching the strategy of selected observer with highest frequency.
 * <ul>
 * <li>coarse updates every 5 minutes
 * <li>fine updates every second (on gps changes)
 * </ul>
 * 
 */
public class LocationTracker implements LocationSource {

	/**
	 * Decides whether a raw fix is taken and how it is handed to each observer; one instance backs
	 * each listener.
	 */
	private interface LocationFilter {
		boolean accept(Location location);

		void deliver(LocationObserver observer, Location location);
	}

	private static LocationTracker instance = null;

	private enum ObservingMode {
		NONE, COARSE, FINE;
	}

	private LocationManager locationManager;

	private LocationListener fineListener;
	private LocationListener coarseListener;

	/**
	 * Kept in a field so addCoarseObserver can push the cached location through the same GPS
	 * filter.
	 */
	LocationFilter fineFilter;

	private OnLocationChangedListener mapListener;

	private ArrayList<LocationObserver> coarseObservers = new ArrayList<LocationObserver>();
	private ArrayList<LocationObserver> fineObservers = new ArrayList<LocationObserver>();

	/**
	 * The start methods do nothing when already in the requested mode, so this must match the
	 * actual registrations.
	 */
	private ObservingMode mode;
	private NmeaGeoidProvider locationStore;
	private Location lastLocation;

	private AccuracyFilter accuracyFilter;

	/**
	 * locationStore and accuracyFilter must exist before refreshLastLocation, which goes through
	 * updateLocation and uses both.
	 */
	private LocationTracker() {
		locationManager = (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		locationStore = new NmeaGeoidProvider(AppSettings.isWearableAndroid());
		accuracyFilter = new AccuracyFilter();

		refreshLastLocation();
		initFineListener();
		initCoarseListener();

		mode = ObservingMode.NONE;
	}

	public static LocationTracker getInstance() {
		if (instance == null) {
			instance = new LocationTracker();
		}
		return instance;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mapListener = listener;
		// The map gets the cached fix immediately instead of waiting for the first GPS update.
		Location lastLocation = getLocation();
		if (lastLocation != null)
			mapListener.onLocationChanged(lastLocation);
		startFineObserving();
		logState("activating map");
	}

	@Override
	public void deactivate() {
		mapListener = null;

		// Falls back to coarse only when no fine observer is left; without coarse observers
		// everything stops.
		if (coarseObservers.size() > 0) {
			if (fineObservers.size() == 0) {
				startCoarseObserving();
			}
		} else {
			stopObserving();
		}
		logState("deactivating map");
	}

	public void addCoarseObserver(final LocationObserver observer) {
		if (!coarseObservers.contains(observer)) {
			coarseObservers.add(observer);
		}
		// Pushes the cached fix through the GPS filter, which passes only GPS fixes arriving more
		// than 500 ms after the previous one it saw. On acceptance the fix goes to every coarse
		// observer, not only the new one.
		dispatchLocation(fineFilter, getLocation());

		// if mapListener is deactivated and there are no fine observers -> start coarse observing,
		// to remain location request alive in background
		if (mapListener == null && fineObservers.size() == 0) {
			startCoarseObserving();
		}
		logState("adding coarse listener");
	}

	public void removeCoarseObserver(final LocationObserver observer) {
		// Dropping the fine registration first may switch to coarse mode before the coarse list is
		// checked for stopping.
		removeFineObserver(observer);
		coarseObservers.remove(observer);
		if (coarseObservers.size() == 0 && mapListener == null) {
			stopObserving();
		}
		logState("removing coarse listener");
	}

	public boolean addFineObserver(final LocationObserver observer) {
		// a fine observer is also registered as coarse observer
		addCoarseObserver(observer);
		// No duplicate check here: adding the same observer twice stores two entries, and each
		// removeFineObserver call removes one.
		fineObservers.add(observer);
		if (fineObservers.size() >= 1) {
			startFineObserving();
		}
		logState("adding fine listener");
		// False means GPS is off or permission is missing, in which case fine observing did not
		// start.
		return isGpsEnabled();
	}

	public void removeFineObserver(final LocationObserver observer) {
		// Only a real removal can change the mode, and an active map listener keeps fine mode
		// alive.
		if (fineObservers.remove(observer)) {
			if (fineObservers.size() == 0 && mapListener == null) {
				// there may be coarse observers left -> change to coarse observing mode
				startCoarseObserving();
			}
		}
		logState("removing fine listener");
	}

	public void updateLocation(Location location) {
		// A null location clears the cache, and the accuracy filter skips it.
		locationStore.applyAltitudeFix(location);
		accuracyFilter.update(location);
		lastLocation = location;
	}

	public boolean hasLocation() {
		return getLocation() != null;
	}

	public Location getLocation() {
		// Losing permission clears the cached fix, so callers get null.
		if (!PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {
			updateLocation(null);
		} else {
			// With permission, a missing cache is filled from the providers' last known fixes and
			// may still be null.
			if (lastLocation == null) {
				// initially, if lastLocation was not set yet
				refreshLastLocation();
			}
		}
		return lastLocation;
	}

	/**
	 * Prefers the cached fix when it has altitude, else the last known GPS fix, which may be null
	 * or lack altitude. Without permission it returns null and clears the cache.
	 */
	public Location getBestLocation() {
		Location result = null;
		if (!PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {
			updateLocation(null);
		} else {
			if (lastLocation != null && lastLocation.hasAltitude()) {
				// if lastLocation has altitude use this
				result = lastLocation;
			} else {
				// otherwise try to ask location manager for a location with altitude
				if (PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {
					result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}

		}
		return result;
	}

	public float getSmoothedAccuracy() {
		return accuracyFilter.getSmoothedAccuracy();
	}

	/**
	 * @return accuracy is only valid, if some samples were already collected. before, it is still inaccurate and sampling.
	 */
	public boolean hasAccuracy() {
		return accuracyFilter.isReady();
	}

	public boolean isGpsEnabled() {
		return isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkEnabled() {
		return isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private boolean isProviderEnabled(String provider) {
		// False without permission, for a null provider, or for a provider the device does not
		// list.
		return (PermissionUtils.hasLocationPermission(MyApplication.getAppContext()) && (provider != null && locationManager.getAllProviders() != null
				&& locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)));
	}

	private void refreshLastLocation() {
		Location location = null;

		if (PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {
			// GPS is tried first and network second, and the result, possibly null, goes through
			// updateLocation.
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		updateLocation(location);
	}

	private void initFineListener() {
		fineFilter = new LocationFilter() {
			// Time of the last GPS fix that reached the throttle check, accepted or not; -1 lets
			// the first fix pass.
			private long lastAcceptedMillis = -1;

			@Override
			public boolean accept(Location location) {
				boolean result = false;
				if (PermissionUtils.hasLocationPermission(MyApplication.getAppContext()) && location != null
						&& LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
					long newFixTime = System.currentTimeMillis();
					// Uses arrival time, not fix time. The stamp moves on every GPS fix, so fixes
					// at 0, 400 and 800 ms are accepted, rejected and rejected. The gap must
					// exceed 500 ms since the previous fix, not since the last accepted one; at
					// the one-second fine interval every fix passes.
					if (lastAcceptedMillis < newFixTime - 500) {
						result = true;
					}
					lastAcceptedMillis = newFixTime;
				}
				return result;
			}

			@Override
			public void deliver(LocationObserver observer, Location location) {
				if (PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {
					// Every observer on the coarse list gets onFineLocation, then onLocation.
					observer.onFineLocation(location);
					observer.onLocation(location);
				}
			}
		};
		fineListener = createListener(fineFilter);
	}

	private void initCoarseListener() {
		coarseListener = createListener(new LocationFilter() {
			@Override
			public boolean accept(Location location) {
				// Takes a fix only if nothing is cached or it improves accuracy. With 30 m cached,
				// a 50 m fix is rejected and a 20 m fix accepted. A fix without accuracy is taken
				// only when nothing is cached.
				return PermissionUtils.hasLocationPermission(MyApplication.getAppContext()) &&
						(
								lastLocation == null ||
										(location.hasAccuracy() && !lastLocation.hasAccuracy()) ||
										(location.hasAccuracy() && lastLocation.hasAccuracy() && location.getAccuracy() < lastLocation.getAccuracy()));
			}

			@Override
			public void deliver(LocationObserver observer, Location location) {
				if (PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {
					observer.onLocation(location);
				}
			}
		});
	}

	private void startCoarseObserving() {
		if (mode != ObservingMode.COARSE) {
			if (PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {

				// Both listeners are removed first, so switching from fine mode or retrying does
				// not stack registrations.
				locationManager.removeUpdates(fineListener);
				locationManager.removeUpdates(coarseListener);
				boolean isGPSEnabled = isGpsEnabled();
				boolean isNetworkEnabled = isNetworkEnabled();
				if (!isGPSEnabled && !isNetworkEnabled) {
					AppLog.debug(getClass(), "asked for coarse observing, but no provider is enabled");
				} else {
					if (isGPSEnabled) {
						// In coarse mode GPS still feeds fineListener, so its fixes go through the
						// GPS filter and observers get onFineLocation about every five minutes
						// (300000 ms).
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 300, 0, fineListener);
					}
					if (isNetworkEnabled) {
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 300, 0, coarseListener);
					}
					// The mode changes only when a provider was registered, so a later call
					// retries when none was enabled.
					mode = ObservingMode.COARSE;
					AppLog.debug(getClass(), "started coarse observing");
				}
			}
		}
	}

	private void startFineObserving() {
		if (mode != ObservingMode.FINE) {
			if (PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {
				// Only the GPS registration is replaced; a network registration left from coarse
				// mode stays in place.
				locationManager.removeUpdates(fineListener);

				boolean isGPSEnabled = isGpsEnabled();
				if (isGPSEnabled) {
					// The geoid provider is started and its stored fix loaded before GPS updates
					// are requested.
					locationStore.start(MyApplication.getAppContext());
					locationStore.loadStoredFix();
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, fineListener);
					mode = ObservingMode.FINE;
					AppLog.debug(getClass(), "started fine observing");
				} else {
					AppLog.debug(getClass(), "asked for fine observing, but gps provider is not enabled");
				}
			}
		}
	}

	private void stopObserving() {
		if (PermissionUtils.hasLocationPermission(MyApplication.getAppContext())) {
			locationManager.removeUpdates(fineListener);
			locationManager.removeUpdates(coarseListener);
		}
		// The geoid provider is stopped even without permission, and the mode is reset either way.
		locationStore.stop(MyApplication.getAppContext());
		mode = ObservingMode.NONE;
		AppLog.debug(getClass(), "stopped observing");
	}

	private void logState(String message) {
		StringBuilder b = new StringBuilder();
		b.append("after ");
		b.append(message);
		b.append(": ");
		b.append(coarseObservers.size());
		b.append(" coarse listeners, ");
		b.append(fineObservers.size());
		b.append(" fine listeners, ");
		boolean result = mapListener == null;
		b.append(result ? "map listener disabled" : "map listener enabled");
		AppLog.info(getClass(), b.toString());

	}

	private LocationListener createListener(final LocationFilter filter) {
		return new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				dispatchLocation(filter, location);
			}
		};
	}

	private void dispatchLocation(LocationFilter filter, Location location) {
		// Accepted fixes are cached, sent to the map, then delivered to every coarse observer.
		// Fine observers are reached because each is also on the coarse list.
		if (filter.accept(location)) {
			AppLog.debug(getClass(), "accepting new location: " + location.getTime() + ", lat/lon/alt: " +
					location.getLatitude() + ","
					+ location.getLongitude() + "," + location.getAltitude());
			updateLocation(location);
			if (mapListener != null) {
				mapListener.onLocationChanged(location);
			}
			// iterate over a copy, because observers can be added within the callback
			for (LocationObserver observer : new ArrayList<>(coarseObservers)) {
				if (observer != null) {
					filter.deliver(observer, location);
				}
			}
		}
	}

	public interface LocationObserver {
		/* every accepted location update */
		void onLocation(Location l);

		/* location updates from the fine (gps) listener */
		void onFineLocation(Location l);
	}
}
