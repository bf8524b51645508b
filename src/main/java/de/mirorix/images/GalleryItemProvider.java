package de.mirorix.images;

/**
 * Provider interface with methods that return those image data needed to display a
 * {@code GalleryActivity}.
 *
 */
public interface GalleryItemProvider {

    /**
     * Get the image urls for one item.
     *
     * @param position     the position of the item to display
     * @return the item's image urls
     */
    String[] getItems(int position);

    /**
     * Get the image descriptions for one item.
     *
     * @param position     the position of the item to display
     * @return the item's image descriptions
     */
    String[] getDescriptions(int position);



}
