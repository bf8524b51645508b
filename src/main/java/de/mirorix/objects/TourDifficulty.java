/*
 * Maps numeric difficulty levels to enum constants, each carrying a string resource ID for its
 * label and a color string for HTML display; getByValue and getValue convert between numbers and
 * constants.
 */
package de.mirorix.objects;

import com.zendelix.eggental.R;

import de.mirorix.framework.OAModel;

@OAModel
public enum TourDifficulty {
    /**
     * NONE carries 0 as its resource ID and an empty color, so callers need to check for it before
     * resolving the label.
     */
    NONE(0, ""), SIMPLE(R.string.leicht, "#007CAE"), MEDIUM(R.string.mittel, "red"), HARD(
            R.string.schwer, "black");

    private int mNameResId;
    private String mHtmlColor;

    private TourDifficulty(int value, String color) {
        mNameResId = value;
        mHtmlColor = color;
    }

    public static TourDifficulty getByValue(int value) {

        switch (value) {
            case 1:
                return SIMPLE;
            case 2:
                return MEDIUM;
            case 3:
                return HARD;
        }
        // Values above 3 clamp to HARD, e.g. 7 gives HARD, while 0 and negatives such as -1 fall
        // through to NONE.
        if (value > 3) {
            return HARD;
        }
        return NONE;
    }

    public int getNameResId() {
        return mNameResId;
    }

    public String getHtmlColor() {
        return mHtmlColor;
    }

    public int getValue() {
        switch (this) {
            case SIMPLE:
                return 1;
            case MEDIUM:
                return 2;
            case HARD:
                return 3;
            // NONE has no level of its own and reports Integer.MAX_VALUE, above every real level.
            default:
                return Integer.MAX_VALUE;
        }
    }
}
