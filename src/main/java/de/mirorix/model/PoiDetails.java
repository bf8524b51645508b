/*
 * Holds the editable descriptive details of a tour or point of interest: three integer ratings,
 * chosen difficulty ids, twelve month flags, property tags, several trimmed text fields and a
 * transit flag. An instance can start empty, be filled from a DetailedTourOrPoi, be copied, or be
 * restored from a Parcel. Stored ids and tags are resolved against an ActivitySelection through
 * FilterBuilder to build filter trees and property lists. pruneInvalidChoices and replaceProperty
 * edit the stored ids and tags in place against the selection's difficulty tree. isDifferent
 * compares every field to tell whether two instances differ.
 */
package de.mirorix.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.menutree.MenuTree;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.activity.ActivitySelection;
import de.mirorix.activity.FilterBuilder;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Difficulties;
import de.mirorix.objects.Difficulty;
import de.mirorix.objects.Property;
import de.mirorix.objects.Season;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//-----------------------------------------------------------------------------
// PoiDetails
//-----------------------------------------------------------------------------

public class PoiDetails implements Parcelable {

  /**
   * Three integer ratings that differsInNumbers compares; no range is enforced here.
   */
  private int condition;
  private int qualityOfExperience;
  private int landscape;

  /**
   * Ids of the selected difficulty nodes; isDifferent treats their order as significant.
   */
  private ArrayList<Integer> difficultyIds;
  /**
   * One flag per month at indexes 0 to 11, as setSeasonMonths assumes.
   */
  private boolean[] seasonFlags;
  /**
   * Tags of the selected properties, matched by tag string against the selection's tags.
   */
  private ArrayList<String> propertyTags;

  private String shortText;
  private String longText;
  private String directions;
  private String startingPoint;
  private String destination;
  private String gettingThere;
  private String parking;
  private String publicTransit;
  private boolean publicTransportFriendly;

  //---------------------------------------------------------------------------
  // Parcelable
  //---------------------------------------------------------------------------

  public static final Parcelable.Creator<PoiDetails> CREATOR = new Parcelable.Creator<PoiDetails>() {
    @Override
    public PoiDetails createFromParcel(Parcel aInput) {
      return new PoiDetails(aInput);
    }

    @Override
    public PoiDetails[] newArray(int size) {
      return new PoiDetails[size];
    }
  };

  @SuppressWarnings("unchecked")
  private PoiDetails(Parcel aInput) {
    // Fields are read in exactly the order writeToParcel writes them, so adding or moving a field
    // means changing both methods together.
    condition = aInput.readInt();
    qualityOfExperience = aInput.readInt();
    landscape = aInput.readInt();
    difficultyIds = new ArrayList<>();
    aInput.readList(difficultyIds, List.class.getClassLoader());
    // The array is preallocated with 12 entries, and readBooleanArray expects the written array to
    // have that same length.
    seasonFlags = new boolean[12];
    aInput.readBooleanArray(seasonFlags);
    propertyTags = new ArrayList<>();
    aInput.readStringList(propertyTags);

    shortText = aInput.readString();
    longText = aInput.readString();
    directions = aInput.readString();
    startingPoint = aInput.readString();
    destination = aInput.readString();
    gettingThere = aInput.readString();
    parking = aInput.readString();
    publicTransit = aInput.readString();
    // The boolean travels as a single byte, 1 for true and 0 for false.
    publicTransportFriendly = aInput.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel aOut, int flags) {
    aOut.writeInt(condition);
    aOut.writeInt(qualityOfExperience);
    aOut.writeInt(landscape);
    aOut.writeList(difficultyIds);
    aOut.writeBooleanArray(seasonFlags);
    aOut.writeStringList(propertyTags);

    aOut.writeString(shortText);
    aOut.writeString(longText);
    aOut.writeString(directions);
    aOut.writeString(startingPoint);
    aOut.writeString(destination);
    aOut.writeString(gettingThere);
    aOut.writeString(parking);
    aOut.writeString(publicTransit);
    aOut.writeByte((byte) (publicTransportFriendly ? 1 : 0));
  }

  //---------------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------------

  public PoiDetails() {
    condition = 0;
    qualityOfExperience = 0;
    landscape = 0;
    difficultyIds = new ArrayList<>();
    seasonFlags = new boolean[12];
    propertyTags = new ArrayList<>();
    // Text fields start as null rather than as empty strings.
    shortText = null;
    longText = null;
    directions = null;
    startingPoint = null;
    destination = null;
    gettingThere = null;
    parking = null;
    publicTransit = null;
    publicTransportFriendly = false;
  }

  /**
   * The difficulty list, season array and tag list are copied, so changing the copy leaves the
   * source as it is.
   */
  public PoiDetails(PoiDetails aOther) {
    condition = aOther.condition;
    qualityOfExperience = aOther.qualityOfExperience;
    landscape = aOther.landscape;
    difficultyIds = new ArrayList<>(aOther.difficultyIds);
    seasonFlags = aOther.seasonFlags.clone();
    propertyTags = new ArrayList<>(aOther.propertyTags);
    // Text fields can be shared directly because Java strings are immutable.
    shortText = aOther.shortText;
    longText = aOther.longText;
    directions = aOther.directions;
    startingPoint = aOther.startingPoint;
    destination = aOther.destination;
    gettingThere = aOther.gettingThere;
    parking = aOther.parking;
    publicTransit = aOther.publicTransit;
    publicTransportFriendly = aOther.publicTransportFriendly;
  }

  public PoiDetails(DetailedTourOrPoi aPoi) {
    condition = aPoi.getCondition();
    qualityOfExperience = aPoi.getQualityOfExperience();
    landscape = aPoi.getLandscape();
    difficultyIds = new ArrayList<>();
    // Only difficulties that are non-null and have a positive id are kept, so a zero or negative
    // id never enters the selection.
    if (aPoi.hasDifficulties()) {
      for (Difficulty difficulty : aPoi.getDifficulties()) {
        if (difficulty != null && difficulty.getId() > 0) {
          difficultyIds.add(difficulty.getId());
        }
      }
    }
    // A POI without a season gets twelve cleared month flags.
    seasonFlags = (aPoi.getSeason() != null) ? aPoi.getSeason().getValues() : new boolean[12];
    propertyTags = new ArrayList<>();
    if (aPoi.hasProperties()) {
      for (Property property : aPoi.getProperties()) {
        // Null properties and blank tags are skipped.
        if (property != null && StringUtils.isNotBlank(property.getTag())) {
          propertyTags.add(property.getTag());
        }
      }
    }
    shortText = aPoi.getShortText();
    longText = aPoi.getLongText();
    directions = aPoi.getDirections();
    startingPoint = aPoi.getStartingPoint();
    destination = aPoi.getDestination();
    gettingThere = aPoi.getGettingThere();
    parking = aPoi.getParking();
    publicTransit = aPoi.getPublicTransit();
    publicTransportFriendly = aPoi.isPublicTransportFriendly();
  }

  //---------------------------------------------------------------------------
  // Attributes
  //---------------------------------------------------------------------------

  public int getCondition() {
    return condition;
  }

  public void setCondition(int aValue) {
    condition = aValue;
  }

  public int getQualityOfExperience() {
    return qualityOfExperience;
  }

  public void setQualityOfExperience(int aValue) {
    qualityOfExperience = aValue;
  }

  public int getLandscape() {
    return landscape;
  }

  public void setLandscape(int aValue) {
    landscape = aValue;
  }

  //---------------------------------------------------------------------------
  // Difficulties
  //---------------------------------------------------------------------------

  public Difficulties getDifficulties(ActivitySelection aActiviySelection) {
    return FilterBuilder.toDifficulties(aActiviySelection.getDifficulties(), difficultyIds);
  }

  public MenuTree buildDifficultyFilter(Context aContext, ActivitySelection aActivitySelection) {
    return FilterBuilder.buildDifficultyTree(aContext, aActivitySelection.getDifficulties(), difficultyIds);
  }

  /**
   * @return all properties that have the tags saved in this Poi
   */
  public List<Property> getProperties(ActivitySelection aActivitySelection) {
    return FilterBuilder.findPropertiesByTags(aActivitySelection.getTags(), getPropertyTags());
  }

  /**
   * True when the difficulty filter built for the selection has at least one child.
   */
  public boolean matchesDifficultyFilter(Context aContext, ActivitySelection aActivitySelection) {
    // Rebuilds the whole difficulty tree on every call, so it costs as much as
    // buildDifficultyFilter.
    return buildDifficultyFilter(aContext, aActivitySelection).hasChildren();
  }

  /**
   * @return a filter tree for all properties, returning all currently selected tags searched in the tree of difficulties
   */
  public MenuTree buildPropertyFilter(Context aContext, ActivitySelection aActivitySelection) {
    return FilterBuilder.buildTagTree(aContext, aActivitySelection.getTags(), getPropertyTags());
  }

  /**
   * Removes property tags and difficulty ids that the given activity selection no longer offers.
   *
   * @param aActivitySelection
   */
  public void pruneInvalidChoices(ActivitySelection aActivitySelection) {
    // Wraps the properties that match the stored tags in one Property so that findByTag can look
    // each tag up. Tags with no match are dropped and the kept ones stay in order; for example,
    // tags [a, b, c] with no match for b become [a, c].
    Property all = new Property(getProperties(aActivitySelection));
    ArrayList<String> validTags = new ArrayList<>();
    for (String tag : propertyTags) {
      if (all.findByTag(tag) != null) {
        validTags.add(tag);
      }
    }
    propertyTags = validTags;

    // A null id list stays null. Otherwise ids that the selection's difficulty tree lacks are
    // dropped, and a selection with no difficulty tree removes every id.
    if (difficultyIds != null) {
      ArrayList<Integer> validIDs = new ArrayList<>();
      if (aActivitySelection.getDifficulties() != null) {
        for (Integer id : difficultyIds) {
          if (aActivitySelection.getDifficulties().findById(id) != null) {
            validIDs.add(id);
          }
        }
      }
      difficultyIds = validIDs;
    }
  }

  /**
   * Replaces a lower level qualification in the difficulties filter tree, if needed.
   *
   * @param aActiviySelection
   * @param aParentId
   * @param aSelectedId
   */
  public void replaceProperty(ActivitySelection aActiviySelection, int aParentId, int aSelectedId) {
    // A null list is created first so that the chosen id can be added below.
    if (difficultyIds == null) {
      difficultyIds = new ArrayList<>();
    }
    if (aActiviySelection.getDifficulties() != null) {
      // Only a parent found in the selection's difficulty tree is handled; an unknown parent, or a
      // selection without difficulties, leaves the ids unchanged.
      Property level = aActiviySelection.getDifficulties().findById(aParentId);
      if (level != null) {
        // Remove other selections on this level
        for (Property p : level.getProperties()) {
          // indexOf returns -1 for an id that is not in the list, and only the first occurrence is
          // removed. For example, with children 31 and 32 and ids [31, 7], selecting 32 first
          // leaves [7] and then gives [7, 32].
          int index = difficultyIds.indexOf(p.getId());
          if (index > -1 && index < difficultyIds.size()) {
            difficultyIds.remove(index);
          }
        }
        // Add new selection
        Property selection = level.findById(aSelectedId);
        // An id that is not a child of this parent is not added, but the level's earlier choices
        // have already been removed by then.
        if (selection != null) {
          difficultyIds.add(aSelectedId);
        }
      }
    }
  }

  //---------------------------------------------------------------------------
  // Seasons
  //---------------------------------------------------------------------------

  public boolean[] getSeasonFlags() {
    // Returns the live array, so changes made by the caller alter this object.
    return seasonFlags;
  }

  /**
   * @return season built from the month flags
   */
  public Season getSeason() {
    // Builds a new Season from the current flags on each call.
    return new Season(seasonFlags);
  }

  public void setSeasonMonths(ArrayList<Integer> aSelectedMonths) {
    for (int i = 0; i < 12; i++) {
      // Month index i is set only if the list contains i, so values outside 0 to 11 are ignored;
      // for example, [0, 5] sets flags 0 and 5 and clears the other ten.
      seasonFlags[i] = aSelectedMonths.contains(i);
    }
  }

  public ArrayList<String> getPropertyTags() {
    return propertyTags;
  }

  public void setPropertyTags(ArrayList<String> aTags) {
    // Stores the given list itself, so later changes the caller makes to it show up here.
    propertyTags = aTags;
  }

  //---------------------------------------------------------------------------
  // Text fields
  //---------------------------------------------------------------------------

  public boolean hasShortText() {
    return StringUtils.isNotBlank(shortText);
  }

  public String getShortText() {
    return shortText;
  }

  public void setShortText(String aValue) {
    // Values are trimmed when stored, so leading and trailing spaces never reach comparisons; null
    // stays null. The other text setters follow the same rule.
    shortText = (aValue != null ? aValue.trim() : null);
  }

  public String getLongText() {
    return longText;
  }

  public void setLongText(String aValue) {
    longText = (aValue != null ? aValue.trim() : null);
  }

  public String getDirections() {
    return directions;
  }

  public void setDirections(String aValue) {
    directions = (aValue != null ? aValue.trim() : null);
  }

  public String getStartingPoint() {
    return startingPoint;
  }

  public void setStartingPoint(String aValue) {
    startingPoint = (aValue != null ? aValue.trim() : null);
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String aValue) {
    destination = (aValue != null ? aValue.trim() : null);
  }

  public String getGettingThere() {
    return gettingThere;
  }

  public void setGettingThere(String aValue) {
    this.gettingThere = (aValue != null ? aValue.trim() : null);
  }

  public String getParking() {
    return parking;
  }

  public void setParking(String aValue) {
    parking = (aValue != null ? aValue.trim() : null);
  }

  public String getPublicTransit() {
    return publicTransit;
  }

  public void setPublicTransit(String aValue) {
    publicTransit = (aValue != null ? aValue.trim() : null);
  }

  /* boolean */

  public boolean isPublicTransportFriendly() {
    return publicTransportFriendly;
  }

  public void setPublicTransportFriendly(boolean aValue) {
    publicTransportFriendly = aValue;
  }

  //---------------------------------------------------------------------------
  // Status
  //---------------------------------------------------------------------------

  private boolean differsInNumbers(PoiDetails aOther) {
    boolean differs =
      (getCondition() != aOther.getCondition()) ||
        (getQualityOfExperience() != aOther.getQualityOfExperience()) ||
        (getLandscape() != aOther.getLandscape());
    return differs;
  }

  public boolean isDifferent(PoiDetails aOther) {
    // Text fields are compared with StringUtils.equalsBlankSafe. The lists and the month array are
    // compared element by element in order, so difficulty ids [3, 5] and [5, 3] count as
    // different.
    boolean differs =
      !StringUtils.equalsBlankSafe(getGettingThere(), aOther.getGettingThere()) ||
        !StringUtils.equalsBlankSafe(getParking(), aOther.getParking()) ||
        !StringUtils.equalsBlankSafe(getPublicTransit(), aOther.getPublicTransit()) ||
        !StringUtils.equalsBlankSafe(getShortText(), aOther.getShortText()) ||
        !StringUtils.equalsBlankSafe(getLongText(), aOther.getLongText()) ||
        !StringUtils.equalsBlankSafe(getDirections(), aOther.getDirections()) ||
        !StringUtils.equalsBlankSafe(getStartingPoint(), aOther.getStartingPoint()) ||
        !StringUtils.equalsBlankSafe(getDestination(), aOther.getDestination()) ||
        differsInNumbers(aOther) ||
        !Arrays.equals(difficultyIds.toArray(), aOther.difficultyIds.toArray()) ||
        !Arrays.equals(getSeasonFlags(), aOther.getSeasonFlags()) ||
        !Arrays.equals(getPropertyTags().toArray(), aOther.getPropertyTags().toArray()) ||
        (isPublicTransportFriendly() != aOther.isPublicTransportFriendly());
    return differs;
  }
}
