/*
 * Marks the app as not on its first start, builds the home screen, and walks the services it
 * started until one targets CompatibilityService. That intent must ask for favourites conversion.
 * The test then runs the service itself and waits until the favourites preferences report the
 * conversion as done.
 */
package de.mirorix.api;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.activities.MainActivity;
import de.mirorix.application.Services;

import static de.mirorix.community.StandInSession.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A start after an older version (not the first start) moves that version's data over: the home
 * screen starts the conversion service, which converts the favourites and marks them done.
 */
@RunWith(RobolectricTestRunner.class)
public class CompatibilityServiceTest {

    @Test
    public void theHomeScreenConvertsAnOlderVersionsFavourites() throws Exception {
        // This flag has to be set before MainActivity is built, because the home screen decides at
        // startup whether to start the conversion.
        Services.getAppPreferences().setVirgin(false);
        Robolectric.buildActivity(MainActivity.class).setup();

        Intent conversion;
        // getNextStartedService consumes started services in order. If none targets
        // CompatibilityService, the loop reaches null and throws on getComponent, which fails the
        // test.
        do {
            conversion = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!CompatibilityService.class.getName().equals(conversion.getComponent().getClassName()));
        assertTrue(conversion.getBooleanExtra("convert_favs", false));

        // Robolectric does not run a started service by itself, so the test creates it and
        // delivers the captured intent with start id 1.
        Robolectric.buildService(CompatibilityService.class, conversion).create().startCommand(0, 1);
        // await polls the converted flag until it turns true, rather than checking it once.
        await(() -> Services.getFavoritesPreferences().isFavoritesConverted());
    }
}
