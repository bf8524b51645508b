/*
 * Maps a tour or point of interest, as read from a web response, into a TourOrPoi. transform
 * copies the shared fields first, then branches on the type looked up from frontendtype. Tours
 * take coordinates from the starting point, plus length, ranking, time, difficulty, elevation and
 * stage subtype. Other types parse coordinates from the geometry string and carry ski resort, hut
 * and lodging data. Missing nested objects leave their targets unset or zero, and the remaining
 * getters expose the raw fields.
 */
package de.mirorix.objects;

import de.mirorix.api.Transformer;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
@SuppressWarnings("UnusedDeclaration")
public class WebTourOrPoi implements Transformer<TourOrPoi>
{
	private String 	id;
	private String 	dayOfInspection;
	private String 	title;
	private List<LocalizedValue> localizedTitle;
	private String 	frontendtype;
	private String 	riskDescription;
    private String  weatherDescription;
    private boolean isStagesTour;
    private boolean isStageTour;
    private String 	longText;
	private String 	priceText;
	private double 	price;
	private String 	geometry;
	private ArrayList<NextDate> nextDate;
	private Category category;
	private ArrayList<Category> subCategories;
	private PrimaryImage primaryImage;
	private Labels labels;
	private Region regions;
	private StartingPoint startingPoint;
	private Meta meta;
	private double altitude;
	private Rating rating;
	private double length;
	private double ranking;
	private Time time;
	private Property properties;
	private Elevation elevation;
	private Skiresort skiresort;
	private Lodging lodging;
	private MountainHut mountainHut;
    private Location location;
    private Source organizer;
    private Registration registration;

	@Override
	public TourOrPoi transform()
	{
		TourOrPoi result = new TourOrPoi();
		result.setId(id);
		result.setTitle(title);
		result.setLocalizedTitle(localizedTitle);
		result.setType(OoiType.getByName(frontendtype));
		result.setDayOfInspection(dayOfInspection);
		result.setRiskDescription(riskDescription);
        result.setWeatherDescription(weatherDescription);
        result.setLongText(longText);
		result.setPriceText(priceText);
		result.setPrice(price);
		result.setAltitude(altitude);

		// Community rating is copied for every type; difficulty, further down, only for tours.
		if (rating != null)
		{
			result.setCommunityRating(rating.getCommunityRating());
			result.setCommunityRatingCount(rating.getCommunityRatingCount());
		}

		if (OoiType.getByName(frontendtype).equals(OoiType.TOUR))
		{
			// A missing starting point puts a tour at 0, 0 rather than leaving its coordinates
			// unset.
			if (startingPoint == null)
			{
				result.setLatitude(0.0);
				result.setLongitude(0.0);
			}
			else
			{
				result.setLatitude(startingPoint.getLat());
				result.setLongitude(startingPoint.getLon());
			}

			result.setLength(length);
			result.setRanking(ranking);
			if (time == null)
			{
				result.setTime(0);
			}
			else
			{
				result.setTime(time.getMin());
			}
			if (rating != null)
			{
				result.setDifficulty(rating.getDifficulty());
			}

			if (elevation == null)
			{
				result.setAscent(0);
				result.setDescent(0);
				result.setMinAltitude(0.0);
				result.setMaxAltitude(0.0);
			}
			else
			{
				result.setAscent(elevation.getAscent());
				result.setDescent(elevation.getDescent());
				result.setMinAltitude(elevation.getMinAltitude());
				result.setMaxAltitude(elevation.getMaxAltitude());
			}

            // isStagesTour wins when both flags are set; with neither set, no subtype is assigned.
            if (isStagesTour)
            {
                result.setSubtype("stageTour");
            }
            else if (isStageTour)
            {
                result.setSubtype("stageTourPart");
            }
		}
		else
		{
			result.setSkiresort(skiresort);
			result.setMountainHut(mountainHut);
			result.setLodging(lodging);

			if (geometry == null)
			{
				result.setLatitude(0.0);
				result.setLongitude(0.0);
			}
			else
			{
				// geometry is "longitude,latitude"
				int i;
				// Scans to the first comma; for "11.5,46.4" i ends at 4, giving longitude 11.5 and
				// latitude 46.4. A string without a comma runs past its end and throws
				// StringIndexOutOfBoundsException, and a non-numeric part makes Double.valueOf
				// throw NumberFormatException.
				for (i = 0; geometry.charAt(i) != ','; i++);

				double lon = Double.valueOf(geometry.substring(0, i));
				double lat = Double.valueOf(geometry.substring(i + 1, geometry.length()));

				result.setLatitude(lat);
				result.setLongitude(lon);
			}
		}

		if (meta != null)
		{
			result.setWorkflowState(meta.getWorkflowState());
			Source source = meta.getSource();
			if (source != null)
			{
				Favicon favicon = source.getFavicon();
				// The favicon id and source id are each copied only when non-null, leaving the
				// result's own values otherwise.
				if (favicon != null && favicon.getId() != null)
				{
					result.setFavicon(favicon.getId());
				}

		        if (source.getId() != null) {
		            result.setSourceId(source.getId());
				}
			}
		}

		if (labels != null)
		{
			result.setTop(labels.isTop());
			result.setPublicTransportFriendly(labels.isPublicTransportFriendly());
		}

		if (properties != null)
		{
			FixedProperties props = new FixedProperties(properties.getProperties());
			result.setProperties(props);
		}

		if (category != null)
		{
			result.setCategoryid(category.getId());
			result.setIconName(category.getIconName());
			result.setCategoryName(category.getName());
		}

		// Sub-categories are passed through as they are, even when null.
		result.setSubCategories(subCategories);

		if (primaryImage != null)
		{
			result.setImageid(primaryImage.getId());
		}

		if (regions != null)
		{
			// The local regions list shadows the field; null ids are skipped, and a null inner
			// list still sets an empty id list.
			ArrayList<Region> regions = this.regions.getRegion();
			ArrayList<String> ids = new ArrayList<String>();
			if (regions != null)
			{
				for (Region region : regions)
				{
					String id = region.getId();
					if (id != null)
					{
						ids.add(id);
					}
				}
			}

			result.setRegionIds(ids);
		}

        // Location name and address come from the nested location and are null without one;
        // organizer, registration and next dates pass straight through.
        result.setLocation(getLocationName());
        result.setLocationAddress(getLocationAddress());
        result.setOrganizer(getOrganizer());
        result.setRegistration(getRegistration());
        result.setNextDates(getNextDates());

        return result;
	}

	public WebTourOrPoi() {}

	public boolean hasTitle()
	{
		return title != null && !title.equals("");
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public List<LocalizedValue> getLocalizedTitle()
	{
		return localizedTitle;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Converts the raw type string on each call, using the same lookup that transform uses to pick
	 * its branch.
	 */
	public OoiType getFrontendtype()
	{
		return OoiType.getByName(frontendtype);
	}

	public String getDayOfInspection()
	{
		return dayOfInspection;
	}

	public String getRiskDescription()
	{
		return riskDescription;
	}

    public String getWeatherDescription()
    {
        return weatherDescription;
    }

    public String getLongText()
	{
		return longText;
	}

	public String getPriceText()
	{
		return priceText;
	}

	public double getPrice()
	{
		return price;
	}

	public Category getCategory()
	{
		return category;
	}

	public ArrayList<Category> getSubCategories()
	{
		return subCategories;
	}

	public PrimaryImage getPrimaryImage()
	{
		return primaryImage;
	}

	public String getGeometry()
	{
		return geometry;
	}

	public double getAltitude()
	{
		return altitude;
	}

	public StartingPoint getStartingPoint()
	{
		return startingPoint;
	}

	public Time getTime()
	{
		return time;
	}

	public Rating getRating()
	{
		return rating;
	}

	public double getLength()
	{
		return length;
	}

	public Region getRegions()
	{
		return regions;
	}

	public double getRanking()
	{
		return ranking;
	}

	public Meta getMeta()
	{
		return meta;
	}

	public Labels getLabels()
	{
		return labels;
	}

	public Property getProperties()
	{
		return properties;
	}

	public Skiresort getSkiresort()
	{
		return skiresort;
	}

	public Elevation getElevation()
	{
		return elevation;
	}

	public MountainHut getMountainHut()
	{
		return mountainHut;
	}

	public Lodging getLodging()
	{
		return lodging;
	}

    public boolean isStagesTour()
    {
        return isStagesTour;
    }

    public boolean isStageTour()
    {
        return isStageTour;
    }

    protected String getLocationName()
    {
        return location != null ? location.getName() : null;
    }

    protected Address getLocationAddress()
    {
        return location != null ? location.getAddress() : null;
    }

    protected Source getOrganizer()
    {
        return organizer;
    }

    protected Registration getRegistration()
    {
        return registration;
    }

    protected ArrayList<NextDate> getNextDates()
    {
        return nextDate;
    }
}
