/*
 * Describes a lodging: its location text, price text, star category, a wrapped property list and a
 * list of classifications, each with its own title and properties. MountainHut extends it with
 * hut-specific data.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class Lodging {

    private String location;
    private String priceText;
    private Property properties;
    /**
     * Stays 0 when the data has no star category.
     */
    private int starCategory;
    private ArrayList<Classification> classification;

    public String getLocation() {
        return location;
    }

    public int getStarCategory() {
        return starCategory;
    }

    public String getPriceText() {
        return priceText;
    }

    public List<Property> getProperties() {
        // Unwraps the property container and returns null when it is absent, whereas
        // getClassifications returns an empty list instead.
        return properties != null ? properties.getProperties() : null;
    }

    public ArrayList<Classification> getClassifications() {
        // A missing list yields a new empty list, so changes to it are not stored.
        return classification != null ? classification : new ArrayList<Classification>();
    }

    @OAModel
    public class Classification {

        private String title;
        private Property properties;

        public String getTitle() {
            // Returns an empty string instead of null when the title is missing.
            return title != null ? title : "";
        }

        public List<Property> getProperties() {
            return properties != null ? properties.getProperties() : null;
        }
    }
}
