package de.mirorix.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * allows setting a view based on a layout resource as a list header for a RecyclerView based on LinearLayoutManager
 * Use: Assign a layout to android:layout_height in XML
 * Instead of adding directly to the RecyclerView, add a surrounding RecyclerViewHeaderView
 * Call attachToRecyclerView() to connect header to the RecyclerView
 */
public class RecyclerViewHeaderView extends RelativeLayout {
	private RecyclerView recyclerView;

	private LinearLayoutManager layoutManager;

	private boolean atTop;

	private RecyclerView.OnScrollListener scrollListener;

	private RecyclerView.OnChildAttachStateChangeListener attachListener;

	private boolean intercepting;

	private HeaderItemDecoration headerDecoration;

	private int touchStartOffset;

	private Runnable invalidateRunnable;

	private int requestedVisibility;

	public RecyclerViewHeaderView(final Context context) {
		super(context);
	}

	public RecyclerViewHeaderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerViewHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Connects the header to the given RecyclerView, which has to use a LinearLayoutManager.
	 * The height of the header has to be specified in XML via android:layout_height
	 *
	 * @param rv the RecyclerView for which to host the header
	 */
	public final void attachToRecyclerView(final RecyclerView rv) {
		// The class is compared exactly, so subclasses such as GridLayoutManager are rejected too.
		if ((null == rv.getLayoutManager()) || (rv.getLayoutManager().getClass() != LinearLayoutManager.class)) {
			// only a plain LinearLayoutManager is supported
			throw new IllegalStateException("Wrong or no LayoutManager set");
		}

		// The caller's visibility is captured before updateHeaderPosition may hide the header.
		requestedVisibility = getVisibility();

		this.recyclerView = rv;
		layoutManager = (LinearLayoutManager) rv.getLayoutManager();

		// Each remove comes before its add, so attaching again does not stack decorations or
		// listeners.
		removeHeaderDecoration();
		addHeaderDecoration();

		invalidateRunnable = new Runnable() {
			@Override
			public void run() {
				// skip while the RecyclerView computes its layout
				if ((null != recyclerView) && !recyclerView.isComputingLayout()) {
					recyclerView.invalidateItemDecorations();
					updateHeaderPosition();
				}
			}
		};

		removeScrollListener();
		addScrollListener();

		removeAttachListener();
		addAttachListener();
	}

	private void removeAttachListener() {
		if (attachListener != null) {
			recyclerView.removeOnChildAttachStateChangeListener(attachListener);
		}
	}

	private void addAttachListener() {
		attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(final View view) {
				// no implementation
			}

			@Override
			public void onChildViewDetachedFromWindow(final View view) {
				// update decorations and header position once the child is detached
				if (null != recyclerView) {
					// This is posted because detach callbacks can arrive in the middle of a layout
					// pass.
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (!recyclerView.isComputingLayout()) {
								recyclerView.invalidateItemDecorations();
							}

							updateHeaderPosition();
						}
					});
				}
			}
		};

		recyclerView.addOnChildAttachStateChangeListener(attachListener);
	}

	private void removeScrollListener() {
		if (scrollListener != null) {
			recyclerView.removeOnScrollListener(scrollListener);
		}
	}

	private void addScrollListener() {
		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
				updateHeaderPosition();
			}

		};
		recyclerView.addOnScrollListener(scrollListener);
	}

	private void removeHeaderDecoration() {
		if (headerDecoration != null) {
			recyclerView.removeItemDecoration(headerDecoration);
		}
	}

	private void addHeaderDecoration() {
		/*
		 * only one header allowed
		 *  always put at zero position to consider new headers
		 */
		headerDecoration = new HeaderItemDecoration();
		// Index 0 puts this decoration before any others, so its offset is applied first.
		recyclerView.addItemDecoration(headerDecoration, 0);
	}

	/**
	 * Adjust header visibility and position based on new scroll position
	 */
	private void updateHeaderPosition() {
		// A position of -1 (no items) also counts as the top. super.setVisibility is used so that
		// requestedVisibility is left untouched, and INVISIBLE keeps the header's space.
		atTop = layoutManager.findFirstVisibleItemPosition() <= 0;

		if (atTop) {
			super.setVisibility(requestedVisibility);
		} else {
			super.setVisibility(INVISIBLE);
		}

		if (atTop) {
			setTranslationY(computeHeaderOffset());
		}
	}

	/*
	 * attached to (top of) RecyclerView, but if reverse is set, we need to interpret this as bottom
	 * so view is virtually RecyclerView -> header is always at offset 0 again
	 */
	private int computeHeaderOffset() {
		// The header moves with the content: a 40 px scroll gives translationY -40. In reverse
		// layout, a range of 1000, height 600 and offset 400 gives 0.
		return (layoutManager.getReverseLayout() ? (recyclerView.computeVerticalScrollRange() - recyclerView
				.getHeight()) :
				0)
				- recyclerView.computeVerticalScrollOffset();
	}

	@Override
	public void setVisibility(final int visibility) {
		// The request is stored and applied only while at the top; otherwise updateHeaderPosition
		// applies it once the list returns to the top.
		requestedVisibility = visibility;
		if (atTop) {
			// reset intended visibility
			super.setVisibility(requestedVisibility);
		}
	}

	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && (headerDecoration != null)) {
			// The gap reserved above item 0 is the header height plus its vertical margins.
			int headerHeight = getHeight();
			if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
				headerHeight += layoutParams.topMargin + layoutParams.bottomMargin;
			}
			headerDecoration.setHeaderHeight(headerHeight);

			// invalidate the decorations on the next loop
			recyclerView.post(invalidateRunnable);

			// recalculate header position
			updateHeaderPosition();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// Gestures the RecyclerView would intercept are passed on to it. The header offset at
		// ACTION_DOWN is recorded for the coordinate shift in onTouchEvent.
		intercepting = (null != recyclerView) && recyclerView.onInterceptTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartOffset = computeHeaderOffset();
		}
		return intercepting || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (intercepting) {
			// The header moves during the drag, so y is corrected by that movement. Example: a
			// start offset of 0 and a current offset of -30 shifts y by -30.
			final int touchDiff = touchStartOffset - computeHeaderOffset();
			final MotionEvent motionEvent = MotionEvent
					.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), ev.getX(), ev.getY() - touchDiff, ev.getMetaState());
			recyclerView.onTouchEvent(motionEvent);
			return false;
		}
		return super.onTouchEvent(ev);
	}

	private class HeaderItemDecoration extends RecyclerView.ItemDecoration {
		private int headerHeight;

		public HeaderItemDecoration() {
			super();
		}

		public void setHeaderHeight(final int headerHeight) {
			this.headerHeight = headerHeight;
		}

		@Override
		public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// Only the item at layout position 0 gets the gap: at the top, or at the bottom in
			// reverse layout.
			if (parent.getChildLayoutPosition(view) == 0) {
				if (layoutManager.getReverseLayout()) {
					outRect.bottom = headerHeight;
				} else {
					outRect.top = headerHeight;
				}
			}
		}
	}
}
