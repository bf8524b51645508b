/*
 * Holds the full detail record of a tour, point, offer or similar object as read from the web, and
 * transform() copies it into a new DetailedTourOrPoi for display. The fields are grouped by the
 * kind of object they serve, and transform picks the groups by getFrontendtype(). TOUR objects get
 * route, rating, mountaineering and stage data. All other types get offer, booking, contact and
 * address data, plus a position parsed from the geometry string. Media, regions, meta data and
 * category are copied for every type, and an extraction time stamp is set last.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class DetailedWebTourOrPoi extends WebTourOrPoi {

	// Object
	private String shortText;
	/**
	 * Only the URL of the first audio and of the first video entry is passed on by transform.
	 */
	private Media media;
	private Images images;
	private Season season;
	private boolean winterActivity;
	private Boolean opened;
	private Comments comments;
	private String gettingThere;
	private String parking;
	private String publicTransit;
	private Links links;
	/**
	 * Ids only: transform wraps each id in a bare TourOrPoi with nothing but the id set.
	 */
	private ArrayList<String> relatedOOI;
	private Conditions currentConditions;
	/**
	 * Only the first entry is used, and only for objects that are not tours.
	 */
	private Booking[] booking;
	private ArrayList<String> subEvent;
	private ArrayList<TourOrPoi> tourRecommendations;
	private String phone;
	private String fax;
	private String bookingUrl;
	private String email;
	private String homepage;
	private String businessHours;
	private Weather weather;

	// Tour
	private String type;
	/**
	 * Copied into priceInfo, separately from the inherited price text and price.
	 */
	private String pricing;
	private Difficulties difficulties;
	/**
	 * A text description; the coordinates of the start come from the inherited getStartingPoint().
	 */
	private String startingPointDescr;
	private String destination;
	private String directions;
	private String tip;
	private String equipment;
	private String safetyGuidelines;
	private String additionalInformation;
	private String groundDescription;
	private String crestDescription;
	private String trackSignage;
	private String literature;
	private String maps;
	private Pois pois;
	private ElevationProfile elevationProfile;
	/**
	 * Absent numbers stay 0 and are copied as 0 into the Mountaineering object.
	 */
	private int wallHeight;
	private int joinPointMeter;
	private int joinPointDuration;
	private int climbingLengthMeter;
	private int climbingLengthDuration;
	private int descentMeter;
	private int descentDuration;
	
	private String firstAscent;
	private String creatorMaintainer;
	private String ropelength;
	private String longExtender;
	private boolean belayStationDrillingBolt;
	private boolean belayStationMobileSaftyAgent;
	private boolean belayStationNormalBolt;
	private boolean belayStationRedirectionRoping;
	private boolean intermediateBelayDrillingBolt;
	private boolean intermediateBelayMobileSaftyAgent;
	private boolean intermediateBelayNormalBolt;
	private boolean intermediateBelaySporadicBolt;
	private Exposition exposition;
	private String avalancheRegions;
	private RiskPotential riskPotential;
	/**
	 * Id of the parent stage tour, passed on as parentId when this object is one stage.
	 */
	private String stageTour;
	private List<TourOrPoi> stageTours;
	private LineOptions lineOptions;

	/**
	 * Passed on only for tours.
	 */
	private String geoJson;
	
	// Event
	private String offerBegin;
	private String offerEnd;
	private String fee;
	private String onlineBegin;
	private String onlineEnd;
	private String services;
	private String terms;
	private int duration;
	private String durationText;
	private int offererId;

	// Address
	private Address address;

	private String offererName;

	/**
	 * Builds a new result on each call and never changes this object. A null sub-object is
	 * skipped, so the target keeps its own default value. The exceptions are position, time and
	 * elevation of tours, and the position of other types, which are set to 0 explicitly.
	 */
	@Override
	public DetailedTourOrPoi transform() {
		DetailedTourOrPoi tourOrPoi = new DetailedTourOrPoi();

		tourOrPoi.setType(getFrontendtype());
		tourOrPoi.setId(getId());
		tourOrPoi.setTitle(getTitle());
		tourOrPoi.setLocalizedTitle(getLocalizedTitle());

		tourOrPoi.setActivityId(type);

		tourOrPoi.setShortText(shortText);
		tourOrPoi.setLongText(getLongText());

		PrimaryImage primaryImage = getPrimaryImage();
		if (primaryImage != null) {
			tourOrPoi.setImageid(primaryImage.getId());
		}

		tourOrPoi.setImages(images);

		if (media != null) {
			ArrayList<Media.MediaElement> audios = media.getAudio();
			if (audios != null && !audios.isEmpty()) {
				// Only the first audio entry is used; an empty list is skipped, and a null first
				// element is skipped.
				Media.MediaElement audio = audios.get(0);
				if (audio != null) {
					tourOrPoi.setAudio(audio.getUrl());
				}
			}

			if (media.getVideo() != null && !media.getVideo().isEmpty()) {
				// As with audio, only the first video is taken and an empty list is skipped.
				Media.MediaElement video = (Media.MediaElement) media.getVideo().get(0);
				if (video != null) {
					tourOrPoi.setVideo(video.getUrl());
				}
			}
		}

		tourOrPoi.setRegions(getRegions());

		if (getRegions() != null) {
			// Nur die Regionen-IDs sammeln
			ArrayList<Region> regions = getRegions().getRegion();
			// Regions without an id are dropped, and a null region list gives an empty id list.
			// When getRegions() is null, no id list is set at all.
			ArrayList<String> regionIds = new ArrayList<String>();
			if (regions != null) {
				for (Region region : regions) {
					String id = region.getId();
					if (id != null) {
						regionIds.add(id);
					}
				}
			}
			tourOrPoi.setRegionIds(regionIds);
		}

		tourOrPoi.setDayOfInspection(getDayOfInspection());
		tourOrPoi.setRiskDescription(getRiskDescription());
		tourOrPoi.setWeatherDescription(getWeatherDescription());
		tourOrPoi.setWeather(weather);

		tourOrPoi.setPriceText(getPriceText());
		tourOrPoi.setPriceInfo(pricing);
		tourOrPoi.setPrice(getPrice());

		tourOrPoi.setAltitude(getAltitude());

		tourOrPoi.setSeason(season);
		tourOrPoi.setWinterActivity(winterActivity);

		tourOrPoi.setOpened(opened);

		tourOrPoi.setComments(comments);

		tourOrPoi.setGettingThere(gettingThere);
		tourOrPoi.setParking(parking);
		tourOrPoi.setPublicTransit(publicTransit);

		tourOrPoi.setLinks(links);

		// Both label flags are set only when labels exist; otherwise the result keeps its
		// defaults.
		if (getLabels() != null) {
			tourOrPoi.setTop(getLabels().isTop());
			tourOrPoi.setPublicTransportFriendly(getLabels().isPublicTransportFriendly());
		}

		if (getProperties() != null) {
			// FixedProperties turns a null list into an empty one, so the result never holds a
			// null property list here.
			tourOrPoi.setProperties(new FixedProperties(getProperties().getProperties()));
		}

		// Order and duplicates of the ids are kept: ["a","a"] gives two objects with id "a".
		if (relatedOOI != null) {
			ArrayList<TourOrPoi> relatedObjects = new ArrayList<TourOrPoi>();
			for (int i = 0; i < relatedOOI.size(); i++) {
				TourOrPoi object = new TourOrPoi();
				object.setId(relatedOOI.get(i));
				relatedObjects.add(object);
			}
			tourOrPoi.setRelatedObjects(relatedObjects);
		}

		if (subEvent != null) {
			ArrayList<TourOrPoi> subEvents = new ArrayList<TourOrPoi>();
			for (int i = 0; i < subEvent.size(); i++) {
				TourOrPoi object = new TourOrPoi();
				object.setId(subEvent.get(i));
				subEvents.add(object);
			}
			tourOrPoi.setSubEvents(subEvents);
		}

		if (currentConditions != null) {
			tourOrPoi.setConditions(currentConditions.getConditions());
		}

		// The community values are copied for every type; the detailed ratings further down are
		// copied for tours only.
		Rating rating = getRating();
		if (rating != null) {
			tourOrPoi.setCommunityRating(rating.getCommunityRating());
			tourOrPoi.setCommunityRatingCount(rating.getCommunityRatingCount());
		}
		
		tourOrPoi.setLocation(getLocationName());
		tourOrPoi.setLocationAddress(getLocationAddress());
		tourOrPoi.setOrganizer(getOrganizer());
		tourOrPoi.setRegistration(getRegistration());
		tourOrPoi.setNextDates(getNextDates());

		// Everything in this branch applies to tours only; the else branch covers all other types.
		if (getFrontendtype().equals(OoiType.TOUR)) {
			tourOrPoi.setGeoJson(geoJson);
			
			// A missing starting point is written as position 0, 0.
			if (getStartingPoint() == null) {
				tourOrPoi.setLatitude(0);
				tourOrPoi.setLongitude(0);
			}
			else {
				tourOrPoi.setLatitude(getStartingPoint().getLat());
				tourOrPoi.setLongitude(getStartingPoint().getLon());
			}

			tourOrPoi.setLength(getLength());

			tourOrPoi.setRanking(getRanking());
			// A missing time is written as 0.
			if (getTime() == null) {
				tourOrPoi.setTime(0);
			}
			else {
				tourOrPoi.setTime(getTime().getMin());
			}

			// Without elevation data, all four values are set to 0 rather than left unset.
			Elevation elevation = getElevation();
			if (elevation == null) {
				tourOrPoi.setAscent(0);
				tourOrPoi.setDescent(0);
				tourOrPoi.setMinAltitude(0);
				tourOrPoi.setMaxAltitude(0);
			}
			else {
				tourOrPoi.setAscent(elevation.getAscent());
				tourOrPoi.setDescent(elevation.getDescent());
				tourOrPoi.setMinAltitude(elevation.getMinAltitude());
				tourOrPoi.setMaxAltitude(elevation.getMaxAltitude());
			}

			tourOrPoi.setDifficulties(difficulties);

			if (rating != null) {
				tourOrPoi.setDifficulty(rating.getDifficulty());
				tourOrPoi.setCondition(rating.getCondition());
				tourOrPoi.setQualityOfExperience(rating.getQualityOfExperience());
				tourOrPoi.setTechnique(rating.getTechnique());
				tourOrPoi.setLandscape(rating.getLandscape());
			}

			tourOrPoi.setStartingPoint(startingPointDescr);
			tourOrPoi.setDestination(destination);
			tourOrPoi.setDirections(directions);

			tourOrPoi.setTip(tip);
			tourOrPoi.setEquipment(equipment);
			tourOrPoi.setSafetyGuidelines(safetyGuidelines);
			tourOrPoi.setAdditionalInformation(additionalInformation);
			tourOrPoi.setGroundDescription(groundDescription);
			tourOrPoi.setCrestDescription(crestDescription);
			tourOrPoi.setTrackSignage(trackSignage);
			tourOrPoi.setLiterature(literature);
			tourOrPoi.setMaps(maps);

			tourOrPoi.setGeometry(getGeometry());
			tourOrPoi.setPois(pois);
			tourOrPoi.setElevationProfile(elevationProfile);
			
			// Created for every tour, even when all climbing fields are empty.
			Mountaineering mountaineering = new Mountaineering();
			mountaineering.setWallHeight(wallHeight);
			mountaineering.setJoinPointMeter(joinPointMeter);
			mountaineering.setJoinPointDuration(joinPointDuration);
			mountaineering.setClimbingLengthMeter(climbingLengthMeter);
			mountaineering.setClimbingLengthDuration(climbingLengthDuration);
			mountaineering.setDescentMeter(descentMeter);
			mountaineering.setDescentDuration(descentDuration);
			mountaineering.setDayOfInspection(getDayOfInspection());
			mountaineering.setFirstAscent(firstAscent);
			mountaineering.setCreatorMaintainer(creatorMaintainer);
			mountaineering.setRopelength(ropelength);
			mountaineering.setLongExtender(longExtender);
			mountaineering.setBelayStationDrillingBolt(belayStationDrillingBolt);
			mountaineering.setBelayStationMobileSafetyAgent(belayStationMobileSaftyAgent);
			mountaineering.setBelayStationNormalBolt(belayStationNormalBolt);
			mountaineering.setBelayStationRedirectionRoping(belayStationRedirectionRoping);
			mountaineering.setIntermediateBelayDrillingBolt(intermediateBelayDrillingBolt);
			mountaineering.setIntermediateBelayMobileSafetyAgent(intermediateBelayMobileSaftyAgent);
			mountaineering.setIntermediateBelayNormalBolt(intermediateBelayNormalBolt);
			mountaineering.setIntermediateBelaySporadicBolt(intermediateBelaySporadicBolt);
			mountaineering.setExposition(exposition);
			mountaineering.setRiskPotential(riskPotential);
			
			tourOrPoi.setMountaineering(mountaineering);

			tourOrPoi.setAvalancheRegions(avalancheRegions);
			
			if (lineOptions != null) {
				tourOrPoi.setStrokeColor(lineOptions.getStrokeColor());
			}

			// isStagesTour() is tested first, so an object for which both tests are true is
			// treated as the whole stage tour, and parentId is not set.
			if (isStagesTour()) {
				tourOrPoi.setSubtype("stageTour");
				tourOrPoi.setStageTours(stageTours);
			}
			else if (isStageTour()) {
				tourOrPoi.setSubtype("stageTourPart");
				tourOrPoi.setParentId(stageTour);
			}

		}
		else {
			if (getFrontendtype().equals(OoiType.OFFER)) {
				Offer offer = new Offer();
				offer.setOfferBegin(offerBegin);
				offer.setOfferEnd(offerEnd);
				offer.setOnlineBegin(onlineBegin);
				offer.setOnlineEnd(onlineEnd);
				offer.setBookingUrl(bookingUrl);
				offer.setServices(services);
				offer.setTerms(terms);
				offer.setPriceText(getPriceText());
				offer.setDuration(duration);
				offer.setDurationText(durationText);
				offer.setOffererId(offererId);
				offer.setOffererName(offererName);
				tourOrPoi.setOffer(offer);
			}

			// Only the first booking is shown, and an empty array is skipped.
			if (booking != null && booking.length > 0) {
				tourOrPoi.setBookingUrl(booking[0].getBookingUrl());
				tourOrPoi.setBookingTitle(booking[0].getTitle());
			}

			tourOrPoi.setSkiresort(getSkiresort());
			tourOrPoi.setMountainHut(getMountainHut());
			tourOrPoi.setLodging(getLodging());

			tourOrPoi.setTourRecommendations(tourRecommendations);

			String geometry = getGeometry();
			if (geometry == null) {
				tourOrPoi.setLatitude(0);
				tourOrPoi.setLongitude(0);
			}
			else {
				// geometry holds "longitude,latitude"
				int colon = 0;
				// Example: "11.5,47.3" stops at index 4 and gives longitude 11.5 and latitude
				// 47.3. A string without a comma makes charAt throw
				// StringIndexOutOfBoundsException, and a non-numeric part makes Double.valueOf
				// throw NumberFormatException.
				while (geometry.charAt(colon) != ',') {
					colon++;
				}
				double longitude = Double.valueOf(geometry.substring(0, colon));
				double latitude = Double.valueOf(geometry.substring(colon + 1, geometry.length()));

				tourOrPoi.setLatitude(latitude);
				tourOrPoi.setLongitude(longitude);
			}

			tourOrPoi.setPhone(phone);
			tourOrPoi.setFax(fax);
			tourOrPoi.setEmail(email);
			tourOrPoi.setHomepage(homepage);
			tourOrPoi.setBusinessHours(businessHours);
			tourOrPoi.setFees(fee);

			tourOrPoi.setAddress(address);
		}

		// Favicon and source id are set only when the source and their ids are present.
		if (getMeta() != null) {
			tourOrPoi.setMeta(getMeta());
			tourOrPoi.setWorkflowState(getMeta().getWorkflowState());

			Source source = getMeta().getSource();
			if (source != null) {
				Favicon favicon = source.getFavicon();
				if (favicon != null && favicon.getId() != null) {
					tourOrPoi.setFavicon(favicon.getId());
				}

				if (source.getId() != null) {
					tourOrPoi.setSourceId(source.getId());
				}
			}
		}

		tourOrPoi.setSubCategories(getSubCategories());

		// Without a category, all four category values stay unset.
		Category category = getCategory();
		if (category != null) {
			tourOrPoi.setCategoryid(category.getId());
			tourOrPoi.setIconName(category.getIconName());
			tourOrPoi.setCategoryName(category.getName());
			tourOrPoi.setMapOverlays(category.getMapOverlays());
		}

		// Wall-clock milliseconds at the moment of this call, so each transform call gets its own
		// time stamp.
		tourOrPoi.setExtractionTime(System.currentTimeMillis());

		return tourOrPoi;
	}
}
