/*
 * Describes a splash variant as a Parcelable and picks a splash image from the app assets.
 * randomSplashDrawable takes the next position from AppPreferences.nextSplashIndex, so successive
 * calls cycle through the available files in turn rather than picking one at random.
 */
package de.mirorix.application;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RandomSplash implements Parcelable {

	private int variant;

	private boolean landscape;

	private boolean dark;

	public RandomSplash(int variant, boolean landscape, boolean dark) {
		this.variant = variant;
		this.landscape = landscape;
		this.dark = dark;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, an int then two bytes; changing one
	 * side requires changing the other.
	 */
	protected RandomSplash(Parcel in) {
		variant = in.readInt();
		landscape = in.readByte() != 0;
		dark = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(variant);
		dest.writeByte((byte)(landscape ? 1 : 0));
		dest.writeByte((byte)(dark ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RandomSplash> CREATOR = new Creator<RandomSplash>() {
		@Override
		public RandomSplash createFromParcel(Parcel in) {
			return new RandomSplash(in);
		}

		@Override
		public RandomSplash[] newArray(int size) {
			return new RandomSplash[size];
		}
	};

	/**
	 * Looks first in a folder for the device language, so "de" gives AdditionalImages/de.lproj,
	 * and falls back to AdditionalImages when that folder holds no splash files. The folder that
	 * matched is also used to build the file path. Returns null when no file is found or it cannot
	 * be opened.
	 */
	public static Drawable randomSplashDrawable(Context context) {
		Drawable drawable = null;
		String assetsFolderName;
		{
			final String languageCode = Locale.getDefault().getLanguage();
			assetsFolderName = String.format("AdditionalImages/%s.lproj", languageCode);
		}
		List<String> assetNames = listSplashAssets(context, assetsFolderName);
		if (assetNames == null || assetNames.size() == 0) {
			assetNames = listSplashAssets(context, (assetsFolderName = "AdditionalImages"));
		}
		if (assetNames != null && assetNames.size() > 0) {
			final int nextIndex = Services.getAppPreferences().nextSplashIndex(assetNames.size());
			final String filename = String.format(Locale.US, "%s/%s", assetsFolderName, assetNames.get(nextIndex));
			InputStream inputStream = null;
			try {
				inputStream = context.getAssets().open(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (inputStream != null) {
				drawable = Drawable.createFromStream(inputStream, null);
			}
		}
		return drawable;
	}

	public int getVariant() {
		return variant;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public boolean isDark() {
		return dark;
	}

	/**
	 * Keeps only names starting with AndroidRandomSplash. A listing failure is logged and gives an
	 * empty list, never null.
	 */
	private static List<String> listSplashAssets(Context context, String folderName) {
		String[] files =  new String[0];
		try {
			files = context.getAssets().list(folderName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<String> list = new ArrayList<>();
		if (files != null && files.length > 0) {
			for (String file : files) {
				if (file.startsWith("AndroidRandomSplash")) {
					list.add(file);
				}
			}
		}
		return list;
	}
}
