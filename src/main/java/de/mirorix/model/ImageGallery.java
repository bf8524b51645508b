/*
 * Ordered list of ImageInfo entries with an optional selected index, parcelable so it can be
 * passed through Android parcels. A gallery is built empty, copied from another gallery, or filled
 * from a tour or POI, where the image whose id matches the object's image id becomes the
 * selection. Adding, replacing and removing keep the selection in range by falling back to the
 * last image, or to -1 when the gallery is empty.
 */
package de.mirorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images;

import java.util.ArrayList;
import java.util.List;

public class ImageGallery implements Parcelable {
	private final ArrayList<ImageInfo> images;
	private int selectedIndex;

	public ImageGallery() {
		images = new ArrayList<ImageInfo>();
		selectedIndex = -1;
	}

	public ImageGallery(ImageGallery gallery) {
		// The list is new, but it holds the same ImageInfo objects, so editing an entry shows in
		// both galleries.
		this.images = new ArrayList<ImageInfo>(gallery.getImages());
		this.selectedIndex = gallery.selectedIndex;
	}

	public ImageGallery(DetailedTourOrPoi object) {
		this();

		if (object.hasImages()) {
			for (Images.Image image : object.getImages()) {
				if (image != null) {
					images.add(new ImageInfo(image));

					// If several images share the matching id, the last one wins; with no match
					// the selection stays -1.
					if (StringUtils.equalsNullSafe(image.getId(), object.getImageId())) {
						selectedIndex = images.size() - 1;
					}
				}
			}
		}
	}

	public boolean differsFromGallery(ImageGallery gallery) {
		// Counts and selected index must match before entries are compared pairwise in order, and
		// the loop stops at the first difference.
		boolean result = getImageCount() != gallery.getImageCount() || getSelectedIndex() != gallery.getSelectedIndex();

		for (int i = 0; !result && i < getImageCount(); i++) {
			result = getImage(i).differsFromImage(gallery.getImage(i));
		}

		return result;
	}

	public boolean isDisplayable() {
		return hasValidSelection() || hasImages();
	}

	public boolean hasValidSelection() {
		return hasImages() && 0 <= selectedIndex && selectedIndex < images.size();
	}

	public ImageInfo getSelectedImage() {
		return hasValidSelection() ? images.get(selectedIndex) : null;
	}

	public boolean hasImages() {
		return getImageCount() > 0;
	}

	public int getImageCount() {
		return images != null ? images.size() : 0;
	}

	public ImageInfo getImage(int index) {
		return images.get(index);
	}

	public ArrayList<ImageInfo> getImages() {
		return images;
	}

	public void addImage(ImageInfo item) {
		images.add(item);

		ensureValidSelection();
	}

	public void replaceImage(int index, ImageInfo item) {
		// index must lie within the list, or remove throws IndexOutOfBoundsException.
		images.remove(index);
		images.add(index, item);

		ensureValidSelection();
	}

	public void removeImages(List<ImageInfo> removed) {
		ImageInfo selectedImage = getSelectedImage();
		if (selectedImage != null) {
			// The selection is cleared when any removed entry has the same content as the selected
			// image by differsFromImage, not necessarily the same object.
			for (ImageInfo item : removed) {
				if (selectedImage.differsFromImage(item)) {
					continue;
				} else {
					setSelectedIndex(-1);
					break;
				}
			}
		}

		// ImageInfo does not override equals, so removeAll drops only these exact objects; a
		// cleared selection then moves to the last remaining image.
		images.removeAll(removed);

		ensureValidSelection();
	}

	public void setSelectedIndex(int index) {
		// Only indices past the end are reset to -1; negative values are stored as given and make
		// hasValidSelection false.
		selectedIndex = index;

		if (selectedIndex >= getImageCount()) {
			selectedIndex = -1;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	private void ensureValidSelection() {
		// For example, after the first image is added to an empty gallery the selection goes from
		// -1 to 0.
		if (!hasValidSelection()) {
			selectedIndex = images.size() - 1;
		}
	}

	/*******************************************************************************
	 * PARCELABLE IMPLEMENTATION
	 ******************************************************************************/

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor: the index first, then the list.
		dest.writeInt(selectedIndex);
		dest.writeList(images);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ImageGallery> CREATOR = new Creator<ImageGallery>() {

		@Override
		public ImageGallery createFromParcel(Parcel in) {
			return new ImageGallery(in);
		}

		@Override
		public ImageGallery[] newArray(int size) {
			return new ImageGallery[size];
		}
	};

	private ImageGallery(Parcel in) {
		selectedIndex = in.readInt();
		images = new ArrayList<ImageInfo>();
		// readList needs a class loader that can find ImageInfo, so this class's loader is passed.
		in.readList(images, getClass().getClassLoader());
	}
}
