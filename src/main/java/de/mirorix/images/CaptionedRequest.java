package de.mirorix.images;

/**
 *
 * Subclass of ImageRequest for a caption based on a string.
 */
public class CaptionedRequest extends ImageRequest {

	/**
	 * The caption
	 */
	private String caption;

	/**
	 * Constructor
	 * @param url The original url of the picture
	 * @param caption The caption
	 */
	public CaptionedRequest(final String url, final String caption) {
		// Only the caption is stored here; url handling is left to ImageRequest.
		super(url);
		this.caption = caption;
	}

	/**
	 * Constructor
	 * @param imageType The type of the image
	 * @param url The original url of the picture
	 * @param caption The caption
	 */
	public CaptionedRequest(final ImageType imageType, final String url, final String caption) {
		super(imageType, url);
		this.caption = caption;
	}

	/**
	 * @return the caption
	 */
	public String getCaption() {
		// Returned as given to the constructor, so it may be null.
		return caption;
	}

}
