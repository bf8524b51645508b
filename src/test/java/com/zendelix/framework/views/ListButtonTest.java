/*
 * Checks ListButton selection. In a group the buttons act like radio buttons, with one checked at
 * a time and only user clicks reported. A plain button ignores clicks, and Multiple mode toggles
 * on each click.
 */
package com.zendelix.framework.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListButtonTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void groupKeepsOneCheckedAndReportsOnlyClicks() {
		ListButton network = new ListButton(context);
		ListButton shortWay = new ListButton(context);
		ListButton fastWay = new ListButton(context);
		ListButton.ListButtonGroup group = new ListButton.ListButtonGroup(network, shortWay, fastWay);
		final List<ListButton> selected = new ArrayList<>();
		group.setSelectionListener(new ListButton.ListButtonGroup.SelectionListener() {
			@Override
			public void onButtonSelected(ListButton button) {
				selected.add(button);
			}
		});
		// Checked from code, not by a click, so the listener is not called; the single entry in
		// selected later confirms this.
		network.setChecked(true);

		shortWay.performClick();
		// The second click on the already checked button neither unchecks it nor reports again, so
		// selected holds one entry.
		shortWay.performClick();

		assertFalse(network.isChecked());
		assertTrue(shortWay.isChecked());
		assertEquals(1, selected.size());
		assertSame(shortWay, selected.get(0));

		// getButton takes the constructor's order, so index 2 is fastWay; checking it from code
		// unchecks shortWay without a listener call, and index 3, past the end, gives null.
		group.getButton(2).setChecked(true);
		assertFalse(shortWay.isChecked());
		assertEquals(1, selected.size());
		assertNull(group.getButton(3));
	}

	@Test
	public void multipleModeTogglesAndPlainButtonStaysUnchecked() {
		ListButton roundTour = new ListButton(context);
		roundTour.setSelectionMode(ListButton.SelectionMode.Multiple);
		roundTour.performClick();
		assertTrue(roundTour.isChecked());
		roundTour.performClick();
		assertFalse(roundTour.isChecked());

		ListButton plain = new ListButton(context);
		plain.performClick();
		assertFalse(plain.isChecked());
	}
}
