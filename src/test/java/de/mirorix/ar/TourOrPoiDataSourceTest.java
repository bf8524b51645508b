/*
 * Builds TourOrPoiParcelable items through a Parcel and tests TourOrPoiDataSource. An update with
 * a location loads the items within range, sorted by distance, and later updates reload only after
 * enough movement. update returns true when it loaded anew, which the second test relies on.
 */
package de.mirorix.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Parcel;

import de.mirorix.objects.TourOrPoiParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TourOrPoiDataSourceTest {

	private static TourOrPoiParcelable item(String id, double lat, double lng) {
		// Fields are written in the order CREATOR reads them back: title, id, a null string,
		// latitude, longitude, and 1500 as the last double.
		Parcel parcel = Parcel.obtain();
		parcel.writeString("title " + id);
		parcel.writeString(id);
		parcel.writeString(null);
		parcel.writeDouble(lat);
		parcel.writeDouble(lng);
		parcel.writeDouble(1500);
		// Rewinding to position 0 makes reading start at the first field written.
		parcel.setDataPosition(0);
		return TourOrPoiParcelable.CREATOR.createFromParcel(parcel);
	}

	private static Location at(double lat, double lng) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Every location has altitude 1000.
		location.setAltitude(1000);
		return location;
	}

	@Test
	public void loadsOnlyObjectsWithinRangeNearestFirst() {
		// about 33 km, 5.6 km and 1.1 km north of the user; the range is 20 km
		TourOrPoiDataSource source = new TourOrPoiDataSource(RuntimeEnvironment.getApplication(),
				Arrays.asList(item("far", 46.8, 11.5), item("mid", 46.55, 11.5), item("near", 46.51, 11.5)));

		assertTrue(source.update(at(46.5, 11.5)));
		List<ArPoi> items = source.getItems();

		assertEquals(2, items.size());
		assertEquals("near", ((ArMarker) items.get(0)).getObjectId());
		assertEquals("mid", ((ArMarker) items.get(1)).getObjectId());
		// 1112 m is 0.01 degree of latitude, accepted within 10 m.
		assertEquals(1112, items.get(0).getDistance(), 10);
	}

	@Test
	public void reloadsOnlyAfterMovingATenthOfTheRange() {
		// There are no items at all; only the reload decision is tested.
		TourOrPoiDataSource source = new TourOrPoiDataSource(RuntimeEnvironment.getApplication(), Arrays.<TourOrPoiParcelable>asList());

		// The first update always loads and fixes the point that later distances are measured
		// from. A tenth of 20 km is 2 km, so 1.1 km gives no reload and 2.2 km gives one, measured
		// from 46.5, not from 46.51.
		assertTrue(source.update(at(46.5, 11.5)));
		// about 1.1 km: no new load
		assertFalse(source.update(at(46.51, 11.5)));
		// about 2.2 km from where the points were loaded
		assertTrue(source.update(at(46.52, 11.5)));
	}
}
