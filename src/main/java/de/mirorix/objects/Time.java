/*
 * Holds one integer field, min, readable only through its getter.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Time {
    private int min;

    public int getMin() {
        return min;
    }
}
