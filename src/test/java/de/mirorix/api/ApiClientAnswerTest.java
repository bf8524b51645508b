package de.mirorix.api;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.objects.Comment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Answers of the content API reach ApiClient's callers: a comment whose related object the API
 * describes keeps it, a comment whose object only comes back as a broken answer is dropped
 * (ContentManager.resolveComments' error path). The answers come from a URL handler of the test,
 * no request leaves the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientAnswerTest {

    private static volatile String answer;

    @BeforeClass
    public static void answerHttpsFromTheTest() {
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }

                    @Override
                    public int getResponseCode() {
                        return 200;
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        });
    }

    private static Set<Comment> resolve(String objectId) {
        Comment comment = new Gson().fromJson("{\"id\":\"c1\",\"relatedData\":\"" + objectId + "\"}", Comment.class);
        return ContentManager.getInstance(RuntimeEnvironment.getApplication()).resolveComments(Collections.singleton(comment));
    }

    @Test
    public void commentKeepsTheObjectTheApiDescribes() {
        answer = "{\"result\":[{\"id\":\"42\",\"frontendtype\":\"poi\",\"title\":\"Alm\"}]}";

        Set<Comment> resolved = resolve("42");

        assertEquals(1, resolved.size());
        assertEquals("Alm", resolved.iterator().next().getRelatedOoi().getTitle());
    }

    @Test
    public void brokenAnswerDropsTheComment() {
        answer = "{\"result\":[{\"id\":\"43\",\"frontendtype\":";

        assertTrue(resolve("43").isEmpty());
    }
}
