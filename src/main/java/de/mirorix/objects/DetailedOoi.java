package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Abstract base for objects whose details have been loaded.
 */
@OAModel
public abstract class DetailedOoi extends Ooi {

    @Override
    public abstract String getId();

    /**
     * Returns true if the content is public
     */
    public abstract boolean isPublicContent();
}
