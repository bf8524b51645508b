/*
 * Holds the full detail record of a tour or point of interest on top of TourOrPoi: texts, contact
 * data, geometry, media, comments, difficulties, condition reports, regions and nested objects
 * such as offer, meta and address. hasEditChanges checks a fixed set of fields against another
 * instance, using private helpers for the list and season fields. Several getters derive values
 * rather than return fields: an activity id fallback from the routing network, a round-tour check,
 * a polyline colour, and phone, fax, address and homepage strings. Map output comes from
 * toMarkerOptions and from getAdditionalData, which builds its overlay set once and caches it.
 */
package de.mirorix.objects;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.SpannableString;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.framework.util.HtmlUtils;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.cluster.DirectionArrowData;
import de.mirorix.cluster.MapOverlay;
import de.mirorix.cluster.PolylineData;
import de.mirorix.model.ImageGallery;
import de.mirorix.filter.TimeRange;
import de.mirorix.format.FormatterFactory;
import de.mirorix.framework.OAModel;
import de.mirorix.helpers.SessionManager;
import de.mirorix.images.MarkerIcons;
import de.mirorix.routeguidance.RouteGeometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@OAModel
public class DetailedTourOrPoi extends TourOrPoi {

    /**
     * Records whether an opened value was supplied at all, so "closed" can be told apart from
     * "unknown". setOpened always writes this flag and isOpened together.
     */
    private boolean hasOpenedState;
    private boolean isOpened;
    private boolean winterActivity;
    private long extractionTime;

    /**
     * Raw id as set. getActivityId falls back to routingNetwork when this is null, so read it
     * through the getter.
     */
    private String activityId;
    private int condition;
    /**
     * Stored as set. getTechnique reports any value above 6 as 0.
     */
    private int technique;
    private int qualityOfExperience;
    private int landscape;
    private String shortText;
    private String destination;
    /**
     * Exposed as getStartingPoint/setStartingPoint, and hasEditChanges compares it under that
     * name.
     */
    private String startingPointDescr;
    private String directions;
    private String gettingThere;
    private String parking;
    private String publicTransit;
    private String tip;
    private String equipment;
    private String additionalInformation;

    private String safetyGuidelines;

    /**
     * Coordinate text that isRoundTour parses with SessionManager.parseLocations and
     * getEncodedGeometry encodes. hasGeometry only accepts it when it contains a comma.
     */
    private String geometry;
    private String groundDescription;
    private String crestDescription;
    private String trackSignage;

    private String phone;
    private String fax;
    private String email;
    private String homepage;
    private String businessHours;
    /**
     * Exposed as getFees/setFees.
     */
    private String fee;
    private String literature;
    private String maps;

    private String audio;
    private String video;
    private String mapOverlays;

    private String parentId;

    private Pois pois;
    private Images images;
    private Address address;

    /**
     * Hex colour text read by getPolylineColor, which may rewrite a 7-character value in place to
     * its 9-character form.
     */
    private String strokeColor;

    private Links links;

    private ElevationProfile elevationProfile;

    private Weather weather;

    private Meta meta;

    private RoutingContainer routingContainer;
    /**
     * Only consulted by getActivityId, as a fallback when activityId is null.
     */
    private String routingNetwork;

    private List<TourOrPoi> stageTours;

    private ArrayList<TourOrPoi> tourRecommendations;

    private ArrayList<TourOrPoi> relatedObjects;
    private ArrayList<TourOrPoi> subEvents;
    private ArrayList<TourOrPoi> conditions;
    /**
     * Filled from a Difficulties wrapper through setDifficulties. Its order matters to
     * hasDifficultyChanges.
     */
    private ArrayList<Difficulty> difficulties;

    /**
     * Filled from a Comments wrapper. Comments can add images to getGalleryImages and
     * hasGalleryImages.
     */
    private ArrayList<Comment> comments;

    private ArrayList<RegionDescription> protectedAreas;

    /**
     * getBookingUrl only returns this when offer is null; an offer always wins.
     */
    private String bookingUrl;
    private String bookingTitle;

    private String geoJson;
    private Offer offer;

    private Season season;
    private Mountaineering mountaineering;

    private ArrayList<Region> regionList;

    private String avalancheRegions;
    private List<AvalancheReport.AvalancheRegion> avalancheReport;

    /**
     * Transient, so Java serialization and serializers that honour the modifier skip it. It has to
     * be set again after deserialization.
     */
    private transient String mGeoGameId;

    /**
     * Lazily built overlay cache for getAdditionalData. It is never reset, so geometry changes
     * after the first build are not reflected.
     */
    private transient Set<MapOverlay> mAdditionalData;

    /**
     * @return true if the other instance is different in any of the editable fields.
     */
    public boolean hasEditChanges(DetailedTourOrPoi otherInstance) {
        // Evaluation stops at the first difference in the listed order, so hasImageChanges, which
        // builds two ImageGallery objects, only runs when every earlier field matches. Text fields
        // use equalsBlankSafe and the activity id uses equalsNullSafe. The id is read through
        // getActivityId, so a fallback derived from routingNetwork counts as a value. Fields not
        // listed here, such as phone, tip or equipment, never make the result true. otherInstance
        // must be non-null.
        return !StringUtils.equalsBlankSafe(this.getTitle(), otherInstance.getTitle()) ||
                this.isPublished() != otherInstance.isPublished() ||
                !StringUtils.equalsNullSafe(this.getActivityId(), otherInstance.getActivityId()) ||
                this.getCondition() != otherInstance.getCondition() ||
                this.getQualityOfExperience() != otherInstance.getQualityOfExperience() ||
                this.getLandscape() != otherInstance.getLandscape() ||
                hasDifficultyChanges(otherInstance.getDifficulties()) ||
                hasSeasonChanges(otherInstance.getSeason()) ||
                hasPropertyChanges(otherInstance.getProperties()) ||
                !StringUtils.equalsBlankSafe(this.getShortText(), otherInstance.getShortText()) ||
                !StringUtils.equalsBlankSafe(this.getLongText(), otherInstance.getLongText()) ||
                !StringUtils.equalsBlankSafe(this.getDirections(), otherInstance.getDirections()) ||
                !StringUtils.equalsBlankSafe(this.getStartingPoint(), otherInstance.getStartingPoint()) ||
                !StringUtils.equalsBlankSafe(this.getDestination(), otherInstance.getDestination()) ||
                !StringUtils.equalsBlankSafe(this.getGettingThere(), otherInstance.getGettingThere()) ||
                !StringUtils.equalsBlankSafe(this.getParking(), otherInstance.getParking()) ||
                !StringUtils.equalsBlankSafe(this.getPublicTransit(), otherInstance.getPublicTransit()) ||
                hasImageChanges(otherInstance) ||
                !StringUtils.equalsBlankSafe(this.getGeometry(), otherInstance.getGeometry());
    }

    /**
     * Three cases: both null means no change, and exactly one null means a change. When both are
     * present, sizes are compared first and then ids pairwise by index with !=. The check is
     * order-sensitive, so ids [3,7] against [7,3] report a change.
     */
    private boolean hasDifficultyChanges(ArrayList<Difficulty> otherDifficulties) {
        boolean result = false;
        if (this.difficulties == null && otherDifficulties == null) {
            result = false;
        } else if (this.difficulties != null && otherDifficulties != null) {
            result = this.difficulties.size() != otherDifficulties.size();

            if (!result) {
                for (int i = 0; i < this.difficulties.size(); i++) {
                    // The loop only runs when the sizes are equal, so get(i) stays in range for
                    // both lists. The first mismatching id returns immediately.
                    if (this.difficulties.get(i).getId() != otherDifficulties.get(i).getId()) {
                        return true;
                    }
                }
            }
        } else {
            result = true;
        }

        return result;
    }

    private boolean hasSeasonChanges(Season otherSeason) {
        // True when exactly one side is null (the first two terms) or when both exist and
        // Season.hasChanges reports a difference. Both null gives false. && binds tighter than ||,
        // so the expression groups as two alternatives.
        return !((this.season == null) && (otherSeason == null))
                && !((this.season != null) && (otherSeason != null))
                || ((this.season != null) && (otherSeason != null))
                && this.season.hasChanges(otherSeason);
    }

    /**
     * Same three-case scheme as hasDifficultyChanges, but it compares property tags pairwise by
     * index with equalsNullSafe, so reordered properties count as changed.
     */
    private boolean hasPropertyChanges(List<Property> otherProperties) {
        boolean result = false;
        if (this.getProperties() == null && otherProperties == null) {
            result = false;
        } else if (this.getProperties() != null && otherProperties != null) {
            result = this.getProperties().size() != otherProperties.size();

            if (!result) {
                for (int i = 0; i < this.getProperties().size(); i++) {
                    if (!StringUtils.equalsNullSafe(this.getProperties().get(i).getTag(), otherProperties.get(i).getTag())) {
                        return true;
                    }
                }
            }
        } else {
            result = true;
        }

        return result;
    }

    private boolean hasImageChanges(DetailedTourOrPoi otherInstance) {
        // Builds one gallery per instance and leaves the comparison itself to
        // ImageGallery.differsFromGallery.
        ImageGallery thisGallery = new ImageGallery(this);
        ImageGallery otherGallery = new ImageGallery(otherInstance);
        return thisGallery.differsFromGallery(otherGallery);
    }

    /**
     * Return the available ActivityId. If the activityId is not available, try to retrieve the value from the
     * routingNetwork.
     *
     * @return the available activityId or null.
     */
    public String getActivityId() {
        // Works on a local copy so the fallback is never stored into the field; each call derives
        // it again.
        String activityId = this.activityId;
        if (activityId == null && routingNetwork != null) {
            // Maps known routing network names to fixed id strings. Any other name leaves the
            // result null, including a name that differs only in letter case, since a String
            // switch compares with equals.
            switch (routingNetwork) {
                case "Cycling":
                    activityId = "5103";
                    break;
                case "LongDistanceCycling":
                    activityId = "5104";
                    break;
                case "MTB":
                    activityId = "5101";
                    break;
                case "RacingBike":
                    activityId = "5102";
                    break;
                case "Transalp":
                    activityId = "5100";
                    break;
                case "Skiing":
                    activityId = "5124";
                    break;
                // TODO check if we have hiking/outdoor in routingNetwork?
                case "Outdoor":
                    activityId = "5143";
                    break;
            }
        }

        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public boolean isRoundTour() {
        boolean isRound = false;
        if (this.geometry != null) {
            ArrayList<Location> locations = SessionManager.parseLocations(this.geometry);
            if (locations.size() > 1) {
                // The tour counts as round when the first and last parsed points are less than 10
                // apart, in the unit RouteGeometry.distanceBetween returns. A geometry that parses
                // to zero or one location is never round.
                isRound = RouteGeometry.distanceBetween(locations.get(0), locations.get(locations.size() - 1)) < 10;
            }
        }
        return isRound;
    }

    public String getMapOverlays() {
        return mapOverlays;
    }

    public void setMapOverlays(String mapOverlays) {
        this.mapOverlays = mapOverlays;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public Weather getWeather() {
        return weather;
    }

    @Override
    public boolean isOwnTour() {
        // Adds a second way to own a tour: content written by the current community user that is
        // also a tour.
        return super.isOwnTour() || (isOwnContent() && isTour());
    }

    public boolean isOwnContent() {
        // False whenever the community feature is off, without asking the community manager.
        // Otherwise it compares the manager's user id with getAuthorId, which is null when meta is
        // absent.
        return AppSettings.hasCommunity() && Services.getCommunityManager().getUserId().equals(this.getAuthorId());
    }

    /**
     * Setter für die Avalanche Reports
     *
     * @param avalancheReport Liste von AvalancheRegion-Objekten
     */
    public void setAvalancheReport(List<AvalancheReport.AvalancheRegion> avalancheReport) {
        this.avalancheReport = avalancheReport;
    }

    /**
     * Getter für die Avalancheberichte
     *
     * @return Avalancheberichte dieses OOIs
     */
    public List<AvalancheReport.AvalancheRegion> getAvalancheReport() {
        return avalancheReport;
    }

    /**
     * Beinhaltet die ID für das GeoGame
     *
     * @param id die GeoGame ID
     */
    public void setGeoGameId(String id) {
        mGeoGameId = id;
    }

    /**
     * Get the GeoGameId
     *
     * @return The ID für das GeoGame
     */
    public String getGeoGameId() {
        return mGeoGameId;
    }

    public boolean showBookingLink() {
        // True when the offer says so or when a plain booking URL is set. With an offer present,
        // the URL actually returned by getBookingUrl comes from the offer even if bookingUrl is
        // also set.
        return (offer != null && offer.showBookingLink()) || bookingUrl != null;
    }

    public void setBookingUrl(String bookingUrl) {
        this.bookingUrl = bookingUrl;
    }

    public String getBookingUrl() {
        // Any existing offer takes precedence over the stored bookingUrl, even when the offer's
        // own URL is null.
        return offer != null ? offer.getBookingUrl() : bookingUrl;
    }

    public void setBookingTitle(String bookingTitle) {
        this.bookingTitle = bookingTitle;
    }

    public String getBookingTitle() {
        return bookingTitle;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public Links getLinks() {
        return links;
    }

    public RoutingContainer getRoutingContainer() {
        return routingContainer;
    }


    public void deleteRoutingContainer() {
        this.routingContainer = null;
    }


    public void setGeoJson(String geoJson) {
        this.geoJson = geoJson;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public boolean hasGeoJson() {
        // Uses isNotBlank, so whitespace-only GeoJSON counts as absent.
        return StringUtils.isNotBlank(geoJson);
    }


    public String getGroundDescription() {
        return this.groundDescription;
    }

    public void setGroundDescription(String groundDescription) {
        this.groundDescription = groundDescription;
    }

    public String getCrestDescription() {
        return this.crestDescription;
    }

    public void setCrestDescription(String crestDescription) {
        this.crestDescription = crestDescription;
    }

    public String getTrackSignage() {
        return this.trackSignage;
    }

    public void setTrackSignage(String trackSignage) {
        this.trackSignage = trackSignage;
    }

    public String getLiterature() {
        return this.literature;
    }

    public void setLiterature(String literature) {
        this.literature = literature;
    }

    public String getMaps() {
        return this.maps;
    }

    public void setMaps(String maps) {
        this.maps = maps;
    }

    public String getLocationForNavigation() {
        String location = "";

        // Ski resorts with an address build "town street number zip" from the parts that are
        // present; every part except the zip is followed by a space. Anything else falls back to
        // coordinates when hasGeolocation holds. A ski resort whose address fields are all null
        // gives "", because coordinates are never tried on that branch. Anything without a
        // geolocation also gives "".
        if (this.is(OoiType.SKIRESORT) && address != null) {
            if (address.getTown() != null) {
                location += address.getTown() + " ";
            }
            if (address.getStreet() != null) {
                location += address.getStreet() + " ";
            }
            if (address.getHouseNumber() != null) {
                location += address.getHouseNumber() + " ";
            }
            if (address.getZipCode() != null) {
                location += address.getZipCode();
            }
        } else if (location.equals("") && this.hasGeolocation()) {
            // For example, latitude 47.5 and longitude 10.2 give "47.5,10.2".
            location += "" + getLatitude() + "," + getLongitude();
        }

        return location;
    }

    public String getAudio() {
        return this.audio;
    }

    public String getVideo() {
        return this.video;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getCondition() {
        return this.condition;
    }

    public int getTechnique() {
        // Clamps on the way out: a stored 7 reads as 0 and a stored 4 reads as 4. Negative values
        // pass through unchanged.
        return (this.technique > 6) ? 0 : this.technique;
    }

    public int getQualityOfExperience() {
        return this.qualityOfExperience;
    }

    public int getLandscape() {
        return this.landscape;
    }

    public String getShortText() {
        return this.shortText;
    }

    public String getStartingPoint() {
        return this.startingPointDescr;
    }

    public String getDestination() {
        return this.destination;
    }

    public String getDirections() {
        return this.directions;
    }

    public String getGettingThere() {
        return this.gettingThere;
    }

    public String getParking() {
        return this.parking;
    }

    public String getPublicTransit() {
        return this.publicTransit;
    }

    public String getTip() {
        return this.tip;
    }

    public String getEquipment() {
        return this.equipment;
    }

    public String getSafetyGuidelines() {
        return this.safetyGuidelines;
    }

    public String getAdditionalInformation() {
        return this.additionalInformation;
    }

    public boolean hasGeometry() {
        // Requires at least one comma, so a single value without a separator is treated as no
        // geometry.
        return this.geometry != null && this.geometry.contains(",");
    }

    public String getGeometry() {
        return this.geometry;
    }

    public String getEncodedGeometry() {
        // Turns the raw geometry text into encoded polyline form through
        // SessionManager.encodePolyline.
        return SessionManager.encodePolyline(this.geometry);
    }

    public String getPhone() {
        return this.phone;
    }

    public String getCellPhone() {
        // A cell phone only exists through the mountain hut object. Without one the result is
        // null, and getCellPhoneHref then returns null too.
        return getMountainHut() != null ? getMountainHut().getCellPhone() : null;
    }

    public String getFax() {
        return this.fax;
    }

    public String getEmail() {
        return this.email;
    }

    public boolean hasHomepage() {
        return StringUtils.isNotBlank(this.homepage);
    }

    public String getHomepage() {
        return this.homepage;
    }

    public String getBusinessHours() {
        return this.businessHours;
    }

    public String getFees() {
        return this.fee;
    }

    public void setMountaineering(Mountaineering mountaineering) {
        this.mountaineering = mountaineering;
    }

    public boolean hasMountaineering() {
        // A mountaineering object whose hasValues is false counts as absent.
        return this.mountaineering != null && this.mountaineering.hasValues();
    }

    public Mountaineering getMountaineering() {
        return this.mountaineering;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public Offer getOffer() {
        return offer;
    }

    public Pois getPois() {
        return this.pois;
    }

    public ArrayList<Images.Image> getImages() {
        // Never returns null: a missing Images container yields a fresh empty list.
        if (images != null) {
            return images.getImages();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns a list with the images from {@link #getImages()} including the galleryImages from all Comments. This list
     * must not be empty if #hasGalleryImages() returns true.
     *
     * @return A list with the images of this Tour (can be empty).
     * @see #hasGalleryImages()
     * @see #getImages()
     */
    public ArrayList<Images.Image> getGalleryImages() {
        // Starts from getImages and appends each comment gallery image that contains does not
        // already find, so equality follows Image.equals. An image present in both the tour and a
        // comment appears once, and tour images come before comment images.
        ArrayList<Images.Image> completeGallery = getImages();
        if (hasComments()) {
            for (Comment comment : getComments()) {
                if (comment.hasGalleryImages()) {
                    for (Images.Image image : comment.getGalleryImages()) {
                        if (!completeGallery.contains(image)) {
                            completeGallery.add(image);
                        }
                    }
                }
            }
        }
        return completeGallery;
    }

    public ArrayList<Images.Image> getLocalImages() {
        ArrayList<Images.Image> localImages = new ArrayList<>();
        for (Images.Image image : getImages()) {
            // Selects images whose id contains at least one letter; hasLocalImages applies the
            // same test.
            if (StringUtils.containsLetter(image.getId())) {
                localImages.add(image);
            }
        }
        return localImages;
    }

    public boolean hasImages() {
        // Checks the container directly instead of going through getImages, which would return an
        // empty list for a null container.
        return images != null && images.hasImages();
    }

    /**
     * @return True if this DetailedTourOrPoi has {@link Images.Image Images}. If this instance does not have any direct
     * Images, the {@link Comment Comments} are checked.
     * @see #hasImages()
     * @see #getImages()
     * @see #getComments()
     */
    public boolean hasGalleryImages() {
        // Comments are only scanned when the tour has no direct images, and the scan stops at the
        // first comment with gallery images. This keeps it in step with getGalleryImages, which is
        // non-empty exactly when this returns true.
        boolean hasGalleryImages = hasImages();
        if (!hasGalleryImages && hasComments()) {
            for (Comment comment : getComments()) {
                if (comment.hasGalleryImages()) {
                    hasGalleryImages = true;
                    break;
                }
            }
        }
        return hasGalleryImages;
    }

    public boolean hasLocalImages() {
        boolean result = false;

        for (Images.Image image : getImages()) {
            // Same id test as getLocalImages, but it stops at the first match instead of
            // collecting.
            if (StringUtils.containsLetter(image.getId())) {
                result = true;
                break;
            }
        }

        return result;
    }

    public ElevationProfile getElevationProfile() {
        return elevationProfile;
    }

    public boolean hasAuthorData() {
        // Either an author or a source is enough.
        return getMeta() != null && (getMeta().getAuthor() != null || getMeta().getSource() != null);
    }

    public Meta getMeta() {
        return meta;
    }

    public String getAuthorId() {
        return meta != null ? meta.getAuthorId() : null;
    }

    public Address getAddress() {
        return address;
    }

    public boolean isWinterActivity() {
        return winterActivity;
    }

    public void setWinterActivity(boolean winterActivity) {
        this.winterActivity = winterActivity;
    }

    public boolean hasOpenedState() {
        return hasOpenedState;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(Boolean isOpened) {
        // Maps the nullable Boolean onto two flags: null gives false/false, TRUE gives true/true,
        // and FALSE gives true/false for hasOpenedState/isOpened.
        this.hasOpenedState = isOpened != null;
        this.isOpened = isOpened != null && isOpened;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public void setTechnique(int technique) {
        this.technique = technique;
    }

    public void setQualityOfExperience(int qualityOfExperience) {
        this.qualityOfExperience = qualityOfExperience;
    }

    public void setLandscape(int landscape) {
        this.landscape = landscape;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public void setStartingPoint(String startingPoint) {
        this.startingPointDescr = startingPoint;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public void setGettingThere(String gettingThere) {
        this.gettingThere = gettingThere;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public void setPublicTransit(String publicTransit) {
        this.publicTransit = publicTransit;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setSafetyGuidelines(String safetyGuidelines) {
        this.safetyGuidelines = safetyGuidelines;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public void setFees(String fees) {
        this.fee = fees;
    }

    public void setPois(Pois pois) {
        this.pois = pois;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public void setElevationProfile(ElevationProfile elevationProfile) {
        this.elevationProfile = elevationProfile;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public long getExtractionTime() {
        return this.extractionTime;
    }

    public void setExtractionTime(long extractionTime) {
        this.extractionTime = extractionTime;
    }


    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getPolylineColor() {
        int color;
        // Only 7-character ("#rrggbb") or 9-character ("#aarrggbb") values are attempted. Null or
        // any other length goes straight to the fallback of alpha 200, red 255, green 50 and blue
        // 50.
        if (strokeColor == null || (strokeColor.length() != 7 && strokeColor.length() != 9)) {
            color = Color.argb(200, 255, 50, 50);
        } else {
            if (strokeColor.length() == 7) {
                // Inserts alpha c8 (hex for 200, the fallback's alpha) after the '#', so "#3366ff"
                // becomes "#c83366ff". The field itself is rewritten, so later calls see the
                // 9-character value. A 7-character value without '#' stays unchanged and then
                // fails to parse.
                strokeColor = strokeColor.replace("#", "#c8"); // ARGB
            }

            try {
                // Color.parseColor throws on text it cannot read. The catch prints the trace and
                // uses the same fallback colour, so this method never throws for a bad colour
                // string.
                color = Color.parseColor(strokeColor);
            } catch (Exception e) {
                e.printStackTrace();
                color = Color.argb(200, 255, 50, 50);
            }
        }
        return color;
    }

    public String getShareableDescription() {
        // Takes the first non-null of long text, short text and title. An empty but non-null long
        // text is still chosen.
        String text = getLongText();
        if (text == null) {
            text = getShortText();
        }
        if (text == null) {
            text = getTitle();
        }
        // Renders the HTML to styled text, keeps only its plain characters through toString, and
        // appends a trailing newline.
        return new SpannableString(HtmlUtils.fromHtml(text)).toString().concat("\n");
    }

    /**
     * @return a phone-href for {@link #getPhone()} to be used e.g. in Android or in javascript.
     */
    public String getPhoneHref() {
        // A null phone gives a null href; getPhoneNumberHref does the conversion.
        return getPhoneNumberHref(getPhone());
    }

    /**
     * @return a phone-href for {@link #getCellPhone()} to be used e.g. in Android or in javascript.
     */
    public String getCellPhoneHref() {
        return getPhoneNumberHref(getCellPhone());
    }

    public ArrayList<TourOrPoi> getTourRecommendations() {
        return tourRecommendations;
    }

    public void setTourRecommendations(ArrayList<TourOrPoi> tourRecommendations) {
        this.tourRecommendations = tourRecommendations;
    }

    public List<TourOrPoi> getStageTours() {
        return stageTours;
    }

    public void setStageTours(List<TourOrPoi> stageTours) {
        this.stageTours = stageTours;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean hasProtectedAreas() {
        return protectedAreas != null && protectedAreas.size() > 0;
    }

    public ArrayList<RegionDescription> getProtectedAreas() {
        return protectedAreas;
    }

    public void setProtectedAreas(ArrayList<RegionDescription> protectedAreas) {
        this.protectedAreas = protectedAreas;
    }

    public boolean hasConditionIds() {
        return conditions != null && conditions.size() > 0;
    }

    /**
     * get the condition ids (may be null)
     *
     * @return the condition ids
     */
    public ArrayList<TourOrPoi> getConditionIds() {
        return conditions;
    }

    /**
     * goes thru all condition ids and finds if at least one condition is within a time span of one year
     *
     * @return true if > 0 Conditions are in the last year
     */
    public boolean hasValidConditions() {
        // Null entries are skipped. Returns at the first condition report for which
        // isInTime(TimeRange.ONE_YEAR) holds, and gives false when the list is null or empty.
        if (conditions != null) {
            for (TourOrPoi condition : conditions) {
                if (condition != null && condition.isInTime(TimeRange.ONE_YEAR)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return list will contain an ArrayList of all condition reports that are not older than one year
     */
    public ArrayList<TourOrPoi> getValidConditions() {
        // Applies the same filter as hasValidConditions but collects every match in its original
        // order. The result is never null.
        ArrayList<TourOrPoi> validConditions = new ArrayList<>();
        if (conditions != null) {
            for (TourOrPoi condition : conditions) {
                if (condition != null && condition.isInTime(TimeRange.ONE_YEAR)) {
                    validConditions.add(condition);
                }
            }
        }
        return validConditions;
    }

    public void setConditions(ArrayList<TourOrPoi> conditions) {
        this.conditions = conditions;
    }

    public void setRelatedObjects(ArrayList<TourOrPoi> relatedObjects) {
        this.relatedObjects = relatedObjects;
    }

    public ArrayList<TourOrPoi> getRelatedObjects() {
        return relatedObjects;
    }

    public void setSubEvents(ArrayList<TourOrPoi> subEvents) {
        this.subEvents = subEvents;
    }

    public ArrayList<TourOrPoi> getSubEvents() {
        return subEvents;
    }

    public ArrayList<TourOrPoi> getLodgings() {
        // Gives an empty list when there is no ski resort, otherwise whatever list the ski resort
        // returns.
        return getSkiresort() != null ? getSkiresort().getLodgings() : new ArrayList<>();
    }

    public ArrayList<TourOrPoi> getRestStops() {
        return getSkiresort() != null ? getSkiresort().getReststops() : new ArrayList<>();
    }

    public Season getSeason() {
        return season;
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    public boolean hasDifficulties() {
        return difficulties != null && difficulties.size() > 0;
    }

    public boolean hasNonTechniqueDifficulties() {
        // True when difficulties exist and either no technique is in use (getTechnique, after its
        // above-6 clamp, is 0 or less) or more than one difficulty is listed. For example,
        // technique 4 with one difficulty gives false, while a stored technique of 7 (read as 0)
        // with one difficulty gives true.
        return difficulties != null && difficulties.size() > 0 &&
                (getTechnique() <= 0 || difficulties.size() > 1);
    }

    public ArrayList<Difficulty> getDifficulties() {
        return difficulties;
    }

    public void setDifficulties(Difficulties difficulties) {
        // A null wrapper leaves the current list in place rather than clearing it; setComments and
        // setRegions behave the same way.
        if (difficulties != null) {
            this.difficulties = difficulties.getDifficulties();
        }
    }

    public boolean hasComments() {
        return comments != null && comments.size() > 0;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        if (comments != null) {
            this.comments = comments.getComments();
        }
    }

    public boolean hasRegions() {
        return regionList != null && regionList.size() > 0;
    }

    public ArrayList<Region> getRegions() {

        return regionList;
    }

    /**
     * Set the regions of the TourOrPoi.
     *
     * @param region hierarchy of regions from the deepest to the highest
     */
    public void setRegions(Region region) {

        if (region != null) {
            this.regionList = region.getRegion();
        }
    }

    public void setAvalancheRegions(String avalancheRegions) {
        this.avalancheRegions = avalancheRegions;
    }

    public String getAvalancheRegions() {
        return avalancheRegions;
    }

    public String[] getAddressStringArray() {
        // Always four slots in fixed order: street, house number, zip code, town. Each slot is ""
        // rather than null, so callers can index without checks.
        String[] addressString = new String[4];
        String street = "";
        String number = "";
        String zipcode = "";
        String town = "";

        Address adress = getAddress();

        if (adress != null) {
            street = adress.getStreet();
            street = (street == null) ? "" : street;

            // The house number is dropped when the street is missing, so a number never appears on
            // its own.
            if (street.equals("")) {
                number = "";
            } else {
                number = adress.getHouseNumber();
                number = (number == null) ? "" : number;
            }

            zipcode = adress.getZipCode();
            zipcode = (zipcode == null) ? "" : zipcode;

            town = adress.getTown();
            town = (town == null) ? "" : town;
        }

        addressString[0] = street;
        addressString[1] = number;
        addressString[2] = zipcode;
        addressString[3] = town;

        return addressString;
    }

    public String[] getPhoneStringArray() {
        // Three slots: [0] the raw phone text ("" when absent or just "/"), [1] its dialable
        // digits, and [2] a "Fax: ..." line or "".
        String[] phoneStrings = new String[3];

        StringBuffer buffer = new StringBuffer("");
        String teleString = getPhone();

        if (teleString != null && !teleString.equals("/")) {
            // Keeps only digits and turns each '+' into "00". For example, "+49 (0) 8323 / 800"
            // becomes "004908323800".
            for (int i = 0; i < teleString.length(); i++) {
                if (teleString.charAt(i) == '+') {
                    buffer.append("00");
                }
                if (Character.isDigit(teleString.charAt(i))) {
                    buffer.append(teleString.charAt(i));
                }
            }
        } else {
            // A missing phone or a lone "/" becomes "". An empty phone then never matches the
            // contains check in the fax branch below.
            teleString = "";
        }

        String faxString = getFax();

        // The fax follows the same placeholder rule: null or a lone "/" yields "".
        if (faxString != null && !faxString.equals("/")) {
            if (faxString.startsWith("/") && teleString.contains("/")) {
                // Copies the area-code part of the phone text in front of a fax that starts with
                // "/", e.g. phone "+49 (0) 8323 / 800" and fax "/ 8010" give "8323 / 8010". The
                // part starts at index 8; a phone with a shorter prefix before its first '/'
                // copies nothing.
                faxString = teleString.substring(Math.min(8, teleString.indexOf('/')), teleString.indexOf('/')) + faxString;
            }

            faxString = "Fax: " + faxString;

        } else {
            faxString = "";
        }

        phoneStrings[0] = teleString;
        phoneStrings[1] = buffer.toString();
        phoneStrings[2] = faxString;

        return phoneStrings;
    }

    public String getHomepageString() {
        String homepageString = getHomepage();

        if (homepageString != null) {
            if (!homepageString.contains("http://") && !homepageString.contains("https://")) {
                homepageString = "http://" + homepageString;
            }
        } else {
            homepageString = "";
        }

        return homepageString;
    }

    /**
     * Does a conversion of the phone number to a format that can be used in a webview or in an intent
     */
    private String getPhoneNumberHref(String phoneNumber) {
        // Uses the same digit filter as getPhoneStringArray and then prepends "tel:". For example,
        // "+49 89 1234" becomes "tel:0049891234". A null number gives null, not "tel:", while a
        // number with no digits gives "tel:".
        String phoneHref = null;
        if (phoneNumber != null) {
            StringBuffer buffer = new StringBuffer("");
            for (int i = 0; i < phoneNumber.length(); i++) {
                if (phoneNumber.charAt(i) == '+') {
                    buffer.append("00");
                }

                if (Character.isDigit(phoneNumber.charAt(i))) {
                    buffer.append(phoneNumber.charAt(i));
                }
            }
            phoneHref = "tel:" + buffer.toString();
        }
        return phoneHref;
    }


    @Override
    public MarkerOptions toMarkerOptions(Context context) {
        // Returns null instead of options when either coordinate is NaN, so callers must handle
        // null.
        if (!Double.isNaN(getLatitude()) && !Double.isNaN(getLongitude())) {
            BitmapDescriptor icon;
            // Audio takes precedence over video. Each applies only when its media field is set and
            // the matching app setting is on; otherwise the plain category icon is used.
            if (audio != null && AppSettings.isAudioGuide()) {
                icon = MarkerIcons.categoryAudioIcon(getIconName());
            } else if (video != null && AppSettings.isVideoGuide()) {
                icon = MarkerIcons.categoryVideoIcon(getIconName());
            } else {
                icon = MarkerIcons.categoryIcon(getIconName());
            }

            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(getLatitude(), getLongitude()))
                    .title(getTitle())
                    .snippet(FormatterFactory.getInstance(context).getSnippetFormatter().format(this, true))
                    .icon(icon);
            return options;
        }
        return null;
    }

    @Override
    public Set<MapOverlay> getAdditionalData() {
        // Overlays are only built for tours with geometry when providesAdditionalMapData holds. If
        // these conditions fail before the first build, the result is null. After a build, the
        // cached set is returned on every call, even if the conditions later fail.
        if (providesAdditionalMapData() && getType().isTour() && getGeometry() != null) {
            if (mAdditionalData == null) {
                mAdditionalData = new HashSet<>();
                // The colour comes from hashCode: Color.red, green and blue take bits 16–23, 8–15
                // and 0–7 of that int, with alpha fixed at 200. The same hashCode therefore always
                // gives the same colour.
                int color = Color.argb(200, Color.red(hashCode()), Color.green(hashCode()), Color.blue(hashCode()));
                // The polyline and the direction arrows get the same id, colour, geometry and 3000
                // argument, so both overlays describe the same route.
                mAdditionalData.add(new PolylineData(getId(), color, getGeometry(), 3000));
                mAdditionalData.add(new DirectionArrowData(getId(), color, getGeometry(), 3000));
            }
        }
        return mAdditionalData;
    }
}
