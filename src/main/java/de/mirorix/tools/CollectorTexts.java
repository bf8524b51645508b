/*
 * Holds a text and a link as an immutable pair for sharing a collector result; both are set once
 * in the constructor.
 */
package de.mirorix.tools;

/**
 * The texts a collector offers for sharing its result.
 */
public class CollectorTexts {

	/**
	 * Text and link of a collector result shared on Facebook.
	 */
	public static class Facebook {

		private final String text;
		private final String url;

		public Facebook(String text, String url) {
			this.text = text;
			this.url = url;
		}

		public String getText() {
			return text;
		}

		public String getUrl() {
			return url;
		}
	}
}
