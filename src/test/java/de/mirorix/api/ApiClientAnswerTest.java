/*
 * Builds a comment from JSON whose relatedData names an object id, passes it to
 * ContentManager.resolveComments and checks the returned set. A known id gives one comment with
 * its related object filled in, and an unknown id gives an empty set. ContentStubServer is started
 * once before both tests and stopped after them, so both tests read the same served data.
 */
package de.mirorix.api;

import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import de.mirorix.objects.Comment;
import de.mirorix.stubserver.ContentStubServer;

import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Answers of the content API reach ApiClient's callers: a comment whose related object the API
 * describes keeps it, a comment whose object the API doesn't know is dropped
 * (ContentManager.resolveComments' error path). The answers come from the content server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ApiClientAnswerTest {

    /**
     * Static because JUnit's class-level setup and teardown methods are static and must reach it.
     */
    private static ContentStubServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = ContentStubServer.start(0);
        server.trustInThisJvm();
        server.routeHostsHere();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    private static Set<Comment> resolve(String objectId) {
        // Gson fills only id and relatedData. objectId is pasted into the JSON text as it is, so
        // it must not contain a quote.
        Comment comment = new Gson().fromJson("{\"id\":\"c1\",\"relatedData\":\"" + objectId + "\"}", Comment.class);
        // The input is a singleton set, so the result's size of 0 or 1 tells whether the comment
        // survived resolution.
        return ContentManager.getInstance(RuntimeEnvironment.getApplication()).resolveComments(Collections.singleton(comment));
    }

    @Test
    public void commentKeepsTheObjectTheApiDescribes() {
        Set<Comment> resolved = resolve("1002");

        assertEquals(1, resolved.size());
        // The related object is read from the comment that came back, not from the one passed in.
        assertEquals("Über die Scharte zum Latschenkopf", resolved.iterator().next().getRelatedOoi().getTitle());
    }

    @Test
    public void unknownObjectDropsTheComment() {
        assertTrue(resolve("999999").isEmpty());
    }
}
