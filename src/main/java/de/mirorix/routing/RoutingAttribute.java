package de.mirorix.routing;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.helpers.DateUtils2;

@OAModel
public class RoutingAttribute {

	@SerializedName("from")
	private double from; // start way-point
	
	@SerializedName("to")
	private double to; // target way-point
	
	@SerializedName("origin")
	private String origin; // origin of changes
	
	@SerializedName("origin_datetime")
	private String origin_datetime; // date and time of changes 
	
	private transient Double fromOriginal;
	private transient Double toOriginal;
	
	/**
	 * Truncates the fractional position, e.g. from 2.4 gives leg 2.
	 */
	public int getLegIndex() {
		return (int) from;
	}
	
	public void fillOrigin() {
		origin = "server";
		origin_datetime = DateUtils2.formatUtc(System.currentTimeMillis());
	}
	
	/**
	 * The first call keeps only the fractional part (values of 1 or below stay as they are); later
	 * calls reuse it, so moving an attribute to another leg never builds up offsets. Example: from
	 * 3.25 at index 1 becomes 1.25.
	 */
	public void setLegIndex(final int index) {
		
		if (fromOriginal == null) {
			fromOriginal = from > 1 ?  from % 1 : from;
		}
		
		if (toOriginal == null) {
			toOriginal = to > 1 ?  to % 1 : to;
		}
		
		// shift the original fractional positions onto the given leg
		from = fromOriginal + index;
		to = toOriginal + index;
	}
}
