/*
 * Lays children out in wrapped rows. onMeasure packs visible children into rows that fit the inner
 * width, storing each row's content width in rowWidths and summing row heights; onLayout repeats
 * the same wrapping to place them, from the left, optionally centering each row, or from the right
 * edge for right, end, or start-in-RTL gravity. maxLines caps the rows, and children past the cap
 * are not laid out. onLayout reads width and rowWidths, so it depends on a preceding onMeasure.
 */
package com.zendelix.framework.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zendelix.framework.AppResources;
import com.zendelix.framework.util.DisplayUtils;

import java.util.ArrayList;

public class TagCloudView extends ViewGroup {

	/**
	 * Measured width from the last onMeasure, used by startX, endX and centerOffset.
	 */
	private int width;
	private int gravity;
	/**
	 * -1 means no row limit.
	 */
	private int maxLines;
	private int screenWidth;

	private int rowPadding;
	private int columnPadding;

	/**
	 * Content width of each row from the last measure, indexed by row, without padding.
	 */
	private ArrayList<Integer> rowWidths;

	public TagCloudView(Context context) {
		super(context);
		initScreen(context);
	}

	public TagCloudView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	/**
	 * Compared with ==, so combined values such as CENTER plus a vertical flag fall to the default
	 * path.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * Takes dp and converts to pixels, while the XML attributes are read as pixels already.
	 */
	public void setRowPadding(float padding) {
		this.rowPadding = DisplayUtils.dpToPxRounded(getContext(), padding);
	}

	public void setColumnPadding(float padding) {
		this.columnPadding = DisplayUtils.dpToPxRounded(getContext(), padding);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		initScreen(context);

		TypedArray attributes = getContext().obtainStyledAttributes(attrs,
				new int[]{android.R.attr.gravity, android.R.attr.maxLines});

		gravity = attributes.getInteger(0, Gravity.NO_GRAVITY);
		maxLines = attributes.getInteger(1, -1);
		attributes.recycle();

		attributes = getContext().obtainStyledAttributes(attrs, AppResources.TagCloudAttrs.TagCloud);
		rowPadding = attributes.getDimensionPixelSize(AppResources.TagCloudAttrs.TagCloud_rowPadding, 0);
		columnPadding = attributes.getDimensionPixelSize(AppResources.TagCloudAttrs.TagCloud_columnPadding, 0);
		attributes.recycle();
	}

	private void initScreen(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		rowWidths = new ArrayList<>();
		gravity = Gravity.NO_GRAVITY;
		maxLines = -1;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		boolean reversed = false;
		boolean isRTL = getResources().getBoolean(AppResources.BoolRes.is_right_to_left);

		// Right or end aligned rows are filled starting at the right edge
		if (gravity == Gravity.RIGHT ||
				(isRTL && (gravity == Gravity.NO_GRAVITY || gravity == Gravity.START)) ||
				(!isRTL && gravity == Gravity.END)) {
			reversed = true;
		}

		if (reversed) {
			// Coordinates are local: max is the right inner edge, and x moves leftwards from it.
			int max = r - getPaddingRight() - l;
			int min = getPaddingLeft();
			int lineNo = 1;
			int y = getPaddingTop();
			int x = max;
			int rowHeight = 0;

			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);

				if (child.getVisibility() == View.GONE) {
					continue;
				}

				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				// The gap goes only between children, never before a row's first child while x is
				// still at max.
				if (x < max) {
					x -= columnPadding;
				}

				// lineNo starts at 1 here and 0 in the other path, hence > versus >=; with
				// maxLines 2 both stop at the third row.
				if (x - childWidth < min) {
					lineNo++;
					if (maxLines > -1 && lineNo > maxLines) {
						return;
					}

					// Advances by the tallest child of the previous row.
					y += rowHeight + rowPadding;
					rowHeight = 0;
					x = max;
				}

				child.layout(x - childWidth, y, x, y + childHeight);
				rowHeight = Math.max(rowHeight, childHeight);
				x -= childWidth;
			}
		} else {
			int lineNo = 0;
			int x = startX(lineNo);
			int max = endX(lineNo);
			int y = getPaddingTop();
			int firstOfRow = x;
			int rowHeight = 0;

			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);

				if (child.getVisibility() == View.GONE) {
					continue;
				}

				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				int childLeft = x;

				if (childLeft > firstOfRow) {
					childLeft += columnPadding;
				}

				if (childLeft + childWidth > max) {
					lineNo++;
					if (maxLines > -1 && lineNo >= maxLines) {
						return;
					}

					childLeft = startX(lineNo);
					max = endX(lineNo);
					y += rowHeight + rowPadding;
					rowHeight = 0;
					firstOfRow = childLeft;
				}

				child.layout(childLeft, y, childLeft + childWidth, y + childHeight);
				rowHeight = Math.max(rowHeight, childHeight);
				x = childLeft + childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = getChildCount();

		rowWidths.clear();
		rowWidths.add(0);

		int widthFromParent = MeasureSpec.getSize(widthMeasureSpec);

		// No gap before a row's first child; columnPadding after it.
		int gap = 0;
		width = resolveWidth(widthFromParent);
		int rowHeight = 0;
		int height = 0;
		int lineNo = 0;
		int intrinsicWidth = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() == View.GONE) {
				continue;
			}

			try {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			} catch (Exception e) {
				// For some reason, the layout params for this child is not an MarginLayoutParams.
				// Fall back to measureChild without margins then.
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			intrinsicWidth = Math.max(intrinsicWidth, childWidth);

			// Example: inner width 300, columnPadding 8, two 100px children make 208; a third
			// needs 316, so it wraps.
			if (rowWidths.get(lineNo) + gap + childWidth <= width - getPaddingLeft() - getPaddingRight()) {
				rowWidths.set(lineNo, rowWidths.get(lineNo) + gap + childWidth);
				rowHeight = Math.max(rowHeight, childHeight);
				gap = this.columnPadding;
			} else {
				// gap stays columnPadding on wrap, since the new row already holds this child.
				lineNo++;
				// Stops at the same row count as onLayout, so skipped children add no height.
				if (maxLines > -1 && lineNo >= maxLines) {
					break;
				}

				// The wrapping child starts the new row, and its height starts the new rowHeight.
				rowWidths.add(childWidth);
				height += rowPadding + rowHeight;
				rowHeight = childHeight;
			}
		}

		// WRAP_CONTENT gives the widest row plus padding.
		if (this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			for (int rowWidth : rowWidths) {
				intrinsicWidth = Math.max(intrinsicWidth, rowWidth);
			}
			width = intrinsicWidth + getPaddingLeft() + getPaddingRight();
		}

		// Adds the last row's height, which the loop only adds on a wrap.
		height += rowHeight;
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	/**
	 * An exact width wins and MATCH_PARENT takes the parent's spec size; WRAP_CONTENT or missing
	 * params use the screen width as the wrap limit, which onMeasure narrows afterwards for
	 * WRAP_CONTENT.
	 */
	private int resolveWidth(int parentWidth) {
		if (getLayoutParams() != null) {
			if (getLayoutParams().width > 0) {
				parentWidth = getLayoutParams().width;
			} else if (getLayoutParams().width == LayoutParams.FILL_PARENT) {
				return parentWidth;
			} else {
				parentWidth = screenWidth;
			}
		} else {
			parentWidth = screenWidth;
		}

		return parentWidth;
	}

	private int startX(int line) {
		return gravity == Gravity.CENTER ? centerOffset(line) : getPaddingLeft();
	}

	private int endX(int line) {
		// Mirrors centerOffset, so a 208px row in a 300px view spans 46 to 254.
		return gravity == Gravity.CENTER ? width - centerOffset(line) : width - getPaddingRight();
	}

	/**
	 * Half the spare width, rounded: width 300 and row 208 give (300 - 208 - 1) / 2 = 45.5,
	 * rounded to 46. Rows beyond the recorded list get 0.
	 */
	private int centerOffset(int line) {
		return line < rowWidths.size()
				? Math.max(Math.round((width - rowWidths.get(line) - 1) / 2f), 0)
				: 0;
	}

}
