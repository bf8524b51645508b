/*
 * A menu entry that can hold child entries and so forms a tree. getNavigationItem turns the tree
 * into NavMenuItem objects by recursion through createNavigationItem.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.links.NavMenuItem;

import java.util.ArrayList;

@OAModel
public class DynamicMenu extends MenuEntry {

	private ArrayList<DynamicMenu> children;

	public NavMenuItem getNavigationItem() {
		return DynamicMenu.createNavigationItem(this);
	}

    public int getChildCount() {
        return (children != null) ? children.size() : 0;
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    /**
     * Requires children to be set: call it only after hasChildren() or with an index below
     * getChildCount().
     */
    public DynamicMenu getChild(int position) {
        return children.get(position);
    }

	/**
	 * An entry with children becomes a submenu titled with its name and sized by its child count,
	 * and every child that yields an item is added. A leaf without a URL yields null and is left
	 * out of its parent, so a parent whose children all lack URLs becomes an empty submenu.
	 */
	private static NavMenuItem createNavigationItem(DynamicMenu menu) {
		NavMenuItem result = null;

		if (menu != null) {
			if (menu.hasChildren()) {
				result = NavMenuItem.createSubmenuTitled(menu.getName(), menu.getChildCount());
				for (int i = 0; i < menu.getChildCount(); i++) {
					NavMenuItem element = DynamicMenu.createNavigationItem(menu.getChild(i));
					if (element != null) {
						result.addChild(element);
					}
				}
			}
			else if (menu.getUrl() != null) {
				result = new NavMenuItem(menu.getName(), menu.getUrl(), menu.getIconName());
			}
		}
		return result;
	}

}
