/*
 * Writes a TourState into a planned tour in the basket repository on a background task and returns
 * a TourState rebuilt from that tour. plan looks up the planned tour by id, or creates it, and
 * lets applyTour copy title, workflow, activity, route, details, images and elevation into it. It
 * then adds the tour to the MYROUTES basket and records a tracking aspect chosen by the community
 * login state. applyTour is static and needs only a context, a state and a tour.
 */
package de.mirorix.routing;

import android.content.Context;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.activity.ActivitySelection;
import de.mirorix.activity.Activity2;
import de.mirorix.api.BasketManager;
import de.mirorix.api.BasketRepository;
import de.mirorix.application.Services;
import de.mirorix.framework.LoadingTask;
import de.mirorix.images.ElevationImages;
import de.mirorix.model.ImageGallery;
import de.mirorix.model.ImageInfo;
import de.mirorix.model.PoiDetails;
import de.mirorix.model.TourState;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.FixedProperties;
import de.mirorix.objects.Images;
import de.mirorix.sync.RouteJsonBuilder;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

/**
 * Task that stores the given TourState as a planned tour in the MYROUTES basket.<br>
 * On successful execution of doInBackground it returns a new TourState built from the stored tour.
 */
public class RoutePlanningTask extends LoadingTask
{
	private Context context;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return plan((TourState[]) params);
	}

	public RoutePlanningTask(Context context)
	{
		this.context = context;
	}

	protected TourState plan(TourState... params)
	{
		// Only params[0] is read, so an empty array throws ArrayIndexOutOfBoundsException. The
		// returned state is built from the stored tour, not from the incoming one.
		final TourState tourState = params[0];
		final BasketRepository repository = BasketManager.getRepository(context);
		DetailedTourOrPoi tour = repository.getPlannedTour(tourState.getId());

		if (tour == null)
			tour = repository.createPlannedTour(tourState.getId());

		applyTour(context, tourState, tour);

		repository.addPlannedTourToBasket(tour, BasketType.MYROUTES);
		final TourState newState = new TourState(tourState.getEnvironment(), tour);

		AspectTracker.getInstance().trackAspect(
				Services.getCommunityManager().isLoggedIn() ? AspectX.TOUR_PLANNED_COMMUNITY : AspectX.TOUR_PLANNED_ANONYMOUS);

		return newState;
	}

	public static void applyTour(Context context, TourState tourState, DetailedTourOrPoi tour)
	{
		tour.setId(tourState.getId());
		tour.setTitle(tourState.getTitle());

		// Set workflow depending on publish flag and if the poi was published or in a modifying state before.
		final String newWorkflow = tourState.isPublished() ? "published" : "new";
		final String currentWorkflow = tour.getWorkflowState();
		// The tour's current workflow is kept only when the state is unpublished and the current
		// value is non-blank and not "published". For example, unpublished with a current value of
		// "published" or a blank one gives "new", and a published state always gives "published".
		final String workflowState =
				(!tourState.isPublished() && StringUtils.isNotBlank(currentWorkflow) && !StringUtils.equalsNullSafe(
						currentWorkflow, "published")) ? currentWorkflow : newWorkflow;
		tour.setWorkflowState(workflowState);

		final Activity2 activity = tourState.getRoutingSettings();
		tour.setActivityId(activity.getId());
		tour.setIconName(activity.getIcon());

		final RouteData route = tourState.getRouteHolder();
		// Without GeoJson it is rebuilt from the routing container.
		if (route.hasGeoJson())
		{
			tour.setGeoJson(route.getGeoJson());
		}
		else
		{
			// In this branch the text is built from the whole TourState, and the tour's own
			// routing container is removed. Position, length, time and altitude fields are then
			// recomputed from the RouteData's plan.
			String geoJson = RouteJsonBuilder.routingToJson(context, tourState);
			tour.setGeoJson(geoJson);
			tour.deleteRoutingContainer();
			applyRouteGeometry(route.getRoutingContainer(), tour);
		}

		applyTourDetails(tourState.getEnvironment(), tourState.getTourAttributes(), tour);
		applyImages(tourState.getAccessibility(), tour);
		applyElevation(context, tour);
	}

	/**
	 * The elevation profile is set only when saving the elevation image succeeds; otherwise the
	 * tour keeps the profile it already had.
	 */
	private static void applyElevation(Context context, DetailedTourOrPoi tour)
	{
		boolean imageSaved = ElevationImages.saveElevationImage(context, tour);
		if (!imageSaved)
			return;

		tour.setElevationProfile(new ElevationProfile(ElevationImages.getElevationKey(tour)));
	}

	/**
	 * Copies the attributes one to one. Difficulties and properties are resolved against the
	 * activity environment, and the properties are wrapped in a FixedProperties.
	 */
	private static void applyTourDetails(ActivitySelection environment, PoiDetails tourAttributes, DetailedTourOrPoi tour)
	{
		tour.setCondition(tourAttributes.getCondition());
		tour.setQualityOfExperience(tourAttributes.getQualityOfExperience());
		tour.setLandscape(tourAttributes.getLandscape());
		tour.setDifficulties(tourAttributes.getDifficulties(environment));
		tour.setSeason(tourAttributes.getSeason());
		tour.setProperties(new FixedProperties(tourAttributes.getProperties(environment)));
		tour.setShortText(tourAttributes.getShortText());
		tour.setLongText(tourAttributes.getLongText());
		tour.setDirections(tourAttributes.getDirections());
		tour.setStartingPoint(tourAttributes.getStartingPoint());
		tour.setDestination(tourAttributes.getDestination());
		tour.setGettingThere(tourAttributes.getGettingThere());
		tour.setParking(tourAttributes.getParking());
		tour.setPublicTransit(tourAttributes.getPublicTransit());
		tour.setPublicTransportFriendly(tourAttributes.isPublicTransportFriendly());
	}

	/**
	 * Derives the tour figures from a RouteSummary of the plan. The start coordinates stay
	 * untouched when the summary has no first waypoint, and the ground and crest descriptions are
	 * always cleared.
	 */
	private static void applyRouteGeometry(RoutePlan routingContainer, DetailedTourOrPoi tour)
	{
		RouteSummary summary = new RouteSummary(routingContainer);
		GeocodedPoint gp = summary.getFirstWaypoint();
		if (gp != null)
		{
			tour.setLatitude(gp.getLatitude());
			tour.setLongitude(gp.getLongitude());
		}
		tour.setLength(summary.getTotalDistance());
		// The total cost is rounded to the nearest whole number before the int cast, e.g. 3599.6
		// becomes 3600.
		tour.setTime((int) Math.round(summary.getTotalCost()));
		tour.setGeometry(summary.getDescription());
		tour.setAscent(summary.getTotalAscent());
		tour.setDescent(summary.getTotalDescent());
		tour.setMaxAltitude(summary.getTotalDescentMeters());
		tour.setMinAltitude(summary.getTotalAscentMeters());
		tour.setGroundDescription(null);
		tour.setCrestDescription(null);
	}

	/**
	 * The selected cover's id, or its URI string when it has no id, becomes the tour's image id,
	 * and that id is written back onto the cover. With no selection the image id is cleared. Each
	 * gallery image likewise receives the id of the Images.Image built from it.
	 */
	private static void applyImages(ImageGallery accessability, DetailedTourOrPoi tour)
	{
		ImageInfo cover = accessability.getSelectedImage();
		if (cover != null)
		{
			tour.setImageid(cover.hasId() ? cover.getId() : cover.getUriString());
			cover.setId(tour.getImageId());
		}
		else
		{
			tour.setImageid(null);
		}

		Images images = new Images();
		for (ImageInfo image : accessability.getImages())
		{
			Images.Image poiImage = new Images.Image(image);
			image.setId(poiImage.getId());
			images.add(poiImage);
		}
		tour.setImages(images);
	}
}
