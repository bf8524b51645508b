/*
 * Describes a category tree node with its id, name, tag, icon URL, map overlays, winter flag,
 * routing setting and child categories. Nodes can pass through an Android Parcel. writeToParcel
 * and the private Parcel constructor must use the same field order, which differs from the
 * declaration order. The icon name comes from the icon URL's file name, falling back recursively
 * to the first child.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Category implements Parcelable
{
	private String id;
	private String name;
	private String tag;
	private String iconMapUrl;
	private String mapOverlays;
	private boolean isWinter;
	private CategoryRoutingSetting routing;
	private ArrayList<Category> category;

	public Category()
	{
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(id);
		parcel.writeString(name);
		parcel.writeString(iconMapUrl);
		parcel.writeString(tag);
		// The boolean travels as a byte, 1 or 0, and any nonzero byte reads back as true.
		parcel.writeByte((byte) (isWinter ? 1 : 0));
		parcel.writeString(mapOverlays);
		parcel.writeParcelable(routing, 0);
		parcel.writeList(category);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>()
	{
		@Override
		public Category createFromParcel(Parcel in)
		{
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size)
		{
			return new Category[size];
		}
	};

	private Category(Parcel parcel)
	{
		id = parcel.readString();
		name = parcel.readString();
		iconMapUrl = parcel.readString();
		tag = parcel.readString();
		isWinter = (parcel.readByte() != 0);
		mapOverlays = parcel.readString();
		routing = parcel.readParcelable(CategoryRoutingSetting.class.getClassLoader());
		// A fresh list is filled here, so after unparceling the children are never null; each
		// child is unparceled through this same constructor.
		category = new ArrayList<Category>();
		parcel.readList(category, getClass().getClassLoader());
	}

	public static String extractIconName(String iconMapUrl)
	{
		String iconName = null;
		try
		{
			if (iconMapUrl != null)
			{
				// Takes the text after the last '/' up to the first '.', so 'icons/hike.small.png'
				// gives 'hike'. Without a '/' the whole string is used. Without a '.' substring
				// throws, the trace is printed, and null is returned.
				String fileName = iconMapUrl.substring(iconMapUrl.lastIndexOf('/') + 1);
				iconName = fileName.substring(0, fileName.indexOf('.'));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return iconName;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public ArrayList<Category> getCategory()
	{
		return category;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setCategory(ArrayList<Category> category)
	{
		this.category = category;
	}

	public String getTag() {
		// Tags are compared and returned trimmed, and a null tag stays null.
		return tag != null ? tag.trim() : tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIconName()
	{
		String iconName = extractIconName(iconMapUrl);
		// A node with no icon name of its own borrows its first child's, recursively down the
		// first-child chain; null if none has one.
		if (iconName == null && category != null && category.size() > 0)
		{
			iconName = category.get(0).getIconName();
		}

		return iconName;
	}

	public boolean matchesNameOrTag(String nameOrTag)
	{
		return (getName() != null && getName().equals(nameOrTag)) || (getTag() != null && getTag().equals(nameOrTag));
	}

	public boolean isWinter() {
		return isWinter;
	}

	public String getMapOverlays() {
		return mapOverlays;
	}

	public SpeedDefinition getSpeedDefinition() {
		return routing != null ? routing.getSpeedDefinition() : null;
	}

}
