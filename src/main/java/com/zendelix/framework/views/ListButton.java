/*
 * Extends CompoundButton, whose click handling calls toggle; here toggle does nothing, toggles or
 * selects, depending on the selection mode. The mode also decides which theme indicator
 * updateDrawables puts at the end, next to an optional start image that may arrive later through
 * an image loader. A ListButtonGroup links its buttons both ways. Joining sets each button's group
 * and single mode. setChecked then asks the group to uncheck the others, and only a click reports
 * the selection to the group's listener.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.zendelix.framework.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A full-width list row that works as a button and can be checked. In
 * {@link SelectionMode#None} (the default) a click only clicks; in {@link SelectionMode#Multiple}
 * each click toggles, and in a {@link ListButtonGroup} ({@link SelectionMode#Single}) a click
 * checks this button and unchecks the others. Checkable rows show a check indicator at the end;
 * a divider line can be drawn along the bottom.
 */
public class ListButton extends CompoundButton {

    public enum SelectionMode {
        None,
        Single,
        Multiple
    }

    /**
     * Changed only through setSelectionMode, which also refreshes the indicator.
     */
    private SelectionMode selectionMode = SelectionMode.None;
    private ListButtonGroup group;
    /**
     * Drawn along the bottom edge in onDraw when set; null draws nothing.
     */
    private Drawable divider;
    private Drawable leftImage;

    public ListButton(Context context) {
        this(context, null);
    }

    public ListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp sides and a 48 dp minimum height; vertical padding is zero and centred gravity
        // places the text.
        int padding = DisplayUtils.dpToPxRounded(context, 16);
        setPadding(padding, 0, padding, 0);
        setMinHeight(DisplayUtils.dpToPxRounded(context, 48));
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setCompoundDrawablePadding(padding);
        // Removes CompoundButton's own button drawable, so the only check indicator is the end
        // drawable set by updateDrawables.
        setButtonDrawable(null);
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        updateDrawables();
    }

    public void setDividerColor(Drawable divider) {
        this.divider = divider;
        invalidate();
    }

    /**
     * The background drawn behind the row, usually a pressed-state selector.
     */
    public void setSelector(Drawable selector) {
        setBackground(selector);
    }

    /**
     * Loads the image at url through the loader and shows it at the start of the row.
     */
    public void loadLeftImage(ImageLoaders.DrawableLoader loader, String url) {
        // The callback may come after other changes. updateDrawables rebuilds both drawables, so
        // the current indicator stays beside the new image.
        loader.load(getContext(), url, new ImageLoaders.DrawableCallback() {
            @Override
            public void onDrawable(Drawable drawable) {
                leftImage = drawable;
                updateDrawables();
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Runs on every check, from code or from a click. Unchecking the others calls
        // setChecked(false) on them, which skips this branch and so does not recurse.
        if (checked && group != null) {
            group.uncheckOthers(this);
        }
    }

    /**
     * Called by a click.
     */
    @Override
    public void toggle() {
        // In None a click leaves the checked state alone and only the click listener runs.
        switch (selectionMode) {
            case Multiple:
                super.toggle();
                break;
            case Single:
                // A checked button stays checked when clicked again, so the user cannot clear a
                // single-mode choice.
                if (!isChecked()) {
                    setChecked(true);
                    if (group != null) {
                        group.notifySelected(this);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (divider != null) {
            // Bounds start at the scroll offset so the line stays under the visible area; its
            // height is 1 dp in pixels but never less than 1 px.
            divider.setBounds(getScrollX(), getHeight() - Math.max(1, DisplayUtils.dpToPxRounded(getContext(), 1)),
                    getScrollX() + getWidth(), getHeight());
            divider.draw(canvas);
        }
    }

    private void updateDrawables() {
        Drawable indicator = null;
        if (selectionMode != SelectionMode.None) {
            // Radio-style indicator for single mode, checkbox-style for multiple; None keeps a
            // null indicator.
            int attr = selectionMode == SelectionMode.Single ? android.R.attr.listChoiceIndicatorSingle
                    : android.R.attr.listChoiceIndicatorMultiple;
            TypedArray a = getContext().obtainStyledAttributes(new int[]{attr});
            indicator = a.getDrawable(0);
            a.recycle();
        }
        // Relative placement puts the image at the start and the indicator at the end, swapping
        // sides in right-to-left layouts.
        setCompoundDrawablesRelativeWithIntrinsicBounds(leftImage, null, indicator, null);
    }

    /**
     * Buttons of which at most one is checked. The selection listener hears of clicks that check
     * a button, not of checks set in code.
     */
    public static class ListButtonGroup {

        public interface SelectionListener {

            void onButtonSelected(ListButton button);
        }

        /**
         * Kept in the order added; getButton indexes into it.
         */
        private final List<ListButton> buttons = new ArrayList<>();
        /**
         * Told only of selections made by a click; when null no one is told.
         */
        private SelectionListener selectionListener;

        public ListButtonGroup(ListButton... buttons) {
            // All buttons are listed before any joins, so the group is complete before any button
            // gets its mode.
            Collections.addAll(this.buttons, buttons);
            for (ListButton button : buttons) {
                join(button);
            }
        }

        public void addButton(ListButton button) {
            buttons.add(button);
            join(button);
        }

        /**
         * The button at the index in the order added, or null.
         */
        public ListButton getButton(int index) {
            return index >= 0 && index < buttons.size() ? buttons.get(index) : null;
        }

        public void setSelectionListener(SelectionListener selectionListener) {
            this.selectionListener = selectionListener;
        }

        /**
         * Gives the button a back reference, used by setChecked and toggle, and single mode for
         * its indicator and click behaviour.
         */
        private void join(ListButton button) {
            button.group = this;
            button.setSelectionMode(SelectionMode.Single);
        }

        void uncheckOthers(ListButton checked) {
            for (ListButton button : buttons) {
                // Skips the button just checked and those already unchecked.
                if (button != checked && button.isChecked()) {
                    button.setChecked(false);
                }
            }
        }

        void notifySelected(ListButton button) {
            if (selectionListener != null) {
                selectionListener.onButtonSelected(button);
            }
        }
    }
}
