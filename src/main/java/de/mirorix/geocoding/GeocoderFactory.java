/*
 * Builds the geocoders the app uses: a composite forward geocoder for typed input and two reverse
 * lookups that differ only in whether plain coordinates are the last entry. The sources are
 * registered in the order of the add calls below.
 */
package de.mirorix.geocoding;

import android.content.Context;

import com.zendelix.geocoding.ChainedReverseGeocoder;
import com.zendelix.geocoding.CompositeGeocoder;
import com.zendelix.geocoding.CoordinateGeocoder;
import com.zendelix.geocoding.CoordinateReverseGeocoder;
import com.zendelix.geocoding.NominatimGeocoder;
import com.zendelix.geocoding.UtmGeocoder;

import java.util.Locale;

public class GeocoderFactory {

	public static CompositeGeocoder createGeocoder(Context context, boolean showDialog) {
		Locale current = Locale.getDefault();
		CompositeGeocoder builder = CompositeGeocoder.create();

		// Region names are searched only when showDialog is true; GeocodingTask passes its
		// subclass's createDialog() here, and AddressSearchTask returns false.
		if (showDialog) {
			builder.addPrimary(new RegionGeocoder(context));
		}

		return builder
				// (primary) coordinate from text
				.addPrimary(new CoordinateGeocoder(context, current))
				// (fallback) coordinate from UTM
				.addFallback(new UtmGeocoder(context, current))
				// (fallback) online Nominatim
				.addFallback(new NominatimGeocoder(context))
				// (primary) POI search
				.addPrimary(new OnlineGeocoder(context));
	}

	public static ChainedReverseGeocoder createPoiLookup(Context context) {
		ChainedReverseGeocoder reverseGeocoder = ChainedReverseGeocoder.createDefault();

		return reverseGeocoder
				// 1. Nominatim
				.addGeocoder(new NominatimGeocoder(context))
				// 2. nearest POI
				.addGeocoder(new NearestPoiGeocoder(context))
				// 3. plain coordinates
				.addGeocoder(new CoordinateReverseGeocoder());
	}

	/**
	 * Same chain as createPoiLookup without the final coordinate reverse geocoder.
	 */
	public static ChainedReverseGeocoder createBasicLookup(Context context) {
		ChainedReverseGeocoder reverseGeocoder = ChainedReverseGeocoder.createDefault();

		return reverseGeocoder
				// 1. Nominatim
				.addGeocoder(new NominatimGeocoder(context))
				// 2. nearest POI
				.addGeocoder(new NearestPoiGeocoder(context));
	}
}
