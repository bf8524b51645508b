/*
 * Static helpers only, shared by the community tests. await is the single way these tests wait for
 * background work; login and call both rely on the session kept by Services.getCommunityManager(),
 * so call needs a prior login to send a valid token.
 */
package de.mirorix.community;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import de.mirorix.application.Services;
import de.mirorix.stubserver.ContentStubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test help for the jobs that run against the content server's stand-in: waiting for the app's
 * background requests, logging in through the app's own login request, and asking the stand-in's
 * REST API what it holds (as another device of the user would).
 */
public final class StandInSession {

    /**
     * Private, so the class is never instantiated.
     */
    private StandInSession() {
    }

    /**
     * Runs the main looper until the condition holds; the requests run on background threads
     * against the stand-in, so this waits up to five seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
        // all; idling lets callbacks posted by the background threads run.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a success reached in the last
        // round still counts.
        assertTrue("condition not reached", condition.call());
    }

    /** Logs in through CommunityTask.signUp, as the login screen does. */
    public static void login(String username, String password) throws Exception {
        // Uses the same task as the login screen, so the session is stored where the app itself
        // keeps it.
        new CommunityTask(null, new CommunityUrls(RuntimeEnvironment.getApplication())).signUp(username, password);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Services.getCommunityManager().isLoggedIn();
            }
        });
    }

    /**
     * A request of the logged-in user to the stand-in, path below /api/ with the session's token
     * appended; the answer's JSON.
     */
    public static JsonObject call(ContentStubServer server, String method, String path, String body) throws Exception {
        String token = Services.getCommunityManager().getToken();
        // The token is added with '&' when the path already has a query; for example,
        // "tours?limit=5" becomes "tours?limit=5&token=" followed by the token.
        URL url = new URL("https://" + server.getHost() + "/api/" + path + (path.contains("?") ? "&" : "?") + "token=" + token);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        // With a null body nothing is written, which suits GET and DELETE.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for an error status, so a refused request ends the test with an
        // exception; the answer must be a JSON object, or getAsJsonObject throws.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
