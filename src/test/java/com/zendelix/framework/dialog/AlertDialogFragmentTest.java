/*
 * Drives AlertDialogFragment inside a Robolectric activity. Each test builds a fragment, shows it
 * through a ShowTarget backed by the activity's fragment manager, acts on the resulting
 * AlertDialog, and then reads what the shared handler recorded. requestCode, action and data hold
 * the last result, so asserting on them checks both that the handler ran and what it received.
 * canShow lets a test make the target refuse.
 */
package com.zendelix.framework.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.zendelix.framework.menutree.MenuTree;

import de.mirorix.share.PdfLayoutOptions.MapScale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {

	private AppCompatActivity activity;
	/**
	 * Read by the target on every show; a test sets it to false before showing to make the target
	 * refuse.
	 */
	private boolean canShow = true;

	/**
	 * Stay -1 and null until the handler runs, so a test that never gets a result sees them
	 * unchanged.
	 */
	private int requestCode = -1;
	private DialogResults.ButtonAction action;
	private Intent data;

	private final AlertDialogFragment.AlertDialogHandler handler = new AlertDialogFragment.AlertDialogHandler() {
		@Override
		public boolean onDialogResult(int code, DialogResults.ButtonAction buttonAction, Intent result) {
			requestCode = code;
			action = buttonAction;
			data = result;
			return true;
		}
	};

	private final AlertDialogFragment.ShowTarget target = new AlertDialogFragment.ShowTarget() {
		@Override
		public boolean canShow() {
			return canShow;
		}

		@Override
		public FragmentManager getFragmentManager() {
			return activity.getSupportFragmentManager();
		}
	};

	@Before
	public void setUp() {
		// setup takes the activity through create, start and resume, so its fragment manager can
		// commit the dialog fragment.
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	private AlertDialog show(AlertDialogFragment fragment, int code) {
		assertTrue(fragment.show(target, code, handler));
		// Runs any queued fragment transaction now, so the dialog exists before it is returned.
		activity.getSupportFragmentManager().executePendingTransactions();
		return (AlertDialog) fragment.getDialog();
	}

	@Test
	public void positiveButtonReportsRequestCodeAndCheckboxToTheHandler() {
		AlertDialogFragment fragment = AlertDialogFragment.newBuilder()
				.setTitle("Update")
				.setMessage("A new version is available")
				.setShowCheckbox(true)
				.setPositiveButton("Update now")
				.setNegativeButton(android.R.string.cancel)
				.create();
		AlertDialog dialog = show(fragment, 7);

		// Found by type in the dialog's view tree, taking the first CheckBox found.
		CheckBox checkBox = findCheckBox(dialog);
		checkBox.setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains queued main-thread work, so any posted result has reached the handler before the
		// asserts.
		ShadowLooper.idleMainLooper();

		assertEquals(7, requestCode);
		assertEquals(DialogResults.ButtonAction.POSITIVE, action);
		assertTrue(DialogResults.isCheckboxChecked(data));
	}

	@Test
	public void choosingAnItemReportsItsIdAndClosesWhenAsked() {
		// Map-scale items with SCALE_1_25000 as the preselected entry.
		MenuTree scales = MapScale.buildPickerItems(1000, MapScale.SCALE_1_25000);
		// Built with create(true); the last assert expects this fragment to be removed after an
		// item pick.
		AlertDialogFragment fragment = AlertDialogFragment.newBuilder()
				.setItems(scales)
				.setSingleChoice(true)
				.create(true);
		AlertDialog dialog = show(fragment, 0);

		// Clicks the second row; the queued work and transactions are run so that both the result
		// and the fragment's removal happen before the asserts.
		shadowOf(dialog.getListView()).performItemClick(1);
		ShadowLooper.idleMainLooper();
		activity.getSupportFragmentManager().executePendingTransactions();

		assertEquals(DialogResults.ButtonAction.ITEM_SELECTED, action);
		// getSelectedIndex returns the item's id, not its row position, as the comparison with
		// getChild(1).getId() shows.
		assertEquals(scales.getChild(1).getId(), DialogResults.getSelectedIndex(data));
		assertEquals(scales.getChild(1).getTitle(), DialogResults.getSelectedItem(data).getTitle());
		assertFalse(fragment.isAdded());
	}

	@Test
	public void aTargetThatCannotShowGetsNoDialog() {
		canShow = false;
		AlertDialogFragment fragment = AlertDialogFragment.newBuilder().setMessage("x").create();

		// show reports the refusal by returning false, and no dialog exists even after pending
		// transactions run.
		assertFalse(fragment.show(target, 1, handler));
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNull(fragment.getDialog());
	}

	private static CheckBox findCheckBox(AlertDialog dialog) {
		return findCheckBox(dialog.getWindow().getDecorView());
	}

	/**
	 * Searches depth-first in child order and returns null when the tree holds no CheckBox.
	 */
	private static CheckBox findCheckBox(android.view.View view) {
		if (view instanceof CheckBox) {
			return (CheckBox) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				CheckBox found = findCheckBox(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
