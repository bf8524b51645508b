/*
 * Holds only the id of an image, readable but not settable here.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class PrimaryImage
{
    private String id;

    public String getId()
    {
        return this.id;
    }
}
