/*
 * Android Address subclass used for routing waypoints; its only constructor passes the Locale on.
 */
package de.mirorix.objects;

import android.location.Address;

import de.mirorix.framework.OAModel;

import java.util.Locale;

@OAModel
public class RoutingAddress extends Address {

	public RoutingAddress(final Locale locale) {
		super(locale);
	}
}
