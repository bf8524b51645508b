/*
 * Republishes styleable, boolean and color resource ids from the app's generated R class as
 * constants grouped in nested holder classes.
 */
package com.zendelix.framework;

import com.zendelix.eggental.R;

/**
 * The app's resource ids that the framework views use, taken from R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class TagCloudAttrs {
        /**
         * The styleable array of attribute ids, with the two index constants below giving
         * positions within the TypedArray obtained from it.
         */
        public static final int[] TagCloud = R.styleable.TagCloud;
        public static final int TagCloud_rowPadding = R.styleable.TagCloud_rowPadding;
        public static final int TagCloud_columnPadding = R.styleable.TagCloud_columnPadding;
    }

    public static final class BoolRes {
        public static final int is_right_to_left = R.bool.is_right_to_left;
    }

    public static final class ColorRes {
        public static final int oa_transparent = R.color.oa_transparent;
        public static final int oa_light_gray = R.color.oa_light_gray;
    }
}
