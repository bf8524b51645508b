/*
 * Holds an object's links and splits them into tourism-card links and external links using
 * Link.isTourismCardLink.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class Links {

    private List<Link> link;

    /**
     * hasLinks is checked first, so a missing or empty list answers false before any filtering.
     */
    public boolean hasExternalLinks() {
        return hasLinks() && getExternalLinks().size() > 0;
    }

    public boolean hasTourismCardLinks() {
        return hasLinks() && getTourismCardLinks().size() > 0;
    }

    public List<Link> getExternalLinks() {
        // Builds a new list on each call and keeps the stored order; the two getters together
        // split the links into two parts.
        final List<Link> links = new ArrayList<>();
        for (Link link : this.link) {
            if (!link.isTourismCardLink()) {
                links.add(link);
            }
        }
        return links;
    }

    public List<Link> getTourismCardLinks() {
        final List<Link> links = new ArrayList<>();
        for (Link link : this.link) {
            if (link.isTourismCardLink()) {
                links.add(link);
            }
        }
        return links;
    }

    /**
     * False for a null list as well as for an empty one.
     */
    private boolean hasLinks() {
        return link != null && link.size() > 0;
    }
}
