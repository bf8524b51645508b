/*
 * Answers the content provider's feature questions from app-wide state: winter content from the
 * season check and the selected map group, tour tools from AppSettings, and the long-distance
 * layers as always on. Each answer is read afresh on every call, and nothing is cached here.
 */
package de.mirorix.application;

import de.mirorix.maps.MapLayer;

public class SharedSettingsImpl extends ContentProviderBase {

	@Override
	public boolean isWinterContentEnabled() {
		// isWinterSeason() is true outside the winter months (see AppSettings.getContentProvider).
		return !AppSettings.isWinterSeason();
	}

	@Override
	public boolean isWinterContentSelected() {
		MapLayer group = Services.getMapPreferences().getSelectedGroup();
		// Only the two winter groups count; any other selected group gives false, and so does
		// null.
		return group == MapLayer.ZENDELIX_WINTER || group == MapLayer.MIRORIX_OSM_WINTER;
	}

	@Override
	public boolean hasAnyTourTool() {
		return AppSettings.hasAnyTourTool();
	}

	/** The long-distance layers are used where a map selection asks for them. */
	@Override
	public boolean hasLongDistanceHiking() {
		return true;
	}

	@Override
	public boolean hasLongDistanceCycling() {
		return true;
	}
}
