/*
 * A TextInputLayout subclass that only forwards both constructors, so it is set up and behaves
 * exactly like TextInputLayout.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * Wraps an EditText whose hint floats above it as a label once text is entered.
 */
public class FloatingLabelLayout extends TextInputLayout {

    public FloatingLabelLayout(Context context) {
        super(context);
    }

    public FloatingLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
