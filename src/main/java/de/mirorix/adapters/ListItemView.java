/*
 * Base class for one list row. The constructor inflates a layout and looks up an optional
 * selection area and checkbox, and subclasses fill the row in bind. Adapters call tagView once to
 * store the view type and this holder on the root view, and call getHolder to get the holder back
 * when a row is recycled. Before each bind they call setSelectionVisible and setChecked. The
 * protected helpers resolve strings, colors, images and tints through the context passed at
 * construction.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.HtmlUtils;
import com.zendelix.framework.views.InflatedView;

import de.mirorix.format.FormatterFactory;
import de.mirorix.images.ImageDisplay;

public abstract class ListItemView<T> {

    private InflatedView layoutHolder;
    private ViewGroup snippetLayout;
    private CheckBox checkBox;

    private Context context;

    protected ListItemView(final int resource, final Context context, final ViewGroup parent) {
        this.context = context;

        this.layoutHolder = InflatedView.inflate(resource, LayoutInflater.from(context), parent);
        // Either lookup may return null for layouts without a selection area, and every later use
        // checks for that.
        this.snippetLayout = layoutHolder.findView(R.id.snippet_selection_layout);
        this.checkBox = layoutHolder.findView(R.id.snippet_selection_checkbox);

        // The checkbox takes no clicks itself, so touches reach the row's own click listener,
        // which the adapters use to toggle selection.
        if (this.checkBox != null) this.checkBox.setClickable(false);
    }

    public void setSelectionVisible(final boolean visible, final boolean allowSelection) {
        if (snippetLayout != null) {
            // The area shows only when selection mode is on and the item is selectable. Hiding it
            // also unchecks the box, so a recycled row keeps no stale tick.
            boolean layoutVisible = visible && allowSelection;

            snippetLayout.setVisibility(layoutVisible ? View.VISIBLE : View.GONE);

            if (!layoutVisible && hasCheckBox()) {
                this.checkBox.setChecked(false);
            }
        }
    }

    public boolean hasCheckBox() {
        return this.checkBox != null;
    }


    public void setChecked(final T item, boolean checked) {
        if (hasCheckBox()) checkBox.setChecked(checked);
    }

    public static <T> T getHolder(View itemView, int type) {
        if (itemView != null && itemView.getTag(R.string.KEY_VIEWTYPE) instanceof Integer) {
            Integer tagType = (Integer) itemView.getTag(R.string.KEY_VIEWTYPE);

            // Returns null when the view is null, carries no integer type tag, or was tagged for
            // another view type, and the caller then inflates a fresh row. The cast to T is
            // unchecked, so the caller's expected type must match what tagView stored.
            return tagType == null || tagType.intValue() != type ? null : (T) itemView.getTag(R.string.KEY_VIEWHOLDER);
        } else {
            return null;
        }
    }

    public View tagView(final int type) {
        View view = getLayoutHolder().getView();

        // String resource ids serve as tag keys. Both tags are written together because getHolder
        // reads the holder only after the type tag matches.
        view.setTag(R.string.KEY_VIEWTYPE, type);
        view.setTag(R.string.KEY_VIEWHOLDER, this);

        return view;
    }

    protected Context getContext() {
        return this.context;
    }

    public abstract void bind(final T item, final int position);

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    protected InflatedView getLayoutHolder() {
        return layoutHolder;
    }

    protected FormatterFactory getSettings() {
        return FormatterFactory.getInstance(getContext());
    }

    protected void loadImage(final String imageUrl, final ImageView imageView) {
        ImageDisplay.displayImage(getContext(), imageUrl, imageView);
    }



    protected int getColor(final int colorId) {
        final int color = ContextCompat.getColor(getContext(), colorId);
        return color;
    }

    protected void setTintColor(final ImageView imageView, final int colorId) {
        applyTint(imageView, getColor(colorId));
    }

    protected void applyTint(ImageView imageView, int tintColor) {
        // MULTIPLY colors the drawable while keeping its shading and transparency.
        imageView.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
    }

    protected void setText(TextView textView, String text) {
        // Setting text also makes the view visible again, undoing an earlier hide on a recycled
        // row.
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    protected void setTextRes(TextView textView, int resId) {
        setText(textView, getString(resId));
    }

    protected void setFormattedText(TextView textView, String html) {
        textView.setText(HtmlUtils.fromHtml(html));
        textView.setVisibility(View.VISIBLE);
    }

    protected void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
