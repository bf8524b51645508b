/*
 * Base text button: a FontFitTextView centered in the button shows one bold line of text,
 * ellipsized at the end, with its size set in pixels from the fontfittextview_max dimension. Its
 * color comes from a state list, and its initial text can come from the Common style attributes.
 * Subclasses work on textView directly, as the icon button does.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.DisplayUtils;


/**
 * A button view that shows a single line of centered text.
 */
public class ADACTextButton extends BaseButton {
    protected TextView textView;

    public ADACTextButton(Context context) {
        this(context, null);
    }

    public ADACTextButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADACTextButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.textView = new FontFitTextView(context);
        int padding = DisplayUtils.dpToPxRounded(context, 5);
        // 5 dp on the left, right and bottom, none on top.
        this.textView.setPadding(padding, 0, padding, padding);
        this.textView.setSingleLine(true);
        this.textView.setHorizontallyScrolling(true);
        this.textView.setEllipsize(TextUtils.TruncateAt.END);
        // A color state list, so the text color follows the button's state, such as pressed.
        this.textView.setTextColor(ContextCompat.getColorStateList(context, R.color.list_text_selector));
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.fontfittextview_max));
        this.textView.setTypeface(null, Typeface.BOLD);

        // get attribute values (could be none)
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, de.mirorix.resources.R.styleable.Common, 0, 0);
        try {
            // text is set if found in the attributes, be aware that resources
            // could also be used like "@+id/whatever" or "@string/whatever"
            String text = a.getString(6);
            if (text != null) {
                textView.setText(text);
            }
        } finally {
            // recycle the TypedArray
            a.recycle();
        }

        // Wrap-content and centered, so the text sits in the middle of the button unless a
        // subclass changes the gravity, as the icon button does.
        addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
