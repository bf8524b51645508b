/*
 * Data model for a geocoding server response, a status plus a list of entries, that converts the
 * entries into GeocodedPoint objects. Entries are read only when the status is ok and the list is
 * non-empty.
 */
package de.mirorix.geocoding;

import de.mirorix.framework.OAModel;

import com.zendelix.geocoding.GeocodedPoint;

import java.util.ArrayList;
import java.util.Locale;

@OAModel
public class GeocoderResults {
	private String status;
	private ArrayList<GeocoderResult> result;

	public GeocoderResults() {

	}

	@OAModel
	private class GeocoderResult {
		private String id;
		private String address;
		private String title;
		private double x;
		private double y;

		public String getId() {
			return id;
		}

		public GeocodedPoint getAddress() {
			// y is the latitude and x the longitude; the title becomes the name and the address
			// text the label.
			GeocodedPoint point = GeocodedPoint.createGeocoded(y, x);
			point.setName(title);
			point.setLabel(address);

			return point;
		}
	}

	/**
	 * Never returns null; null entries and points failing isValid are skipped, so the list can be
	 * empty.
	 */
	public ArrayList<GeocodedPoint> getAddresses() {
		ArrayList<GeocodedPoint> addresses = new ArrayList<GeocodedPoint>();

		if (hasResult()) {
			for (GeocoderResult res : result) {
				if (res != null) {
					GeocodedPoint address = res.getAddress();
					if (address.isValid()) {
						addresses.add(address);
					}
				}
			}
		}

		return addresses;
	}

	public String getFirstOoiId() {
		if (hasResult()) {
			GeocoderResult first = result.get(0);

			if (first != null) {
				return first.getId();
			}
		}

		return null;
	}

	private boolean hasResult() {
		// The status is compared case-insensitively, so "OK" and "ok" both count.
		return status != null && status.toLowerCase(Locale.getDefault()).equals("ok") && result != null && result.size() > 0;
	}
}
