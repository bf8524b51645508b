/*
 * Holds two display flags for an object: whether it is a top pick and whether it suits public
 * transport. Both are set in the constructor and there are no setters.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Labels {

    private boolean top;
    private boolean publicTransportFriendly;

    public Labels(boolean isTop, boolean isPublicTransportFriendly) {
        top = isTop;
        publicTransportFriendly = isPublicTransportFriendly;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isPublicTransportFriendly() {
        return publicTransportFriendly;
    }
}
