/*
 * Models a user comment attached to a tour or POI. Its description serves as the title, and the
 * first gallery image serves as the image. Author and creation date come from the optional meta
 * object. Getters fall back to an empty string or null when the underlying data is missing.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Comment extends RelatedTourOrPoi {

    private int assessment;

    private String description;
    private Images images;
    private String relatedData;
    private Meta meta;

    @Override
    public Comment getComment() {
        return this;
    }

    @Override
    public boolean hasTitle() {
        // A null or empty description counts as having no title.
        return !(description == null || description.equals(""));
    }

    @Override
    public String getTitle() {
        return getDescription();
    }

    @Override
    public String getImageId() {
        // Uses only the first gallery image, and returns null when there is none.
        return hasGalleryImages() ? getGalleryImages().get(0).getId() : null;
    }

    public String getRelatedObjectId() {
        return relatedData;
    }

    @Override
    public OoiType getType() {
        return OoiType.COMMENT;
    }

    public int getAssessment() {
        return assessment;
    }

    public String getDescription() {
        // Never returns null, so getTitle also never returns null.
        return description != null ? description : "";
    }

    public String getDateOfCreation() {
        // Null when meta or its date is missing.
        return meta != null && meta.getDate() != null ? meta.getDate().getCreated() : null;
    }

    public String getAuthorName() {
        return meta != null && meta.getAuthor() != null ? meta.getAuthor() : "";
    }

    public String getAuthorId() {
        return meta != null ? meta.getAuthorId() : null;
    }

    public boolean hasGalleryImages() {
        // Null-checks each level, so an empty gallery counts as having no images.
        return images != null && images.getGalleryImages() != null && images.getGalleryImages().size() > 0;
    }

    public ArrayList<Images.Image> getGalleryImages() {
        return images != null ? images.getGalleryImages() : null;
    }
}
