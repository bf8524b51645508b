/*
 * Grid adapter for navigation menu items that pads the last row with invisible blank cells.
 * getCount adds the blank cells, and getItemIndex maps a grid position to an item index, or to -1
 * for a blank. getView builds square cells of itemSize. From the first cell it inflates it keeps
 * the text layout params and weight sum set in XML, so later cells can go back to them after an
 * empty or multi-line title changed the layout.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendelix.eggental.R;

import de.mirorix.application.AppSettings;
import de.mirorix.links.NavMenuItem;
import de.mirorix.views.FontFitTextView;

import java.util.List;

public class NavigationGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<NavMenuItem> items;

    private int columnCount;
    private int blankCellCount;
    private int itemSize;

    /**
     * NaN marks that the XML weight sum has not been read yet.
     */
    private float weightSum = Float.NaN;

    private LinearLayout.LayoutParams textLayoutParams;
    private LinearLayout.LayoutParams fullLayoutParams;

    private int itemBackgroundRes;

    public NavigationGridAdapter(Context context, List<NavMenuItem> items, int columnCount, int itemSize) {
        this.items = items;
        this.columnCount = columnCount;
        this.itemSize = itemSize;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        weightSum = Float.NaN;

        textLayoutParams = null;
        // With height 0 and weight 9, the text view's height comes only from its share of the
        // parent's weight sum.
        fullLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9f); // 9f full weight for textView

        // columnCount must not be zero, as the remainder would throw. Example: 6 items in 4
        // columns leave a remainder of 2, so there are 2 blank cells.
        boolean hasBlankCells = this.items.size() % this.columnCount > 0;
        blankCellCount = hasBlankCells ? columnCount - this.items.size() % this.columnCount : 0;
    }

    public void setItemBackground(int itemBackgroundRes) {
        this.itemBackgroundRes = itemBackgroundRes;
    }

    @Override
    public int getCount() {
        // When blanks exist the count is a multiple of columnCount, so the last columnCount
        // positions are exactly the last row.
        return items.size() + blankCellCount;
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers use getItemIndex to reach the item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navigation_grid_item, parent, false);
            convertView.setClickable(false);

            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) convertView;
            viewHolder.textView = (FontFitTextView) convertView.findViewById(R.id.gridItemTextView);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridItemImageView);

            // save the default text layout params
            if (textLayoutParams == null) {
                // Kept from the first inflated view and shared by all cells, since other cells may
                // later get fullLayoutParams.
                textLayoutParams = (LinearLayout.LayoutParams) viewHolder.textView.getLayoutParams();
            }

            // save the weight sum set via XML
            if (Float.isNaN(weightSum)) {
                weightSum = viewHolder.layout.getWeightSum();
            }

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // either -1 or the actual item index
        final int itemIndex = getItemIndex(position);
        if (itemIndex == -1) { // blank cell
            // INVISIBLE keeps the blank cell's space in the grid.
            viewHolder.layout.setVisibility(View.INVISIBLE);

            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
            viewHolder.layout.setLayoutParams(params);

        } else { // item cell, read from menu item
            final NavMenuItem item = items.get(itemIndex);

            viewHolder.layout.setVisibility(View.VISIBLE);

            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
            viewHolder.layout.setLayoutParams(params);

            viewHolder.layout.setBackgroundResource(itemBackgroundRes);
            viewHolder.imageView.setImageDrawable(item.getIcon());

            final FontFitTextView textView = viewHolder.textView;
            final LinearLayout layout = viewHolder.layout;

            // attach the listener for a two or more lines text item
            viewHolder.textView.setMultilineListener(new FontFitTextView.MultilineListener() {
                @Override
                public void onMultiline() {

                    // With a weight sum of 19 and a text weight of 9, the text takes 9 of 19
                    // parts.
                    layout.setWeightSum(19f);
                    textView.setLayoutParams(fullLayoutParams);

                }
            });

            // apply text size settings from the resource file
            final float maxSizeInPixels = textView.getContext().getResources().getDimension(R.dimen.fontfittextview_max);
            // Each bind starts at the maximum font size from resources, because a reused view may
            // have been shrunk.
            viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSizeInPixels);

            viewHolder.textView.setTextColor(AppSettings.getContentProvider().getTextColor());

            if (item.getTitle() == null || item.getTitle().trim().equals("")) {

                // When there is no title, the text view gets 9 out of 11 of the weight. The old
                // text is cleared here.
                viewHolder.textView.setText("");
                viewHolder.layout.setWeightSum(11f);
                viewHolder.textView.setLayoutParams(fullLayoutParams);

            } else {
                viewHolder.textView.setLayoutParams(textLayoutParams);
                // This restores the XML layout that an earlier empty or multi-line title may have
                // changed on this cell.
                viewHolder.layout.setWeightSum(weightSum);

                // The emptiness check uses getTitle, but the text shown is getOriginalTitle.
                viewHolder.textView.setText(item.getOriginalTitle());
            }
        }

        return convertView;
    }


    protected int getItemIndex(int position) {
        int index = -1; // blank cell

        boolean hasBlankCells = blankCellCount != 0;
        boolean isBottomRow = position >= getCount() - columnCount;

        // Rows above the last, and grids without blanks, map positions to items one to one.
        if (hasBlankCells && isBottomRow) {
            int xPosition = position % columnCount;

            if (blankCellCount % 2 == 0) { // even number of blank cells

                int horizontalOffset = blankCellCount / 2;
                if (xPosition >= horizontalOffset && xPosition <= columnCount - horizontalOffset - 1) {

                    // Example with 4 columns and 6 items: there are 2 blanks and an offset of 1,
                    // so positions 5 and 6 show items 4 and 5, and positions 4 and 7 stay blank.
                    index = position - horizontalOffset;
                }

            } else { // odd number of blank cells

                final int centerX = columnCount / 2;
                int horizontalOffset = blankCellCount / 2;

                if (xPosition >= horizontalOffset && xPosition < centerX) {

                    index = position - horizontalOffset;

                } else if (xPosition > centerX && xPosition <= columnCount - horizontalOffset - 1) {

                    // Example with 5 columns and 7 items: there are 3 blanks, centerX is 2 and the
                    // offset is 1. Position 6 shows item 5, position 8 skips the blank center and
                    // shows item 6, and positions 5, 7 and 9 stay blank.
                    index = position - horizontalOffset - 1;
                }
            }

        } else {
            index = position;
        }

        return index;
    }


    public static class ViewHolder {
        LinearLayout layout;
        FontFitTextView textView;
        ImageView imageView;
    }
}
