/*
 * Holds the list of geo games fetched together, with a modification time that decides freshness.
 * Game ids, tour ids and lookups by id are all derived from that list.
 */
package de.mirorix.objects;

import com.zendelix.units.UnitFactory;

import de.mirorix.framework.OAModel;
import de.mirorix.framework.StringSet;

import java.util.ArrayList;
import java.util.Set;

@OAModel
public class GeoGames {

    private long lastModified;

    private ArrayList<GeoGame> geogames;

    public void setLastModified(long timeMillis) {
        lastModified = timeMillis;
    }

    /**
     * The data counts as fresh for 12 hours after lastModified. With lastModified left at 0 it
     * reports stale.
     */
    public boolean isUpToDate() {
        final long oneDayFromLastUpdate = lastModified
                                          + UnitFactory.hours().toMillis(12.0);
        return oneDayFromLastUpdate > System.currentTimeMillis();
    }

    /**
     * Tests the CSV from getGameIds rather than the list itself, so games with a null id don't
     * count.
     */
    public boolean isEmpty() {
        return getGameIds().isEmpty();
    }

    public String getGameIds() {
        final StringSet idSet = new StringSet();
        for (final GeoGame geoGame : getGeoGames()) {
            final String id = geoGame.getId();
            if (id != null) {
                idSet.addAll(id);
            }
        }
        return idSet.toCsv();
    }

    /**
     * Collects each game's first related tour id, skipping games without one.
     */
    public Set<String> getTourIds() {
        final StringSet tourIdSet = new StringSet();
        for (final GeoGame geoGame : getGeoGames()) {
            final String tourId = geoGame.getRelatedTourId();
            if (tourId != null) {
                tourIdSet.addAll(tourId);
            }
        }
        return tourIdSet.getValues();
    }

    /**
     * Stamps every stored game with the GEOGAME type on each call, so callers see that type
     * whatever the parsed data held.
     */
    public ArrayList<GeoGame> getGeoGames() {
        final ArrayList<GeoGame> geoGames = geogames != null ? geogames : new ArrayList<GeoGame>();
        for (final GeoGame geoGame : geoGames) {
            geoGame.setType(OoiType.GEOGAME);
        }
        return geoGames;
    }

    public GeoGame getById(String id) {
        GeoGame result = null;
        for (final GeoGame geoGame : getGeoGames()) {
            // Null entries are skipped. Returns the first game whose id equals the argument, or
            // null if none does.
            if (geoGame != null && geoGame.getId().equals(id)) {
                result = geoGame;
                break;
            }
        }
        return result;
    }

}
