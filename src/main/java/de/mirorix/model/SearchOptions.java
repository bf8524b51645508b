/*
 * Fluent holder of search parameters: mode, categories, location, tree type, subjects, tags, free
 * text, region, area, filter string, sport and qualification lists, sort order and an offline
 * flag. Most setters return this so calls chain, and the has methods treat null and empty alike,
 * except for region and area, where only null counts as absent. From tree type and mode it decides
 * whether a tour, condition or event filter applies, and creates the matching picker, launcher or
 * stored filter settings, returning null when that search kind does not apply.
 */
package de.mirorix.model;

import android.location.Location;
import android.os.Parcelable;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.filter.EventFilterLauncher;
import de.mirorix.filter.EventFilterSettings;
import de.mirorix.filter.TimeRangePicker;
import de.mirorix.filter.TimeRangeSource;
import de.mirorix.filter.TourFilterLauncher;
import de.mirorix.filter.TourFilterSettings;
import de.mirorix.filter.TwoWeeksTimeRange;
import de.mirorix.objects.TreeType;

import com.zendelix.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchOptions {

	public enum SearchMode {
		CATEGORY, FAVORITES,TRACKS, OBJECT_ID_LIST, COMMENTS
	}

	private SearchMode mode;

	private String[] categories;
	private Location location;
	private TreeType treeType;
	
	private String[] subjects; 
	private String[] tags;
	private String searchQuery;
	private String region;
	private String area;
	private String filter;
	
	/**
	 * The lists start empty so addSports and addQualifications can append; the set methods may
	 * replace them, including with null, which the add methods then cannot append to.
	 */
	private List<String> sports = new ArrayList<>();
	private List<String> qualifications = new ArrayList<>();

	private String sortOrder;
	
	private boolean offline;

	public SearchOptions setMode(SearchMode searchMode) {
		this.mode = searchMode;

		return this;
	}

	public SearchMode getMode() {
		return mode;
	}

	public SearchOptions setCategories(String[] categories) {
		this.categories = categories;

		return this;
	}

	public boolean hasCategories() {
		return categories != null && categories.length > 0;
	}

	public String[] getCategories() {
		return this.categories;
	}

	public SearchOptions setLocation(Parcelable location) {
		// A null location is ignored and keeps any earlier one; a Parcelable that is not a
		// Location throws ClassCastException.
		if (null != location) {
			this.location = (Location) location;
		}

		return this;
	}

	public boolean hasLocation() {
		return this.location != null;
	}

	public Location getLocation() {
		return this.location;
	}

	public SearchOptions setSubjects(String[] subjects) {
		this.subjects = subjects;
		return this;
	}

	public boolean hasSubjects() {
		return subjects != null && subjects.length > 0;
	}

	public String[] getSubjects() {
		return this.subjects;
	}

	public SearchOptions setTags(String[] tags) {
		this.tags = tags;
		return this;
	}

	public boolean hasTags() {
		return tags != null && tags.length > 0;
	}

	public String[] getTags() {
		return this.tags;
	}

	public SearchOptions setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;

		return this;
	}

	public boolean hasSearchQuery() {
		return searchQuery != null && searchQuery.length() > 0;
	}

	public String getSearchQuery() {
		return this.searchQuery;
	}

	public SearchOptions setFilter(String filter) {
		this.filter = filter;

		return this;
	}

	public boolean hasFilter() {
		return filter != null && filter.length() > 0;
	}

	public String getFilter() {
		return this.filter;
	}

	public SearchOptions setTreeType(TreeType treeType) {
		this.treeType = treeType;

		return this;
	}

	public TreeType getTreeType() {
		return this.treeType;
	}

	public SearchOptions setRegion(String region) {
		this.region = region;
		return this;
	}

	public boolean hasRegion() {
		// Only null counts as absent, so an empty region string still reports true; hasArea
		// follows the same rule.
		return this.region != null;
	}

	public String getRegion() {
		return this.region;
	}

	public SearchOptions setArea(String area) {
		this.area = area;
		return this;
	}

	public boolean hasArea() {
		return this.area != null;
	}

	public String getArea() {
		return this.area;
	}

	public boolean supportsTreeSearch() {
		return isTourSearch() || isConditionSearch() || isEventSearch();
	}

	public TimeRangePicker createConditionTree(BaseActivity activity) {
		return isConditionSearch() ? new TimeRangePicker(activity) : null;
	}

	public TourFilterLauncher createTourTree(BaseActivity activity) {
		return isTourSearch() ? new TourFilterLauncher(activity) : null;
	}

	public EventFilterLauncher createEventTree(BaseActivity activity) {
		return isEventSearch() ? new EventFilterLauncher(activity) : null;
	}

	public boolean isTourSearch() {
		// && binds tighter than ||, so the mode test means CATEGORY, or OBJECT_ID_LIST with a
		// non-blank query; OBJECT_ID_LIST with an empty query gives false. The TOUR tree type and
		// the app's tour-filter setting are both required as well.
		return getTreeType() == TreeType.TOUR && AppSettings.isTourFilter()
				&& (mode == SearchMode.CATEGORY || mode == SearchMode.OBJECT_ID_LIST && StringUtils.isNotBlank(searchQuery));
	}

	public boolean isConditionSearch() {
		// Condition and event searches apply only in CATEGORY mode.
		return getTreeType() == TreeType.CONDITION && mode == SearchMode.CATEGORY;
	}

	public boolean isEventSearch() {
		return getTreeType() == TreeType.EVENT && mode == SearchMode.CATEGORY;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public TimeRangeSource createConditionFilter() {
		// Offline condition searches use a fixed TwoWeeksTimeRange instead of stored time-range
		// preferences, so setOffline must be called before this to take effect.
		return isConditionSearch() ? (offline ? new TwoWeeksTimeRange() : Services.getTrackStore().newTimeRangePreferences())
				: null;
	}

	public TourFilterSettings createTourFilter() {
		return isTourSearch() ? Services.getTrackStore().newLocationFilterPreferences() : null;
	}

	public EventFilterSettings createEventFilter() {
		return isEventSearch() ? Services.getTrackStore().newEventFilterPreferences() : null;
	}

	public SearchOptions addSports(String sports) {
		// add methods append to the current list, while set methods replace it.
		splitInto(sports, this.sports);
		return this;
	}

	public SearchOptions setSports(List<String> sports) {
		this.sports = sports;
		return this;
	}

	public boolean hasSports() {
		return sports != null && sports.size() > 0;
	}

	public List<String> getSports() {
		return this.sports;
	}

	public SearchOptions addQualifications(String qualifications) {
		splitInto(qualifications, this.qualifications);
		return this;
	}

	public SearchOptions setQualifications(List<String> qualifications) {
		this.qualifications = qualifications;
		return this;
	}

	public boolean hasQualifications() {
		return qualifications != null && qualifications.size() > 0;
	}

	public List<String> getQualifications() {
		return this.qualifications;
	}

	public SearchOptions setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
		return this;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	private static void splitInto(String commaSeparated, List<String> list) {
		// Null or blank input adds nothing; otherwise parts are split on commas without trimming,
		// so "a, b" yields "a" and " b", and "a,,b" keeps an empty middle entry.
		if (commaSeparated != null && !commaSeparated.trim().equals("")) {
			Collections.addAll(list, commaSeparated.split(","));
		}
	}
}
