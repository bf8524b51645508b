/*
 * Shows a row of equally weighted text tabs inflated from a layout, each selectable by click. In
 * single-select mode (the default) a click deselects every other tab; in multi-select mode a click
 * toggles the tab. Selection lives in each child's selected state, which getSelectedTabIndices
 * reads back and onSaveInstanceState stores in a Bundle. setMultiSelect needs to come before
 * setElements, since setElements selects the first tab only in single-select mode. Clicks and
 * setAllSelected notify the listener; selectTab and state restore do not.
 */
package de.mirorix.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * this view contains a horizontal line, with a list of tabs that are displayed
 * as selected or not
 * 
 */
public class TabSelectionView extends LinearLayout {

	public interface OnSelectionChangedListener {
		public void onSelectionChanged();
	}

	private Context context;

	private boolean multiSelect;

	private OnSelectionChangedListener listener;

	public TabSelectionView(final Context context) {
		super(context);
		init(context);
	}

	public TabSelectionView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setMultiSelect(final boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setAllSelected(final boolean selected) {
		// Does nothing in single-select mode, so the one selected tab stays as it is.
		if (multiSelect) {
			for (int i = 0; i < this.getChildCount(); i++) {
				setTabSelected(i, selected);
			}

			notifyListener();
		}
	}

	public void setSelectionChangedListener(final OnSelectionChangedListener listener) {
		this.listener = listener;
	}

	public void setElements(final Vector<String> elements) {
		this.removeAllViews();
		// The weight sum equals the tab count and each tab gets weight 1 with width 0, so three
		// elements give each tab a third of the width.
		this.setWeightSum(elements.size());

		for (int i = 0; i < elements.size(); i++) {

			// inflate a tab from layout and get its textview
			final TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.tab_selection_item, this, false)
					.findViewById(R.id.tab_selection_item_text_view);

			// assign layout params
			tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			// Labels are upper-cased using the default locale.
			tv.setText(elements.get(i).toUpperCase(Locale.getDefault()));

			tv.setOnClickListener(createClickListener());
			addView(tv);
		}

		// In single-select mode the first tab starts selected; an empty vector leaves nothing
		// selected, because selectTab ignores index 0 when there are no children.
		if (!multiSelect) {
			this.selectTab(0);
		}
	}

	public void selectTab(final int index) {
		// Out-of-range indices are ignored without error.
		if ((index >= 0) && (index < this.getChildCount())) {

			if (!multiSelect) {
				// deselect all tabs
				for (int i = 0; i < this.getChildCount(); i++) {
					setTabSelected(i, false);
				}
			}

			// select the given tab
			setTabSelected(index, true);

		}
	}

	/**
	 * Indices come back in ascending child order; an empty list means no tab is selected.
	 */
	public ArrayList<Integer> getSelectedTabIndices() {
		final ArrayList<Integer> retVal = new ArrayList<Integer>();

		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i).isSelected()) {
				retVal.add(i);
			}
		}

		return retVal;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Bundle bundleRet = new Bundle();
		bundleRet.putParcelable("instanceState", super.onSaveInstanceState());
		bundleRet.putIntegerArrayList("selectedTabIndices", getSelectedTabIndices());

		return bundleRet;
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		Parcelable returnState = state;

		// A state that is not a Bundle goes to the superclass unchanged. Otherwise the saved
		// selection is reapplied through selectTab and the wrapped superclass state is unwrapped.
		if (returnState instanceof Bundle) {
			final Bundle bundle = (Bundle) returnState;

			final ArrayList<Integer> selectedTabIndices = bundle.getIntegerArrayList("selectedTabIndices");

			if (selectedTabIndices != null) {
				for (int i = 0; i < selectedTabIndices.size(); i++) {
					selectTab(selectedTabIndices.get(i));
				}
			}

			returnState = bundle.getParcelable("instanceState");
		}

		super.onRestoreInstanceState(returnState);
	}

	private void setTabSelected(final int index, final boolean selected) {
		// Replaces the tab's click listener with a newly created one around the selection change.
		this.getChildAt(index).setOnClickListener(null);
		this.getChildAt(index).setSelected(selected);
		this.getChildAt(index).setOnClickListener(createClickListener());
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	private View.OnClickListener createClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				if (!multiSelect) {
					// we do not allow multiselect, deselect all first
					for (int i = 0; i < TabSelectionView.this.getChildCount(); i++) {
						TabSelectionView.this.getChildAt(i).setSelected(false);
					}
				}

				// select tab (or toggle if in multiselect mode)
				v.setSelected(!multiSelect || !v.isSelected());

				// Notifies on every click, including a click on a tab that is already selected in
				// single-select mode.
				notifyListener();
			}
		};
	}

	private void init(final Context context) {
		// inflate the view layout without attaching it
		LayoutInflater.from(context).inflate(R.layout.tab_selection_view, this, false);
		// Kept for inflating the tabs in setElements.
		this.context = context;

		this.multiSelect = false;
	}
}
