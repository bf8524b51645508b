/*
 * Extends a lodging with mountain-hut data: key and winter-room flags, bed counts per room type,
 * descriptions, contact data, the year built, monthly opening entries, and the tours that pass
 * through or lead to the hut. Apart from the two tour lists, which have setters, all values come
 * from the parsed data and are only read.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class MountainHut extends Lodging {

    /**
     * These booleans are read through getters whose names differ from the fields, e.g. hutNeedsKey
     * returns isHutNeedsKey.
     */
    private boolean isHutNeedsKey;
    private boolean hasWinterRoom;
    private boolean isWinterRoomNeedsKey;
    private boolean isWinterRoomHeated;
    private boolean isSeminarSuitable;
    private boolean isOfficialAvMountainHut;
    /**
     * Bed counts default to 0 when absent.
     */
    private int bedCountRooms;
    private int bedCountWinterroom;
    private int bedCountTwinRooms;
    private int bedCountCommunalBunks;
    private String winterRoomDesc;
    private String seminarDesc;
    private String keyDesc;
    private String landlordName;
    private String cellPhone;
    private int yearBuilt;
    private String classificationLabel;
    private ArrayList<String> openMonths;
    private ArrayList<TourOrPoi> transitTours;
    private ArrayList<TourOrPoi> accessTours;

    public String getLandlordName() {
        return landlordName;
    }

    public int getYearBuilt() {
        return yearBuilt;
    }

    public String getClassificationLabel() {
        return classificationLabel;
    }

    public boolean hutNeedsKey() {
        return isHutNeedsKey;
    }

    public boolean hasWinterRoom() {
        return hasWinterRoom;
    }

    public boolean winterRoomNeedsKey() {
        return isWinterRoomNeedsKey;
    }

    public boolean isWinterRoomHeated() {
        return isWinterRoomHeated;
    }

    public boolean isSeminarSuitable() {
        return isSeminarSuitable;
    }

    public boolean isOfficialAvMountainHut() {
        return isOfficialAvMountainHut;
    }

    public boolean hasBeds() {
        // True as soon as any of the four counts is positive; 4 winter-room beds and nothing else
        // still count.
        return bedCountRooms > 0 || bedCountTwinRooms > 0 || bedCountCommunalBunks > 0 || bedCountWinterroom > 0;
    }

    public String getKeyDesc() {
        return keyDesc;
    }

    public String getWinterRoomDesc() {
        return winterRoomDesc;
    }

    public String getSeminarDesc() {
        return seminarDesc;
    }

    public int getBedCountCommunalBunks() {
        return bedCountCommunalBunks;
    }

    public int getBedCountWinterroom() {
        return bedCountWinterroom;
    }

    public int getBedCountRooms() {
        return bedCountRooms;
    }

    public int getBedCountTwinRooms() {
        return bedCountTwinRooms;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    /**
     * Returns the stored list itself, which is null when absent; the setter replaces it.
     */
    public ArrayList<TourOrPoi> getTransitTours() {
        return transitTours;
    }

    public void setTransitTours(ArrayList<TourOrPoi> transitTours) {
        this.transitTours = transitTours;
    }

    public ArrayList<TourOrPoi> getAccessTours() {
        return accessTours;
    }

    public void setAccessTours(ArrayList<TourOrPoi> accessTours) {
        this.accessTours = accessTours;
    }

    /**
     * Prüft, ob es gültige Öffnungsmonate für die Hütte gibt. Es müssen genau
     * 12 Monate angegeben sein, außerdem dürfen nicht alle Monate leer sein
     * oder den Wert c (closed) haben!
     */
    public boolean hasOpenMonths() {
        // Requires exactly 12 entries and at least one non-null entry other than c, in any case.
        // 11 entries give false, 12 entries that are all C give false, and 12 entries with a
        // single other value give true.
        boolean monthsOK = false;
        if (openMonths != null && openMonths.size() == 12) {
            for (int i = 0; i < openMonths.size(); i++) {
                final String month = openMonths.get(i);
                if (month != null && !month.equalsIgnoreCase("c")) {
                    monthsOK = true;
                    break;
                }
            }
        }
        return monthsOK;
    }

    /**
     * Returns the stored list unchecked, which may be null or of any length; hasOpenMonths does
     * the checking.
     */
    public ArrayList<String> getOpenMonths() {
        return openMonths;
    }
}
