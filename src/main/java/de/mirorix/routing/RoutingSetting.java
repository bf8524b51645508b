/*
 * Serializable routing settings built by two factories. fromGpx describes an imported track:
 * performer "gpx_trk", the track's average speed and no cost function. fromRouting copies the
 * current tour state: performers "zendelix,osrm" and the speed profile's mode stored by its
 * altKey. getCostFunction maps the stored key back to an enum constant.
 */
package de.mirorix.routing;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.objects.GPXTrack;
import de.mirorix.activity.Activity2;
import de.mirorix.model.TourState;

@OAModel
public class RoutingSetting {
	
	@SerializedName("withbike")
	private boolean withBike;
	
	@SerializedName("publictransport")
	private String publicTransport;
	
	@SerializedName("railonly")
	private boolean railOnly;
	
	@SerializedName("speed_kmh")
	private float averageSpeedKmh;
	
	@SerializedName("datatype_name")
	private String iconName;
	
	@SerializedName("routingengine")
	private String routingPerformers; // comma separated list of performers
	
	@SerializedName("routingstyle")
	private String costFunction;
	
	public static RoutingSetting fromGpx(final Activity2 activity, final GPXTrack track) {
		
		final RoutingSetting setting = new RoutingSetting();
		setting.routingPerformers = "gpx_trk";
		setting.iconName = activity.getIconName();
		// The track's average speed is narrowed to float for the speed_kmh field.
		setting.averageSpeedKmh = (float) track.getAverageSpeed();
		setting.publicTransport = "none";
		setting.withBike = false;
		setting.railOnly = false;
		
		return setting;
	}
	
	public static RoutingSetting fromRouting(final TourState state) {
		
		final RoutingSetting setting = new RoutingSetting();
		setting.routingPerformers = "zendelix,osrm";
		// Because the altKey is stored, ShortWay writes "short" and FastWay writes "fast", which
		// are the keys getCostFunction matches below.
		setting.costFunction = state.getSpeedProfile().getMode().getAltKey();
		setting.iconName = state.getRoutingSettings().getIconName();
		setting.averageSpeedKmh = state.getSpeedProfile().getSpeed();
		setting.publicTransport = "none";
		setting.withBike = false;
		setting.railOnly = false;
		
		return setting;
	}

	public String getIconName() {
		return iconName;
	}

	public float getSpeed() {
		return averageSpeedKmh;
	}

	public CostFunction getCostFunction() {
		
		// A null or unmatched key, such as "shortest", yields WayNetwork.
		CostFunction result = CostFunction.WayNetwork;
		if (costFunction != null) {
			switch (costFunction) {
				case "short":
					result = CostFunction.ShortWay;
					break;
				case "fast":
					result = CostFunction.FastWay;
					break;
				case "flat":
					result = CostFunction.FlatWay;
					break;
				case "network":
					result = CostFunction.WayNetwork;
					break;
			}
		}
		
		return result;
	}
}
