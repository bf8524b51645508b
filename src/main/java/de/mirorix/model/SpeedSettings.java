/*
 * Holds the speed and cost-function choices for one activity profile, plus a flag saying whether
 * the override is enabled. New instances start from the last values stored in the group
 * preferences for the activity and fall back to the activity's defaults. Every setter writes its
 * new value back to those preferences, so changes outlive the instance. TourState uses differsFrom
 * and onlyDefaultModeDiffers to decide how to update route legs when the settings change.
 */
package de.mirorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.Services;
import de.mirorix.activity.Activity2;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.routing.CostFunction;

//-----------------------------------------------------------------------------
// SpeedSettings
//-----------------------------------------------------------------------------

public class SpeedSettings implements Parcelable {

  private String profileName;
  /**
   * A value of zero or below means no speed is set, and getSpeed then reports the definition's
   * default.
   */
  private float speed;
  private SpeedDefinition speedDefinition;
  private CostFunction mode;
  /**
   * The activity's network cost function, kept so that resetToDefaults can restore it.
   */
  private CostFunction defaultMode;
  private boolean enabled;

  //---------------------------------------------------------------------------
  // Parcelable
  //---------------------------------------------------------------------------

  public static final Parcelable.Creator<SpeedSettings> CREATOR = new Parcelable.Creator<SpeedSettings>() {
    @Override
    public SpeedSettings createFromParcel(Parcel aInput) {
      return new SpeedSettings(aInput);
    }

    @Override
    public SpeedSettings[] newArray(int size) {
      return new SpeedSettings[size];
    }
  };

  private SpeedSettings(Parcel aInput) {
    profileName = aInput.readString();
    speed = aInput.readFloat();
    speedDefinition = aInput.readParcelable(SpeedDefinition.class.getClassLoader());
    // Both cost functions are stored by enum name, so neither may be null when writing.
    mode = CostFunction.valueOf(aInput.readString());
    defaultMode = CostFunction.valueOf(aInput.readString());
    enabled = aInput.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel aOut, int flags) {
    aOut.writeString(profileName);
    aOut.writeFloat(speed);
    aOut.writeParcelable(speedDefinition, 0);
    aOut.writeString(mode.name());
    aOut.writeString(defaultMode.name());
    aOut.writeByte((byte) (enabled ? 1 : 0));
  }

  //---------------------------------------------------------------------------
  // Construction
  //---------------------------------------------------------------------------

  /**
   * Starts from the last values stored for the activity, falling back to its defaults.
   *
   * @param aActivity
   * @param aEnabled
   */
  public SpeedSettings(Activity2 aActivity, boolean aEnabled) {

    profileName = aActivity.getId();
    speedDefinition = aActivity.getSpeedDefinition();

    // Only a positive stored speed is reused; otherwise the definition's default speed applies.
    float lastSpeed = Services.getGroupPreferences().getLastSpeed(profileName);
    speed = (lastSpeed > 0.0f) ? lastSpeed : speedDefinition.getDefaultSpeed();

    CostFunction lastMode = Services.getGroupPreferences().getLastCostFunction(profileName);
    // A missing stored cost function falls back to the activity's network.
    mode = (lastMode != null) ? lastMode : aActivity.getNetwork();

    defaultMode = aActivity.getNetwork();
    // The constructor assigns fields directly, so building an instance writes nothing to the
    // preferences.
    enabled = aEnabled;
  }

  /**
   * Copies another speed settings object.
   *
   * @param aOther
   */
  public SpeedSettings(SpeedSettings aOther) {
    profileName = aOther.profileName;
    speed = aOther.speed;
    speedDefinition = aOther.speedDefinition;
    mode = aOther.mode;
    defaultMode = aOther.defaultMode;
    enabled = aOther.enabled;
  }

  //---------------------------------------------------------------------------
  // Capabilities
  //---------------------------------------------------------------------------

  public boolean onlyDefaultModeDiffers(SpeedSettings aProfile) {
    // True when speed and mode are equal and only the enabled flag differs; TourState then drops
    // the route's last leg instead of updating leg speeds.
    return (aProfile.getSpeed() == getSpeed() && (aProfile.getMode() == getMode())
      && (aProfile.isEnabled() != isEnabled()));
  }

  //---------------------------------------------------------------------------
  // Status
  //---------------------------------------------------------------------------

  public boolean differsFrom(SpeedSettings aProfile) {
    // Speeds are compared through getSpeed, so a stored zero equals an explicit default speed; the
    // speed definition and the default mode are not compared.
    return ((aProfile.getSpeed() != getSpeed()) || (aProfile.getMode() != getMode())
      || (aProfile.isEnabled() != isEnabled()));
  }

  public void resetToDefaults() {
    // The reset goes through the setters, so the default speed, the default mode and the disabled
    // flag are also written to the preferences.
    setSpeed(speedDefinition.getDefaultSpeed());
    setMode(defaultMode);
    setEnabled(false);
  }

  //---------------------------------------------------------------------------
  // Accessors
  //---------------------------------------------------------------------------

  public float getSpeed() {
    return (speed > 0.0f ? speed : speedDefinition.getDefaultSpeed());
  }

  public void setSpeed(float aValue) {
    speed = aValue;
    // The value is stored as given, including zero or a negative value that getSpeed later
    // replaces with the default.
    Services.getGroupPreferences().setLastSpeed(profileName, aValue);
  }

  public SpeedDefinition getSpeedDefinition() {
    return speedDefinition;
  }

  public CostFunction getMode() {
    return mode;
  }

  public void setMode(CostFunction aValue) {
    mode = aValue;
    Services.getGroupPreferences().setLastCostFunction(profileName, aValue);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean aValue) {
    enabled = aValue;
    // The enabled flag is stored as the round-trip-planned preference, which takes no profile
    // name.
    Services.getGroupPreferences().setRoundtripPlanned(aValue);
  }
}
