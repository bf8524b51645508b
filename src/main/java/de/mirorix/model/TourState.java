/*
 * Represents one tour being edited: its id, title, published flag, activity selection, descriptive
 * details, image gallery, speed settings and route data. A state can be built from routing
 * preferences, from a loaded POI, from another state or from a Parcel. Each constructor ends in
 * initRoute, which aligns the speed settings with the route's stored routing context. Changing the
 * activity or the speed settings goes through setEnvironment and applySpeedProfile, which adjust
 * the route legs before storing the new settings. differsFrom compares two states field by field.
 */
package de.mirorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.RoutingPreferences;
import de.mirorix.application.Services;
import de.mirorix.activity.Activity2;
import de.mirorix.activity.ActivitySelection;
import de.mirorix.activity.RoutePlannerMenu;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.routing.RouteContext;
import de.mirorix.routing.RouteData;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutingProfile;

import com.zendelix.framework.util.StringUtils;

//-----------------------------------------------------------------------------
// TourState
//-----------------------------------------------------------------------------

public class TourState implements Parcelable {

  private String id;
  private String title;
  /**
   * Boxed, but every constructor sets it, and isPublished unboxes it.
   */
  private Boolean published;
  private ActivitySelection environment;
  private PoiDetails tourAttributes;
  private ImageGallery accessibility;
  private SpeedSettings speedProfile;
  /**
   * Not written to the parcel; every constructor rebuilds it from the id.
   */
  private RouteData route;

  //---------------------------------------------------------------------------------------------
  // Parcelable
  //---------------------------------------------------------------------------------------------

  public static final Parcelable.Creator<TourState> CREATOR = new Parcelable.Creator<TourState>() {
    @Override
    public TourState createFromParcel(Parcel aInput) {
      return new TourState(aInput);
    }

    @Override
    public TourState[] newArray(int size) {
      return new TourState[size];
    }
  };

  private TourState(Parcel aInput) {
    id = aInput.readString();
    title = aInput.readString();
    // The published flag travels as one byte.
    published = aInput.readByte() != 0;
    environment = aInput.readParcelable(ActivitySelection.class.getClassLoader());
    tourAttributes = aInput.readParcelable(PoiDetails.class.getClassLoader());
    accessibility = aInput.readParcelable(ImageGallery.class.getClassLoader());
    speedProfile = aInput.readParcelable(SpeedSettings.class.getClassLoader());
    // The route is not part of the parcel, so it is recreated from the id, and initRoute applies
    // its stored routing context again.
    route = new RouteData(id);
    initRoute();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel aOut, int flags) {
    aOut.writeString(id);
    aOut.writeString(title);
    aOut.writeByte((byte) (published ? 1 : 0));
    aOut.writeParcelable(environment, 0);
    aOut.writeParcelable(tourAttributes, 0);
    aOut.writeParcelable(accessibility, 0);
    aOut.writeParcelable(speedProfile, 0);
  }

  //-----------------------------------------------------------------------------------------------
  // Construction
  //-----------------------------------------------------------------------------------------------

  /**
   * Based on activity list menu selection
   *
   * @param aActivitySelection
   * @param aPreferences
   */
  public TourState(ActivitySelection aActivitySelection, RoutingPreferences aPreferences) {
    // A fresh tour takes its id from the preferences' timestamp, and the speed override starts
    // enabled when a round trip is planned.
    id = aPreferences.getTimestamp();
    title = null;
    published = false;
    environment = aActivitySelection;
    tourAttributes = new PoiDetails();
    accessibility = new ImageGallery();
    speedProfile = new SpeedSettings(aActivitySelection.getActivity(), aPreferences.isRoundtripPlanned());
    route = new RouteData(id);
    initRoute();
  }

  /**
   * Based on a POI
   *
   * @param aActivitySelection
   * @param aPoi
   */
  public TourState(ActivitySelection aActivitySelection, DetailedTourOrPoi aPoi) {
    id = aPoi.getId();
    title = aPoi.getTitle();
    // Only tours and planned routes can count as published; other POI types always start
    // unpublished.
    published = (aPoi.is(OoiType.TOUR) || aPoi.is(OoiType.PLANNED)) && aPoi.isPublished();
    environment = aActivitySelection;
    tourAttributes = new PoiDetails(aPoi);
    accessibility = new ImageGallery(aPoi);
    // The POI's round-tour flag decides whether the speed override starts enabled.
    speedProfile = new SpeedSettings(aActivitySelection.getActivity(), aPoi.isRoundTour());
    route = new RouteData(aPoi);
    initRoute();
  }

  /**
   * Based on another tour state
   *
   * @param aOther
   */
  public TourState(TourState aOther) {
    id = aOther.id;
    title = aOther.title;
    published = aOther.published;
    // The activity selection is shared with the source. Details, gallery and speed settings are
    // copied, and the route is rebuilt from the id rather than copied.
    environment = aOther.environment;
    tourAttributes = new PoiDetails(aOther.tourAttributes);
    accessibility = new ImageGallery(aOther.accessibility);
    speedProfile = new SpeedSettings(aOther.speedProfile);
    route = new RouteData(aOther.id);
    initRoute();
  }

  //-----------------------------------------------------------------------------------------------
  // Status
  //-----------------------------------------------------------------------------------------------

  public boolean differsFrom(TourState aOther) {
    boolean isDifferent = false;
    // A null other state counts as not different.
    if (aOther != null) {
      isDifferent =
        !(StringUtils.equalsBlankSafe(getTitle(), aOther.getTitle()) && (isPublished() == aOther.isPublished()))
          || (getTourAttributes().isDifferent(aOther.getTourAttributes()))
          || (getAccessibility().differsFromGallery(aOther.getAccessibility()))
          || (getRouteHolder().differsFrom(aOther.getRouteHolder()));
      // Speed settings and route names are compared only for titled tours, and route names only
      // when both states have an activity.
      if (!isDifferent && StringUtils.isNotBlank(getTitle())) {
        isDifferent =
          (getSpeedProfile().differsFrom(aOther.getSpeedProfile())) ||
            (hasRouting() && aOther.hasRouting() && !StringUtils.equalsNullSafe(getRouteName(), aOther.getRouteName()));
      }
    }
    return isDifferent;
  }

  //-----------------------------------------------------------------------------------------------
  // Accessors
  //-----------------------------------------------------------------------------------------------

  public String getId() {
    return id;
  }

  public void setId(String aValue) {
    id = aValue;
    // Route data is created per id, so a new id needs a fresh holder.
    route = new RouteData(id);
  }

  public boolean hasTitle() {
    // setTitle trims, so a title of only spaces is stored empty and reports no title here.
    return (title != null) && !title.equals("");
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String aValue) {
    title = (aValue != null ? aValue.trim() : null);
  }

  public boolean isPublished() {
    return published;
  }

  public void setPublished(boolean aValue) {
    published = aValue;
  }

  public boolean hasRouting() {
    return getRoutingSettings() != null;
  }

  public ActivitySelection getEnvironment() {
    return environment;
  }

  public Activity2 getRoutingSettings() {
    return environment.getActivity();
  }

  public RoutePlannerMenu getProfile() {
    return environment.getTree();
  }

  public void setEnvironment(ActivitySelection aValue) {
    // Speed settings are rebuilt only when there was no activity or the activity name changes, and
    // the current enabled flag is kept. This runs before the selection is replaced, so
    // applySpeedProfile adjusts the route against the old settings.
    if (environment.getActivity() == null || !environment.getActivityName().equals(aValue.getActivityName())) {
      applySpeedProfile(new SpeedSettings(aValue.getActivity(), speedProfile.isEnabled()));
    }
    environment = aValue;
    // Difficulty ids and tags that the new selection does not offer are removed from the details.
    tourAttributes.pruneInvalidChoices(aValue);
    if (environment.getActivity() != null) {
      Services.getGroupPreferences().setLastActivityId(environment.getActivityName());
    }
  }

  public String getRouteName() {
    // Callers must check hasRouting first, as differsFrom does, because the activity can be null.
    return (getRoutingSettings().getId());
  }

  public RoutingProfile getTravelMode() {
    // Without an activity, the travel mode defaults to Outdoor.
    return hasRouting() ? getRoutingSettings().getMode() : RoutingProfile.Outdoor;
  }

  public Category getCategory() {
    return hasRouting() ? getRoutingSettings().getCategory() : null;
  }

  public boolean hasTourAttributes() {
    return tourAttributes != null;
  }

  public PoiDetails getTourAttributes() {
    return tourAttributes;
  }

  public void setTourAttributes(PoiDetails aValue) {
    tourAttributes = aValue;
  }

  public boolean hasAccessibility() {
    return (accessibility != null) && accessibility.isDisplayable();
  }

  public ImageGallery getAccessibility() {
    return accessibility;
  }

  public void setAccessibility(ImageGallery aValue) {
    this.accessibility = aValue;
  }

  public SpeedSettings getSpeedProfile() {
    return speedProfile;
  }

  public void setSpeedProfile(SpeedSettings aValue) {
    this.speedProfile = aValue;
  }

  public int getRouteLength() {
    return getRouteHolder().getLegCount();
  }

  public RoutePlan getRouteInstance() {
    return getRouteHolder().getRoutingContainer();
  }

  public RouteData getRouteHolder() {
    return route;
  }

  public boolean hasRoute() {
    return (route != null) && route.hasMultipleLegs();
  }

  public boolean needsRecalculation() {
    // Also true whenever the route holder is missing.
    return (route == null) || route.hasLegs(hasSpeedOverride());
  }

  public boolean applySpeedProfile(SpeedSettings aProfile) {
    boolean recalculated = false;
    // Nothing on the route changes when the new settings match in speed, mode and enabled flag.
    // Otherwise a change of only the enabled flag drops the last leg, any other change updates leg
    // speeds, and the cached GeoJSON is cleared in both cases.
    if (getSpeedProfile().differsFrom(aProfile)) {
      if (getSpeedProfile().onlyDefaultModeDiffers(aProfile)) {
        getRouteInstance().removeLastLeg();
      } else {
        getRouteInstance().updateLegSpeed(aProfile);
      }
      getRouteHolder().clearGeoJson();
      recalculated = true;
    }
    // The new settings are stored in every case, even when they are equal.
    setSpeedProfile(aProfile);
    return recalculated;
  }

  public boolean hasSpeedOverride() {
    return (speedProfile != null) && getSpeedProfile().isEnabled();
  }

  private void initRoute() {
    // The stored routing context, if there is one, overrides the speed settings built in the
    // constructor.
    if (route != null && speedProfile != null) {
      RouteContext context = route.getPerformer();
      if (context != null) {
        // First swaps in settings for the activity that matches the context's type, adjusting legs
        // against the previous settings. It then overwrites mode, speed and enabled flag from the
        // context, and each of these setters also writes to the group preferences.
        applySpeedProfile(new SpeedSettings(environment.getTree().findItemByTagOrDefault(context.getType()), hasSpeedOverride()));
        speedProfile.setMode(context.getCostFunction());
        // The current activity's default speed is passed as the fallback for context.getSpeed, so
        // the selection must have an activity here.
        float defaultSpeed = environment.getActivity().getSpeedDefinition().getDefaultSpeed();
        speedProfile.setSpeed(context.getSpeed(defaultSpeed));
        speedProfile.setEnabled(context.isRoundTrip());
      }
    }
  }
}
