/*
 * Lists image entries in a selectable recycler list, each row with a thumbnail, a title and a
 * second line. The showDistance flag given to the adapter is passed to every holder it creates and
 * fixed there as the visibility of the second line. bind then fills the title, the attribution
 * text and the thumbnail for the current entry.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.helpers.FileUtils;
import de.mirorix.images.ImageRequest;
import de.mirorix.model.ImageInfo;

public class ContentItemAdapter extends SelectableRecyclerAdapter<ImageInfo> {

    private boolean showDistance;

    public ContentItemAdapter(Context context, boolean showDistance) {
        super(context);
        this.showDistance = showDistance;
    }

    @Override
    protected ListItemView<ImageInfo> createItemView(Context context, ViewGroup parent, int viewType) {
        return new ContentItemViewHolder(context, parent, showDistance);
    }

    private class ContentItemViewHolder extends ListItemView<ImageInfo> {
        private ImageView iconView;
        private TextView titleView;
        private TextView distanceView;

        public ContentItemViewHolder(Context context, ViewGroup parent, boolean showDistance) {
            super(R.layout.gpx_list_item, context, parent);
            iconView = (ImageView) getLayoutHolder().findView(R.id.gpxItemIcon);
            titleView = (TextView) getLayoutHolder().findView(R.id.gpxItemTitle);
            distanceView = (TextView) getLayoutHolder().findView(R.id.gpxItemDistance);
            // Set only here, so every row keeps the visibility chosen when the adapter was built.
            distanceView.setVisibility(showDistance ? View.VISIBLE : View.GONE);
        }
        
        @Override
        public void bind(ImageInfo item, int index) {
            titleView.setText(item.getTitle());

            // The second line shows the item's attribution for the current context, even though
            // the view's id names a distance.
            distanceView.setText(item.getAttribution(getContext()));

            iconView.setVisibility(View.VISIBLE);

            View view = getLayoutHolder().getView();
            // The left padding is reset to 15 dp on each bind, while the other three paddings keep
            // their current values.
            int paddingLeft = DisplayUtils.dpToPxRounded(getContext(), 15.0F);
            view.setPadding(paddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

            // The image source is chosen in order: an explicit URI, then an id that is already a
            // local URI, then a square gallery thumbnail URL built from the id. An item with none
            // of these loads nothing.
            if (item.hasUri()) {
                loadImage(item.getUriString(), iconView);
            } else if (FileUtils.isLocalUri(item.getId())) {
                loadImage(item.getId(), iconView);
            } else if (item.hasId()) {
                loadImage(new ImageRequest(ImageRequest.ImageType.THUMB_SQUARE_GALLERY, item.getId()).getUrl(), iconView);
            }
        }
    }
}
