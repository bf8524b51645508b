/*
 * Saves login data through LoginState, builds the home screen, and waits until the community
 * manager reports a login against ContentStubServer. A new server is started before each test and
 * stopped after it.
 */
package de.mirorix.community;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import de.mirorix.activities.MainActivity;
import de.mirorix.application.Services;
import de.mirorix.model.Waypoint;
import de.mirorix.stubserver.ContentStubServer;

import static de.mirorix.community.StandInSession.await;

/**
 * Login data kept from an earlier session ("Logindaten merken") logs the user in silently when the
 * app starts on its home screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AutoLoginTest {

    private ContentStubServer server;

    @Before
    public void startStandIn() throws Exception {
        server = ContentStubServer.start(0);
        server.trustInThisJvm();
        server.routeHostsHere();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    @Test
    public void keptLoginDataLogsInWhenTheAppStarts() throws Exception {
        Waypoint kept = new Waypoint();
        kept.setLabel("anna.berger@example.org");
        kept.setNote("Latemar-2026");
        // The data must be saved before MainActivity is built, because the login is expected to
        // happen when that screen starts.
        new LoginState().saveLoginData(kept);

        Robolectric.buildActivity(MainActivity.class).setup();

        // await polls isLoggedIn until it turns true instead of checking once.
        await(() -> Services.getCommunityManager().isLoggedIn());
    }
}
