/*
 * Describes one menu entry by its name, target URL and icon name; the fields are package-visible.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class MenuEntry {

    String name;
    String url;
    String iconName;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIconName() {
        return iconName;
    }

}
