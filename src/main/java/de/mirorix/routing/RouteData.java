/*
 * Holds one route plan from RoutePlanCache together with the GeoJson text, route context and
 * encoded geometry that belong to it. The id constructor fills the encoded geometry but leaves the
 * context null. The POI constructor fills the context, and when the POI has no routing container
 * it first loads the POI's GeoJson into the cached plan. Leg counts and comparisons read the
 * plan's waypoint count.
 */
package de.mirorix.routing;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.DetailedTourOrPoi;

import java.util.List;

public class RouteData
{
	private RoutePlan routingContainer;
	private String geoJson;
	private RouteContext performer;
	private EncodedGeometry encodedGeometry;

	public RouteData(String planId)
	{
		this.routingContainer = RoutePlanCache.getPlan(planId);
		this.geoJson = routingContainer.getId();
		this.encodedGeometry = routingContainer.getGeometry();
	}

	public RouteData(DetailedTourOrPoi plannedPoi)
	{
		this.routingContainer = RoutePlanCache.getPlanForPoi(plannedPoi);
		if (plannedPoi.getRoutingContainer() == null)
			this.routingContainer.loadRoute(plannedPoi.getGeoJson());
		this.geoJson = plannedPoi.getGeoJson();
		this.performer = routingContainer.getRouteContext();
	}

	public RouteContext getPerformer()
	{
		return performer;
	}

	public boolean differsFrom(RouteData routingHolder)
	{
		// The GeoJson texts are compared through StringUtils.equalsBlankSafe. When they count as
		// equal and this text is null, the routes still differ if this plan has any waypoints; for
		// example, null against null with two waypoints gives true.
		boolean isDifferent = !StringUtils.equalsBlankSafe(this.geoJson, routingHolder.geoJson);
		if (!isDifferent && this.geoJson == null)
		{
			isDifferent = getLegCount() > 0;
		}
		return isDifferent;
	}

	public boolean hasGeoJson()
	{
		return geoJson != null;
	}

	public String getGeoJson()
	{
		return geoJson;
	}

	public void clearGeoJson()
	{
		geoJson = null;
	}

	/**
	 * Readies the route for a recalculation of its legs: the stored GeoJson describes the old legs,
	 * so it is dropped and rebuilt from the routing container when the route is saved.
	 */
	public void prepare()
	{
		clearGeoJson();
	}

	public boolean hasMultipleLegs()
	{
		return routingContainer != null && routingContainer.getWaypointCount() > 1;
	}

	public int getLegCount()
	{
		return routingContainer != null ? routingContainer.getWaypointCount() : 0;
	}

	public boolean hasLegs(boolean viaPoints)
	{
		List<?> missingLegs = routingContainer.getMissingLegIndices(viaPoints);
		return missingLegs.size() > 0;
	}

	public RoutePlan getRoutingContainer()
	{
		return routingContainer;
	}

	public EncodedGeometry getEncodedGeometry()
	{
		return encodedGeometry;
	}

}
