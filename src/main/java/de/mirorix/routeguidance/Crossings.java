/*
 * Routing reply that holds a status string and the list of crossings. isValid reads the status
 * through getStatus, which turns a missing status into an empty string.
 */
package de.mirorix.routeguidance;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * Reply of the routing engine's crossings request: a status and the crossings along the given
 * points.
 */
@OAModel
public class Crossings {

    private String status;

    private ArrayList<Crossing> crossings;

    /**
     * Like {@code RoutingResult}, only the status "OK" is valid.
     */
    public boolean isValid() {
        // getStatus turns a null status into "", so this never throws and returns false in that
        // case. The comparison is case-sensitive, so "ok" is not valid.
        return getStatus().equals("OK");
    }

    public String getStatus() {
        return this.status != null ? this.status : "";
    }

    public ArrayList<Crossing> getCrossings() {
        // Returns the held list itself, not a copy, and it is null when the reply carried no
        // crossings.
        return crossings;
    }
}
