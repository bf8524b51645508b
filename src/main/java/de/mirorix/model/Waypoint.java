/*
 * Holds a waypoint's label and note plus an enabled flag, and is Parcelable so it can pass between
 * Android components. Setters turn null into an empty string, and isUsable requires the waypoint
 * to be enabled with both texts non-empty.
 */
package de.mirorix.model;

import android.os.Parcel;
import android.os.Parcelable;

//-----------------------------------------------------------------------------
// Waypoint
//-----------------------------------------------------------------------------

public class Waypoint implements Parcelable {

  /**
   * Starts as true for new waypoints; the parcel constructor overwrites it with the stored value.
   */
  boolean enabled = true;
  String label;
  String note;

  //---------------------------------------------------------------------------
  // Parcelable
  //---------------------------------------------------------------------------

  public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
    @Override
    public Waypoint createFromParcel(Parcel aInput) {
      return new Waypoint(aInput);
    }

    @Override
    public Waypoint[] newArray(int size) {
      return new Waypoint[size];
    }
  };

  private Waypoint(Parcel aInput) {
    enabled = aInput.readByte() != 0;
    label = aInput.readString();
    note = aInput.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel aOut, int flags) {
    aOut.writeByte((byte) (enabled ? 1 : 0));
    aOut.writeString(label);
    aOut.writeString(note);
  }

  //---------------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------------

  public Waypoint() {
    label = "";
    note = "";
  }

  //---------------------------------------------------------------------------
  // Accessors
  //---------------------------------------------------------------------------

  public String getLabel() {
    return label;
  }

  public void setLabel(String aValue) {
    // Only the label is trimmed, so a label of only spaces becomes empty, while a note of only
    // spaces still counts as text.
    label = (aValue != null ? aValue.trim() : "");
  }

  public String getNote() {
    return note;
  }

  public void setNote(String aValue) {
    note = (aValue != null ? aValue : "");
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean aValue) {
    enabled = aValue;
  }

  public boolean hasLabelAndNote() {
    // Relies on label and note being non-null, which the constructor and the setters ensure.
    return (label.length() > 0) && (note.length() > 0);
  }

  public boolean isUsable() {
    return enabled && hasLabelAndNote();
  }
}
