/*
 * Shows plain strings in a selectable recycler list, one text row each. The text colour comes from
 * the content provider once per holder. The row background is looked up from the row index on
 * every bind, so a recycled row takes the background of its new position.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.application.AppSettings;

public class StringListAdapter extends SelectableRecyclerAdapter<String> {

    public StringListAdapter(Context context) {
        super(context);
    }

    @Override
    protected ListItemView<String> createItemView(Context context, ViewGroup parent, int viewType) {
        return new StringViewHolder(context, parent);
    }

    private static class StringViewHolder extends ListItemView<String> {
        private TextView textView;

        public StringViewHolder(Context context, ViewGroup parent) {
            super(R.layout.default_list_item, context, parent);
            textView = (TextView) getLayoutHolder().findView(R.id.TextViewItem);
            textView.setTextColor(AppSettings.getContentProvider().getTextColor());
        }
        
        @Override
        public void bind(String item, int index) {
            textView.setText(item);
            textView.setBackgroundResource(AppSettings.getRowColor(index));
        }
    }
}
