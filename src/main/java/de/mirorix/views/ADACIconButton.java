/*
 * Icon button built on the text button. The inherited text view is moved to the bottom and set to
 * normal weight, and an ImageView filling the button shows an icon read from the Common style
 * attributes. The show-text attribute, applied through setDisplayTextEnabled, decides whether the
 * label is visible and which padding the icon gets, so that the icon stays clear of a visible
 * label.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.images.TintedLayerDrawable;

/**
 * A button that shows an icon and an optional text at its bottom.
 */
public class ADACIconButton extends ADACTextButton {
    protected ImageView iconView;

    public ADACIconButton(Context context) {
        this(context, null);
    }

    public ADACIconButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADACIconButton(final Context context, final AttributeSet attrs, final int defStyle) {
        // The text button constructor runs first, so textView already exists and is bold; the
        // typeface call below switches it back to normal.
        super(context, attrs, defStyle);

        ((FrameLayout.LayoutParams) textView.getLayoutParams()).gravity = Gravity.BOTTOM;
        textView.setTypeface(null, Typeface.NORMAL);

        iconView = new ImageView(context);

        // get attribute values (could be none)
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, de.mirorix.resources.R.styleable.Common, 0, 0);
        TypedArray ai = context.getTheme().obtainStyledAttributes(
                attrs, de.mirorix.resources.R.styleable.AdacIconButton, 0, 0);
        try {
            // icon image, use it as icon for button
            Drawable ico = a.getDrawable(2);
            if (ico != null) {
                iconView.setImageDrawable(new TintedLayerDrawable(ico));
            }

            // Defaults to false, so a button declared without this attribute hides its label and
            // uses 15 dp padding on all sides.
            boolean showText = ai.getBoolean(0, false);
            setDisplayTextEnabled(showText);
        } finally {
            // recycle the TypedArray
            a.recycle();
        }

        // Added after the text view, so in this FrameLayout the icon is drawn above the label.
        // CENTER_INSIDE scales large icons down but never scales small ones up.
        addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Padding used when the label shows: 10 dp at the sides, 12 dp on top and 26 dp at the bottom,
     * which keeps the icon above the bottom-aligned text.
     */
    protected void applyIconPadding() {
        int padding = DisplayUtils.dpToPxRounded(getContext(), 10);
        int paddingTop = DisplayUtils.dpToPxRounded(getContext(), 12);
        int paddingBottom = DisplayUtils.dpToPxRounded(getContext(), 26);
        iconView.setPadding(padding, paddingTop, padding, paddingBottom);
    }

    public void setColoredImage(TintedLayerDrawable iconImage) {
        iconView.setImageDrawable(iconImage);
    }

    public ImageView getIconImageView() {
        return iconView;
    }

    /**
     * Can be called again at any time; each call resets both the label visibility and the icon
     * padding.
     */
    public void setDisplayTextEnabled(boolean enabled) {
        if (enabled) {
            textView.setVisibility(View.VISIBLE);
            applyIconPadding();
        } else {
            textView.setVisibility(View.GONE);
            int padding = DisplayUtils.dpToPxRounded(getContext(), 15);
            iconView.setPadding(padding, padding, padding, padding);
        }
    }
}
