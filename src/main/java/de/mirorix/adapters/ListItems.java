package de.mirorix.adapters;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.helpers.DateUtils2;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;

/**
 * The row kinds of an object list: their view types and the views that show them.
 */
public final class ListItems {

	private ListItems() {
	}

	public enum Type {
		TOUR_OR_POI,
		SKI_RESORT,
		SECTION,
		SNOW_REPORT,
		CONDITION,
		OFFER,
		EVENT,
		COMMENT,
		GEO_GAME;

		public static Type fromViewType(int viewType) {
			return values()[viewType];
		}

		/**
		 * Filter titles (UNKNOWN placeholders) are sections; without grouping by type every other
		 * object is a plain tour or POI row.
		 */
		public static Type of(TourOrPoi item, boolean groupByType) {
			if (item == null) {
				return TOUR_OR_POI;
			}
			OoiType type = item.getType();
			if (type == OoiType.UNKNOWN) {
				return SECTION;
			}
			if (!groupByType) {
				return TOUR_OR_POI;
			}
			switch (type) {
				case SKIRESORT:
					return SKI_RESORT;
				case CONDITION:
					return CONDITION;
				case OFFER:
					return OFFER;
				case EVENT:
					return EVENT;
				case COMMENT:
					return COMMENT;
				case GEOGAME:
					return GEO_GAME;
				default:
					return TOUR_OR_POI;
			}
		}

		public int getViewType() {
			return ordinal();
		}

		public boolean isSeparator() {
			return this == SECTION;
		}

		public static int count() {
			return values().length;
		}
	}

	/**
	 * A row with the object's title and, when asked, its distance from the current position.
	 */
	public static class TourOrPoiView extends ListItemView<TourOrPoi> {
		private final TextView titleView;
		private boolean showDistance;

		public TourOrPoiView(Context context, ViewGroup parent) {
			super(R.layout.default_list_item, context, parent);
			titleView = getLayoutHolder().findView(R.id.TextViewItem);
		}

		public TourOrPoiView withShowDistance(boolean showDistance) {
			this.showDistance = showDistance;
			return this;
		}

		@Override
		public void bind(TourOrPoi item, int position) {
			String text = item.getTitle();
			Location location = LocationTracker.getInstance().getLocation();
			if (showDistance && location != null) {
				float[] distance = new float[1];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), item.getLatitude(), item.getLongitude(), distance);
				text += " (" + getSettings().distances().format(distance[0]) + ")";
			}
			setText(titleView, text);
		}
	}

	public static class SkiResortView extends TourOrPoiView {
		public SkiResortView(Context context, ViewGroup parent) {
			super(context, parent);
		}
	}

	public static class ConditionView extends TourOrPoiView {
		public ConditionView(Context context, ViewGroup parent) {
			super(context, parent);
		}
	}

	public static class OfferView extends TourOrPoiView {
		public OfferView(Context context, ViewGroup parent) {
			super(context, parent);
		}
	}

	/**
	 * An event row: the title with the next date, as the details page shows it.
	 */
	public static class EventView extends TourOrPoiView {
		public EventView(Context context, ViewGroup parent) {
			super(context, parent);
		}

		@Override
		public void bind(TourOrPoi item, int position) {
			super.bind(item, position);
			String date = getSettings().getSnippetFormatter().formatNextDate(item);
			if (!date.isEmpty()) {
				TextView titleView = getLayoutHolder().findView(R.id.TextViewItem);
				setText(titleView, titleView.getText() + "\n" + date);
			}
		}
	}

	public static class CommentView extends TourOrPoiView {
		public CommentView(Context context, ViewGroup parent) {
			super(context, parent);
		}
	}

	public static class GeoGameView extends TourOrPoiView {
		public GeoGameView(Context context, ViewGroup parent) {
			super(context, parent);
		}
	}

	/**
	 * A snow report row: the ski resort's title with the date of its last snowfall.
	 */
	public static class SnowReportView extends TourOrPoiView {
		public SnowReportView(Context context, ViewGroup parent) {
			super(context, parent);
		}

		@Override
		public void bind(TourOrPoi item, int position) {
			super.bind(item, position);
			Skiresort.Snow snow = item.getSkiresort() != null ? item.getSkiresort().getSnow() : null;
			if (snow != null && snow.getLastSnowfall() != null) {
				TextView titleView = getLayoutHolder().findView(R.id.TextViewItem);
				setText(titleView, titleView.getText() + "\n" + getString(R.string.Letzter_Schneefall) + ": "
						+ DateUtils2.formatDate(DateUtils2.parseIsoToMillis(snow.getLastSnowfall())));
			}
		}
	}

	/**
	 * A group title; not clickable.
	 */
	public static class SectionView extends TourOrPoiView {
		public SectionView(Context context, ViewGroup parent) {
			super(context, parent);
		}
	}
}
