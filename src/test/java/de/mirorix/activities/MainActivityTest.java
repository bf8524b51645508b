/*
 * Starts MainActivity under Robolectric and checks its home grid against AppSettings' navigation
 * items. It also checks what a visited menu item starts: the imprint's submenu, a mail for
 * feedback, and nothing for an unknown URI scheme. Started intents are read with
 * ToolsMenu.awaitStartedActivity, which the last test expects to return null when nothing started.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zendelix.eggental.R;

import de.mirorix.application.AppSettings;
import de.mirorix.links.NavMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static de.mirorix.tools.ToolsMenu.awaitStartedActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsToTheHomeGridWithTheMenuEntries() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		NavMenuItem menu = AppSettings.getNavigationItems();
		GridLayout grid = activity.findViewById(R.id.navigation_vertical_grid);
		int shown = 0;
		// Only visible cells are counted and compared with the menu's number of children.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown++;
			}
		}
		assertEquals(menu.getChildCount(), shown);
		assertEquals(menu.getChild(0).getOriginalTitle(), ((TextView) grid.getChildAt(0).findViewById(R.id.gridItemTextView)).getText().toString());
	}

	@Test
	public void aTapOnTheImprintOpensItsSubmenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridLayout grid = activity.findViewById(R.id.navigation_vertical_grid);
		NavMenuItem menu = AppSettings.getNavigationItems();
		// The grid index is taken from the child's index in the menu, so the grid must lay out its
		// cells in menu order.
		int index = menu.getChildren().indexOf(menu.findChildByUri("menu://impressum"));

		grid.getChildAt(index).performClick();

		Intent started = awaitStartedActivity(activity);
		assertNotNull(started);
		assertEquals(SubmenuNavigationActivity.class.getName(), started.getComponent().getClassName());
		// The extra defaults to false, so true here means the imprint entry set it.
		assertEquals(true, started.getBooleanExtra("showVersionInfo", false));
	}

	@Test
	public void theFeedbackEntryWritesAMail() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.visit(new NavMenuItem("Feedback", "menu://feedback"));

		Intent mail = awaitStartedActivity(activity);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// message/rfc822 is the MIME type of a mail message.
		assertEquals("message/rfc822", mail.getType());
	}

	@Test
	public void aUriNoHandlerKnowsOpensNothing() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.visit(new NavMenuItem("Nowhere", "nowhere://at/all"));

		assertNull(awaitStartedActivity(activity));
	}
}
