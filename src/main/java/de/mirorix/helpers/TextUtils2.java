/*
 * Joins a list of strings with a separator and a prefix before each item, optionally capped at a
 * number of items, and breaks long text at a chosen separator.
 */
package de.mirorix.helpers;

import java.util.List;

/**
 * Static helper functions for joining and wrapping strings.
 */
public class TextUtils2 {

    public static String join(List<String> strings, String seperator, String postfix) {
        // A null list passes 0 as the cap, which yields an empty string.
        return join(strings, strings != null ? strings.size() : 0, seperator, postfix);
    }

    /**
     * Joins the strings with the given separator.
     *
     * @param strings the strings to join
     * @param maxItems maximum amount of strings to append.
     * @param separator the separator to use
     * @param postfix the text put in front of each element. Can be used for quotes
     *
     * @return the joined strings
     */
    public static String join(List<String> strings, int maxItems, String separator, String postfix) {
        StringBuilder builder = new StringBuilder();
        if (strings != null && strings.size() > 0 && maxItems > 0) {
            // The first item gets only the prefix; each later item gets the separator, then the
            // prefix. Example: ["a","b","c"] with maxItems 2, separator "," and postfix "'" gives
            // "'a,'b".
            builder.append(postfix).append(strings.get(0));
            for (int i = 1; i < strings.size() && i < maxItems; i++) {
                builder.append(separator).append(postfix).append(strings.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * Wraps text lines by replacing the first character of the wrapping element with a line break,
     * each time at the first occurrence at least line_length characters after the previous break.
     *
     * @param input           the text to be wrapped
     * @param line_length     The minimum length of a line
     * @param wrappingElement the text at which a line may be broken
     * @return the wrapped string
     */
    public static String wrapLines(String input, int line_length, String wrappingElement) {
        if (input.length() <= line_length) {
            return input;
        }
        StringBuffer ret = new StringBuffer(input);
        int current_line_length = line_length;
        int last = 0;
        while (last != -1) {
            // Each search starts line_length characters after the last break, and only the first
            // character of the wrapping element is replaced. Example: "aa bb cc dd" with
            // line_length 4 and " " gives "aa bb\ncc dd": the search from 4 finds 5, and the next
            // search from 9 finds nothing.
            last = ret.indexOf(wrappingElement, last + current_line_length);
            if (last != -1) {
                current_line_length = line_length;
                ret.replace(last, last + 1, "\n");
            }
        }
        return ret.toString();
    }
}
