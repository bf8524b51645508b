/*
 * Holds current conditions as TourOrPoi items; getConditions substitutes an empty list for null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Conditions {
    private ArrayList<TourOrPoi> currentCondition;

    public ArrayList<TourOrPoi> getConditions() {
        return currentCondition == null ? new ArrayList<TourOrPoi>() : currentCondition;
    }
}
