package de.mirorix.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

	private static DetailedTourOrPoi ooi(OoiType type, String id) {
		DetailedTourOrPoi ooi = new DetailedTourOrPoi();
		ooi.setType(type);
		ooi.setId(id);
		return ooi;
	}

	/**
	 * Only published tours the server knows can be exported; a POI or a tour with a local id cannot.
	 */
	@Test
	public void onlyPublicToursCanBeExported() {
		assertTrue(ShareHelper.canExport(ooi(OoiType.TOUR, "42")));
		assertFalse(ShareHelper.canExport(ooi(OoiType.POI, "42")));
		assertFalse(ShareHelper.canExport(ooi(OoiType.TOUR, "x42")));
	}
}
