/*
 * Collects the images of an object and builds them from two sources: image info records and
 * recorded track images. Each Image keeps a title, optional geometry and altitude, a license, and
 * a Meta carrying author and source names. getDescription combines these into an attribution line,
 * and getGalleryImages filters the list down to the images meant for the gallery.
 */
package de.mirorix.objects;

import com.google.gson.annotations.SerializedName;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.application.Services;
import de.mirorix.model.ImageInfo;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Images {

    /**
     * add and addAll append in call order, and gallery filtering keeps that order.
     */
    private final ArrayList<Image> image = new ArrayList<Image>();

    /**
     * Fügt {@code image} am Ende der Liste hinzu.
     */
    public void add(Image image) {
        this.image.add(image);
    }

    /**
     * Fügt {@code images} am Ende der Liste hinzu.
     */
    public void addAll(ArrayList<Image> images) {
        image.addAll(images);
    }

    public boolean hasImages() {
        return image != null && !image.isEmpty();
    }

    public ArrayList<Image> getImages() {
        return image != null ? image : new ArrayList<Image>();
    }

    /**
     * Gibt nur die Bilder, die für die Anzeige in der Galerie bestimmt sind,
     * zurück.
     */
    public ArrayList<Image> getGalleryImages() {
        // Returns a new list on each call. Images without an id are left out even when they are
        // flagged for the gallery.
        final ArrayList<Image> images = new ArrayList<>();
        if (hasImages()) {
            for (final Image image : this.image) {
                if (image.getId() != null && image.isGalleryImage()) {
                    images.add(image);
                }
            }
        }
        return images;
    }

    @OAModel
    public static class Image {

        private String id;

        private String title;

        private Meta meta;

        private boolean gallery;

        private String geometry;

        private double altitude;

        private License license;

        /**
         * Falls back to the URI string as id when the info has none, and marks every image built
         * here as a gallery image. Author and source go into a new Meta.
         */
        public Image(ImageInfo src) {
            this.id = src.hasId() ? src.getId() : src.getUriString();
            this.title = src.getTitle();
            this.gallery = true;
            license = src.getLicense();
            final Meta meta = new Meta();
            meta.setAuthorName(src.getAuthor());
            meta.setSourceName(src.getSource());
            this.meta = meta;
        }

        /**
         * Author and source come from the community manager, not from the track image, and no
         * license is set. Geometry and altitude are copied from the source.
         */
        public Image(GPXImage src) {
            id = src.getId();
            title = src.getTitle();
            gallery = true;
            geometry = src.getGeometry();
            altitude = src.getAltitude();
            final Meta meta = new Meta();
            meta.setAuthorName(Services.getCommunityManager().getAuthorName());
            meta.setSourceName(Services.getCommunityManager().getSourceName());
            this.meta = meta;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthorName() {
            // Meta.getAuthor prefers the plain author name and falls back to the full author's
            // name.
            return meta != null ? meta.getAuthor() : null;
        }

        public String getSourceName() {
            return meta != null ? meta.getSourceName() : null;
        }

        public Meta getMeta() {
            return meta;
        }

        public boolean isGalleryImage() {
            return gallery;
        }

        /**
         * Any of the four parts may be null; formatAttribution receives them in the order title,
         * author, license, source.
         */
        public String getDescription() {
            final Meta meta = getMeta();
            final String source = meta != null ? meta.getSourceName() : null;
            final String author = meta != null ? meta.getAuthor() : null;
            final String license = this.license != null ? this.license.getShort() : null;
            return ImageInfo.formatAttribution(getTitle(), author, license, source);
        }

        public boolean hasGeometry() {
            return StringUtils.isNotBlank(geometry);
        }

        public String getGeometry() {
            return geometry;
        }

        public boolean hasAltitude() {
            // Only a positive altitude counts, so 0, the default when none was set, means there is
            // no altitude.
            return altitude > 0;
        }

        public double getAltitude() {
            return altitude;
        }

        public License getLicense() {
            return license;
        }

    }

    @OAModel
    public static class License {

        private String id;

        /**
         * Maps the JSON key short onto this field, since short is a Java keyword and cannot be
         * used as a field name.
         */
        @SerializedName("short")
        private String text;

        public License() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getShort() {
            return text;
        }

        public void setShort(String value) {
            text = value;
        }
    }

}
