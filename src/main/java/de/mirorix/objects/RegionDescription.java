/*
 * Holds a region's descriptive data: title, short text, category, top-ten tour ids and an optional
 * protected area. Callers resolve the ids into tours and pass them back through setTopTenTours.
 * They also stamp the load time, which isUpToDate uses to report staleness.
 */
package de.mirorix.objects;

import com.zendelix.units.UnitFactory;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class RegionDescription {

	/**
	 * Resolved tours live only in memory, and transient keeps them out of serialization, unlike
	 * the id list top10.
	 */
	private transient ArrayList<TourOrPoi>  mTop10Tours;

	private String      title;
	private String      shortText;
	private Category    category;
	private ArrayList<Id>      top10;
	private ProtectedArea      protectedArea;
	private long        lastLoadedTime;

	public void setLastLoadedTime(final long lastLoadedTime) {
		this.lastLoadedTime = lastLoadedTime;
	}

	public boolean isUpToDate() {
		// Fresh while the time since lastLoadedTime is below UnitFactory's millis for 2; an unset
		// time of 0 makes the age the whole current epoch millis.
		return System.currentTimeMillis() - lastLoadedTime < UnitFactory.timeUnits().toMillis(2D);
	}
	public String getTitle() {
		return title;
	}

	public boolean hasDescription() {
		// Whitespace-only text counts as no description.
		return shortText != null && ! shortText.trim().equals("");
	}
	public String getDescription() {
		return shortText;
	}

	public String getCategoryName() {
		return category != null ? category.getName() : "";
	}

	public boolean hasTopTenTourIds() {
		return top10 != null && top10.size() > 0;
	}
	public ArrayList<Id> getTopTenTourIds() {
		return top10 != null ? top10 : new ArrayList<>();
	}

	public void setTopTenTours(final ArrayList<TourOrPoi> top10Tours) {
		this.mTop10Tours = top10Tours;
	}
	public boolean hasTopTenTours() {
		return mTop10Tours != null && mTop10Tours.size() > 0;
	}
	public ArrayList<TourOrPoi> getTopTenTours() {
		return mTop10Tours != null ?  mTop10Tours : new ArrayList<>();
	}

	public boolean isProtectedArea() {
		return protectedArea != null;
	}
	public ProtectedArea getProtectedArea() {
		return protectedArea;
	}

}
