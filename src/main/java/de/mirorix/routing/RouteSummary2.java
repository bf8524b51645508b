/*
 * Carries the result of one routing run: engine name, distance, duration in milliseconds, geometry
 * text and attributes. It is filled either straight from a RoutingResult or from a last leg plus a
 * list of locations. In the second case the distance is measured along the locations and the
 * geometry is their formatted coordinates.
 */
package de.mirorix.routing;

import android.location.Location;

import com.zendelix.units.UnitFactory;

import de.mirorix.helpers.SessionManager;
import de.mirorix.routeguidance.RouteGeometry;

import java.util.List;

public class RouteSummary2
{
	private String engine;
	private double distance;
	private long durationMillis;
	private String geometry;
	private List<RoutingAttribute> attributes;

	public RouteSummary2(RoutingResult routingResult)
	{
		this.engine = routingResult.getRoutingEngine();
		this.distance = routingResult.getDistance();
		this.durationMillis = routingResult.getDurationMillis();
		this.geometry = routingResult.getGeometryString();
		this.attributes = routingResult.getAttributes();
	}

	public RouteSummary2(GeoJsonNode.NextLeg last, List<Location> locations, List<RoutingAttribute> attributes)
	{
		this.engine = last.getRoutingPerformer().getName();
		this.distance = RouteGeometry.totalLength(locations);
		this.durationMillis = last.getDurationMillis();
		this.geometry = SessionManager.formatCoordinates(locations);
		this.attributes = attributes;
	}

	public void setDurationMillis(long durationMillis)
	{
		this.durationMillis = durationMillis;
	}

	/**
	 * Overwrites the duration. Distance divided by averageSpeed and multiplied by 3.6 is treated
	 * as hours and converted to milliseconds by the unit factory, e.g. 1000 / 4 * 3.6 = 900. A
	 * zero speed yields an infinite quotient.
	 */
	public void calculateDuration(float averageSpeed)
	{
		double hours = distance / averageSpeed * 3.6f;
		this.durationMillis = UnitFactory.timeUnits().toMillis(hours);
	}

	public String getRoutingEngine()
	{
		return engine;
	}

	public double getDistance()
	{
		return distance;
	}

	public long getDurationMillis()
	{
		return durationMillis;
	}

	public String getGeometry()
	{
		return geometry;
	}

	public List<RoutingAttribute> getAttributes()
	{
		return attributes;
	}

}
