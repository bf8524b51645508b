/*
 * Holds one user-reported condition and passes it between Android components as a Parcelable. It
 * carries text fields, a geocoded location, a source id with timestamp and an image gallery. The
 * has methods decide whether a field counts as filled, and the submission checks rely on them.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeocodedPoint;
import de.mirorix.model.ImageGallery;
import de.mirorix.model.ImageInfo;

public class Condition implements Parcelable {

    public static String CONDITION_KEY = "condition";
    private String title, description, phone, email, website;
    private GeocodedPoint location;
    private long timestamp;
    private String sourceId;

    private ImageGallery entries;

    /**
     * All strings start empty and entries start as an empty gallery, but location stays null, so a
     * new condition fails hasLocation until one is set.
     */
    public Condition() {
        title = "";
        description = "";
        phone = "";
        email = "";
        website = "";
        timestamp = 0L;
        sourceId = "";
        entries = new ImageGallery();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; changing one side
     * without the other shifts every later value.
     */
    private Condition(Parcel source) {
        title = source.readString();
        location = source.readParcelable(GeocodedPoint.class.getClassLoader());
        description = source.readString();
        phone = source.readString();
        email = source.readString();
        website = source.readString();
        timestamp = source.readLong();
        sourceId = source.readString();
        entries = source.readParcelable(ImageGallery.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Location and gallery are written as nested Parcelables with flags 0, and the reading
        // constructor restores them with their class loaders.
        dest.writeParcelable(location, 0);
        dest.writeString(description);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeLong(timestamp);
        dest.writeString(sourceId);
        dest.writeParcelable(entries, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {

        @Override
        public Condition createFromParcel(Parcel source) {
            return new Condition(source);
        }

        @Override
        public Condition[] newArray(int size) {
            return new Condition[size];
        }
    };

    public boolean hasTitle() {
        // Blank text such as "  " counts as no title, the same rule the other text fields' has
        // methods apply.
        return title != null && StringUtils.isNotBlank(title);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Only the title is trimmed on set; a null title stays null.
        this.title = (title != null) ? title.trim() : null;
    }

    public boolean hasLocation() {
        return location != null && location.isValid();
    }

    public GeocodedPoint getLocation() {
        return location;
    }

    public void setLocation(GeocodedPoint location) {
        this.location = location;
    }

    public boolean hasDescription() {
        return description != null && StringUtils.isNotBlank(description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean hasPhone() {
        return phone != null && StringUtils.isNotBlank(phone);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean hasEmail() {
        return email != null && StringUtils.isNotBlank(email);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean hasWebsite() {
        return website != null && StringUtils.isNotBlank(website);
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public boolean hasTimestamp() {
        // Zero, the default, and negative values mean no timestamp.
        return timestamp > 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Source id and timestamp are set together; there are no separate setters for them.
     */
    public void setSource(String sourceId, long timestamp) {
        this.sourceId = sourceId;
        this.timestamp = timestamp;
    }

    public boolean hasEntries() {
        return getEntryCount() > 0;
    }

    public int getEntryCount() {
        // A null gallery counts as zero entries, so hasEntries is false for it.
        return (entries != null) ? entries.getImageCount() : 0;
    }

    public ImageInfo getEntry(int index) {
        // Passes the index straight to the gallery; check getEntryCount first for the valid range.
        return entries.getImage(index);
    }

    public ImageGallery getEntries() {
        return entries;
    }

    public void setEntries(ImageGallery entries) {
        this.entries = entries;
    }
}
