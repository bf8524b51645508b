/*
 * Finds the conditions entry among the navigation items, taps its cell in the home grid and checks
 * which tab the started list is told to open. The grid's cells follow the order of the menu's
 * children, which is why the entry's index in that list selects its cell.
 */
package de.mirorix.community;

import android.content.Intent;
import android.widget.GridLayout;

import com.zendelix.eggental.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.activities.MainActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.links.NavMenuItem;
import de.mirorix.helpers.SortOrder;

import java.util.concurrent.Callable;

import static de.mirorix.community.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home grid's "Aktuelle Bedingungen" entry (menu://conditions) opens the list of the current
 * conditions, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionsMenuTest {

    @Test
    public void theConditionsEntryOpensTheConditionListByDate() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavMenuItem menu = AppSettings.getNavigationItems();
        NavMenuItem conditions = menu.findChildByUri("menu://conditions");
        // The entry's title must equal the app's own string resource, so the match does not depend
        // on the title text as written in the settings.
        assertEquals(main.getString(R.string.Aktuelle_Bedingungen), conditions.getOriginalTitle());

        ((GridLayout) main.findViewById(R.id.navigation_vertical_grid)).getChildAt(menu.getChildren().indexOf(conditions)).performClick();

        // The activity start may be posted after the click, so the main looper is idled until an
        // intent shows up.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent list = shadowOf(main).getNextStartedActivity();
        // The tab is passed by the SortOrder constant's name, so CONDITION_DATE must reach the
        // list as its exact name.
        assertEquals(SortOrder.CONDITION_DATE.name(), list.getStringExtra("startTabKey"));
    }
}
