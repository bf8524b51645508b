/*
 * One pass copies each character: tab, newline and carriage return become spaces, the markup
 * characters and all other control characters are dropped, and the result is trimmed.
 */
package de.mirorix.tracking;

/**
 * Cleans titles and texts that go into or come out of GPX files. The exporter writes them into the
 * XML unescaped, so the markup characters &lt;, &gt; and &amp; and control characters are removed
 * (tab and line breaks become spaces) and the result is trimmed. Removing instead of escaping keeps
 * the rule idempotent, so an imported text that is exported again stays the same.
 */
public final class TextSanitizer {

	private TextSanitizer() {
	}

	/**
	 * Null stays null.
	 */
	public static String sanitize(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Tested before isISOControl, which would otherwise drop these three; e.g. "a\t<b>&c"
			// becomes "a bc".
			if (c == '\t' || c == '\n' || c == '\r') {
				sb.append(' ');
			} else if (c != '<' && c != '>' && c != '&' && !Character.isISOControl(c)) {
				sb.append(c);
			}
		}
		// The trim also removes spaces that came from leading or trailing line breaks.
		return sb.toString().trim();
	}
}
