package de.mirorix.links;

import android.content.Context;
import android.content.Intent;

import com.zendelix.menu.MenuLabels;

import de.mirorix.helpers.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class UriNavigator {
	private static UrlHandlerRegistry handlers = new UrlHandlerRegistry();

	public static boolean matchesUri(String uri) {
		return handlers.canHandle(uri);
	}

	public static Intent buildIntent(Context context, String uri, String title) {
		AppLog.error(UriNavigator.class, "Getting intent for uri " + uri);
		return handlers.createIntent(context, title, uri);
	}

	/**
	 * naviPoints uses the same triple layout as buildMenu: title, uri, icon. Only the uris are
	 * examined. Returns the first decoded uri with the prefix, or null.
	 */
	public static String findUriWithPrefix(String[] naviPoints, String uriPrefix) {
		// Entries come in triples of title, uri and icon; start at the first uri.
		for (int i = 1; i < naviPoints.length; i += 3) {
			try {
				String uri = URLDecoder.decode(naviPoints[i], "utf-8");
				if (uri.startsWith(uriPrefix)) {
					return uri;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public static NavMenuItem buildMenu(Context context, String[] menuPoints) {
		// Transform the flat entries to menu items.
		NavMenuItem[] items = toMenuItems(menuPoints);

		// Group menu items to submenus and remove entries without handler.
		NavMenuItem root = NavMenuItem.createSubmenu(items.length);
		fillChildren(root, items, 0);
		// The order matters. Removing unhandled items can leave submenus empty, and removing those
		// can leave submenus with a single child to collapse.
		root.removeInvalidChildren();
		root.removeEmptySubmenus();
		root.collapseSingleChildSubmenus();

		// Localize the menu titles.
		root.localize(new MenuLabels(context));
		
		return root;
	}

	public interface MenuVisitor {
		void visit(NavMenuItem item);
	}

	private static NavMenuItem[] toMenuItems(String[] naviPoints) {
		ArrayList<NavMenuItem> items = new ArrayList<NavMenuItem>();
		// A length that is not a multiple of three throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < naviPoints.length; i += 3) {
			items.add(new NavMenuItem(naviPoints[i], naviPoints[i + 1], naviPoints[i + 2]));
		}
		return items.toArray(new NavMenuItem[0]);
	}

	/**
	 * Returns the index of the first entry not used by menuPoint's subtree. Stops early when the
	 * array runs out.
	 */
	private static int fillChildren(NavMenuItem menuPoint, NavMenuItem[] menuPoints, int startIndex) {
		// Recursively resolve submenu children entries for given root menu point.
		if (menuPoint.isSubmenu()) {
			for (int i = 0, count = menuPoint.getSubmenuId(); i < count && startIndex < menuPoints.length; ++i) {
				NavMenuItem item = menuPoints[startIndex];
				menuPoint.addChild(item);
				// Continue after the child and all entries it consumed.
				startIndex = fillChildren(item, menuPoints, startIndex + 1);
			}
		}

		return startIndex;
	}
}
