/*
 * A text view styled in its constructor as a bold, all-caps heading with list-row padding.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zendelix.framework.util.DisplayUtils;

/**
 * A section heading between list rows: bold capitals.
 */
public class Separator extends AppCompatTextView {

    public Separator(Context context) {
        this(context, null);
    }

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = DisplayUtils.dpToPxRounded(context, 16);
        // Keeps the top padding from XML or style, and sets 16 dp sides like the list rows and 8
        // dp below.
        setPadding(padding, getPaddingTop(), padding, DisplayUtils.dpToPxRounded(context, 8));
        // Passing the current typeface keeps its family and only adds bold.
        setTypeface(getTypeface(), Typeface.BOLD);
        setAllCaps(true);
    }
}
