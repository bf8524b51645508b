/*
 * Models a tour or point of interest as a data object whose fields are filled from serialized
 * content, with derived queries used by lists, maps and detail screens. Titles resolve against the
 * app's content language through localizedTitle before falling back to the plain title, and the
 * type comes from subtype unless the item is a stage tour or stage tour part. Publication state,
 * type and registration data decide whether comments, conditions and public visibility apply. As a
 * ClusterItem it supplies marker options, E6 coordinates and an info window whose action opens
 * details, tracking or a geo game depending on type.
 */
package de.mirorix.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.eggental.R;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.cluster.ClusterItem;
import de.mirorix.cluster.LatLngE6;
import de.mirorix.cluster.MapOverlay;
import de.mirorix.sort.LocationDistanceComparator;
import de.mirorix.framework.OAModel;
import de.mirorix.images.MarkerIcons;
import de.mirorix.links.IntentHeaderHelper;
import de.mirorix.filter.TimeRange;
import de.mirorix.helpers.DateUtils2;
import de.mirorix.helpers.FileUtils;
import de.mirorix.helpers.Tile2;
import de.mirorix.tools.GeoGameWebActivity;
import de.mirorix.tracking.TrackingLauncher;
import de.mirorix.format.FormatterFactory;
import de.mirorix.maps.infowindow.InfoWindowOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@OAModel
public class TourOrPoi extends DetailedOoi implements ClusterItem, LocationDistanceComparator.Located {

    private String id;

    private String title;

    private List<LocalizedValue> localizedTitle;

    private String categoryid;

    private String categoryName;

    private String type;

    private String subtype;

    private String iconName;

    private int time;

    /**
     * Starts at -1 so an item whose difficulty is never set maps to TourDifficulty.NONE, since
     * getByValue returns NONE for anything below 1.
     */
    private int difficulty = -1;

    private double length;

    private int descent;

    private int ascent;

    /**
     * Being transient, this field stays out of Java serialization and, under Gson's default
     * settings, out of JSON mapping, so relevance must be set again after the object is read back.
     */
    private transient int mSearchRelevance;

    private String riskDescription;

    private String weatherDescription;

    private String longText;

    private Address locationAddress;

    private String priceText;

    private String priceInfo;

    private double price;

    private String location;

    private Source organizer;

    private String imageid;

    private String dayOfInspection;

    private ArrayList<NextDate> nextDates;

    private double latitude;

    private double longitude;

    private double altitude;

    private double maxAltitude;

    private double minAltitude;

    private double communityRating;

    private int communityRatingCount;

    private ArrayList<String> regions;

    private String favicon;

    private ArrayList<Category> subCategories;

    private double ranking;

    private MountainHut mountainHut;

    private Lodging lodging;

    /**
     * These flags are transient, so they are not restored from serialized data and start as false
     * on every freshly read object.
     */
    private transient boolean savedOffline = false;
    private transient boolean isCollected = false;

    private FixedProperties properties;

    private boolean top;

    private boolean publicTransportFriendly;

    private String workflowState;

    private Registration registration;

    private String sourceId;

    private Skiresort skiresort;

    /**
     * The geo game is attached at runtime rather than read from content, because transient keeps
     * it out of serialization.
     */
    private transient GeoGame mGeoGame;

    private transient boolean provideAdditionalMapData = false;

    @Override
    public String getId() {
        return id;
    }

    /**
     * Writes the ID both to the field that getId reads and to the superclass; dropping either call
     * leaves the two copies out of step.
     */
    @Override
    public void setId(String id) {
        this.id = id;
        super.setId(id);
    }

    /**
     * Resolves against the content language from the app config, so the answer can change when
     * that language changes.
     */
    public boolean hasTitle() {
        return hasTitle(AppSettings.getAppConfig().getContentLanguage());
    }

    public String getTitle() {
        return getTitle(AppSettings.getAppConfig().getContentLanguage());
    }

    /**
     * Trims surrounding whitespace and keeps null as null, e.g. " Alpine Hut " becomes "Alpine
     * Hut"; this sets only the fallback, so a matching localized entry still wins in getTitle.
     */
    public void setTitle(String title) {
        this.title = title != null ? title.trim() : null;
    }

    /**
     * True only when the resolved title is non-null and non-empty; a title set to "   " trims to
     * "" and counts as missing.
     */
    private boolean hasTitle(String language) {
        String title = getTitle(language);
        return title != null && !title.equals("");
    }

    /**
     * Returns the title localized for the given language, falling back to the default title.
     */
    private String getTitle(String language) {
        String title = null;

        // Takes the first entry whose lang equals the language exactly and skips null entries;
        // later entries for the same language are ignored.
        if (language != null && localizedTitle != null && !localizedTitle.isEmpty()) {
            for (LocalizedValue v : localizedTitle) {
                if (v != null && language.equals(v.getLang())) {
                    title = v.getValue();
                    break;
                }
            }

        }

        // An empty localized value counts as missing, e.g. lang "de" with value "" falls back to
        // the plain title.
        return title == null || title.isEmpty() ? this.title : title;
    }

    public void setLocalizedTitle(List<LocalizedValue> localizedTitle) {
        this.localizedTitle = localizedTitle;
    }

    public List<LocalizedValue> getLocalizedTitle() {
        return localizedTitle;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean hasSubCategories() {
        return subCategories != null && subCategories.size() > 0;
    }

    public void setSubCategories(ArrayList<Category> mSubCategories) {
        this.subCategories = mSubCategories;
    }

    public ArrayList<Category> getSubCategories() {
        return subCategories;
    }

    @Override
    public OoiType getType() {
        // Stage tours and their parts ignore subtype and resolve through type, e.g. subtype
        // "stageTour" never becomes the type itself; any other non-null subtype overrides type.
        if (subtype != null && !isStageTour() && !isStageTourPart()) {
            return OoiType.getByName(subtype);
        }
        return OoiType.getByName(type);
    }

    @Override
    public void setType(OoiType type) {
        // Stores the type name for getType, but a non-stage subtype still takes precedence when
        // reading the type back.
        this.type = type.getName();
        super.setType(type);
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getSubType() {
        return subtype;
    }

    public String getDayOfInspection() {
        return dayOfInspection;
    }

    /**
     * Only the range start is compared, so any inspection day at or after it counts, however late;
     * a missing day always gives false.
     */
    public boolean isInTime(TimeRange range) {
        return getDayOfInspection() != null &&
                DateUtils2.parseIsoToMillis(getDayOfInspection()) >= range.getStartMillis();
    }

    public void setDayOfInspection(String dayOfInspection) {
        this.dayOfInspection = dayOfInspection;
    }

    public String getRiskDescription() {
        return riskDescription;
    }

    public void setRiskDescription(String riskDescription) {
        this.riskDescription = riskDescription;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public void setWeatherDescription(String weatherDescription) {
        this.weatherDescription = weatherDescription;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceinfotext) {
        this.priceText = priceinfotext;
    }

    /**
     * isNotBlank treats a whitespace-only text as absent, as do the other has-checks that use it.
     */
    public boolean hasPriceText() {
        return StringUtils.isNotBlank(priceText);
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(String priceinfo) {
        this.priceInfo = priceinfo;
    }

    public boolean hasPriceInfo() {
        return StringUtils.isNotBlank(priceInfo);
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Address getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(Address locationAddress) {
        this.locationAddress = locationAddress;
    }

    public Source getOrganizer() {
        return organizer;
    }

    public void setOrganizer(Source organizer) {
        this.organizer = organizer;
    }

    /**
     * Each registration query returns false or null when no registration object is set, so callers
     * need no separate null check.
     */
    public boolean hasRegistrationRequiredInfo() {
        return registration != null && registration.hasRegistrationRequiredInfo();
    }

    public boolean registrationRequired() {
        return registration != null && registration.required();
    }

    public boolean isPreSaleAvailable() {
        return registration != null && registration.isPreSaleAvailable();
    }

    public boolean hasRegistrationInfo() {
        return registration != null && StringUtils.isNotBlank(registration.getRegistrationInfo());
    }

    public String getRegistrationInfo() {
        return registration != null ? registration.getRegistrationInfo() : null;
    }

    public boolean hasRegistrationLink() {
        return registration != null && StringUtils.isNotBlank(registration.getRegistrationUrl());
    }

    public String getRegistrationLink() {
        return registration != null ? registration.getRegistrationUrl() : null;
    }

    public boolean hasTicketLink() {
        return registration != null && StringUtils.isNotBlank(registration.getTicketUrl());
    }

    public String getTicketLink() {
        return registration != null ? registration.getTicketUrl() : null;
    }

    public void setRegistration(Registration registration) {
        this.registration = registration;
    }

    public List<NextDate> getNextDates() {
        return nextDates;
    }

    public void setNextDates(ArrayList<NextDate> nextDate) {
        this.nextDates = nextDate;
    }

    public boolean hasNextDates() {
        return nextDates != null && nextDates.size() > 0;
    }

    public String getImageId() {
        return imageid;
    }

    public void setImageid(String imageid) {
        this.imageid = imageid;
    }

    /**
     * A coordinate of exactly 0 counts as missing, so a point with either coordinate at zero
     * reports no geolocation.
     */
    public boolean hasGeolocation() {
        return getLatitude() != 0 && getLongitude() != 0;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public int getDescent() {
        return descent;
    }

    public void setDescent(int descent) {
        this.descent = descent;
    }

    public int getAscent() {
        return ascent;
    }

    public void setAscent(int ascent) {
        this.ascent = ascent;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public boolean isSavedOffline() {
        return savedOffline;
    }

    public void setSavedOffline(boolean savedOffline) {
        this.savedOffline = savedOffline;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean collected) {
        this.isCollected = collected;
    }

    public boolean hasRegionIds() {
        return regions != null && regions.size() > 0;
    }

    public List<String> getRegionIds() {
        return regions;
    }

    public void setRegionIds(ArrayList<String> regionids) {
        this.regions = regionids;
    }

    /**
     * Because getProperties never returns null, this only has to test the size.
     */
    public boolean hasProperties() {
        return getProperties() != null && getProperties().size() > 0;
    }

    /**
     * Returns a fresh empty list when no properties are set, so items added to that list are not
     * stored on this object.
     */
    public List<Property> getProperties() {
        return properties != null ? properties.getProperties() : new ArrayList<Property>();
    }

    public void setProperties(FixedProperties properties) {
        this.properties = properties;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setProvideAdditionalMapData(boolean provideAdditionalMapData) {
        this.provideAdditionalMapData = provideAdditionalMapData;
    }

    public boolean providesAdditionalMapData() {
        return provideAdditionalMapData;
    }

    public int getSearchRelevance() {
        return mSearchRelevance;
    }

    public void setSearchRelevance(int relevance) {
        this.mSearchRelevance = relevance;
    }

    /**
     * Double.MIN_VALUE is the smallest positive double, so zero, negatives, Double.MAX_VALUE and
     * NaN all read as 0, e.g. -2.5 gives 0 and 3.1 gives 3.1.
     */
    public double getRanking() {
        return ranking < Double.MAX_VALUE && ranking > Double.MIN_VALUE ? ranking : 0;
    }

    public void setRanking(double ranking) {
        this.ranking = ranking;
    }

    public void setCommunityRating(double communityRating) {
        this.communityRating = communityRating;
    }

    public void setCommunityRatingCount(int communityRatingCount) {
        this.communityRatingCount = communityRatingCount;
    }

    public int getCommunityRatingCount() {
        return communityRatingCount;
    }

    /**
     * The stored rating is a double; it is rounded to an int through Tile2.roundToInt before being
     * returned.
     */
    public int getCommunityRating() {
        return Tile2.roundToInt(communityRating);
    }

    public String getFavicon() {
        return favicon;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isPublicTransportFriendly() {
        return publicTransportFriendly;
    }

    public void setPublicTransportFriendly(boolean publicTransportFriendly) {
        this.publicTransportFriendly = publicTransportFriendly;
    }

    public void setWorkflowState(String workflowState) {
        this.workflowState = workflowState;
    }

    public String getWorkflowState() {
        return workflowState;
    }

    /**
     * A missing workflow state counts as published; any non-null value other than "published" does
     * not.
     */
    public boolean isPublished() {
        return workflowState == null || workflowState.equals("published");
    }

    @Override
    public boolean isPublicContent() {
        // Public content needs all four conditions: published, a non-blank ID, no local ID and a
        // type other than UNKNOWN.
        return isPublished() && StringUtils.isNotBlank(getId()) && !hasLocalId() && !is(OoiType.UNKNOWN);
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public Skiresort getSkiresort() {
        return skiresort;
    }

    public void setSkiresort(Skiresort skiresort) {
        this.skiresort = skiresort;
    }

    /**
     * Tracks and planned tours count as the user's own rather than published content.
     */
    public boolean isOwnTour() {
        return is(OoiType.TRACK) || is(OoiType.PLANNED);
    }

    /**
     * Own tours stay enabled even when unpublished, but every item needs a resolvable title.
     */
    public boolean isEnabled() {
        return hasTitle() && (isPublished() || isOwnTour());
    }

    public void setGeoGame(GeoGame geoGame) {
        this.mGeoGame = geoGame;
    }

    public GeoGame getGeoGame() {
        return mGeoGame;
    }

    public Comment getComment() {
        return null;
    }

    /**
     * Comments need an ID, a category ID, published state and one of the listed content types.
     */
    public boolean supportsComments() {
        boolean result = getId() != null
                && getCategoryid() != null
                && isPublished()
                && (is(OoiType.TOUR) || is(OoiType.SKIRESORT) || is(OoiType.POI) || is(OoiType.HUT)
                || is(OoiType.LODGING)
                || is(OoiType.CONDITION)
                || is(OoiType.OFFER) || is(OoiType.EVENT));
        // This setting runs after the type check and overrides it, turning comments off for huts
        // even when every other condition passes.
        if (is(OoiType.HUT) && AppSettings.hutCommentsDisabled()) {
            result = false;
        }
        return result;
    }

    /**
     * Published content qualifies except own tours, conditions themselves, offers and events.
     */
    public boolean supportsConditions() {
        return isPublished() && !is(OoiType.PLANNED) && !is(OoiType.TRACK) && !is(OoiType.CONDITION)
                && !is(OoiType.OFFER)
                && !is(OoiType.EVENT);
    }

    /**
     * Scans region IDs in order and takes the flag of the first one RegionType recognizes; returns
     * 0 when there are no regions or none match.
     */
    public int getCountryDrawableId() {
        int value = 0;
        if (hasRegionIds()) {
            for (String regionId : getRegionIds()) {
                RegionType type = RegionType.getById(regionId);
                if (type != null) {
                    value = type.getFlagIconResId();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * An unset difficulty of -1 gives NONE, and values above 3 give HARD.
     */
    public TourDifficulty getTourDifficulty() {
        return TourDifficulty.getByValue(getDifficulty());
    }

    public LatLng asLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * Builds the name from the title resolved for the current content language, so the filename
     * can differ between languages.
     */
    public String generateFilename() {
        return FileUtils.sanitizeFileName(getTitle());
    }

    public MountainHut getMountainHut() {
        return mountainHut;
    }

    public void setMountainHut(MountainHut mountainHut) {
        this.mountainHut = mountainHut;
    }

    public void setLodging(Lodging lodging) {
        this.lodging = lodging;
    }

    public Lodging getLodging() {
        return lodging;
    }

    public boolean isStageTour() {
        return subtype != null && subtype.equals("stageTour");
    }

    public boolean isStageTourPart() {
        return subtype != null && subtype.equals("stageTourPart");
    }

    @Override
    public MarkerOptions toMarkerOptions(Context context) {
        // Items with NaN coordinates get no marker, and callers must handle the null; (0, 0) is
        // not rejected here, unlike in hasGeolocation.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return null;
        }
        // The title is the localized one, the snippet comes from the shared snippet formatter, and
        // the icon is chosen by iconName.
        return new MarkerOptions().position(asLatLng()).title(getTitle())
                .snippet(FormatterFactory.getInstance(context).getSnippetFormatter().format(this, true))
                .icon(MarkerIcons.categoryIcon(getIconName()));
    }

    /**
     * @return the lat and lng as E6 of this map item.
     */
    @Override
    public LatLngE6 getLatLngE6() {
        return new LatLngE6(getLatitude(), getLongitude());
    }

    @Override
    public Set<MapOverlay> getAdditionalData() {
        return null;
    }

    @Override
    public InfoWindowOptions getInfoWindowOption(final BaseActivity activity, Marker marker) {
        // The label comes from a string resource, and the action reads getType only when the
        // runnable runs, so it reflects the type at click time.
        return new InfoWindowOptions(activity.getString(R.string.Details_anzeigen),
                new Runnable() {
                    @Override
                    public void run() {
                        switch (getType()) {
                            // Tracks open through the tracking launcher, which takes the activity
                            // cast to a plain Activity.
                            case TRACK:
                                TrackingLauncher.openPoi((Activity) activity, TourOrPoi.this);
                                break;
                            case COMMENT:
                                openDetails(getComment().getRelatedOoi());
                                break;
                            case GEOGAME:
                                GeoGameWebActivity.start(activity, getGeoGame());
                                break;
                            default:
                                openDetails(TourOrPoi.this);
                                break;
                        }
                    }

                    // Sends the item's localized title as the header text and the item itself
                    // under the extra key "ooi".
                    private void openDetails(TourOrPoi poi) {
                        Intent intent = new Intent(activity, DetailsTabActivity.class);
                        IntentHeaderHelper.putHeaderText(intent, poi.getTitle());
                        intent.putExtra("ooi", poi);
                        activity.startActivity(intent);
                    }
                });
    }

}
