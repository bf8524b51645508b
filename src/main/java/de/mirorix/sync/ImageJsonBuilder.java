/*
 * Writes the image part of an upload body as {"images":{"image":[...]}}. putImages lists existing
 * images by id with their metadata; putPrimaryImage does the same and then appends one new image
 * whose bytes are embedded as Base64 read from a URI. In both, the image whose id equals the
 * content's image id is flagged with "primary":"true".
 */
package de.mirorix.sync;

import com.zendelix.framework.util.StringUtils;
import de.mirorix.images.ImageUtils;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images.Image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageJsonBuilder extends JsonHelper {

    public static void putImages(JSONObject obj, DetailedTourOrPoi content) {
        JSONArray imageArray = imagesToJson(content);
        putImageArray(obj, imageArray);
    }

    public static void putPrimaryImage(JSONObject obj, DetailedTourOrPoi content, Image image,
            String imageUriString) {
        JSONArray imageArray = imagesToJson(content);
        boolean isPrimaryImage = StringUtils.equalsNullSafe(content.getImageId(), image.getId());
        JSONObject imageObj = imageDataToJson(image, imageUriString);
        if (isPrimaryImage) {
            putJsonValue(imageObj, "primary", "true");
        }
        imageArray.put(imageObj);
        putImageArray(obj, imageArray);
    }

    private static JSONArray imagesToJson(DetailedTourOrPoi content) {
        JSONArray imageArray = newJsonArray();
        ArrayList<Image> images = content.getImages();
        for (int i = 0; i < images.size(); i++) {
            Image image = images.get(i);
            // Null entries and images whose id containsLetter reports true for are left out of the
            // list.
            if (image != null && !StringUtils.containsLetter(image.getId())) {
                JSONObject imageObj = imageToJson(image);
                if (StringUtils.equalsNullSafe(content.getImageId(), image.getId())) {
                    putJsonValue(imageObj, "primary", "true");
                }
                imageArray.put(imageObj);
            }
        }
        return imageArray;
    }

    private static void putImageArray(JSONObject obj, JSONArray imageArray) {
        JSONObject images = newJsonObject();
        putJsonValue(images, "image", imageArray);
        putJsonValue(obj, "images", images);
    }

    private static JSONObject imageToJson(Image image) {
        JSONObject obj = newJsonObject();
        putJsonValue(obj, "id", image.getId());
        putImageMetadata(obj, image);
        return obj;
    }

    /**
     * The MIME type is always sent as image/jpeg, and the metadata keys are the same as for listed
     * images.
     */
    public static JSONObject imageDataToJson(Image image, String imageUriString) {
        JSONObject obj = newJsonObject();

        putJsonValue(obj, "mimeType", "image/jpeg");
        putJsonValue(obj, "data", ImageUtils.uriStringToBase64(imageUriString));

        putImageMetadata(obj, image);
        return obj;
    }

    /**
     * Author and source fall back to "unknown" when blank; gallery, geometry and altitude are
     * written only when present; a license object is always written, its id empty when the image
     * has no license.
     */
    private static void putImageMetadata(JSONObject obj, Image image) {
        putJsonValue(obj, "title", image.getTitle());
        if (StringUtils.isNotBlank(image.getAuthorName())) {
            putJsonValue(obj, "author", image.getAuthorName());
        } else {
            putJsonValue(obj, "author", "unknown");
        }
        if (StringUtils.isNotBlank(image.getSourceName())) {
            putJsonValue(obj, "source", image.getSourceName());
        } else {
            putJsonValue(obj, "source", "unknown");
        }
        if (image.isGalleryImage()) {
            putJsonValue(obj, "gallery", "true");
        }
        if (image.hasGeometry()) {
            putJsonValue(obj, "geometry", image.getGeometry());
        }
        if (image.hasAltitude()) {
            putJsonValue(obj, "altitude", image.getAltitude());
        }

        String licenseId = null;
        if (image.getLicense() != null) {
            licenseId = image.getLicense().getId();
        }
        JSONObject license = newJsonObject();
        putJsonValue(license, "id", (licenseId != null ? licenseId : ""));
        putJsonValue(obj, "license", license);
    }

}
