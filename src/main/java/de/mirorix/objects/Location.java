/*
 * Holds a place's name, address and details text.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Location {

    private String name;
    private Address address;
    private String details;

    public String getName() {
        // Falls back to the details text when there is no name; the result is null only when both
        // are missing.
        return name != null ? name : details != null ? details : null;
    }

    public Address getAddress() {
        return address;
    }
}
