/*
 * Lists the item types with the names that Ooi writes to parcels and uses in file names. For each
 * type it decides which class to map to and whether the type counts as a tour.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.lang.reflect.Type;
import java.util.Locale;

@OAModel
@SuppressWarnings("unused")
public enum OoiType
{
    UNKNOWN("unknown"),
    
    TOUR("tour"),
    TRACK("gpxtrack"),
    PLANNED("routingTour"),
    
    SKIRESORT("skiresort"),
    POI("poi"),
    HUT("hut"),
    LODGING("lodging"),
    CONDITION("condition"),
    OFFER("offer"),
    EVENT("event"),
    
    COMMENT("comment"),
    GEOGAME("geogame");

    private String mName;

    OoiType(String name)
    {
        mName = name;
    }

    /**
     * Scans the constants in declaration order. A null or unmatched name yields UNKNOWN instead of
     * throwing as valueOf would.
     */
    public static OoiType getByName(String name)
    {
        for (OoiType type : OoiType.values())
        {
            if (type.getName().equals(name))
            {
                return type;
            }
        }

        return UNKNOWN;
    }

    public String getName()
    {
        return mName;
    }

    public String getFilenamePrefix(String language)
    {
        // For example, TRACK with language en gives gpxtrack-en-.
        return String.format(Locale.US, "%s-%s-", getName(), language);
    }

    public Type getMappingClassType()
    {
        // Only TRACK maps to GPXTrack; every other constant, UNKNOWN included, maps to
        // DetailedTourOrPoi.
        switch (this)
        {
            case TRACK:
                return GPXTrack.class;

            default:
                return DetailedTourOrPoi.class;
        }
    }

    public boolean isTour()
    {
        switch (this)
        {
            case TRACK:
            case TOUR:
            case PLANNED:
                return true;

            default:
                break;
        }

        return false;
    }
}
