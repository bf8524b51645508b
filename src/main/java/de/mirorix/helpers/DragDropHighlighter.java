/*
 * Turns a view into a drop zone while a DnDListView item is dragged. The view is shown and its
 * screen position is recorded when dragging starts. Each drag move recolours it by whether y lies
 * in its vertical range. On release it either reports a drop on the zone or a move between list
 * positions to the registered listeners, then hides itself.
 */
package de.mirorix.helpers;

import android.graphics.Color;
import android.view.View;

import de.mirorix.views.DnDListView;

import java.util.ArrayList;
import java.util.List;

public class DragDropHighlighter implements DnDListView.DragListener {
    private View view;
    /**
     * Written in onDragStarted and read in later callbacks, so the zone's position is taken once
     * per drag.
     */
    private int[] screenLocation;

    private List<DropListener> listeners;

    public DragDropHighlighter(View downDeleteView) {
        view = downDeleteView;
        screenLocation = new int[2];

        listeners = new ArrayList<DropListener>();
    }

    /**
     * Duplicates, compared with equals, are ignored, so a listener is notified at most once per
     * event.
     */
    public void addListener(DropListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void onDragStarted(int startPosition, int endPosition, int firstVisiblePosition, int lastVisiblePosition, int scrollState) {
        view.setVisibility(View.VISIBLE);
        view.getLocationOnScreen(screenLocation);
    }

    @Override
    public void onDragging(int viewMap, int listItemPosition, int x, int y) {
        AppLog.error(getClass(), "vx=" + screenLocation[0] + " vy=" + screenLocation[1]);
        AppLog.error(getClass(), "X=" + x + " Y=" + y);

        // Only y is checked, so x has no effect, and both edges count as inside. For example, with
        // the zone at screen y 800 and height 100, y values 800 through 900 turn it red.
        if (y >= screenLocation[1] && y <= screenLocation[1] + view.getHeight()) {
            view.setBackgroundColor(Color.argb(200, 255, 50, 50));
        } else {
            view.setBackgroundColor(Color.argb(170, 170, 170, 170));
        }
    }

    @Override
    public void onDragStopped(int startPosition, int listItemPos, int firstVisiblePosition, int lastVisiblePosition, int scrollState, int y) {
        view.setVisibility(View.INVISIBLE);

        // The drop's y is tested against the zone's vertical range, same as during dragging.
        if (y >= screenLocation[1] && y <= screenLocation[1] + view.getHeight()) {
            for (DropListener l : listeners) {
                if (l != null) {
                    l.onItemDropped(startPosition);
                }
            }
        } else {
            // A release outside the zone reports a move only if the list gave a target position.
            // -1 means there was none, and then no listener is called.
            if (listItemPos != -1) {
                for (DropListener l : listeners) {
                    if (l != null) {
                        l.onItemMoved(startPosition, listItemPos);
                    }
                }
            }
        }

    }

    /**
     * Positions passed to listeners are the list positions that DnDListView reported to this
     * class.
     */
    public static interface DropListener {
        void onItemDropped(int positionIndex);

        void onItemMoved(int fromIndex, int toIndex);
    }

}
