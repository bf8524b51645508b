/*
 * Describes one link by title, target and type, and turns the target into an app URI.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Link {

    private String title;
    private String href;
    private String type;

    public String getTitle() {
        return title;
    }

    public String getUri() {
        final String scheme = isTourismCardLink() ? "openbookingurl" : "openlink";
        final String uri = href != null ? scheme + "://" + href : "";
        return uri;
    }

    public boolean isTourismCardLink() {
        return type != null && type.startsWith("tourismCard");
    }
}
