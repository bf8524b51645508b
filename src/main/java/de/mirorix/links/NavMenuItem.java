package de.mirorix.links;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import com.zendelix.menu.MenuLabels;

import de.mirorix.application.MyApplication;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.AssetUtils;
import de.mirorix.images.MarkerIcons;
import de.mirorix.images.TintedLayerDrawable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class NavMenuItem implements Parcelable {
	/**
	 * title is the dehyphenated, possibly localized text used for display, lookup and equality;
	 * originalTitle keeps the raw text until localize replaces both.
	 */
	private String title, originalTitle, uri, iconAsset, iconPath;
	/**
	 * submenuId is the number parsed from a submenu uri; iconResId is a drawable resource id, and
	 * 0 means none.
	 */
	private int submenuId, iconResId;
	private boolean submenu;
	/**
	 * Filled on the first successful getIcon call; it is not parceled, so a restored item loads
	 * its icon again on demand.
	 */
	private TintedLayerDrawable iconCache;
	private ArrayList<NavMenuItem> children;

	/**
	 * If decoding fails, uri stays null, the item is no submenu and submenuId is 0. The child list
	 * is created only for submenus, so insertChild and addChild require isSubmenu().
	 */
	public NavMenuItem(String title, String uri) {
		// Simple dehyphenation.
		this.title = title != null ? title.replaceAll("(\\w)- ", "$1").replaceAll("(\\w)-\n","$1") : null;
		this.originalTitle = title;
		
		String wellEscapedUri = uri;
		this.uri = null;
		try {
			// Decoding turns escapes such as %2F into / before the submenu test and before handler
			// matching; a malformed escape raises IllegalArgumentException.
			wellEscapedUri = URLDecoder.decode(uri, "utf-8");
			this.uri = wellEscapedUri;
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			AppLog.error(NavMenuItem.class, "Cant handle navigation uri: " + uri);
		}
		submenu = (this.uri != null && this.uri.startsWith("submenu://"));
		submenuId = submenu ? Integer.parseInt(this.uri.substring(10)) : 0;
		iconResId = 0;
		if (submenu) {
			children = new ArrayList<NavMenuItem>();
		}
	}

	public NavMenuItem(String title, String uri, String icon) {
		this(title, uri);

		if (icon != null) {
			// A null icon name leaves the item without any icon.
			iconResId = resolveIconResId(icon);
		}
	}

	public NavMenuItem(String title, String uri, int iconId) {
		this(title, uri);
		iconResId = iconId;
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them; the CREATOR rebuilds
	 * each child the same way.
	 */
	private NavMenuItem(Parcel in) {
		title = in.readString();
		originalTitle = in.readString();
		uri = in.readString();
		submenuId = in.readInt();
		iconResId = in.readInt();
		iconAsset = in.readString();
		iconPath = in.readString();
		// The submenu flag travels as a one-element boolean array.
		boolean[] array = new boolean[1];
		in.readBooleanArray(array);
		submenu = array[0];
		children = new ArrayList<NavMenuItem>();
		in.readTypedList(children, CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay in step with the Parcel constructor.
		boolean[] array = new boolean[] { submenu };
		dest.writeString(title);
		dest.writeString(originalTitle);
		dest.writeString(uri);
		dest.writeInt(submenuId);
		dest.writeInt(iconResId);
		dest.writeString(iconAsset);
		dest.writeString(iconPath);
		dest.writeBooleanArray(array);
		dest.writeTypedList(children);
	}

	public static NavMenuItem createSubmenu(int menuId) {
		return createSubmenuTitled(null, menuId);
	}

	public static NavMenuItem createSubmenuTitled(String title, int menuId) {
		return new NavMenuItem(title, "submenu://" + menuId, null);
	}

	/**
	 * The current title is the lookup key. Title and originalTitle are replaced only by a non-null
	 * translation that differs, and each child is then localized in turn.
	 */
	public void localize(MenuLabels labels) {
		// Translate the title.
		String translation = labels.translate(title);
		if (translation != null && !translation.equals(title)) {
			title = translation;
			originalTitle = translation;
		}

		// Drill recursively.
		for (int index = 0; index < getChildCount(); ++index) {
			getChild(index).localize(labels);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getOriginalTitle() {
		return originalTitle;
	}

	public String getUri() {
		return uri;
	}

	public int getSubmenuId() {
		// Guarded because collapseSingleChildSubmenus can clear submenu while submenuId keeps its
		// parsed value.
		return isSubmenu() ? submenuId : 0;
	}

	public boolean hasIcon() {
		// An iconPath alone does not count here; hasIconPath reports it separately.
		return iconResId > 0 || hasIconAsset();
	}

	public boolean hasIconPath() {
		return iconPath != null;
	}

	/**
	 * An asset comes first, then a resource id, then a bitmap from iconPath. If nothing loads, the
	 * cache stays null, null is returned, and the next call tries again.
	 */
	public TintedLayerDrawable getIcon() {
		if (iconCache == null) {
			Drawable icon = null;
			if (hasIconAsset()) {
				icon = AssetUtils.loadAssetDrawable(MyApplication.getAppContext(), iconAsset);
			} else if (iconResId > 0) {
				icon = ContextCompat.getDrawable(MyApplication.getAppContext(), iconResId);
			} else if (iconPath != null) {
				Bitmap bitmap = MarkerIcons.loadCategoryBitmap(iconPath);
				if (bitmap != null) {
					icon = new BitmapDrawable(MyApplication.getAppResources(), bitmap);
				}
			}
			if (icon != null) {
				iconCache = new TintedLayerDrawable(icon);
			}
		}

		return iconCache;
	}

	public boolean isSubmenu() {
		return submenu;
	}

	public void insertChild(int position, NavMenuItem child) {
		// position must lie between 0 and the current child count.
		children.add(position, child);
	}

	public void addChild(NavMenuItem child) {
		children.add(child);
	}

	public int getChildCount() {
		// Returns 0 for a non-submenu even when a list exists, as it does for items rebuilt from a
		// parcel.
		return isSubmenu() ? children.size() : 0;
	}

	public NavMenuItem getChild(int id) {
		return children.get(id);
	}

	/**
	 * Searches direct children only and returns the first whose current title equals the argument.
	 */
	public NavMenuItem findChildByTitle(String title) {
		if (!isSubmenu()) {
			return null;
		}

		for (NavMenuItem item : children) {
			if (item.getTitle().equals(title)) {
				return item;
			}
		}

		return null;
	}

	public List<NavMenuItem> getChildren() {
		// A submenu returns its live list, so changes to it change the tree; any other item gets a
		// fresh empty list.
		return isSubmenu() ? children : new ArrayList<NavMenuItem>();
	}

	public ArrayList<NavMenuItem> findChildrenByUriPrefix(String path) {
		ArrayList<NavMenuItem> result = new ArrayList<NavMenuItem>();
		if (!isSubmenu()) {
			return result;
		}

		for (NavMenuItem item : children) {
			if (item.getUri().startsWith(path)) {
				result.add(item);
			}

			// Recursive.
			for (NavMenuItem subItem : item.findChildrenByUriPrefix(path)) {
				result.add(subItem);
			}
		}

		return result;
	}

	/**
	 * Each child is pruned before it is tested itself. The loop runs backwards so that remove(i)
	 * leaves the indices still to be visited unchanged.
	 */
	public void removeInvalidChildren() {
		if (!isSubmenu()) {
			return;
		}

		// If uri not to be handled, simply remove the menu item.
		for (int i = children.size() - 1; i >= 0; --i) {
			NavMenuItem child = children.get(i);

			// Recursive call.
			child.removeInvalidChildren();

			if (!UriNavigator.matchesUri(child.getUri())) {
				AppLog.error(NavMenuItem.class, "Cant handle navigation uri: " + child.getUri());
				children.remove(i);
			}
		}
	}

	/**
	 * Because children are handled first, a chain such as A containing only an empty B loses B,
	 * and then A, now empty, is removed too.
	 */
	public void removeEmptySubmenus() {
		if (!isSubmenu()) {
			return;
		}

		for (int i = children.size() - 1; i >= 0; --i) {
			NavMenuItem child = children.get(i);

			// Recursive call. We should come from leaf nodes up.
			child.removeEmptySubmenus();

			// If submenu with empty children, remove it.
			if (child.isSubmenu() && child.getChildCount() == 0) {
				AppLog.debug(NavMenuItem.class, "Removed empty menu point: " + child.getTitle());
				children.remove(i);
			}
		}
	}

	public void collapseSingleChildSubmenus() {
		if (!isSubmenu()) {
			return;
		}

		for (int i = children.size() - 1; i >= 0; --i) {
			NavMenuItem child = children.get(i);

			// Recursive call. We should come from leaf nodes up.
			child.collapseSingleChildSubmenus();
			
			// If submenu with single child, take over the child's uri and submenu state.
			if (child.getChildCount() == 1) {
				AppLog.debug(NavMenuItem.class, "Removed single menu point: " + child.getTitle());
				NavMenuItem subchild = child.getChild(0);
				child.uri = subchild.uri;
				child.submenu = subchild.submenu;
			}
		}
	}

	/**
	 * Searches the whole subtree, not just direct children, and returns the first exact match in
	 * pre-order.
	 */
	public NavMenuItem findChildByUri(String path) {
		for (NavMenuItem item : findChildrenByUriPrefix(path)) {
			if (item.getUri().equals(path)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Matches by substring, not by prefix. Each child is tested before its subtree is searched,
	 * and the first hit ends the search.
	 */
	public NavMenuItem findDescendantByUri(String path) {
		NavMenuItem result = null;
		if (isSubmenu()) {
			for (NavMenuItem item : children) {
				if (item.getUri().contains(path)) {
					return item;
				}
				if ((result = item.findDescendantByUri(path)) != null) {
					break;
				}
			}
		}
		return result;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		
		if (obj instanceof NavMenuItem) {
			NavMenuItem item = (NavMenuItem) obj;
			
			// Icons, children and originalTitle play no part in equality.
			equal = getUri().equals(item.getUri()) 
					&& getTitle().equals(item.getTitle()) 
					&& isSubmenu()==item.isSubmenu();
		}		
		return 	equal;
	}
	
	private boolean hasIconAsset() {
		return iconAsset != null;
	}

	/**
	 * The last four characters are stripped, so "hiking.png" (10 characters) becomes
	 * "iconnav_hiking", which is then looked up as a drawable. If no drawable is found, an
	 * additional image asset is tried; if that also fails, the raw name is kept as iconPath. A
	 * name of four characters or fewer gives no icon at all.
	 */
	private int resolveIconResId(String iconName) {
		// Find the icon matching the naming pattern "iconnav_ICONNAME". If we
		// have a match, return the generated resource id; otherwise, keep it 0
		// resource id.
		int resIconId = 0;
		if (iconName != null && iconName.length() > 4) {
			String normIconName = "iconnav_" + iconName.substring(0, iconName.length() - 4);
			resIconId = MyApplication.getAppResources().getIdentifier(normIconName, "drawable", MyApplication.getAppContext().getPackageName());
			if (resIconId == 0) {
				iconAsset = AssetUtils.findAdditionalImage(MyApplication.getAppContext(), iconName);
				if (iconAsset == null) {
					iconPath = iconName;
				}
			}
		}
		return resIconId;
	}
	
    /**
     * readTypedList also uses this creator for nested children.
     */
    public static final Parcelable.Creator<NavMenuItem> CREATOR = new Parcelable.Creator<NavMenuItem>() {
        public NavMenuItem createFromParcel(Parcel in) {
            return new NavMenuItem(in);
        }

        public NavMenuItem[] newArray(int size) {
            return new NavMenuItem[size];
        }
    };
}
