/*
 * Captures a tour's id, routing profile and speed settings in a small Parcelable value that can
 * pass between Android components. It is created only through fromTourState and read back through
 * its getters, and hasSpeed tells whether the captured speed settings exist and are enabled.
 */
package de.mirorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.routing.RoutingProfile;

//-------------------------------------------------------------------------------------------------
// RouteSnapshot
//-------------------------------------------------------------------------------------------------

public class RouteSnapshot implements Parcelable {

  private String id;
  private RoutingProfile mode;
  private SpeedSettings speedSettings;

  //-----------------------------------------------------------------------------------------------
  // Parcelable
  //-----------------------------------------------------------------------------------------------

  public static final Parcelable.Creator<RouteSnapshot> CREATOR = new Parcelable.Creator<RouteSnapshot>() {
    @Override
    public RouteSnapshot createFromParcel(Parcel aInput) {
      return new RouteSnapshot(aInput);
    }

    @Override
    public RouteSnapshot[] newArray(int aSize) {
      return new RouteSnapshot[aSize];
    }
  };

  private RouteSnapshot(Parcel aInput) {
    id = aInput.readString();
    // The profile travels as its enum name and is restored with valueOf, so mode must be non-null
    // when writing, and an unknown name makes reading throw.
    mode = RoutingProfile.valueOf(aInput.readString());
    // A null written for the nested settings reads back as null.
    speedSettings = aInput.readParcelable(SpeedSettings.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel aOut, int flags) {
    aOut.writeString(id);
    aOut.writeString(mode.name());
    aOut.writeParcelable(speedSettings, 0);
  }

  //-----------------------------------------------------------------------------------------------
  // Construction
  //-----------------------------------------------------------------------------------------------

  private RouteSnapshot() {
  }

  public static RouteSnapshot fromTourState(TourState aTourState) {
    RouteSnapshot snapshot = new RouteSnapshot();
    snapshot.id = aTourState.getId();
    snapshot.mode = aTourState.getTravelMode();
    // The snapshot keeps the tour's SpeedSettings object itself, as getSpeedProfile returns its
    // field, so later changes to that object show through this snapshot.
    snapshot.speedSettings = aTourState.getSpeedProfile();
    return snapshot;
  }

  //-----------------------------------------------------------------------------------------------
  // Accessors
  //-----------------------------------------------------------------------------------------------

  public String getId() {
    return id;
  }

  public RoutingProfile getMode() {
    return mode;
  }

  public SpeedSettings getSpeedSettings() {
    return speedSettings;
  }

  //-----------------------------------------------------------------------------------------------
  // Status
  //-----------------------------------------------------------------------------------------------

  public boolean hasSpeed() {
    // A snapshot without settings reports no speed instead of failing.
    return (speedSettings != null) && getSpeedSettings().isEnabled();
  }
}
