/*
 * Shows regions in a list with an alphabetical fast-scroll index and an info button on each row
 * that opens the region through a deep link. Every notifyDataSetChanged, including the one that
 * setItems in the base adapter triggers, first drops regions without content. It then rebuilds the
 * index from the first character of each remaining name before the list redraws. The adapter is
 * itself the info button's click listener and reads the region id and name back from the button's
 * tag.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.helpers.AppLog;
import de.mirorix.images.TintedLayerDrawable;
import de.mirorix.links.DeepLinkHandler;
import de.mirorix.objects.GeocoderRegion;
import de.mirorix.objects.Region;
import de.mirorix.sort.StringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class RegionListAdapter extends SelectableListAdapter<Region> implements View.OnClickListener, SectionIndexer {

	/**
	 * Starts as an empty array rather than null, so getPositionForSection returns 0 before the
	 * first buildIndex, while indexMap does not exist yet.
	 */
	private String[] sectionTitles = new String[0];
	/**
	 * Maps each section character to the position of the first region whose name starts with it.
	 */
	private HashMap<String, Integer> indexMap;

	private BaseActivity activity;

	public RegionListAdapter(final BaseActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected ListItemView<Region> createItemView(final Context context, final ViewGroup parent, final int viewType) {
		RegionViewHolder holder = new RegionViewHolder(context, parent);
		holder.setClickListener(this);
		return holder;
	}

	public void buildIndex() {
		this.indexMap = new HashMap<>();
		// Walking backwards lets earlier positions overwrite later ones, so each key keeps its
		// lowest position. For Alpe (0), Arco (1) and Bozen (2), the loop stores B=2, then A=1,
		// then A=0.
		for (int i = getItems().size() - 1; i >= 0; i--) {
			String s = getItems().get(i).getName();
			if (s == null || s.trim().length() == 0)
				continue;
			// Leading whitespace is trimmed before taking the first character; an all-blank name
			// is skipped above.
			final String key = s.trim().substring(0, 1).toUpperCase(Locale.GERMAN);
            // A name starting with any other character gets no section and is only logged.
            if (!Character.isLetterOrDigit(key.charAt(0))) {
                AppLog.error(getClass(), "indexer: no letter or digit");
            }
            else {
            indexMap.put(key, i);
            }
		}

		Iterator<String> iter = indexMap.keySet().iterator();
		ArrayList<String> arrayList = new ArrayList<>();
		while (iter.hasNext()) {
			arrayList.add(iter.next());
		}
		// HashMap keys come out in no set order, so the titles are sorted before they become
		// sections.
		Collections.sort(arrayList, new StringComparator());

		this.sectionTitles = new String[arrayList.size()];
		arrayList.toArray(sectionTitles);
	}

	public void clearIndex() {
		this.sectionTitles = null;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(final int position) {
		return true;
	}

	@Override
	public int getPositionForSection(final int sectionIndex) {
		// The titles are null only between clearIndex and buildIndex. An index past the end also
		// jumps to the top of the list.
		if (sectionTitles == null) {
			return 0;
		}
		if (sectionIndex >= sectionTitles.length) {
			return 0;
		}
		final String title = sectionTitles[sectionIndex];
		return indexMap.get(title);
	}

	@Override
	public int getSectionForPosition(final int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}

	@Override
	public void onClick(final View v) {
		if (v.getTag() != null) {
            AppLog.error(getClass(), "TAG: " + v.getTag());
			// The tag is the id/name string that RegionViewHolder.bind stores. A missing id falls
			// back to "0" and a missing name to an empty string.
			String[] tag = ((String)v.getTag()).split("/");
            String uri =
                    DeepLinkHandler.buildRegionUrl(tag.length>0?tag[0]:"0", tag.length>1?tag[1]:"");
            DeepLinkHandler.handleUrl(activity, uri);
        }
	}

	@Override
	public void notifyDataSetChanged() {
		// Removes through getItems, which is the base adapter's live list, so pruned regions are
		// gone for getCount and getView as well.
		for (Iterator<Region> iterator = getItems().iterator(); iterator.hasNext();) {
			if (!iterator.next().hasContent()) {
				iterator.remove();
			}
		}

		clearIndex();
		buildIndex();
		super.notifyDataSetChanged();
	}

	private class RegionViewHolder extends ListItemView<Region> {
		private TextView titleView;
		private TextView subtitleView;
		private ImageView iconView;
		private View.OnClickListener clickListener;

		public RegionViewHolder(final Context context, final ViewGroup parent) {
			super(R.layout.region_list_item, context, parent);

			this.titleView = getLayoutHolder().findView(R.id.TextViewItem);
			this.subtitleView = getLayoutHolder().findView(R.id.TextViewItem2);
			this.iconView = getLayoutHolder().findView(R.id.ImageButtonItem);

			// Set once per holder, since every row shows the same tinted info icon.
			iconView.setImageDrawable(new TintedLayerDrawable(R.drawable.ic_info_white, R.color.colorPrimary, R.color.colorAccent));
		}

		public void setClickListener(final View.OnClickListener clickListener) {
			this.clickListener = clickListener;		
		}
		
		@Override
		public void bind(Region region, int position) {
			// the tag carries "id/name" for the info button's deep link
			this.iconView.setTag(region.getId() + "/" + region.getName());
			// The icon and title are kept unfocusable so the list row still receives item clicks;
			// a focusable child in a ListView row takes them instead.
			this.iconView.setFocusable(false);
			this.iconView.setFocusableInTouchMode(false);

			if (clickListener != null) {
				this.iconView.setOnClickListener(clickListener);
			}

			this.titleView.setFocusable(false);
			this.titleView.setFocusableInTouchMode(false);

			this.titleView.setText(region.getNameWithContentCount());
			// A region without content is drawn with alpha 80 of 255 instead of fully opaque.
			if (!region.hasContent()) {
				this.titleView.setTextColor(titleView.getTextColors().withAlpha(80));
				this.subtitleView.setTextColor(titleView.getTextColors().withAlpha(80));
			} else {
				this.titleView.setTextColor(subtitleView.getTextColors().withAlpha(255));
				this.subtitleView.setTextColor(subtitleView.getTextColors().withAlpha(255));
			}

			// The subtitle comes from the geocoder result, which also keeps the title to one line,
			// or else from the category title, or else the row has no subtitle.
			if (region instanceof GeocoderRegion && ((GeocoderRegion)region).getGeocoderResult() != null) {
				this.titleView.setSingleLine(true);
				this.subtitleView.setVisibility(View.VISIBLE);
				this.subtitleView.setText(((GeocoderRegion)region).getGeocoderResult());

			} else if (region.hasCategoryTitle()) {
				this.titleView.setSingleLine(false);
				this.subtitleView.setText(region.getCategoryTitle());
				this.subtitleView.setVisibility(View.VISIBLE);

			} else {
				this.titleView.setSingleLine(false);
				this.subtitleView.setVisibility(View.GONE);
			}
		}
	}

}
