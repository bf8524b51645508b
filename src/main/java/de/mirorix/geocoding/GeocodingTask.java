/*
 * Base for background geocoding tasks: doInBackground builds a composite geocoder from
 * GeocoderFactory and searches the first input string, and the subclass's createDialog() decides
 * whether region search is included. The activity passed in serves as the context for the
 * geocoders.
 */
package de.mirorix.geocoding;

import android.content.Context;

import com.zendelix.eggental.R;
import com.zendelix.geocoding.CompositeGeocoder;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.ActivityLoadingTask;
import de.mirorix.helpers.AppLog;

import java.util.List;

public abstract class GeocodingTask extends ActivityLoadingTask {

	private Context context;

	protected GeocodingTask(BaseActivity activity) {
		this(activity, R.string._Wird_geladen_____);
	}

	protected GeocodingTask(BaseActivity activity, int messageRes) {
		super(activity, messageRes);

		context = activity;
	}

	@Override
	protected void onCancelRequested() {
		cancel(false);
	}

	protected abstract boolean createDialog();

	@Override
	protected Object doInBackground(Object[] args) {
		return geocodeAddresses((String[]) args);
	}

	protected List<GeocodedPoint> geocodeAddresses(String... inputStrings) {
		// Only the first string is searched; further arguments are ignored.
		String inputString = inputStrings[0];
		AppLog.debug(getClass(), "input string: " + inputString);
		CompositeGeocoder geocoder = GeocoderFactory.createGeocoder(context, createDialog());
		List<GeocodedPoint> addresses = geocoder.search(inputString);
		AppLog.debug(getClass(), "got addresses: size = " + addresses.size());

		return addresses;
	}
}
