/*
 * Serialises a DetailedTourOrPoi into the JSON body used to upload a POI. All three entry points
 * write the same field set through putPoiFields and differ in the meta block and images: poiToJson
 * adds system data and no images, poiWithImagesToJson lists the stored images, and
 * poiWithImageToJson also embeds one new image. Nested values such as difficulties, season,
 * properties, labels and elevation are wrapped in helper objects and turned into JSON with
 * toJsonObject.
 */
package de.mirorix.sync;

import de.mirorix.application.AppSettings;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Difficulties;
import de.mirorix.objects.Elevation;
import de.mirorix.objects.Images.Image;
import de.mirorix.objects.Labels;
import de.mirorix.objects.Property;

import org.json.JSONObject;

public class PoiJsonBuilder extends JsonHelper {

    /**
     * The meta block here may carry a createdIn value from the app config, which the two image
     * variants never send.
     */
    public static JSONObject poiToJson(DetailedTourOrPoi poi) {
        JSONObject content = newJsonObject();
        putMeta(content, systemJson(poi));
        putPoiFields(content, poi);
        return content;
    }

    public static JSONObject poiWithImagesToJson(DetailedTourOrPoi poi) {
        JSONObject content = newJsonObject();
        putMeta(content, workflowJson(poi));
        putPoiFields(content, poi);
        ImageJsonBuilder.putImages(content, poi);
        return content;
    }

    public static JSONObject poiWithImageToJson(DetailedTourOrPoi poi, Image image, String imageUriString) {
        JSONObject content = newJsonObject();
        putMeta(content, workflowJson(poi));
        putPoiFields(content, poi);
        ImageJsonBuilder.putPrimaryImage(content, poi, image, imageUriString);
        return content;
    }

    private static void putMeta(JSONObject content, JSONObject meta) {
        putJsonValue(content, "meta", meta);
    }

    /**
     * Every key is written on every call; category, rating, starting point and time are built as
     * small nested objects by the helpers below.
     */
    private static void putPoiFields(JSONObject obj, DetailedTourOrPoi poi) {
        putJsonValue(obj, "title", poi.getTitle());
        putJsonValue(obj, "category", activityJson(poi));
        putJsonValue(obj, "shortText", poi.getShortText());
        putJsonValue(obj, "rating", ratingJson(poi));
        putJsonValue(obj, "difficulties", toJsonObject(new Difficulties(poi.getDifficulties())));
        putJsonValue(obj, "season", toJsonObject(poi.getSeason()));
        putJsonValue(obj, "properties", toJsonObject(new Property(poi.getProperties())));
        putJsonValue(obj, "longText", poi.getLongText());
        putJsonValue(obj, "directions", poi.getDirections());
        putJsonValue(obj, "startingPointDescr", poi.getStartingPoint());
        putJsonValue(obj, "destination", poi.getDestination());
        putJsonValue(obj, "gettingThere", poi.getGettingThere());
        putJsonValue(obj, "parking", poi.getParking());
        putJsonValue(obj, "publicTransit", poi.getPublicTransit());
        putJsonValue(obj, "labels", toJsonObject(new Labels(poi.isTop(), poi.isPublicTransportFriendly())));
        putJsonValue(obj, "additionalInformation", poi.getAdditionalInformation());
        putJsonValue(obj, "equipment", poi.getEquipment());
        putJsonValue(obj, "safetyGuidelines", poi.getSafetyGuidelines());
        putJsonValue(obj, "tip", poi.getTip());
        putJsonValue(obj, "elevation", toJsonObject(new Elevation(poi)));
        putJsonValue(obj, "groundDescription", poi.getGroundDescription());
        putJsonValue(obj, "crestDescription", poi.getCrestDescription());
        putJsonValue(obj, "trackSignage", poi.getTrackSignage());
        putJsonValue(obj, "literature", poi.getLiterature());
        putJsonValue(obj, "maps", poi.getMaps());
        putJsonValue(obj, "startingPoint", startingPointJson(poi));
        putJsonValue(obj, "length", poi.getLength());
        putJsonValue(obj, "time", timeJson(poi));
        putJsonValue(obj, "geoJson", poi.getGeoJson());
    }

    /**
     * Nests the activity id as {"id": activityId} under category.
     */
    private static JSONObject activityJson(DetailedTourOrPoi poi) {
        JSONObject activity = newJsonObject();
        putJsonValue(activity, "id", poi.getActivityId());
        return activity;
    }

    private static JSONObject ratingJson(DetailedTourOrPoi poi) {
        JSONObject rating = newJsonObject();
        putJsonValue(rating, "condition", poi.getCondition());
        putJsonValue(rating, "qualityOfExperience", poi.getQualityOfExperience());
        putJsonValue(rating, "landscape", poi.getLandscape());
        return rating;
    }

    /**
     * lat and lon are always written; elevation is added only for an altitude above zero, so an
     * altitude of 0 or a negative one is left out entirely.
     */
    private static JSONObject startingPointJson(DetailedTourOrPoi poi) {
        JSONObject startingPoint = newJsonObject();
        putJsonValue(startingPoint, "lat", poi.getLatitude());
        putJsonValue(startingPoint, "lon", poi.getLongitude());
        if (poi.getAltitude() > 0) {
            putJsonValue(startingPoint, "elevation", poi.getAltitude());
        }
        return startingPoint;
    }

    /**
     * Puts the POI time under a "min" key.
     */
    private static JSONObject timeJson(DetailedTourOrPoi poi) {
        JSONObject time = newJsonObject();
        putJsonValue(time, "min", poi.getTime());
        return time;
    }

    /**
     * Yields {"workflow":{"state": workflowState}}, which is the whole meta block for the image
     * variants and the base for systemJson.
     */
    private static JSONObject workflowJson(DetailedTourOrPoi poi) {
        JSONObject state = newJsonObject();
        putJsonValue(state, "state", poi.getWorkflowState());
        JSONObject meta = newJsonObject();
        putJsonValue(meta, "workflow", state);
        return meta;
    }

    /**
     * Adds "system":{"createdIn": value} next to workflow only when the configured value is
     * neither null nor empty, so meta becomes {"workflow":{...},"system":{"createdIn":...}}.
     */
    private static JSONObject systemJson(DetailedTourOrPoi poi) {
        JSONObject system = workflowJson(poi);
        String createdIn = AppSettings.getAppConfig().getCreatedIn();
        if (createdIn != null && !createdIn.equals("")) {
            JSONObject createdInObject = newJsonObject();
            putJsonValue(createdInObject, "createdIn", createdIn);
            putJsonValue(system, "system", createdInObject);
        }
        return system;
    }

}
