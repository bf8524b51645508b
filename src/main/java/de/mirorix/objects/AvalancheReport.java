/*
 * Models an avalanche report as a status plus a list of regions. The report, danger overview,
 * history, danger, elevation and details types are non-static inner classes, so each instance
 * belongs to an enclosing AvalancheReport. A region takes its date window from its danger overview
 * when present, otherwise from its report's meta data, and judges freshness from that window. It
 * parses its string danger levels into a marker image URI and its geometry string into coordinates
 * for sorting. A report groups its dangers by begin time and fills a five-day history array.
 */
package de.mirorix.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.zendelix.units.UnitFactory;
import com.zendelix.eggental.R;

import de.mirorix.framework.OAModel;
import de.mirorix.images.MarkerIcons;
import de.mirorix.helpers.DateUtils2;
import de.mirorix.helpers.SessionManager;
import de.mirorix.sort.LocationDistanceComparator;
import de.mirorix.sort.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

@OAModel
public class AvalancheReport
{
    /**
     * Status message.
     */
    private String status;
    /**
     * Associated regions with this report and reports.
     */
    private List<AvalancheRegion> regions;


    public String getStatus()
    {
        return status;
    }

    public List<AvalancheRegion> getRegions()
    {
        return regions;
    }

    public boolean isValid()
    {
        // Validity depends only on the region list being set: an empty list still counts as valid,
        // and the status is not checked.
        if (regions == null)
            return false;
        return true;
    }

    /**
     * Represents a avalanche report, with history, details and dangers.
     */
    @OAModel
    public class Report
    {
        private List<History> history;
        private List<Danger> dangers;
        private Details details;
        private Meta meta;

        public boolean hasDangers()
        {
            // Only null is checked, so an empty danger list still counts as having dangers and
            // getDangerMap returns an empty map for it.
            return dangers != null;
        }

        /**
         * mapped dangers by begin time
         * @return a sorted mapped dangers by begin time
         */
        public Map<String, List<Danger>> getDangerMap()
        {
            // result
            Map<String, List<Danger>> result = new TreeMap<>();
            if (hasDangers())
            {
                // sort dangers chronological
            	List<Danger> dangers = this.dangers;
				// The local variable is the field's own list, so this reorders the stored dangers
				// in place. Collections.sort is stable, so dangers with equal begin times keep
				// their received order.
				Collections.sort(dangers, new Comparator<Danger>() {
					@Override public int compare(Danger object1, Danger object2) {
						return compareByBeginTime(object1, object2);
					}
					
            	    public int compareByBeginTime (final Danger danger1, final Danger danger2) {
            	        // Whole-day dangers and dangers without a begin time compare as the empty
            	        // string, so they sort ahead of every timed danger.
            	        return danger1.getBeginTime().compareTo(danger2.getBeginTime());
            	    }
				});
                // map dangerList
                for (Danger danger : dangers)
                {
                    // The TreeMap orders its keys as strings. For example, two dangers at '10:00'
                    // and one whole-day danger give the key '' with one entry, then '10:00' with
                    // two.
                    if (result.containsKey(danger.getBeginTime()))
                    {
                        List<Danger> dangerList = result.get(danger.getBeginTime());
                        dangerList.add(danger);
                    }
                    else
                    {
                        List<Danger> dangerList = new ArrayList<>();
                        dangerList.add(danger);
                        result.put(danger.getBeginTime(), dangerList);
                    }
                }
            }
            return result;
        }

        public String[] getHistoryStringArray(long startMillis, long endMillis)
        {
        	final int DAYS = 5;
        	// The day count from DateUtils2.daysBetween is clamped at zero, so an end before the
        	// start acts like no difference. The result always has five slots.
        	int daysDiff = Math.max(0, DateUtils2.daysBetween(startMillis, endMillis));
            String[] result = new String[DAYS];
            for (int i = 0; i < result.length;i++)
            {
            	// Slot i shows history entry i minus the day count. With a count of 2 and four
            	// entries, the result is '0', '0', then the levels of entries 0, 1 and 2.
            	int ind = i - daysDiff; 
                int dl = 0;
                // Slots that fall outside the history list, or whose entry is null, report level
                // 0.
                if (ind >=0 && ind < getHistory().size())
                {
                    History history = getHistory().get(ind);
                    if (history != null)
                    {
                        dl = history.getDangerLevel();
                    }
                }
                result[i] = Integer.toString(dl);
            }
            return result;
        }

        public List<History> getHistory() { return history; }
        public Details getDetails() { return details; }
        public Meta getMeta() { return meta; }
        
        public long getCreatedMillis() {
        	return (meta != null) ? meta.getCreatedMillis() : 0;
        }
        
        public long getValidFromMillis() {
        	// One millisecond is added, matching DangerOverview.getFromDateMillis, so both sources
        	// of a region's from time are shifted alike. Without meta the result is 0.
        	return (meta != null) ? meta.getValidFromMillis() + 1 : 0;
        }
        
        public long getValidToMillis() {
        	long validToMillis = (meta != null) ? meta.getValidToMillis() : 0;
        	// A valid-to of 0 falls back to the valid-from time plus two days, converted by
        	// UnitFactory. Unlike getValidFromMillis, no millisecond is added here.
        	if (meta != null && validToMillis == 0) {
				validToMillis = meta.getValidFromMillis() + UnitFactory.timeUnits().daysToMillis(2d);
        	}
        	return validToMillis;
        }
    }
    
    @OAModel
    public class DangerOverview
    {
        /**
         * The ISO date is parsed on every call. The three danger levels stay strings until
         * AvalancheRegion parses them.
         */
        private String date; 
        private String allday;
        private String low;
        private String high;

        public long getFromDateMillis() {
        	// From is the parsed date plus one millisecond and to is the parsed date plus one day,
        	// so the window spans one day. A null date gives 0 for both.
        	return (date != null) ? DateUtils2.parseIsoToMillis(date) + 1 : 0;
        }
        
        public long getToDateMillis() {
        	return (date != null) ? DateUtils2.parseIsoToMillis(date) + UnitFactory.timeUnits().daysToMillis(1d) : 0;
        }
        
        public String getAllDay() { return allday; }
        public String getLow() { return low; }
        public String getHigh() { return high; }
    }

    /**
     * Implements Named and Located so regions can be sorted by NameComparator and
     * LocationDistanceComparator. Dates, dangers and coordinates are derived on each call, not
     * cached.
     */
    @OAModel
    public class AvalancheRegion implements NameComparator.Named, LocationDistanceComparator.Located
    {
        private String id;
        private String name;
        private DangerOverview dangerOverview;
        private Report report;
        private String geometry;
        private String jsonGeometry;
        
        public String getId()  { return id; }
        @Override public String getName() { return name; }

        public String getSourceName() {
        	String sourceName = null;
        	if (report != null && report.getMeta() != null) {
				sourceName = report.getMeta().getSourceName();
        	}
        	// A missing report, meta or source name gives an empty string, while getSourceUrl
        	// returns null in the same case.
        	return (sourceName != null) ? sourceName : "";
        }
        
        public String getSourceUrl() {
        	String sourceUrl = null;
        	if (report != null && report.getMeta() != null) {
				sourceUrl = report.getMeta().getSourceUrl();
        	}
        	return sourceUrl;
        }
        
        public Report getReport() { return report; }
        
        public String getDateString() {
        	String dateString = null;
        	long fromDateMillis = getFromDateMillis();
        	// A from time of 0 means there is no usable date, so null is returned instead of a
        	// formatted epoch.
        	if (fromDateMillis > 0) {
        		dateString = DateUtils2.formatDate(fromDateMillis);
        	}
        	return dateString;
        }
        
        public boolean reportOutOfDate() {
			// A region is out of date once now passes five days after the from time, so a region
			// with no date (0) always is.
			return (System.currentTimeMillis() > getFromDateMillis() + UnitFactory.timeUnits().daysToMillis(5d));
        }

        public boolean reportUpToDate() {
			// A region is up to date only before the to time, so one with no date never is. The
			// two checks are independent: between the to time and five days after the from time, a
			// region is neither.
			return (System.currentTimeMillis() < getToDateMillis());
        }
        
        public long getFromDateMillis() {
        	// A present danger overview wins even when its date is null, giving 0 instead of
        	// falling back to the report's meta times.
        	return (hasDangerOverview()) ? dangerOverview.getFromDateMillis() :
        		((report != null) ? report.getValidFromMillis() : 0);
        }
        
        public long getToDateMillis() {
        	return (hasDangerOverview()) ? dangerOverview.getToDateMillis() :
        		((report != null) ? report.getValidToMillis() : 0);
        }

        public boolean hasGeometry() {
        	return getGeometryLatLng() != null;
        }

        public boolean hasJsonGeometry() {
        	// JSON geometry counts only when the plain geometry also parses to a LatLng.
        	return hasGeometry() && getJsonGeometry() != null;
        }
        
        public boolean hasDetails()
        {
            // Low and high values count as details even if they don't parse. Otherwise the all-day
            // value must parse, so a missing overview, '?' or non-numeric text gives false.
            return (getLowDanger() != null && getHighDanger() != null) || tryParseDanger(getOverallDanger()) != -1;
        }

        public String getImageUri()
        {
        	// The image size is the marker icon size times 1.25, rounded; an icon size of 40 gives
        	// 50.
        	int size = Math.round(MarkerIcons.markerIconSize() * 1.25f);
            String imageUri;
            String lowDanger = getLowDanger();
            String highDanger = getHighDanger();
            if (lowDanger != null && highDanger != null)
            {
                imageUri = String.format(Locale.GERMAN, "avalancheTriangle://%d/%d/%d/%d",
                		size, size, tryParseDanger(lowDanger), tryParseDanger(highDanger));
            }
            else
            {
            	String overallDanger = getOverallDanger();
                imageUri = String.format(Locale.GERMAN, "avalancheTriangle://%d/%d/%d",
                		size, size, tryParseDanger(overallDanger));
            }
            return imageUri;
        }

        public String getGeometry() { return geometry; }
        
        public LatLng getGeometryLatLng() {
        	return (geometry != null) ? SessionManager.parseLatLng(geometry) : null;
        }
        
        /**
         * Implements {@link LocationDistanceComparator.Located}.
         */
		@Override public double getLongitude() {
			// Without parseable geometry both coordinate getters return 0, so a distance
			// comparator sees the point at latitude 0, longitude 0.
			double longitude = 0;
			LatLng latLng = getGeometryLatLng();
			if (latLng != null) longitude = latLng.longitude;
			return longitude;
		}
		
        /**
         * Implements {@link LocationDistanceComparator.Located}.
         */
		@Override public double getLatitude() {
			double latitude = 0;
			LatLng latLng = getGeometryLatLng();
			if (latLng != null) latitude = latLng.latitude;
			return latitude;
		}
        
        public String getJsonGeometry() { return jsonGeometry; }
        
        public void setGeometry(String geometry) { this.geometry = geometry; }

        private String getLowDanger()
        {
        	// The low, high and all-day getters each return null when no danger overview exists.
        	return (hasDangerOverview()) ? dangerOverview.getLow() : null;
        }

        private String getHighDanger()
        {
        	return (hasDangerOverview()) ? dangerOverview.getHigh() : null;
        }

        private String getOverallDanger()
        {
        	return (hasDangerOverview()) ? dangerOverview.getAllDay() : null;
        }

        private boolean hasDangerOverview()
        {
            return dangerOverview != null;
        }

        private int tryParseDanger(String danger)
        {
            int result = -1;
            // Null, '?' or text that Integer.parseInt rejects gives -1. For example, '3' gives 3,
            // while '3+' prints a stack trace and gives -1.
            if (danger != null && !danger.equals("?"))
            {
                try
                {
                    result = Integer.parseInt(danger);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    @OAModel
    public class History
    {
    	private int dangerLevel;

    	public int getDangerLevel() { return dangerLevel; }
    }

    @OAModel
    public class Danger
    {
        /**
         * Holds comma-separated exposition codes, which getExpositionDrawable turns into a layered
         * star image.
         */
        private String expositionStr;
        private String beginTime;
        private boolean isWholeDay;
        private int dangerLevel;
        private Elevation elevation;

        public String getBeginTime()
        {
			// Whole-day or untimed dangers return an empty string, which getDangerMap uses as a
			// shared key that sorts first.
			return (isWholeDay() || beginTime == null) ? new String("") : beginTime;
        }

        public boolean isWholeDay() { return isWholeDay; }
        public int getDangerLevel() { return dangerLevel; }
        public Elevation getElevation() { return elevation; }

        public Drawable getExpositionDrawable(Context context)
        {
            Drawable result = null;
            if (expositionStr != null)
            {
                final String[] expositions = expositionStr.split(",");
                // An empty string still splits into one empty code and gives only the blank base
                // star. A string of only commas splits into nothing and yields null.
                if (expositions.length > 0)
                {
                    List<Drawable> drawables = new ArrayList<>();
                    // The blank star is added first, so it is the bottom layer under each
                    // recognized code. Codes are not trimmed, and codes that map to 0 add no
                    // layer.
                    drawables.add(ContextCompat.getDrawable(context, R.drawable.exposition_star_blanko));
                    for (String exposition : expositions)
                    {
                        int expositionDrawableId = getExpositionDrawableId(exposition);
                        if (expositionDrawableId != 0)
                        {
                            drawables.add(ContextCompat.getDrawable(context, expositionDrawableId));
                        }
                    }
                    result = new LayerDrawable(drawables.toArray(new Drawable[drawables.size()]));
                }
            }
            return result;
        }

        private int getExpositionDrawableId(String exposition)
        {
            int result = 0;
            // Matching ignores case and covers eight two-letter codes; any other code returns 0.
            if (exposition.equalsIgnoreCase("nn"))
            {
                result = R.drawable.exposition_star_nn;
            }
            else if (exposition.equalsIgnoreCase("no"))
            {
                result = R.drawable.exposition_star_no;
            }
            else if (exposition.equalsIgnoreCase("nw"))
            {
                result = R.drawable.exposition_star_nw;
            }
            else if (exposition.equalsIgnoreCase("oo"))
            {
                result = R.drawable.exposition_star_oo;
            }
            else if (exposition.equalsIgnoreCase("so"))
            {
                result = R.drawable.exposition_star_so;
            }
            else if (exposition.equalsIgnoreCase("ss"))
            {
                result = R.drawable.exposition_star_ss;
            }
            else if (exposition.equalsIgnoreCase("sw"))
            {
                result = R.drawable.exposition_star_sw;
            }
            else if (exposition.equalsIgnoreCase("ww"))
            {
                result = R.drawable.exposition_star_ww;
            }
            return result;
        }
    }

    @OAModel
    public class Elevation
    {
        private int begin;
        private int end;

        public int getBegin() { return begin; }
        public int getEnd() { return end; }
    }

    @OAModel
    public class Details
    {
        private String highlights;
        private String trend;
        private String avalancheDanger;
        private String snowpackStructure;

        public String getHighlights() { return highlights; }
        public String getTrend() { return trend; }
        public String getAvalancheDanger() { return avalancheDanger; }
        public String getSnowpackStructure() { return snowpackStructure; }
    }
}
