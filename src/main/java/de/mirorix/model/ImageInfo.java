/*
 * Editable description of one image: a server id and/or a locally picked Uri, plus title, author,
 * source, license and flags for deletion and gallery use. Setting an id drops the Uri, picking a
 * Uri clears the deleted mark and marking the image deleted drops the Uri, so hasUri and isDeleted
 * together tell whether it changed locally. It compares images field by field, builds caption and
 * attribution text from author, license and source, and is parcelable in a fixed field order.
 */
package de.mirorix.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.Images;

public class ImageInfo implements Parcelable {
	private String id;
	private Uri uri;
	private String title;
	private String author;
	private String source;
	private Images.License license;

	private boolean deleted;
	private boolean galleryImage;

	public ImageInfo() {
		id = "";
		uri = null;
		title = "";
		author = "";
		source = "";
		license = null;
		deleted = false;

		galleryImage = true;
	}

	public ImageInfo(String id) {
		// A null id throws NullPointerException here.
		this.id = new String(id);
		uri = null;
		title = "";
		author = "";
		source = "";
		license = null;
		deleted = false;

		galleryImage = true;
	}

	public ImageInfo(ImageInfo info) {
		title = info.title;
		author = info.author;
		source = info.source;
		id = info.id;
		license = info.license;
		uri = info.uri;
		deleted = info.deleted;

		galleryImage = info.galleryImage;
	}

	public ImageInfo(Images.Image image) {
		id = new String(image.getId());
		uri = null;
		title = image.getTitle();
		author = image.getAuthorName();
		source = image.getSourceName();
		license = image.getLicense();
		deleted = false;

		// Images from a server object start with no Uri and not deleted, so isChanged is false.
		galleryImage = image.isGalleryImage();
	}

	public ImageInfo(Uri uri, String author, String source) {
		id = "";
		this.uri = uri;
		title = "";
		this.author = author;
		this.source = source;
		license = null;
		deleted = false;

		galleryImage = true;
	}

	public boolean hasContent() {
		return hasId() || hasUri();
	}

	public boolean differsFromId(String id) {

		// True when the id differs, or when a pending local Uri or a deletion overrides the stored
		// id; the id argument must not be null.
		boolean result = !id.equals(this.id);
		result = result || hasUri();
		result = result || deleted;

		return result;
	}

	public boolean differsFromImage(ImageInfo image) {
		// Blank-safe comparison over id, Uri string, title, author, source and license id; the
		// first difference short-circuits the rest.
		boolean result = !StringUtils.equalsBlankSafe(getId(), image.getId());
		result = result || !StringUtils.equalsBlankSafe(getUriString(), image.getUriString());
		result = result || !StringUtils.equalsBlankSafe(getTitle(), image.getTitle());
		result = result || !StringUtils.equalsBlankSafe(getAuthor(), image.getAuthor());
		result = result || !StringUtils.equalsBlankSafe(getSource(), image.getSource());
		result = result || !StringUtils.equalsBlankSafe(getLicenseId(), image.getLicenseId());

		return result;
	}

	public boolean hasId() {
		return StringUtils.isNotBlank(id);
	}

	public void setId(String id) {
		this.id = id;
		// A new id replaces any pending local Uri, so isChanged turns false unless the image is
		// marked deleted.
		clearUri();
	}

	public String getId() {
		return id;
	}

	public void markDeleted() {
		uri = null;
		deleted = true;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * An image is changed when a new one was picked (it has a local uri) or it was deleted.
	 */
	public boolean isChanged() {
		return hasUri() || isDeleted();
	}

	public void setUri(Uri uri) {
		this.uri = uri;
		// A non-null Uri undoes a deletion; setting null leaves the deleted flag as it was.
		if (uri != null) {
			deleted = false;
		}
	}

	public void clearUri() {
		uri = null;
	}

	public boolean hasUri() {
		return uri != null;
	}

	public Uri getUri() {
		return uri;
	}

	public String getUriString() {
		String string = "";
		if (hasUri()) {
			string = getUri().toString();
			if (string.startsWith("file:///") && string.contains("%20")) {
				string = Uri.decode(string);
			}
		}
		return string;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getCaption() {
		// The caption uses no fallbacks, so a missing author or source is simply left out.
		return formatAttribution(getTitle(), getAuthor(), getLicenseShortName(), getSource());
	}

	public String getAttribution(Context context) {
		// The attribution uses a newline separator and localized fallbacks for an unknown author
		// and a missing source.
		return joinAttribution(getAuthor(), getLicenseShortName(), getSource(), "\n",
				context.getString(R.string.Autor_unbekannt), context.getString(R.string.Keine_Quelle));
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public Images.License getLicense() {
		return license;
	}

	public void setLicense(String id, String shortName) {
		// A license is kept only when both id and short name are non-blank; otherwise any previous
		// license is cleared.
		if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(shortName)) {
			this.license = new Images.License();
			license.setId(id);
			license.setShort(shortName);
		} else {
			this.license = null;
		}
	}

	public String getLicenseId() {
		return license != null ? license.getId() : null;
	}

	public String getLicenseShortName() {
		return license != null ? license.getShort() : null;
	}

	public static String formatAttribution(String title, String author, String licensShort, String source) {
		// With title T, author A, license L and source S the join gives "A (L), S" and the result
		// is "T (A (L), S)"; a blank title gives "(A (L), S)", and a title alone gives "T".
		String attribution = joinAttribution(author, licensShort, source, ", ", null, null);

		if (StringUtils.isNotBlank(attribution)) {
			if (StringUtils.isNotBlank(title)) {
				attribution = title.concat(" ").concat(
						"(".concat(attribution)
								.concat(")"));
			} else {
				attribution = "("
						.concat(attribution)
						.concat(")");
			}
		} else if (StringUtils.isNotBlank(title)) {
			attribution = title;
		} else {
			attribution = "";
		}

		return attribution;
	}

	public static String joinAttribution(String author,
										 String licenseShort,
										 String source,
										 String separator,
										 String fallbackAuthor,
										 String fallbackSource) {
		boolean hasFallbackAuthor = StringUtils.isNotBlank(fallbackAuthor);
		boolean hasFallbackSource = StringUtils.isNotBlank(fallbackSource);

		// The author is used if non-blank, otherwise the fallback author, otherwise an empty
		// string.
		String result = StringUtils.isNotBlank(author)
				? author
				: hasFallbackAuthor ? fallbackAuthor : "";

		if (StringUtils.isNotBlank(licenseShort)) {
			if (StringUtils.isNotBlank(result)) {
				result = result.concat(" ").concat(
						"(".concat(licenseShort)
								.concat(")"));
			} else {
				// With no author the license short name stands alone, without parentheses.
				result = result.concat(licenseShort);
			}
		}

		// The separator is added only when text precedes it and a source or fallback source will
		// follow; author A, no license, source S and separator ", " give "A, S".
		if (StringUtils.isNotBlank(result) && (hasFallbackSource || StringUtils.isNotBlank(source))) {
			result = result.concat(separator);
		}

		if (StringUtils.isNotBlank(source)) {
			result = result.concat(source);
		} else if (hasFallbackSource) {
			result = result.concat(fallbackSource);
		}

		return result;
	}

	/*******************************************************************************
	 * PARCELABLE IMPLEMENTATION
	 ******************************************************************************/

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor; the license is flattened to id and short name
		// and rebuilt through setLicense, so it comes back only if both were non-blank.
		dest.writeString(id);
		dest.writeParcelable(uri, 0);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(source);
		dest.writeString(getLicenseId());
		dest.writeString(getLicenseShortName());

		dest.writeByte((byte)(deleted ? 1 : 0));

		dest.writeByte((byte)(galleryImage ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {

		@Override
		public ImageInfo createFromParcel(Parcel in) {
			return new ImageInfo(in);
		}

		@Override
		public ImageInfo[] newArray(int size) {
			return new ImageInfo[size];
		}
	};

	private ImageInfo(Parcel in) {
		id = in.readString();
		// Reading a Uri needs a class loader that knows Uri, hence Uri's own loader.
		uri = in.readParcelable(Uri.class.getClassLoader());
		title = in.readString();
		author = in.readString();
		source = in.readString();
		setLicense(in.readString(), in.readString());
		deleted = in.readByte() != 0;

		galleryImage = in.readByte() != 0;
	}

}
