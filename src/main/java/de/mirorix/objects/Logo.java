/*
 * Holds an image id and a flag telling whether that image is a logo.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Logo {

    private String id;
    private boolean logo;

    public Logo() {
    }

    public String getId() {
        return id;
    }

    public boolean isLogo() {
        return logo;
    }

}
