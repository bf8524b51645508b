/*
 * Lets the user pick one child of a navigation menu item. A click builds a single-choice dialog
 * from the children's titles with the current index preselected. Picking an entry dismisses the
 * dialog and routes the index through setSelectedItemIndex, which stores it and reports index and
 * child to the listener. Until a menu is set, clicks do nothing.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import de.mirorix.links.NavMenuItem;

/**
 * An icon button that offers the children of a navigation menu in a single-choice list when
 * clicked and reports the chosen one to its listener.
 */
public class SelectionButton2 extends ADACIconButton {

	public interface OnSelectionListener {

		void onSelectionChanged(int position, NavMenuItem selectedItem);
	}

	private NavMenuItem navigationMenu;
	/**
	 * -1 means nothing is selected; it is passed to the dialog as is, where it preselects no row.
	 */
	private int selectedItemIndex = -1;
	private OnSelectionListener selectionListener;

	public SelectionButton2(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelection();
			}
		});
	}

	public void setNavigationMenu(NavMenuItem menu) {
		this.navigationMenu = menu;
	}

	public void setSelectionListener(OnSelectionListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * Selects the item at index and tells the listener.
	 */
	public void setSelectedItemIndex(int index) {
		// The index is stored even when it is out of range or no menu or listener is set; it is
		// reported only when valid with both present, and setting the same index again reports
		// again.
		this.selectedItemIndex = index;
		if (navigationMenu != null && index >= 0 && index < navigationMenu.getChildCount() && selectionListener != null) {
			selectionListener.onSelectionChanged(index, navigationMenu.getChild(index));
		}
	}

	public int getSelectedItemIndex() {
		return selectedItemIndex;
	}

	private void showSelection() {
		if (navigationMenu == null) {
			return;
		}
		// Titles are read at click time, so children changed after setNavigationMenu show up in
		// the next dialog.
		CharSequence[] titles = new CharSequence[navigationMenu.getChildCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = navigationMenu.getChild(i).getTitle();
		}
		new AlertDialog.Builder(getContext())
				.setTitle(navigationMenu.getTitle())
				.setSingleChoiceItems(titles, selectedItemIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes on the first tap, and a row that was already selected
						// is still reported.
						dialog.dismiss();
						setSelectedItemIndex(which);
					}
				}).show();
	}
}
