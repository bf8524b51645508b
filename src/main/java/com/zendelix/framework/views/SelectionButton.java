/*
 * A vertical LinearLayout with two child text views built in code. The title comes from
 * android:text in XML, and the sub text stays hidden until setSubText gives it content. The
 * background is the theme's selectableItemBackground, so the clickable row shows press feedback.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.framework.util.DisplayUtils;

/**
 * A clickable row with a title (android:text) and a smaller sub text below it, shown only when
 * set.
 */
public class SelectionButton extends LinearLayout {

    private final TextView textView;
    private final TextView subTextView;

    public SelectionButton(Context context) {
        this(context, null);
    }

    public SelectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DisplayUtils.dpToPxRounded(context, 56));
        int padding = DisplayUtils.dpToPxRounded(context, 16);
        // Vertical padding is half the side padding: 16 dp at density 3 gives 48 px sides and 24
        // px top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        setClickable(true);

        // Indices follow this array: 0 is the text from the XML attributes and 1 is the selectable
        // background, resolved from the theme.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.text, android.R.attr.selectableItemBackground});
        setBackground(a.getDrawable(1));
        CharSequence text = a.getText(0);
        // The text is read before recycle because the array must not be used afterwards.
        a.recycle();

        textView = new AppCompatTextView(context);
        textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        textView.setText(text);
        addView(textView);

        subTextView = new AppCompatTextView(context);
        subTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        subTextView.setVisibility(View.GONE);
        addView(subTextView);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setSubText(CharSequence subText) {
        subTextView.setText(subText);
        // Null or empty hides the line with GONE, so the title sits alone and is centred
        // vertically.
        subTextView.setVisibility(subText != null && subText.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
