/*
 * Compound row that inflates a layout holding a title, a selection text and a square button
 * container, then fills them from style attributes. An integer attribute picks the button kind:
 * icon, selection or plain text. Icon and text buttons are made non-clickable. For the selection
 * kind, a click anywhere on the row is forwarded to the button, and this view listens to its
 * selection changes to update the selection text and, for icon buttons, the icon. The
 * navigation-menu, index and listener methods act only when the button is a SelectionButton2 and
 * otherwise do nothing.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.views.InflatedView;

import de.mirorix.images.TintedLayerDrawable;
import de.mirorix.links.NavMenuItem;
import de.mirorix.navigation.IconSizes;

/**
 * A view with a title, a selection text and a button.
 * <p/>
 * The button can be an icon button, a selection button or a text button.
 */
public class ADACSelectionView extends FrameLayout implements SelectionButton2.OnSelectionListener {
    private TextView titleView;
    private TextView selectionView;
    private ADACTextButton button;

    public ADACSelectionView(Context context) {
        this(context, null);
    }

    public ADACSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADACSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        InflatedView inflatedView = InflatedView.inflateWithContext(R.layout.adac_selection_view, context, this);

        this.titleView = (TextView) inflatedView.findView(R.id.adac_selection_view_textview_title);
        this.selectionView = (TextView) inflatedView.findView(R.id.adac_selection_view_textview_selection);

        FrameLayout button_container = (FrameLayout) inflatedView.findView(R.id.adac_selection_view_btn);
        // The container is resized to the device icon size in both directions, and the button
        // added at the end uses the same size.
        int iconSize = IconSizes.getIconSize(context);
        button_container.getLayoutParams().width = iconSize;
        button_container.getLayoutParams().height = iconSize;

        TypedArray attrA = context.getTheme().obtainStyledAttributes(attrs, de.mirorix.resources.R.styleable.Common, 0, 0);
        TypedArray attrAIcon = context.getTheme().obtainStyledAttributes(attrs, de.mirorix.resources.R.styleable.AdacView, 0, 0);
        try {
            // Index 6 of Common is the title and index 0 of AdacView is the selection text. A
            // missing value hides its view rather than showing empty text.
            String textA = attrA.getString(6);
            if (textA != null) {
                titleView.setText(textA);
            } else {
                titleView.setVisibility(GONE);
            }

            String selectionText = attrAIcon.getString(0);
            if (selectionText != null) {
                selectionView.setText(selectionText);
            } else {
                selectionView.setVisibility(GONE);
            }


            Drawable image = attrA.getDrawable(2);

            // 1 makes an icon button and 2 a selection button; anything else, including a missing
            // attribute, makes a text button.
            int viewType = attrAIcon.getInteger(1, 0);
            switch (viewType) {
                case 1:
                    button = new ADACIconButton(context);
                    button.setClickable(false);

                    if (image != null) {
                        ((ADACIconButton) button).setColoredImage(new TintedLayerDrawable(image));
                    }
                    break;
                case 2:
                    // This view registers itself as the button's selection listener.
                    button = new SelectionButton2(context);
                    if (image != null) {
                        ((SelectionButton2) button).setColoredImage(new TintedLayerDrawable(image));
                    }

                    ((SelectionButton2) button).setSelectionListener(this);
                    // A click on the whole row is forwarded to the button, so the row acts as one
                    // control.
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            button.performClick();
                        }
                    });
                    break;
                default: {
                    button = new ADACTextButton(context);
                    button.setClickable(false);
                    break;
                }
            }
        } finally {
            attrA.recycle();
            attrAIcon.recycle();

            // Runs in the finally block after both TypedArrays are recycled, adding the button at
            // the icon size.
            button_container.addView(button,
                    new FrameLayout.LayoutParams(iconSize, iconSize));
        }
    }

    public void setNavigationMenu(NavMenuItem menu) {
        if (button instanceof SelectionButton2) {
            ((SelectionButton2) button).setNavigationMenu(menu);
        }
    }

    public void setSelectedItemIndex(int selectedIndex) {
        if (button instanceof SelectionButton2) {
            ((SelectionButton2) button).setSelectedItemIndex(selectedIndex);
        }
    }

    /**
     * -1 signals that the button is not a selection button.
     */
    public int getSelectedItemIndex() {
        return button instanceof SelectionButton2 ? ((SelectionButton2) button).getSelectedItemIndex() : -1;
    }

    /**
     * Passes the listener to the button, which was given this view as its listener in the
     * constructor.
     */
    public void setSelectionListener(SelectionButton2.OnSelectionListener listener) {
        if (button instanceof SelectionButton2) {
            ((SelectionButton2) button).setSelectionListener(listener);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // The pressed state is pushed to both text views and the button, so they show the pressed
        // look together with the row.
        super.setPressed(pressed);

        selectionView.setPressed(pressed);
        titleView.setPressed(pressed);
        button.setPressed(pressed);
    }

    /**
     * Sets the button label whatever kind of button it is.
     */
    public void setButtonText(String text) {
        button.setText(text);
    }

    /**
     * Null hides the title; any other text, even an empty one, shows it again.
     */
    public void setTitleText(String text) {
        if (text != null) {
            titleView.setText(text);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setSelectionText(String text) {
        if (text != null) {
            selectionView.setText(text);
            selectionView.setVisibility(VISIBLE);
        } else {
            selectionView.setVisibility(GONE);
        }
    }

    public ImageView getIconImageView() {
        return (button instanceof ADACIconButton) ? ((ADACIconButton) button).getIconImageView() : null;
    }

    @Override
    public void onSelectionChanged(int position, NavMenuItem selectedItem) {
        // The selection text always updates. The icon is replaced only for icon buttons, and only
        // when the item has an icon path and its drawable is not null.
        setSelectionText(selectedItem.getTitle());
        if (button instanceof ADACIconButton && selectedItem.hasIconPath()) {
            TintedLayerDrawable image = selectedItem.getIcon();
            if (image != null) {
                ((ADACIconButton) button).setColoredImage(image);
            }
        }
    }
}
