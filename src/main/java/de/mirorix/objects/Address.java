/*
 * Holds an address as street, town, zip code and house number, each exposed through a getter and
 * with no setters.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Address {
	
	private String street;
	private String town;
	private String zipcode;
		
	private String housenumber;
	
	public String getStreet() {
		return street;
	}
	
	public String getTown() {
		return town;
	}

	public String getZipCode() {
		return zipcode;
	}
	
	public String getHouseNumber() {
		return housenumber;
	}
}
