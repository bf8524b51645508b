/*
 * Shows avalanche regions in a selectable recycler list, one row per region with its image, an
 * icon, its name and its date. The adapter only supplies the row holder. Each holder finds its
 * four views once in its constructor, and bind refills all of them for whichever region is shown,
 * so a recycled row never keeps text from an earlier region.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.images.ImageRequest;
import de.mirorix.objects.AvalancheReport;

public class AvalancheRegionAdapter extends SelectableRecyclerAdapter<AvalancheReport.AvalancheRegion> {

    public AvalancheRegionAdapter(Context context) {
        super(context);
    }

    @Override
    protected ListItemView<AvalancheReport.AvalancheRegion> createItemView(Context context, ViewGroup parent, int viewType) {
        return new AvalancheRegionViewHolder(context, parent);
    }

    private class AvalancheRegionViewHolder extends ListItemView<AvalancheReport.AvalancheRegion> {
        private ImageView imageView;
        private ImageView iconView;
        private TextView titleView;
		private TextView dateView;

        public AvalancheRegionViewHolder(Context context, ViewGroup parent) {
            super(R.layout.list_item_avalanche_region, context, parent);
            imageView = (ImageView) getLayoutHolder().findView(R.id.list_item_image);
            iconView = (ImageView) getLayoutHolder().findView(R.id.list_item_icon);
            titleView = (TextView) getLayoutHolder().findView(R.id.list_item_title);
            dateView = (TextView) getLayoutHolder().findView(R.id.list_item_date);
        }
        
        @Override
        public void bind(AvalancheReport.AvalancheRegion item, int index) {
            loadImage(item.getImageUri(), imageView);
            // Every row gets the same icon, built from the fixed "currentCondition" image request
            // and not from the region.
            loadImage(new ImageRequest("currentCondition").getUrl(), iconView);
            titleView.setText(item.getName());
			String date = item.getDateString();
			// A region without a date string shows the unknown-value string resource, so the
			// previous region's date is never left in place.
			if (date != null) {
				dateView.setText(date);
			} else {
				dateView.setText(R.string.unbekannt);
			}
        }
    }
}
