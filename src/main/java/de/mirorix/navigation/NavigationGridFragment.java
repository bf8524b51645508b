/*
 * Fragment that shows a navigation menu as a grid of square cells. onCreate reads the
 * NavigationProperties from the arguments, and onCreateView needs them, so the fragment must be
 * created with that argument. Cells are not bound to a list view: each view comes from
 * NavigationGridAdapter and is added to a GridLayout with computed size and margins. A click maps
 * the cell's grid position to an item index through the adapter and hands the menu child at that
 * index to the host, which must implement UriNavigator.MenuVisitor.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.DisplayUtils;
import com.zendelix.framework.views.InflatedView;

import de.mirorix.application.AppSettings;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.helpers.Tile2;
import de.mirorix.links.UriNavigator;

public class NavigationGridFragment extends BaseFragment {

    private UriNavigator.MenuVisitor callbacks;

    private NavigationGridAdapter gridAdapter;
    private NavigationProperties navigationProperties;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // This is read before super.onCreate, so the properties are set before any later
            // lifecycle step uses them.
            navigationProperties = getArguments().getParcelable("navigation_properties");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final InflatedView inflatedView = InflatedView.inflate(R.layout.navigation_vertical_grid_fragment, inflater, container);

        // The placeholder height is applied only when the grid is not fullscreen.
        if (navigationProperties.hasTopPlaceholder() && !navigationProperties.isFullscreen()) {
            // The placeholder percent is turned into a fraction and multiplied by the screen
            // height. For example, 50 percent gives a minimum height of half the screen.
            final float scale = navigationProperties.getPlaceholder().getPercent() / 100f;
            final float screenHeight = getResources().getDisplayMetrics().heightPixels;

            final View placeholderView = inflatedView.findView(R.id.navigation_vertical_grid_placeholder_top);

            placeholderView.setMinimumHeight(Tile2.roundToInt(scale * screenHeight));
        }

        int columnCount = getResources().getInteger(R.integer.navigation_grid_column_count);
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
        int borderSpacing = getResources().getDimensionPixelSize(R.dimen.iconnavigation_border_spacing);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        final GridLayout gridLayout = (GridLayout) inflatedView.findView(R.id.navigation_vertical_grid);

        if (!navigationProperties.isLightTheme()) {
            int backgroundColor = ContextCompat.getColor(getContext(), AppSettings.getContentProvider().getBackgroundColor());
            gridLayout.setBackgroundColor(backgroundColor);
        }

        if (navigationProperties.hasItems()) {
            // Example: a 1080-pixel screen, 3 columns, 12 pixels between items and 24 at the
            // borders give (1080 - (24 + 48)) / 3 = 336 pixels per cell.
            final int itemSize = (screenWidth - (itemSpacing * (columnCount - 1) + borderSpacing * 2)) / columnCount;

            gridAdapter = new NavigationGridAdapter(getActivity(), navigationProperties.getItems(), columnCount, itemSize);

            int backgroundId = navigationProperties.isLightTheme() ? AppSettings.getContentProvider().getSelectedItemBackground() : AppSettings.getContentProvider().getItemBackground();
            gridAdapter.setItemBackground(backgroundId);

            // The padding of border minus half the spacing, plus each cell's half-spacing margin,
            // makes the outer gap equal the border spacing. Two neighbouring margins add up to the
            // full item spacing.
            int halfItemSpacing = dimensionToPixels(R.dimen.iconnavigation_item_spacing) / 2;
            gridLayout.setPadding(
                    dimensionToPixels(R.dimen.iconnavigation_border_spacing) - halfItemSpacing,
                    dimensionToPixels(R.dimen.iconnavigation_top_spacing) - halfItemSpacing,
                    dimensionToPixels(R.dimen.iconnavigation_border_spacing) - halfItemSpacing,
                    dimensionToPixels(R.dimen.iconnavigation_bottom_spacing) - halfItemSpacing
            );

            for (int i = 0; i < gridAdapter.getCount(); i++) {

                // A null convertView makes the adapter inflate a new view for every cell, so no
                // views are reused.
                View itemView = gridAdapter.getView(i, null, gridLayout);
                // The tag stores the grid position, not the item index. Blank cells get a listener
                // as well but map to -1.
                itemView.setTag(i); // for the click listener

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // callbacks is cleared in onDetach, so a late click after detaching is
                        // ignored.
                        if (gridAdapter == null || navigationProperties == null || callbacks == null) {
                            return;
                        }

                        int position = gridAdapter.getItemIndex((int) v.getTag());

                        if (position != -1) {
                            // The item index is used as the child index of the menu.
                            callbacks.visit(navigationProperties.getMenu().getChild(position));
                        }
                    }
                });

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                params.setMargins(halfItemSpacing, halfItemSpacing, halfItemSpacing, halfItemSpacing);

                gridLayout.addView(itemView, params);
            }
        }

        return inflatedView.getView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement MenuVisitor.
        callbacks = (UriNavigator.MenuVisitor) context;
    }

    @Override
    public void onDetach() {
        // This drops the reference to the activity so the click handlers no longer reach it after
        // detaching.
        callbacks = null;

        super.onDetach();
    }

    /**
     * The result is the pixel size of the dimension, the same unit used for itemSize above.
     */
    private int dimensionToPixels(int dimenId) {
        return getResources().getDimensionPixelSize(dimenId);
    }
}
