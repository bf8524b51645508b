/*
 * Tests on strings that accept null, built on character scans and Object.equals.
 */
package com.zendelix.framework.util;

/**
 * Null-safe string tests.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the text is not null and holds at least one non-whitespace character.
     */
    public static boolean isNotBlank(CharSequence text) {
        if (text == null) {
            return false;
        }
        // Returns at the first non-whitespace character. Character.isWhitespace does not count a
        // no-break space, so text made only of those is not blank.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like {@link #equalsNullSafe}, but null, empty and whitespace-only texts count as equal.
     */
    public static boolean equalsBlankSafe(String first, String second) {
        // Both blank gives true, for example null and "  ". Otherwise the comparison is exact, so
        // "a" and "a " differ, as do "" and "a".
        if (!isNotBlank(first) && !isNotBlank(second)) {
            return true;
        }
        return equalsNullSafe(first, second);
    }

    /**
     * True when both are null or both are equal.
     */
    public static boolean equalsNullSafe(Object first, Object second) {
        // Uses the first object's equals, so the result follows that class's idea of equality; "a"
        // against a StringBuilder holding "a" is false.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * True when the text holds at least one letter (ids made only of digits are numeric ids).
     */
    public static boolean containsLetter(String text) {
        if (text == null) {
            return false;
        }
        // "12345" gives false and "12a" gives true; Character.isLetter also accepts letters of
        // other scripts.
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
