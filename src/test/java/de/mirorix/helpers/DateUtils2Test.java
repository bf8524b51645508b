/*
 * Pins DateUtils2's ISO parsing and UTC formatting, and the window in which an Offer shows its
 * booking link.
 */
package de.mirorix.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mirorix.objects.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtils2Test {

	@Test
	public void isoTimesWithAndWithoutZoneParseAndUtcFormatsBack() throws Exception {
		// 08:39:59 at +02:00 is 06:39:59 UTC, which is 1632465599 s since the epoch.
		assertEquals(1632465599000L, DateUtils2.parseIsoToMillis("2021-09-24T08:39:59+02:00"));
		// The trailing 775 ms are dropped: the UTC text carries whole seconds only.
		assertEquals("2021-09-24T06:39:59Z", DateUtils2.formatUtc(1632465599775L));
		assertEquals(1632465599000L, DateUtils2.parseUtc("2021-09-24T06:39:59Z").getTimeInMillis());
		// Unparseable text yields 0 rather than an exception.
		assertEquals(0L, DateUtils2.parseIsoToMillis("tomorrow"));
	}

	@Test
	public void offerBookingLinkShowsOnlyInsideTheOfferWindow() {
		Offer offer = new Offer();
		offer.setBookingUrl("https://example.org/book");
		offer.setOfferBegin("2020-01-01T00:00:00Z");
		// A date-only end is accepted, and an end in the past (line below) hides the link.
		offer.setOfferEnd("2099-12-31");
		assertTrue(offer.showBookingLink());

		offer.setOfferEnd("2021-09-24T08:39:59+02:00");
		assertFalse(offer.showBookingLink());
	}
}
