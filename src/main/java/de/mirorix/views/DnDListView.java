/*
 * Handles a row drag in two steps. onInterceptTouchEvent claims a gesture whose ACTION_DOWN lands
 * on a row's visible drag indicator, remembers that row in dragStartPosition and reports
 * onDragStarted. Because the gesture is claimed, the rest of it arrives at onTouchEvent, which
 * reports every move and reports the end on ACTION_UP or ACTION_CANCEL, then clears the start. A
 * scroll listener keeps scrollState current so it can be passed along with start and stop.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zendelix.eggental.R;

/**
 * A ListView whose rows can be dragged by their drag indicator; the drag is reported to a
 * DragListener, which decides what a drop means (the list itself does not reorder its adapter).
 */
public class DnDListView extends ListView {

    /**
     * Receives the drag of one row: its start, every move (screen coordinates) and its end.
     */
    public interface DragListener {
        void onDragStarted(int startPosition, int endPosition, int firstVisiblePosition, int lastVisiblePosition, int scrollState);

        void onDragging(int viewMap, int listItemPosition, int x, int y);

        void onDragStopped(int startPosition, int listItemPos, int firstVisiblePosition, int lastVisiblePosition, int scrollState, int y);
    }

    private DragListener dragListener;
    /**
     * INVALID_POSITION means no drag is running; it is set on a claimed ACTION_DOWN and cleared on
     * up or cancel.
     */
    private int dragStartPosition = INVALID_POSITION;
    /**
     * Last state reported by the scroll listener, passed to the start and stop callbacks.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public DnDListView(Context context) {
        super(context);
        init();
    }

    public DnDListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DnDListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setDragPixelListener(DragListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dragListener != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Returning true takes the gesture away from the row's children, so the following
            // events go to onTouchEvent.
            if (position != INVALID_POSITION && isOnDragIndicator(position, ev)) {
                dragStartPosition = position;
                // Start and end are both the pressed row, since nothing has moved yet.
                dragListener.onDragStarted(position, position, getFirstVisiblePosition(), getLastVisiblePosition(), scrollState);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a running drag the list scrolls and clicks as usual.
        if (dragStartPosition == INVALID_POSITION || dragListener == null) {
            return super.onTouchEvent(ev);
        }
        // Outside any row this is INVALID_POSITION, and it is passed to the listener as it is.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The first argument is the row's index among the visible children; e.g. position
                // 12 with first visible 10 gives 2. x and y are raw screen coordinates.
                dragListener.onDragging(position - getFirstVisiblePosition(), position, (int) ev.getRawX(), (int) ev.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int startPosition = dragStartPosition;
                // Cleared before the callback, so the next gesture starts without a drag even if
                // the listener starts a new one.
                dragStartPosition = INVALID_POSITION;
                dragListener.onDragStopped(startPosition, position, getFirstVisiblePosition(), getLastVisiblePosition(), scrollState, (int) ev.getRawY());
                break;
            default:
                break;
        }
        // Every event of a running drag is consumed, so the list does not scroll or click
        // underneath.
        return true;
    }

    /**
     * Rows without a visible drag indicator (the placeholder row) cannot be dragged.
     */
    private boolean isOnDragIndicator(int position, MotionEvent ev) {
        // Child views are indexed from the first visible row, not by adapter position.
        View row = getChildAt(position - getFirstVisiblePosition());
        View indicator = row != null ? row.findViewById(R.id.dndItem_dragIndicator) : null;
        if (indicator == null || indicator.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect bounds = new Rect();
        indicator.getHitRect(bounds);
        // getHitRect is in the indicator parent's coordinates; offsetting converts it into the
        // list's coordinates, which the event's x and y use.
        offsetDescendantRectToMyCoords((View) indicator.getParent(), bounds);
        return bounds.contains((int) ev.getX(), (int) ev.getY());
    }
}
