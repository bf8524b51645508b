/*
 * Describes a named filter on a tree of a given TreeType, with lists of included and excluded
 * entries. The lists start empty and grow by appending comma-separated strings, and the whole
 * filter can travel in a Parcel.
 */
package de.mirorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//-------------------------------------------------------------------------------------------------
// TreeFilter
//-------------------------------------------------------------------------------------------------

public class TreeFilter implements Parcelable {

  private String name;
  private TreeType treeType;
  private List<String>includes;
  private List<String>excludes;

  //-----------------------------------------------------------------------------------------------
  // Parcelable
  //-----------------------------------------------------------------------------------------------

  public static final Parcelable.Creator<TreeFilter> CREATOR = new Parcelable.Creator<TreeFilter>() {
    @Override
    public TreeFilter createFromParcel(Parcel aInput) {
      return new TreeFilter(aInput);
    }

    @Override
    public TreeFilter[] newArray(int size) {
      return new TreeFilter[size];
    }
  };

  private TreeFilter(Parcel aInput) {
    name = aInput.readString();
    // The tree type travels as its enum name, so it must be non-null when writing and must name a
    // known constant when reading.
    treeType = TreeType.valueOf(aInput.readString());
    includes = new ArrayList<>();
    aInput.readStringList(includes);
    excludes = new ArrayList<>();
    aInput.readStringList(excludes);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel aOut, int flags) {
    aOut.writeString(name);
    aOut.writeString(treeType.name());
    aOut.writeStringList(includes);
    aOut.writeStringList(excludes);
  }

  //-----------------------------------------------------------------------------------------------
  // Construction
  //-----------------------------------------------------------------------------------------------

  /**
   * Based on a tree type
   *
   * @param aName
   * @param aTreeType
   */
  public TreeFilter(String aName, TreeType aTreeType) {
    name = aName;
    treeType = aTreeType;
    this.includes = new ArrayList<>();
    this.excludes = new ArrayList<>();
  }

  //-----------------------------------------------------------------------------------------------
  // Accessors
  //-----------------------------------------------------------------------------------------------

  public TreeType getTreeType() {
    return treeType;
  }

  public boolean hasIncludes() {
    // Reports false for a null or empty list.
    return (includes != null) && (includes.size() > 0);
  }

  public List<String> getIncludes() {
    return includes;
  }

  public boolean hasExcludes() {
    return (excludes != null) && (excludes.size() > 0);
  }

  public List<String> getExcludes() {
    return excludes;
  }

  public void addIncludes(String aIncludes) {
    // Appends to the existing includes rather than replacing them; addExcludes does the same for
    // excludes.
    addCommaSeparated(aIncludes, includes);
  }

  public void addExcludes(String aExcludes) {
    addCommaSeparated(aExcludes, excludes);
  }

  private static void addCommaSeparated(String aSource, List<String>aDestination) {
    // Null, empty or blank input adds nothing.
    if (aSource == null || (aSource.trim().equals("")))
      return;
    // Pieces are appended as split, without trimming or removing duplicates, and split drops
    // trailing empty pieces; for example, "a, b,,c," adds "a", " b", "" and "c".
    Collections.addAll(aDestination, aSource.split(","));
  }
}
