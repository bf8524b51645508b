/*
 * Lists the entries of the map content panel in a selectable recycler list, each row an icon and a
 * title. A pair of the condition tree type always shows the fixed conditions icon and title. Any
 * other pair shows its category's name and an icon: the category's named icon loaded through an
 * image request, or a bundled categories drawable.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import com.zendelix.framework.util.ImageUtils;

import de.mirorix.images.ImageRequest;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.CategoryTreePair;
import de.mirorix.objects.TreeType;

public class MapContentPanelAdapter extends SelectableRecyclerAdapter<CategoryTreePair> {

    public MapContentPanelAdapter(Context context) {
        super(context);
    }

    @Override
    protected ListItemView<CategoryTreePair> createItemView(Context context, ViewGroup parent, int viewType) {
        return new MapContentPanelViewHolder(context, parent);
    }

    private class MapContentPanelViewHolder extends ListItemView<CategoryTreePair> {
        private ImageView iconView;
        private TextView titleView;

        public MapContentPanelViewHolder(Context context, ViewGroup parent) {
            super(R.layout.map_content_panel_list_item, context, parent);
            iconView = (ImageView) getLayoutHolder().findView(R.id.map_content_panel_list_item_icon);
            titleView = (TextView) getLayoutHolder().findView(R.id.map_content_panel_list_item_title);
        }

        @Override
        public void bind(CategoryTreePair item, int index) {
            // The condition row uses only local resources and never reads the pair's category.
            if (item.getTreeType() == TreeType.CONDITION) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.iconnav_btn_bedingungen);
                titleView.setText(R.string.Aktuelle_Bedingungen);
            } else {
                final CategoryItem categoryItem = item.getCategory();
                titleView.setText(categoryItem.getName());
                // A category without an icon name falls back to the bundled categories icon.
                if (categoryItem.hasIconName()) {
                    loadImage(new ImageRequest(categoryItem.getIconName()).getUrl(), iconView);
                } else {
                    ImageUtils.setImageFromResource(getContext(), iconView, R.drawable.iconnav_btn_kategorien);
                }
            }
        }
    }
}
