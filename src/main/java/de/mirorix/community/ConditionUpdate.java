/*
 * Carries one comment form as a parcel between screens and lets callers ask whether anything was
 * entered. The has methods treat null or blank text, an assessment of 0 or less and an absent or
 * empty gallery as no input. The copy constructor serves subclasses such as ConditionDetail. The
 * parcel constructor and writeToParcel must read and write the same five fields in the same order.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.model.ImageGallery;
import de.mirorix.model.ImageInfo;

/**
 * Form data of a comment, rating or photo for an object; parcel read and write order must match
 * field for field.
 */
public class ConditionUpdate implements Parcelable {

    private String relatedObject;
    private String description;
    private String relatedData;
    private int assessment;
    private ImageGallery images;

    /**
     * Strings start empty and the assessment at 0, so a new instance has no changes.
     */
    public ConditionUpdate() {
        relatedObject = "";
        description = "";
        relatedData = "";
        assessment = 0;
        images = new ImageGallery();
    }

    /**
     * Copies field by field, but the copy and the original share the same ImageGallery instance.
     */
    protected ConditionUpdate(ConditionUpdate other) {
        relatedObject = other.relatedObject;
        description = other.description;
        relatedData = other.relatedData;
        assessment = other.assessment;
        images = other.images;
    }

    /**
     * Reads back in the order writeToParcel wrote: three strings, the int, then the gallery.
     */
    private ConditionUpdate(Parcel source) {
        relatedObject = source.readString();
        description = source.readString();
        relatedData = source.readString();
        assessment = source.readInt();
        // May be null if a null gallery was written; getImageCount allows for that.
        images = source.readParcelable(ImageGallery.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(relatedObject);
        dest.writeString(description);
        dest.writeString(relatedData);
        dest.writeInt(assessment);
        // Flags 0: the gallery is always written the same way.
        dest.writeParcelable(images, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ConditionUpdate> CREATOR = new Parcelable.Creator<ConditionUpdate>() {

        @Override
        public ConditionUpdate createFromParcel(Parcel source) {
            return new ConditionUpdate(source);
        }

        @Override
        public ConditionUpdate[] newArray(int size) {
            return new ConditionUpdate[size];
        }
    };

    /**
     * The related object is set by the screen, not entered by the user, so it is no change.
     */
    public boolean hasChanges() {
        return hasDescription() || hasRelatedData() || hasAssessment() || hasImages();
    }

    public String getRelatedObject() {
        return relatedObject;
    }

    public void setRelatedObject(String relatedObject) {
        this.relatedObject = relatedObject;
    }

    public boolean hasDescription() {
        // Null, empty and whitespace-only text all count as no description.
        return description != null && StringUtils.isNotBlank(description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean hasRelatedData() {
        return relatedData != null && StringUtils.isNotBlank(relatedData);
    }

    public String getRelatedData() {
        return relatedData;
    }

    public boolean hasAssessment() {
        // Only positive values count; 0 and negative values mean no assessment.
        return assessment > 0;
    }

    public int getAssessment() {
        return assessment;
    }

    public void setAssessment(int assessment) {
        this.assessment = assessment;
    }

    public boolean hasImages() {
        return getImageCount() > 0;
    }

    public int getImageCount() {
        // A null gallery counts as 0 images instead of failing.
        return (images != null) ? images.getImageCount() : 0;
    }

    public ImageInfo getImage(int index) {
        // No check here: index must lie from 0 to getImageCount() - 1, and the gallery must not be
        // null.
        return images.getImage(index);
    }
}
