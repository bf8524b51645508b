/*
 * Draws a rectangle selection over a map, dims everything outside it and estimates how much tile
 * data saving that area would take. onTouchEvent clamps each touch to the map area and records an
 * anchor corner and a dragged corner in selectionCorners. onDraw turns those corners into
 * selectionRect, paints the overlay, counts matching tiles across the layers from MapManager and
 * shows the size estimate as the action mode subtitle. getSavingArea converts the same corners
 * into geographic bounds through the map adapter. setMap must be called before the view first
 * draws, since both counting paths query the map.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v7.view.ActionMode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.mirorix.format.FormatterFactory;
import de.mirorix.maps.Layer;
import de.mirorix.maps.MapAdapter;
import de.mirorix.maps.MapManager;

import java.util.List;

public class MapSavingView extends View {
    private ActionMode actionMode;
    private Paint paint;
    /**
     * Holds x and y of the anchor corner at 0 and 1 and of the dragged corner at 2 and 3, in drag
     * order rather than sorted, so the anchor may lie right of or below the dragged point.
     */
    private int[] selectionCorners;
    private Rect savingRect;
    /**
     * Rebuilt from selectionCorners on each selecting draw, so it can be inverted, with a negative
     * width or height; the corner hit tests and the minimum-size check read this last drawn copy.
     */
    private Rect selectionRect;
    /**
     * Set on every touch-down and cleared only when a release finds the selection too small or on
     * reset, so it stays true while a finished selection is shown.
     */
    private boolean selecting = false;
    /**
     * Set when a release leaves a selection of at least 15 by 15 pixels; it makes the next
     * touch-down try the corner hit tests before starting a new selection.
     */
    private boolean selectionDone = false;
    /**
     * Touch coordinates are clamped into this box; only bottomLimit changes after setup, through
     * setHeightPadding.
     */
    private int topLimit;
    private int leftLimit;
    private int rightLimit;
    private int bottomLimit;
    private int screenHeight;
    private int bottomInset;

    private MapAdapter map;
    /**
     * A tile is counted once for each of these layers that contains it.
     */
    private List<Layer> tiles;

    public MapSavingView(Context context) {
        super(context);
        initDisplay(context);
    }

    public MapSavingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplay(context);
    }

    /**
     * Picks the stroke width and bottom inset by exact density bucket; any density other than low
     * or medium, such as 320 dpi, gets the largest values, 6 and 38. On a 1920 pixel tall screen
     * in that case, touches are limited to y values up to 1882.
     */
    private void initDisplay(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int strokeWidth;
        switch(metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                strokeWidth = 2;
                bottomInset = 19;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                strokeWidth = 4;
                bottomInset = 25;
                break;
            default:
                strokeWidth = 6;
                bottomInset = 38;
                break;
        }
        screenHeight = metrics.heightPixels;
        topLimit = 0;
        leftLimit = 0;
        rightLimit = metrics.widthPixels;
        bottomLimit = screenHeight - bottomInset;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);

        resetSelection();
    }

    /**
     * Discards any selection and reloads the layer list, so a layer change only reaches the
     * estimate after a reset. The view is also put on a software layer each time.
     */
    public void resetSelection() {
        tiles = MapManager.getInstance().getLayers();
        savingRect = new Rect();
        selectionRect = new Rect();
        selectionCorners = new int[4];
        selecting = false;
        selectionDone = false;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = 0;
        if (selecting) {
            // Corners are copied unsorted, so dragging up or left gives a rectangle with negative
            // width or height.
            selectionRect.set(selectionCorners[0], selectionCorners[1], selectionCorners[2], selectionCorners[3]);

            // darken non selected areas
            canvas.clipRect(selectionRect, Region.Op.DIFFERENCE);
            // Paints translucent black only outside the selection, because the clip above excludes
            // the selected rectangle.
            canvas.drawARGB(70, 0, 0, 0);
            savingRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.clipRect(savingRect, Region.Op.INTERSECT);


            // draw small markers at corners
            if (selectionRect.width() != 0 && selectionRect.height() != 0) {
                int diameter = 10;

                canvas.drawCircle(selectionCorners[0], selectionCorners[1], diameter, paint);
                canvas.drawCircle(selectionCorners[0], selectionCorners[3], diameter, paint);
                canvas.drawCircle(selectionCorners[2], selectionCorners[1], diameter, paint);
                canvas.drawCircle(selectionCorners[2], selectionCorners[3], diameter, paint);
            }

            // During a selection the estimate covers only the selected rectangle.
            count = getExpectedFileCountForSavingRect();
        } else {
            if (selectionDone) {
                return;
            }

            // With no selection in progress the estimate covers the whole visible map.
            count = getExpectedFileCountForMap();
        }

        // A zero count, such as below map zoom 11, leaves the previous subtitle unchanged.
        if (actionMode != null && count > 0) {
            // estimated at 18000 bytes per file
            String dataVolume = FormatterFactory.getInstance(getContext()).fileSize().of(count * 18000L).format();
            actionMode.setSubtitle("~ " + dataVolume);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping keeps both corners inside the map area, so markers and the saving area never
        // extend past the limits set in initDisplay and setHeightPadding.
        int x = (int) event.getX();
        int y = (int) event.getY();

        // limiting selection coordinates to visible map area
        x = (x > rightLimit) ? rightLimit : x;
        x = (x < leftLimit)  ? leftLimit  : x;
        y = (y > bottomLimit) ? bottomLimit : y;
        y = (y < topLimit)    ? topLimit    : y;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit tests use selectionRect from the last draw and are tried in this order,
                // so on a selection under about 50 pixels, where their boxes overlap, the first
                // matching corner wins. Because the rectangle may be inverted, the left and top
                // tests check the anchor's x and y, not the visually leftmost or topmost edge.
                if (selectionDone) {
                    // Each branch swaps values so the corner opposite the grabbed one becomes the
                    // anchor at indices 0 and 1, and the grabbed corner becomes the one
                    // ACTION_MOVE overwrites.
                    if (isNearTopLeft(x, y)) {
                        // top left corner -> use bottom right as new top left, detach top left corner
                        int temporary_x = selectionCorners[0];
                        int temporary_y = selectionCorners[1];
                        selectionCorners[0] = selectionCorners[2];
                        selectionCorners[1] = selectionCorners[3];
                        selectionCorners[2] = temporary_x;
                        selectionCorners[3] = temporary_y;
                        selecting = true;
                    } else if (isNearBottomLeft(x, y)) {
                        // lower left corner -> use top right as new top left, detach lower left corner
                        int temporary_x = selectionCorners[0];
                        selectionCorners[0] = selectionCorners[2];
                        selectionCorners[2] = temporary_x;
                        selecting = true;
                    } else if (isNearTopRight(x, y)) {
                        // top right corner -> use bottom left as new top left, detach top right corner
                        int temporary_y = selectionCorners[1];
                        selectionCorners[1] = selectionCorners[3];
                        selectionCorners[3] = temporary_y;
                        selecting = true;
                    } else if (isNearBottomRight(x, y)) {
                        // bottom right corner -> detach bottom right corner, no change at top left
                        selecting = true;
                    } else {
                        // reset, touched elsewhere
                        selectionCorners[0] = x;
                        selectionCorners[1] = y;
                        selecting = true;
                        selectionDone = false;
                    }
                } else {
                    // Without a finished selection every touch-down starts a new anchor.
                    selectionCorners[0] = x;
                    selectionCorners[1] = y;
                    selecting = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the dragged corner changes; the redraw rebuilds selectionRect and refreshes
                // the estimate.
                if (selecting) {
                    selectionCorners[2] = x;
                    selectionCorners[3] = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // minimal range is 15x15 (WxH)
                if (Math.abs(selectionRect.width()) < 15 || Math.abs(selectionRect.height()) < 15) {
                    selectionDone = false;
                    selecting = false;
                    invalidate();
                } else {
                    selectionDone = true;
                }
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture,
        // including move and up events.
        return true;
    }

    /**
     * Tests a 51 by 51 pixel box centred on the rectangle's left and top values, edges included;
     * the three methods below do the same for the other corners.
     */
    private boolean isNearTopLeft(int x, int y){
        return x >= selectionRect.left - 25 && x <= selectionRect.left + 25 && y >= selectionRect.top - 25 && y <= selectionRect.top + 25;
    }

    private boolean isNearBottomLeft(int x, int y){
        return x >= selectionRect.left - 25 && x <= selectionRect.left + 25 && y >= selectionRect.bottom - 25 && y <= selectionRect.bottom + 25;
    }

    private boolean isNearTopRight(int x, int y){
        return x >= selectionRect.right - 25 && x <= selectionRect.right + 25 && y >= selectionRect.top - 25 && y <= selectionRect.top + 25;
    }

    private boolean isNearBottomRight(int x, int y){
        return x >= selectionRect.right - 25 && x <= selectionRect.right + 25 && y >= selectionRect.bottom - 25 && y <= selectionRect.bottom + 25;
    }

    /**
     * Without an action mode the estimate is still computed but not shown.
     */
    public void setActionMode(ActionMode actionMode){
        this.actionMode = actionMode;
    }

    public void setMap(MapAdapter map) {
        this.map = map;
    }

    /**
     * During or after a selection the corners are first sorted, so indices 0 and 1 form the screen
     * top-left and 2 and 3 the bottom-right; otherwise the visible map bounds are returned.
     */
    public LatLngBounds getSavingArea() {
        if (selecting || selectionDone) {
            int[] area_corners = new int[selectionCorners.length];
            if (selectionCorners[0] > selectionCorners[2]){
                area_corners[0] = selectionCorners[2];
                area_corners[2] = selectionCorners[0];
            } else {
                area_corners[0] = selectionCorners[0];
                area_corners[2] = selectionCorners[2];
            }
            if (selectionCorners[1] > selectionCorners[3]){
                area_corners[1] = selectionCorners[3];
                area_corners[3] = selectionCorners[1];
            } else {
                area_corners[1] = selectionCorners[1];
                area_corners[3] = selectionCorners[3];
            }

            Point top_left     = new Point(area_corners[0], area_corners[1]);
            Point bottom_right = new Point(area_corners[2], area_corners[3]);
            // Screen y grows downward, so the top-left point gives the northern latitude and
            // western longitude and the bottom-right point the southern latitude and eastern
            // longitude, despite the variable names.
            LatLng sw = map.fromScreenLocation(top_left);
            LatLng ne = map.fromScreenLocation(bottom_right);
            // The pairs are recombined so the southwest corner gets the southern latitude and
            // western longitude and the northeast corner the northern latitude and eastern
            // longitude.
            return new LatLngBounds(new LatLng(ne.latitude, sw.longitude), new LatLng(sw.latitude, ne.longitude));
        } else {
            return map.getVisibleBounds();
        }
    }

    /**
     * Normalises the possibly inverted selectionRect as getSavingArea does, then passes the north,
     * west, east and south edges to countTiles.
     */
    private int getExpectedFileCountForSavingRect() {
        int left, right, top, bottom;

        if (selectionRect.width() < 0){
            left  = selectionRect.right;
            right = selectionRect.left;
        } else {
            left  = selectionRect.left;
            right = selectionRect.right;
        }
        if (selectionRect.height() < 0){
            top    = selectionRect.bottom;
            bottom = selectionRect.top;
        } else {
            top    = selectionRect.top;
            bottom = selectionRect.bottom;
        }

        Point top_left     = new Point(left, top);
        Point bottom_right = new Point(right, bottom);
        LatLng sw = map.fromScreenLocation(top_left);
        LatLng ne = map.fromScreenLocation(bottom_right);

        return countTiles(sw.latitude, sw.longitude, ne.longitude, ne.latitude);
    }

    private int getExpectedFileCountForMap() {
        LatLngBounds bbox = map.getVisibleBounds();
        double sw_lat = bbox.southwest.latitude;
        double sw_lng = bbox.southwest.longitude;
        double ne_lat = bbox.northeast.latitude;
        double ne_lng = bbox.northeast.longitude;

        // The northeast latitude is the top edge and the southwest latitude the bottom edge.
        return countTiles(ne_lat, sw_lng, ne_lng, sw_lat);
    }

    /**
     * For each level it turns the top-left and bottom-right corners into tile indices through
     * TileMath and walks the inclusive rectangle between them, adding one for every layer whose
     * containsTile accepts the tile, so a tile held by two layers counts twice. If a start index
     * exceeds its end, that level adds nothing. Example: a 3 by 2 tile range at one level, with
     * two layers holding every tile, adds 12.
     */
    private int countTiles(double lat_top, double lon_left, double lon_right, double lat_bottom) {
        // counts the tiles of all layers from zoom level 10 up to 16, nothing below map zoom 11
        int countedFiles = 0;
        float currentZoomLevel = map.getZoomLevel();
        // The comparison uses the float zoom, so 10.9 still yields zero.
        if (currentZoomLevel < 11.0f) {
            return countedFiles;
        }

        int minZoom = 10;
        int maxZoom = 16;

        for (int z = minZoom; z <= maxZoom; z++) {
            TileKey top_left     = TileMath.latLonToTile(lat_top, lon_left, z);
            TileKey bottom_right = TileMath.latLonToTile(lat_bottom, lon_right, z);

            for (int x = top_left.x; x <= bottom_right.x; x++) {
                for (int y = top_left.y; y <= bottom_right.y; y++) {
                    for (Layer layer : tiles) {
                        if (layer.containsTile(x, y ,z)) {
                            countedFiles++;
                        }
                    }
                }
            }
        }

        return countedFiles;
    }

    /**
     * Recomputes from the screen height rather than the current limit, so repeated calls do not
     * stack: with a 1920 pixel screen, inset 38 and padding 100, touches stop at y 1782.
     */
    public void setHeightPadding(int paddingPx) {
        bottomLimit = screenHeight - bottomInset - paddingPx;
    }
}
