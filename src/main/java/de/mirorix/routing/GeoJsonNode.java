/*
 * Maps a Gson-parsed route node to app objects. getAddress builds a GeocodedPoint from the geo_xy
 * pair, reading y as latitude and x as longitude, then overlays the node's address name and poiId.
 * NextLeg exposes the outgoing leg's routing engine and duration, preferring an explicit duration
 * over time stamps.
 */
package de.mirorix.routing;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import com.zendelix.geocoding.GeocodedPoint;

@OAModel
public class GeoJsonNode {
    
    @SerializedName("geo_xy")
    private GeoXy coordinate;
    
    @SerializedName("address")
    private String addressName;
    
    @SerializedName("poiId")
    private String poiId;
    
    @SerializedName("nextleg")
    private NextLeg nextLeg;
    
    public GeocodedPoint getAddress() {
        // With no coordinate the result is null, and the address name and poiId are dropped.
        final GeocodedPoint address = coordinate != null ? coordinate.getAddress() : null;
        if (address != null) {
            address.setName(addressName);
            // The poiId is carried in the point's suburb field.
            address.setSuburb(poiId);
        }
        return address;
    }
    
    public NextLeg getNextLeg() {
    	return nextLeg;
    }
    
    @OAModel
    public class GeoXy {
		@SerializedName("y")
		private double latitude;
		@SerializedName("x")
		private double longitude;
		
		public GeocodedPoint getAddress() {
			return GeocodedPoint.createManual(latitude, longitude);
		}
    }
    
    @OAModel
    public class NextLeg {
		@SerializedName("duration_ms")
		private Duration duration;
		

		@SerializedName("time_end")
		private long endTime;
		
		@SerializedName("time_start")
		private long startTime;
		
		@SerializedName("routingengine_final")
		private String routingPerformer;

		public RoutingSource getRoutingPerformer() {
			// The raw engine name is converted through RoutingSource.fromName on each call.
			return RoutingSource.fromName(routingPerformer);
		}
		
		public long getDurationMillis() {
			long durationMillis = 0;
			if (duration != null) {
				durationMillis = duration.getDurationMillis();
			} else if (startTime > 0 && endTime > 0) {
				durationMillis = endTime - startTime;
			}
			return durationMillis;
		}
    }
    
    @OAModel
	public class Duration {
		@SerializedName("value_ms")
		private long durationInMilliSeconds;

		public long getDurationMillis() {
			return durationInMilliSeconds;
		}
	}
}
