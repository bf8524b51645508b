package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Booking link; getBookingUrl returns the href field.
 */
@OAModel
public class Booking
{
	private String	title;
	private String	href;

	/**
	 * @return the title
	 */
	public String getTitle() { return title; }

	/**
	 * @return the bookingUrl
	 */
	public String getBookingUrl() { return href; }
}
