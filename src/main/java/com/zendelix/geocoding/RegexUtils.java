/*
 * Compiles the pattern on every call and collects the capture groups of its first match in the
 * text, in group order.
 */
package com.zendelix.geocoding;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers for the text geocoders.
 */
public final class RegexUtils {

    private RegexUtils() {
    }

    /**
     * The capture groups of the first match of regEx in text, the first group at index 0; an empty
     * list when nothing matches.
     */
    public static List<String> findGroups(String text, String regEx) {
        List<String> groups = new ArrayList<>();
        Matcher matcher = Pattern.compile(regEx).matcher(text);
        if (matcher.find()) {
            // Group 0, the whole match, is skipped, and a group that took no part in the match
            // adds null.
            for (int i = 1; i <= matcher.groupCount(); i++) {
                groups.add(matcher.group(i));
            }
        }
        return groups;
    }
}
