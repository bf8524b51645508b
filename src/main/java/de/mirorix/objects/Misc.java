/*
 * Holds miscellaneous texts for an object and two property containers: the infogram and the family
 * classification.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class Misc {

    private Property infogramm;
    private String nordicText;
    private String skiText;
    private Property familyClassification;

    public String getNordicText() {
        return nordicText;
    }

    public String getSkiText() {
        return skiText;
    }

    public List<Property> getInfogramm() {
        // Returns a new empty list when the container is missing or has no properties, so a
        // missing container reads the same as an empty one.
        return infogramm != null && infogramm.hasProperties() ? infogramm.getProperties() : new ArrayList<Property>();
    }

    public List<Property> getFamilyClassification() {
        return familyClassification != null && familyClassification.hasProperties()
                ? familyClassification.getProperties()
                : new ArrayList<Property>();
    }
}
