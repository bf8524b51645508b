/*
 * Wraps the framework Html conversions, choosing the flag overloads on API 24 and later and the
 * single-argument forms below it.
 */
package com.zendelix.framework.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Conversion between HTML and styled text, with the legacy flags on every API level.
 */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The flag overloads exist only from API 24; legacy mode keeps the parsing of the older
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    @SuppressWarnings("deprecation")
    public static String toHtml(Spanned text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This flag gives the same output as the single-argument call used below API 24.
            return Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
        }
        return Html.toHtml(text);
    }
}
