/*
 * Converts TourOrPoi objects to and from JSON for Gson, streaming a single object with a mostly
 * flat key set. Reading walks the object's keys one at a time. Each key is matched by exact,
 * case-sensitive name to a setter, nested objects and NextDate items go to a separate default
 * Gson, and any unrecognised key is skipped. Writing emits a fixed group of always-present keys
 * first, then optional keys only when their values are set, then arrays and nested objects. Both
 * directions share the one Gson field; the reader must sit at the start of an object and the
 * writer must be ready for a value.
 */
package de.mirorix.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.mirorix.objects.Elevation;
import de.mirorix.objects.FixedProperties;
import de.mirorix.objects.LocalizedValue;
import de.mirorix.objects.Lodging;
import de.mirorix.objects.MountainHut;
import de.mirorix.objects.NextDate;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Rating;
import de.mirorix.objects.Registration;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.Source;
import de.mirorix.objects.TourOrPoi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Raw TypeAdapter, so write accepts any Object and casts it; passing anything other than a
 * TourOrPoi fails with ClassCastException.
 */
public class TourOrPoiTypeAdapter extends TypeAdapter {

    /**
     * Plain Gson with no adapters registered on it, used for the nested values: NextDate,
     * FixedProperties, Skiresort, MountainHut, Lodging, Elevation and Rating.
     */
    private Gson gson = new Gson();

    @Override
    public void write(JsonWriter cVar, Object object) throws IOException {

        TourOrPoi tourOrPoi = (TourOrPoi) object;

        writeTourOrPoi(cVar, tourOrPoi);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {

        TourOrPoi tourOrPoi = readTourOrPoi(reader);

        return tourOrPoi;
    }

    /**
     * Read a TourOrPoi instance from json.
     *
     * @param reader The JsonReader
     * @return A TourOrPoi instance
     */
    public TourOrPoi readTourOrPoi(JsonReader reader) throws IOException {

        // Fields whose key never appears keep whatever value the TourOrPoi constructor gives them.
        TourOrPoi tourOrPoi = new TourOrPoi();
        reader.beginObject();

        // Each pass consumes one name/value pair; every branch must consume exactly one value
        // (skipValue does so for unknown keys), or the next nextName call would land on a value
        // and throw IllegalStateException.
        while (reader.peek() != JsonToken.END_OBJECT) {
            String tagName = reader.nextName();
            //Read id
            if (tagName.equals("id")) {
                // String fields use nextString, which also accepts a bare JSON number and returns
                // its text, but throws IllegalStateException on a JSON null.
                String id = reader.nextString();
                tourOrPoi.setId(id);
            }
            //Read title
            else if (tagName.equals("title")) {
                String title = reader.nextString();
                tourOrPoi.setTitle(title);
            }
            //Read type
            else if (tagName.equals("type")) {
                String type = reader.nextString();

                // The wire form is the type's name; OoiType.getByName maps it to the enum-like
                // value, and write calls getName for the reverse direction.
                OoiType ooiType = OoiType.getByName(type);
                tourOrPoi.setType(ooiType);
            }
            //Read subtype
            else if (tagName.equals("subtype")) {
                String subtype = reader.nextString();
                tourOrPoi.setSubtype(subtype);
            }
            //Read categoryId
            else if (tagName.equals("categoryid")) {
                // Key matching is exact and case-sensitive: this key is lowercase "categoryid"
                // while others are camelCase like "iconName", so an incoming "categoryId" would
                // fall through to skipValue.
                String categoryId = reader.nextString();
                tourOrPoi.setCategoryid(categoryId);
            }
            //Read imageid
            else if (tagName.equals("imageid")) {
                String imageId = reader.nextString();
                tourOrPoi.setImageid(imageId);
            }
            //Read iconname
            else if (tagName.equals("iconName")) {
                String iconname = reader.nextString();
                tourOrPoi.setIconName(iconname);
            }
            //Read favicon
            else if (tagName.equals("favicon")) {
                String favicon = reader.nextString();
                tourOrPoi.setFavicon(favicon);
            }
            //Read sourceid
            else if (tagName.equals("sourceId")) {
                String sourceId = reader.nextString();
                tourOrPoi.setSourceId(sourceId);
            }
            //Read dayOfInspection
            else if (tagName.equals("dayOfInspection")) {
                String dayOfInspection = reader.nextString();
                tourOrPoi.setDayOfInspection(dayOfInspection);
            }
            //Read riskDescription
            else if (tagName.equals("riskDescription")) {
                String riskDescription = reader.nextString();
                tourOrPoi.setRiskDescription(riskDescription);
            }
            //Read weatherDescription
            else if (tagName.equals("weatherDescription")) {
                String weatherDescription = reader.nextString();
                tourOrPoi.setWeatherDescription(weatherDescription);
            }
            //Read longText
            else if (tagName.equals("longText")) {
                String longText = reader.nextString();
                tourOrPoi.setLongText(longText);
            }
            //Read priceText
            else if (tagName.equals("priceText")) {
                String priceText = reader.nextString();
                tourOrPoi.setPriceText(priceText);
            }
            //Read price
            else if (tagName.equals("price")) {
                // nextDouble also accepts a quoted numeric string such as "12.5"; write emits
                // price only when it is above -1.
                double price = reader.nextDouble();
                tourOrPoi.setPrice(price);
            }
            //Read location
            else if (tagName.equals("location")) {
                String location = reader.nextString();
                tourOrPoi.setLocation(location);
            }
            //Read organizer
            else if (tagName.equals("organizer")) {
                // The organizer arrives as a bare name string and is wrapped in a fresh Source, so
                // only the name survives a read and write round trip.
                Source organizer = new Source();
                organizer.setName(reader.nextString());

                tourOrPoi.setOrganizer(organizer);
            }
            //Read registrationRequired
            else if (tagName.equals("registrationRequired")) {
                // A single boolean becomes a new Registration, replacing any registration set
                // earlier.
                Registration registration = new Registration();
                registration.setRegistrationRequired(reader.nextBoolean());

                tourOrPoi.setRegistration(registration);
            }
            //Read nextDates array
            else if (tagName.equals("nextDates")) {
                // Each array element is parsed by the default Gson; an empty array still yields an
                // empty list, which is set on the object.
                ArrayList<NextDate> nextDates = new ArrayList<NextDate>();

                // The array is opened and closed here so the outer loop resumes at the next key of
                // the enclosing object.
                reader.beginArray();
                while (reader.peek() != JsonToken.END_ARRAY) {
                    NextDate nextDate = gson.fromJson(reader, NextDate.class);
                    nextDates.add(nextDate);
                }
                reader.endArray();

                tourOrPoi.setNextDates(nextDates);
            }
            //Read latitude
            else if (tagName.equals("latitude")) {
                double latitude = reader.nextDouble();
                tourOrPoi.setLatitude(latitude);
            }
            //Read longitude
            else if (tagName.equals("longitude")) {
                double longitude = reader.nextDouble();
                tourOrPoi.setLongitude(longitude);
            }
            //Read length
            else if (tagName.equals("length")) {
                double length = reader.nextDouble();
                tourOrPoi.setLength(length);
            }
            //Read ranking
            else if (tagName.equals("ranking")) {
                double ranking = reader.nextDouble();
                tourOrPoi.setRanking(ranking);
            }
            //Read community rating
            else if (tagName.equals("communityRating")) {
                double rate = reader.nextDouble();
                tourOrPoi.setCommunityRating(rate);
            }
            //Read community rating count
            else if (tagName.equals("communityRatingCount")) {
                // nextInt throws NumberFormatException for a value that is not an exact int, e.g.
                // 4.5, while 4.0 is accepted as 4.
                int rateCount = reader.nextInt();
                tourOrPoi.setCommunityRatingCount(rateCount);
            }
            //Read time
            else if (tagName.equals("time")) {
                int time = reader.nextInt();
                tourOrPoi.setTime(time);
            }
            //Read difficulty
            else if (tagName.equals("difficulty")) {
                int difficulty = reader.nextInt();
                tourOrPoi.setDifficulty(difficulty);
            }
            //Read ascent
            else if (tagName.equals("ascent")) {
                int ascent = reader.nextInt();
                tourOrPoi.setAscent(ascent);
            }
            //Read descent
            else if (tagName.equals("descent")) {
                int descent = reader.nextInt();
                tourOrPoi.setDescent(descent);
            }
            //Read maxAltitude
            else if (tagName.equals("maxAltitude")) {
                double maxAltitude = reader.nextDouble();
                tourOrPoi.setMaxAltitude(maxAltitude);
            }
            //Read minAltitude
            else if (tagName.equals("minAltitude")) {
                double minAltitude = reader.nextDouble();
                tourOrPoi.setMinAltitude(minAltitude);
            }
            //Read top
            else if (tagName.equals("top")) {
                boolean top = reader.nextBoolean();
                tourOrPoi.setTop(top);
            }
            //Read publicTransportFriendly
            else if (tagName.equals("publicTransportFriendly")) {
                boolean publicTransportFriendly = reader.nextBoolean();
                tourOrPoi.setPublicTransportFriendly(publicTransportFriendly);
            }
            //Read workflowState
            else if (tagName.equals("workflowState")) {
                String workflowState = reader.nextString();
                tourOrPoi.setWorkflowState(workflowState);
            }
            //Read regions
            else if (tagName.equals("regions")) {
                ArrayList<String> regionIds = new ArrayList<String>();

                reader.beginArray();
                while (reader.peek() != JsonToken.END_ARRAY) {
                    // Region ids are collected in array order; a null element would make
                    // nextString throw.
                    String regionId = reader.nextString();
                    regionIds.add(regionId);
                }
                reader.endArray();

                tourOrPoi.setRegionIds(regionIds);
            }
            //Read properties
            else if (tagName.equals("properties")) {
                // Gson returns null for a JSON null here, so the setter may receive null.
                FixedProperties fixedProperties = gson.fromJson(reader, FixedProperties.class);
                tourOrPoi.setProperties(fixedProperties);
            }
            //Read skiResort
            else if (tagName.equals("skiresort")) {
                Skiresort skiResort = gson.fromJson(reader, Skiresort.class);
                tourOrPoi.setSkiresort(skiResort);
            }
            //Read mountain hut
            else if (tagName.equals("mountainHut")) {
                MountainHut mountainHut = gson.fromJson(reader, MountainHut.class);
                tourOrPoi.setMountainHut(mountainHut);
            }
            //Read lodging
            else if (tagName.equals("lodging")) {
                Lodging lodging = gson.fromJson(reader, Lodging.class);
                tourOrPoi.setLodging(lodging);
            }
            //Read elevation
            else if (tagName.equals("elevation")) {
                // The nested elevation object overwrites the same four fields as the flat ascent,
                // descent, minAltitude and maxAltitude keys, so whichever comes later in the JSON
                // wins; e.g. "ascent":500 followed by "elevation":{"ascent":650} leaves ascent at
                // 650.
                Elevation elevation = gson.fromJson(reader, Elevation.class);

                //In case the elevation object is null
                if(elevation == null) {
                    // A JSON null elevation zeroes all four values rather than keeping any read
                    // earlier from flat keys.
                    tourOrPoi.setAscent(0);
                    tourOrPoi.setDescent(0);
                    tourOrPoi.setMinAltitude(0.0);
                    tourOrPoi.setMaxAltitude(0.0);
                } else {
                    tourOrPoi.setAscent(elevation.getAscent());
                    tourOrPoi.setDescent(elevation.getDescent());
                    tourOrPoi.setMinAltitude(elevation.getMinAltitude());
                    tourOrPoi.setMaxAltitude(elevation.getMaxAltitude());
                }
            }
            //Read rating
            else if(tagName.equals("rating")) {
                Rating rating = gson.fromJson(reader, Rating.class);
                // Like elevation, rating overrides a flat difficulty key read before it; a JSON
                // null rating sets difficulty to -1.
                tourOrPoi.setDifficulty(rating != null ? rating.getDifficulty() : -1);
            }
            else if (tagName.equals("localizedTitle")) {
                // The value is an object keyed by language, e.g. {"de":"Gipfel","en":"Summit"}
                // becomes two LocalizedValue entries in key order.
                List<LocalizedValue> localizedValueList = new ArrayList<LocalizedValue>();
                reader.beginObject();
                while (reader.peek() != JsonToken.END_OBJECT) {
                    String lang = reader.nextName();
                    String title = reader.nextString();

                    if (lang != null && title != null) {
                        LocalizedValue localizedValue = new LocalizedValue(lang, title);
                        localizedValueList.add(localizedValue);
                    }
                }
                reader.endObject();
                tourOrPoi.setLocalizedTitle(localizedValueList);

            }

            //Skip unknown values
            else {
                // The whole value of an unknown key is skipped, including nested objects or
                // arrays, so extra keys do not break parsing.
                reader.skipValue();
            }

        }

        // Consumes the closing brace so the reader is left just past this object for the caller.
        reader.endObject();

        return tourOrPoi;
    }

    /**
     * Write a TourOrPoi object to json.
     *
     * @param writer A JsonWriter
     * @param tourOrPoi The TourOrPoi object
     */
    public void writeTourOrPoi(JsonWriter writer, TourOrPoi tourOrPoi) throws IOException {

        //Write object starting bracket
        writer.beginObject();

        // The keys from here through communityRatingCount are written on every call, whatever
        // their values.
        writer.name("id");
        writer.value(tourOrPoi.getId());

        writer.name("title");
        writer.value(tourOrPoi.getTitle());

        writer.name("categoryid");
        writer.value(tourOrPoi.getCategoryid());

        writer.name("type");
        // getName produces the string that OoiType.getByName reads back; the type must be set or
        // this call fails.
        writer.value(tourOrPoi.getType().getName());

        if(tourOrPoi.getSubType() != null) {
            writer.name("subtype");
            writer.value(tourOrPoi.getSubType());
        }

        writer.name("imageid");
        writer.value(tourOrPoi.getImageId());

        writer.name("iconName");
        writer.value(tourOrPoi.getIconName());

        writer.name("latitude");
        // Doubles go through JsonWriter.value(double), which throws IllegalArgumentException for
        // NaN or infinite values unless the writer is lenient.
        writer.value(tourOrPoi.getLatitude());

        writer.name("longitude");
        writer.value(tourOrPoi.getLongitude());

        writer.name("length");
        writer.value(tourOrPoi.getLength());

        writer.name("ranking");
        writer.value(tourOrPoi.getRanking());

        writer.name("time");
        writer.value(tourOrPoi.getTime());

        writer.name("difficulty");
        // A difficulty of -1, as read from a null rating, is written back under the flat
        // difficulty key, not as a rating object.
        writer.value(tourOrPoi.getDifficulty());

        writer.name("ascent");
        writer.value(tourOrPoi.getAscent());

        writer.name("descent");
        writer.value(tourOrPoi.getDescent());

        writer.name("maxAltitude");
        writer.value(tourOrPoi.getMaxAltitude());

        writer.name("minAltitude");
        writer.value(tourOrPoi.getMinAltitude());

        writer.name("communityRating");
        writer.value(tourOrPoi.getCommunityRating());

        writer.name("communityRatingCount");
        writer.value(tourOrPoi.getCommunityRatingCount());

        // Optional strings from here on are written only when non-null, so keys absent on read
        // stay absent on write.
        if(tourOrPoi.getFavicon() != null) {
            writer.name("favicon");
            writer.value(tourOrPoi.getFavicon());
        }

        if(tourOrPoi.getSourceId() != null) {
            writer.name("sourceId");
            writer.value(tourOrPoi.getSourceId());
        }

        writer.name("top");
        writer.value(tourOrPoi.isTop());

        writer.name("publicTransportFriendly");
        writer.value(tourOrPoi.isPublicTransportFriendly());

        if(tourOrPoi.getWorkflowState() != null) {
            writer.name("workflowState");
            writer.value(tourOrPoi.getWorkflowState());
        }

        if(tourOrPoi.getDayOfInspection() != null) {
            writer.name("dayOfInspection");
            writer.value(tourOrPoi.getDayOfInspection());
        }

        if(tourOrPoi.getRiskDescription() != null) {
            writer.name("riskDescription");
            writer.value(tourOrPoi.getRiskDescription());
        }

        if(tourOrPoi.getWeatherDescription() != null) {
            writer.name("weatherDescription");
            writer.value(tourOrPoi.getWeatherDescription());
        }

        if(tourOrPoi.getLongText() != null) {
            writer.name("longText");
            writer.value(tourOrPoi.getLongText());
        }

        if(tourOrPoi.getPriceText() != null) {
            writer.name("priceText");
            writer.value(tourOrPoi.getPriceText());
        }

        // Price treats -1 and below as unset and omits the key; 0 is still written, e.g. 0.0 gives
        // "price":0.0.
        if(tourOrPoi.getPrice() > -1) {
            writer.name("price");
            writer.value(tourOrPoi.getPrice());
        }

        if(tourOrPoi.getLocation() != null) {
            writer.name("location");
            writer.value(tourOrPoi.getLocation());
        }

        // Only the organizer's name is written, the same bare string that read wraps back into a
        // Source.
        if(tourOrPoi.getOrganizer() != null && tourOrPoi.getOrganizer().getName() != null) {
            writer.name("organizer");
            writer.value(tourOrPoi.getOrganizer().getName());
        }

        // Written as the flat boolean key that read turns back into a Registration.
        if(tourOrPoi.hasRegistrationRequiredInfo()) {
            writer.name("registrationRequired");
            writer.value(tourOrPoi.registrationRequired());
        }

        //Write nextdates array
        if(tourOrPoi.hasNextDates()) {
            writer.name("nextDates");
            writer.beginArray();

            List<NextDate> nextDates = tourOrPoi.getNextDates();

            for(NextDate nextDate : nextDates) {
                // Each NextDate is serialized by the default Gson straight into this writer,
                // inside the array opened above.
                gson.toJson(nextDate, NextDate.class, writer);
            }
            writer.endArray();
        }

        //Write regions
        if(tourOrPoi.hasRegionIds()) {
            writer.name("regions");
            writer.beginArray();

            List<String> regionIds = tourOrPoi.getRegionIds();

            for(String region : regionIds) {
                // Region ids go out as plain strings in list order, the shape the read loop
                // expects.
                writer.value(region);
            }
            writer.endArray();
        }

        //Write FixedProperties
        if(tourOrPoi.hasProperties()) {
            writer.name("properties");
            // The stored properties are wrapped in a new FixedProperties before serializing, and
            // read parses this key back as a FixedProperties.
            FixedProperties fixedProperties = new FixedProperties(tourOrPoi.getProperties());
            gson.toJson(fixedProperties, FixedProperties.class, writer);
        }

        // Nested objects are written only when present; a missing key leaves the field at its
        // constructor value on read.
        if (tourOrPoi.getSkiresort() != null) {
            writer.name("skiresort");
            gson.toJson(tourOrPoi.getSkiresort(), Skiresort.class, writer);
        }

        //Write mountain hut
        if(tourOrPoi.getMountainHut() != null) {
            writer.name("mountainHut");
            gson.toJson(tourOrPoi.getMountainHut(), MountainHut.class, writer);
        }

        //Write lodging
        if(tourOrPoi.getLodging() != null) {
            writer.name("lodging");
            gson.toJson(tourOrPoi.getLodging(), Lodging.class, writer);
        }

        //Write localized title
        if (tourOrPoi.getLocalizedTitle() != null && !tourOrPoi.getLocalizedTitle().isEmpty()) {
            // Written as an object keyed by language, the same shape read expects; a null or empty
            // list omits the key entirely.
            writer.name("localizedTitle");
            writer.beginObject();

            for (LocalizedValue localizedValue : tourOrPoi.getLocalizedTitle()) {
                // Entries with a null language or value are dropped, since JsonWriter.name rejects
                // a null name.
                if (localizedValue.getLang() != null && localizedValue.getValue() != null) {
                    writer.name(localizedValue.getLang()).value(localizedValue.getValue());
                }
            }

            // Elevation is read but never written as its own key; its values go out as the flat
            // ascent, descent and altitude fields above.
            writer.endObject();
        }

        //Write object ending bracket
        writer.endObject();
    }
}
