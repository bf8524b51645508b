/*
 * Searches the locally loaded region tree for names containing the input, ignoring case, across
 * three levels: root regions, their children and those children's children. Each match becomes a
 * point at the first location parsed from the region's bounding box, named after the region with
 * its category title appended, and tagged with the region id.
 */
package de.mirorix.geocoding;

import android.content.Context;
import android.location.Location;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.Geocoder;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.api.ApiClient;
import de.mirorix.api.RegionTreeLoader;
import de.mirorix.helpers.SessionManager;
import de.mirorix.objects.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegionGeocoder implements Geocoder {
	private RegionTreeLoader regionRepository;

	public RegionGeocoder(Context context) {
		regionRepository = ApiClient.getInstance(context).getRegionTreeLoader();
	}

	@Override
	public List<GeocodedPoint> search(String input) {
		List<GeocodedPoint> addresses = new ArrayList<GeocodedPoint>();
		if (input != null) {
			String lowercase = input.toLowerCase(Locale.getDefault());
			ArrayList<Region> rootRegions = regionRepository.getRegions();
			if (rootRegions != null) {
				// For each root, matching grandchildren are added before their parent region, and
				// the root comes last. Example: input "Tal" becomes "tal" and matches a region
				// named "Obertal".
				for (Region root : rootRegions) {
					if (root.getRegion() != null) {
						for (Region region : root.getRegion()) {
							if (region.getRegion() != null) {
								for (Region subregion : region.getRegion()) {
									if (matchesName(subregion, lowercase)) {
										addresses.add(toAddress(subregion));
									}
								}
							}
							if (matchesName(region, lowercase)) {
								addresses.add(toAddress(region));
							}
						}
					}
					if (matchesName(root, lowercase)) {
						addresses.add(toAddress(root));
					}
				}
			}
		}

		return addresses;
	}

	private boolean matchesName(Region region, String lowercase) {
		return region.getName().toLowerCase(Locale.getDefault()).contains(lowercase);
	}

	private GeocodedPoint toAddress(Region region) {
		ArrayList<Location> locations = SessionManager.parseLocations(region.getBbox());
		GeocodedPoint address;
		if (locations.size() > 0) {
			address = GeocodedPoint.createGeocodedFromLocation(locations.get(0));
		} else {
			address = GeocodedPoint.createGeocoded(Double.MAX_VALUE, Double.MAX_VALUE);
		}
		String name = region.getName();
		// Example: name "Obertal" with category "Village" becomes "Obertal, Village"; a blank
		// category leaves the name unchanged, and a null one gives an empty district.
		if (StringUtils.isNotBlank(region.getCategoryTitle())) {
			name += ", " + region.getCategoryTitle();
		}
		address.setName(name);
		address.setRegion(region.getId());
		address.setDistrict(region.getCategoryTitle() != null ? region.getCategoryTitle() : "");

		return address;
	}
}
