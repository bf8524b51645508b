/*
 * Carries the settings of the navigation grid between components as a Parcelable. The settings are
 * the menu whose children become cells, an optional top placeholder, and the fullscreen and
 * light-theme flags. All fields are final and set once, either from the constructor or from a
 * parcel. The parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package de.mirorix.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.links.NavMenuItem;

import java.util.List;

/**
 * What the navigation grid shows: the menu whose children are the cells, an optional top
 * placeholder, and whether the grid is fullscreen and drawn on a light theme.
 */
public class NavigationProperties implements Parcelable {

	/**
	 * Free space above the grid, as a percentage.
	 */
	public static class Placeholder implements Parcelable {
		private final int percent;

		public Placeholder(int percent) {
			this.percent = percent;
		}

		private Placeholder(Parcel in) {
			// Reads the one int that writeToParcel writes.
			percent = in.readInt();
		}

		public int getPercent() {
			return percent;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(percent);
		}

		public static final Parcelable.Creator<Placeholder> CREATOR = new Parcelable.Creator<Placeholder>() {
			public Placeholder createFromParcel(Parcel in) {
				return new Placeholder(in);
			}

			public Placeholder[] newArray(int size) {
				return new Placeholder[size];
			}
		};
	}

	private final NavMenuItem menu;
	private final Placeholder placeholder;
	private final boolean fullscreen;
	private final boolean lightTheme;

	public NavigationProperties(NavMenuItem menu, Placeholder placeholder, boolean fullscreen, boolean lightTheme) {
		this.menu = menu;
		this.placeholder = placeholder;
		this.fullscreen = fullscreen;
		this.lightTheme = lightTheme;
	}

	private NavigationProperties(Parcel in) {
		// The reads must stay in the order of writeToParcel: menu, placeholder, then the two
		// flags.
		menu = in.readParcelable(NavMenuItem.class.getClassLoader());
		placeholder = in.readParcelable(Placeholder.class.getClassLoader());
		// Booleans go through the parcel as bytes, 1 for true and 0 for false.
		fullscreen = in.readByte() != 0;
		lightTheme = in.readByte() != 0;
	}

	public NavMenuItem getMenu() {
		return menu;
	}

	public boolean hasItems() {
		// Check this before getItems, which calls the menu directly and fails if it is null.
		return menu != null && menu.getChildCount() > 0;
	}

	public List<NavMenuItem> getItems() {
		return menu.getChildren();
	}

	public boolean hasTopPlaceholder() {
		return placeholder != null;
	}

	public Placeholder getPlaceholder() {
		return placeholder;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public boolean isLightTheme() {
		return lightTheme;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null menu or placeholder is written as null and read back as null, so
		// hasTopPlaceholder stays correct after unparceling.
		dest.writeParcelable(menu, flags);
		dest.writeParcelable(placeholder, flags);
		dest.writeByte((byte) (fullscreen ? 1 : 0));
		dest.writeByte((byte) (lightTheme ? 1 : 0));
	}

	public static final Parcelable.Creator<NavigationProperties> CREATOR = new Parcelable.Creator<NavigationProperties>() {
		public NavigationProperties createFromParcel(Parcel in) {
			return new NavigationProperties(in);
		}

		public NavigationProperties[] newArray(int size) {
			return new NavigationProperties[size];
		}
	};
}
