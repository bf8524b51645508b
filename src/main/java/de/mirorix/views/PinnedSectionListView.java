/*
 * Draws the adapter's current section header over the top of the list while it scrolls. The
 * wrapped scroll listener, on each onScroll, finds the first header row in the visible range or
 * the nearest one above it, and pins it by getting that row's view from the adapter and measuring
 * it to the list's padded width. dispatchDraw then paints that view at the top padding, shifted by
 * pinnedOffset, so an arriving header can push the pinned one up. Unpinning keeps the holder in
 * recycledHeader so the next pin can pass its view back to getView for reuse. The adapter must
 * implement PinnedSectionAdapter, since every lookup casts to it.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that supports pinned section header views.
 * 
 */
public class PinnedSectionListView extends ListView {

	/** Adapter interface. The list adapter must implement this interface. */
	public interface PinnedSectionAdapter extends ListAdapter {
		/**
		 * Returns true for view types whose rows are section headers that may be pinned.
		 */
		boolean isPinnedViewType(int viewType);
	}

	/** Unpinned header holder, reused when pinning the next header. */
	private PinnedHeader recycledHeader;

	/**
	 * Listener set by callers through setOnScrollListener; it receives every event before the
	 * pinning logic runs, since ListView itself only ever holds scrollListener.
	 */
	private OnScrollListener userScrollListener;

	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			if (userScrollListener != null) {
				userScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			if (userScrollListener != null) {
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// The cast throws ClassCastException for an adapter that does not implement
			// PinnedSectionAdapter.
			final PinnedSectionAdapter adapter = (PinnedSectionAdapter) view.getAdapter();
			if ((adapter == null) || (visibleItemCount == 0)) {
				return;
			}

			final int section = findSectionInRange(firstVisibleItem, visibleItemCount);

			if (section == -1) { // no section header in the current range.
				// Every visible row is a plain item, so the header to pin is the nearest one at or
				// above the first visible row.
				final int previousSection = findSectionAtOrBefore(firstVisibleItem);

				if (previousSection != -1) {
					if (pinnedHeader != null) {
						if (pinnedHeader.position == previousSection) {
							pinnedOffset = 0; // same header, update the pinned offset
							return;
						} else {
							unpinHeader();
						}
					}
					pinHeader(previousSection);
				}

			} else { // room for the pinned header

				// section - firstVisibleItem turns the adapter position into a child index; for
				// example, a header at position 12 with first visible item 10 is child 2.
				final int offset = view.getChildAt(section - firstVisibleItem).getTop();
				final int parentTop = getListPaddingTop();

				if (pinnedHeader == null) { // let it slide onscreen

					// Pins only once the header's top has scrolled above the top padding.
					if (offset < parentTop) {
						pinHeader(section);
					}

				} else { // we have a header already onscreen

					if (section == pinnedHeader.position) { // the same header

						if (offset > parentTop) { // coming back to its original position
							unpinHeader();
							// The section above takes the pin instead, and the negative offset
							// keeps its bottom edge just above the returning header: offset 30,
							// padding 0 and height 48 give -18, and any positive result is clamped
							// to 0.
							final int previousSection = findSectionAtOrBefore(section - 1);
							if (previousSection > -1) {
								pinHeader(previousSection);
								pinnedOffset = offset - parentTop - pinnedHeader.view.getHeight();
								if (pinnedOffset > 0) {
									pinnedOffset = 0;
								}
							}
						}

					} else { // we have the wrong header here

						final int header_height = pinnedHeader.view.getHeight();
						// The incoming header overlaps the pinned one's area. Once it passes the
						// top padding it takes over the pin; until then the pinned header is
						// pushed up by the overlap, e.g. offset 20, height 48, padding 0 give
						// pinnedOffset -28.
						if (offset < (header_height + parentTop)) {

							if (offset < parentTop) {
								unpinHeader();
								pinHeader(section);
							} else { // smooth scroll
								pinnedOffset = offset - header_height - parentTop;
							}

						} else {
							pinnedOffset = 0;
						}
					}
				}
			}
		}
	};

	private int pinnedOffset;

	private PinnedHeader pinnedHeader;

	static class PinnedHeader {
		public int position;
		public View view;
	}

	public PinnedSectionListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		installScrollListener();
	}

	public PinnedSectionListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		installScrollListener();
	}

	/** Creates or updates pinned header view. */
	private void pinHeader(final int position) {
		// Passes the view of the last unpinned header to getView as convertView; clearing
		// recycledHeader hands that holder to this pin.
		PinnedHeader header = recycledHeader;
		final View recycledView = header == null ? null : header.view;

		recycledHeader = null;

		final View view = getAdapter().getView(position, recycledView, this);

		final AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();

		// Without layout params the header may be as tall as the list; otherwise mode and size are
		// read from layoutParams.height. UNSPECIFIED becomes EXACTLY, and the height is capped at
		// the list's padded height.
		int heightMode;
		int heightSize;
		if (layoutParams == null) {
			heightMode = MeasureSpec.AT_MOST;
			heightSize = getHeight();
		} else {
			heightMode = MeasureSpec.getMode(layoutParams.height);
			heightSize = MeasureSpec.getSize(layoutParams.height);
		}

		if (heightMode == MeasureSpec.UNSPECIFIED) {
			heightMode = MeasureSpec.EXACTLY;
		}

		final int maxHeight = ((getHeight() - getListPaddingTop()) - getListPaddingBottom());
		if (heightSize > maxHeight) {
			heightSize = maxHeight;
		}

		final int ws = MeasureSpec.makeMeasureSpec(
				(getWidth() - getListPaddingLeft()) - getListPaddingRight(),
				MeasureSpec.EXACTLY);
		final int hs = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		view.measure(ws, hs);
		// Laid out at the origin, because dispatchDraw supplies the position through a canvas
		// translation.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		// A fresh pin starts flush; callers that need a push offset set pinnedOffset after this
		// call.
		pinnedOffset = 0;

		if (header == null) {
			header = new PinnedHeader();
		}

		header.position = position;
		header.view = view;
		pinnedHeader = header;

	}

	/** Clears pinned header view. */
	private void unpinHeader() {
		// Keeps the holder so the next pinHeader can reuse its view.
		recycledHeader = pinnedHeader;
		pinnedHeader = null;
	}

	/** Returns the first section header in the given range. */
	private int findSectionInRange(final int first, final int count) {
		// Scans the visible rows top-down and returns the adapter position of the first header, or
		// -1 if there is none.
		final PinnedSectionAdapter adapter = (PinnedSectionAdapter) getAdapter();
		for (int i = 0; i < count; i++) {
			final int position = first + i;
			final int type = adapter.getItemViewType(position);
			if (adapter.isPinnedViewType(type)) {
				return position;
			}
		}
		return -1;
	}

	/** Returns the first section header at or before the given position. */
	private int findSectionAtOrBefore(final int position) {
		final PinnedSectionAdapter adapter = (PinnedSectionAdapter) getAdapter();
		// Walks upward starting at position itself; a negative start, such as section - 1 with
		// section 0, skips the loop and returns -1.
		for (int i = position; i >= 0; i--) {
			final int itemViewType = adapter.getItemViewType(i);
			if (adapter.isPinnedViewType(itemViewType)) {
				return i;
			}
		}
		return -1;
	}

	/** Setup scroll listener. */
	private void installScrollListener() {
		setOnScrollListener(scrollListener);
	}

	@Override
	public void setOnScrollListener(final OnScrollListener listener) {
		// Only the internal listener reaches ListView; any other listener is stored and fed from
		// it, so callers cannot replace the pinning logic.
		if (listener == scrollListener) {
			super.setOnScrollListener(listener);
		} else {
			userScrollListener = listener;
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Drops both the pinned and the recycled holder, so the next pin gets a fresh view from
		// the adapter and measures it for the new configuration.
		unpinHeader();
		recycledHeader = null;
		pinnedHeader = null;
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		super.onRestoreInstanceState(state);
		// Posted so the restored scroll position and child views exist before a header is chosen
		// and pinned.
		post(new Runnable() {
			@Override
			public void run() {
				final int firstVisiblePosition = getFirstVisiblePosition();
				final int section = findSectionAtOrBefore(firstVisiblePosition);
				if (section != -1) {
					if (firstVisiblePosition == section) {
						pinHeader(firstVisiblePosition);
						final View firstView = getChildAt(firstVisiblePosition);
						pinnedOffset = firstView == null ? 0 : -firstView.getTop();
					} else {
						pinHeader(section);
					}
				}
			}
		});

	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {

		super.dispatchDraw(canvas);
		// Drawn after the rows so the header covers them. The clip limits it to its own rectangle
		// at the top padding, and translating by pinnedOffset slides it up while another header
		// pushes it.
		if (pinnedHeader != null) {
			final int l = getListPaddingLeft();
			final int t = getListPaddingTop();
			final View view = pinnedHeader.view;

			canvas.save();
			canvas.clipRect(l, t, view.getWidth() + l, view.getHeight() + t);
			canvas.translate(l, t + pinnedOffset);
			drawChild(canvas, pinnedHeader.view, getDrawingTime());
			canvas.restore();
		}
	}
}
