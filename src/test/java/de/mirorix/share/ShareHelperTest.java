package de.mirorix.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.activities.MainActivity;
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

	/**
	 * Sharing with friends sends the description, the public link and the app's store link; content
	 * with a local id has no link to share.
	 */
	@Test
	public void shareTextCarriesThePublicLinkOnlyForPublicContent() {
		MainActivity details = Robolectric.buildActivity(MainActivity.class).setup().get();
		DetailedTourOrPoi tour = ooi(OoiType.TOUR, "1002");
		tour.setTitle("Latschenkopf");

		ShareHelper.shareWithFriends(details, tour);
		String text = shadowOf(details).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		DetailedTourOrPoi own = ooi(OoiType.TOUR, "x42");
		own.setTitle("Meine Runde");
		ShareHelper.shareWithFriends(details, own);
		String local = shadowOf(details).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);

		assertTrue(text, text.startsWith("Latschenkopf\n\nhttps://www.zendelix.com/1002\n\n"));
		assertTrue(text, text.endsWith("details?id=" + details.getPackageName()));
		assertFalse(local, local.contains("www.zendelix.com"));
	}
}
