/*
 * Carries a line's stroke color as the raw string it was given, without parsing it.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class LineOptions {

    private String strokeColor;

    /**
     * Gibt die Linienfarbe zurück.
     */
    public String getStrokeColor() {
        return strokeColor;
    }
}
