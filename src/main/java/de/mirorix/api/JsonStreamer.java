package de.mirorix.api;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;

import de.mirorix.helpers.StreamUtils;

/**
 * A helper class to perform JSON read and write operations using a Gson instance's streaming
 * capabilities.
 *
 */
public class JsonStreamer {

    private Gson gson;

    public JsonStreamer() {
        this.gson = new Gson();
    }

    public JsonStreamer (Gson gson) {
        this.gson = gson != null ? gson : new Gson();
    }

    /*
     * Helper methods
     */

    /**
     * Shortcut to create a Gson JSON reader
     *
     * @param is the stream to create a Gson JSON reader from
     * @return a streaming JSON reader
     */
    public static JsonReader createReader (InputStream is) {
        return new JsonReader(StreamUtils.openReader(is));
    }

    /**
     * Shortcut to create a Gson JSON writer
     *
     * @param os the stream to create a Gson JSON writer from
     * @return a streaming JSON writer
     */
    public static JsonWriter createWriter (OutputStream os) {
        return new JsonWriter(StreamUtils.openWriter(os));
    }

    /*
     * Read and write methods
     */

    /**
     * Writes a single object as JSON and closes the writer.
     *
     * @param os the stream to write JSON to
     * @param root the root object to write to the stream
     *
     * @throws IOException if writing fails
     */
    public <T> void write(OutputStream os, T root) throws IOException {
        JsonWriter writer = createWriter(os);
        // Serialized with the runtime class, so subclass fields are written too; a null root would
        // throw.
        gson.toJson(root, root.getClass(), writer);
        writer.flush();
        writer.close();
    }

    /**
     * Read one single object from a stream.
     *
     * @param is the stream to read a single object from
     * @param targetClass the type of object to retrieve from the reader
     * @param ignoreObjectStart whether a leading object start with its first name and a following
     * array start should be skipped
     *
     * @return the object read, or null for a JSON null or an empty stream
     */
    public <T> T read(InputStream is, Type targetClass, boolean ignoreObjectStart) {
        return read (createReader(is), targetClass, ignoreObjectStart);
    }

    /**
     * Read one single object from a JSON reader and close the reader.
     *
     * @param jsonReader the reader to read a single object from
     * @param targetClass the type of object to retrieve from the reader
     * @param ignoreObjectStart whether a leading object start with its first name and a following
     * array start should be skipped
     *
     * @return the object read, or null for a JSON null or an empty stream
     */
    public <T> T read(JsonReader jsonReader, Type targetClass, boolean ignoreObjectStart) {

        try {
            // optionally skip object start marker
            if (ignoreObjectStart && jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                // Skips the first field name so that reading starts at its value, for example
                // {"items":[...]} gives the array.
                jsonReader.nextName();
            }

            // optionally skip array start marker
            if (ignoreObjectStart && jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                jsonReader.beginArray();
            }

            // A value that cannot be parsed throws an IOException, and the error stops the read.
            T item = readValue(jsonReader, targetClass);
            jsonReader.close();
            return item;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Saves a collection to JSON format on an output stream. Reverse method: {@link #readInto(java.io.InputStream, Type, Set, boolean, boolean, Collection)}.
     *
     * @param os the stream to store the items into
     * @param itemCollection the collection to store in JSON format
     *
     * @throws IOException if writing fails
     */
    public <T> void writeAll(OutputStream os, Collection<T> itemCollection)
            throws IOException {

        JsonWriter writer = createWriter(os);

        writer.beginArray();
        for (T item: itemCollection) {
            gson.toJson(item, item.getClass(), writer);
        }
        writer.endArray();

        writer.flush();
        writer.close();
    }

    /**
     * Reads a JSON-based object stream into the given collection. This will clear the collection's
     * previous content.
     *
     * @param is the stream to read the JSON data from
     * @param targetClass the type of the objects to read
     * @param included an index filter to limit the loading to certain interesting objects (or null
     * to read all)
     * @param ignoreObjectStart whether a leading object start with its first name should be skipped
     * @param resultCollection the collection to read objects into
     */
    public <T> void readInto(InputStream is, Type targetClass, Set<Integer> included,
            boolean ignoreObjectStart, boolean skipSubArray, Collection<T> resultCollection) {

        if (resultCollection == null) {
            throw new IllegalArgumentException("resulting collection can't be null");
        }

        JsonReader jsonReader = createReader(is);
        readInto(jsonReader, targetClass, included, ignoreObjectStart, skipSubArray, resultCollection);
    }

    /**
     * Reads a JSON-based object stream (possibly containing multiple JSON arrays) into the given
     * collection.
     *
     * @param jsonReader a JSON reader to extract the data from
     * @param targetClass the type of the objects to read from this reader
     * @param included an index filter to limit the loading to certain interesting objects (or null
     * to read all)
     * @param ignoreObjectStart whether a leading object start with its first name should be skipped
     * @param skipSubArray whether a name following an array should be skipped
     * @param resultCollection the (already existing) collection to read objects into
     */
    public <T> void readInto(JsonReader jsonReader, Type targetClass, Set<Integer> included,
            boolean ignoreObjectStart, boolean skipSubArray, Collection<T> resultCollection) {

        if (resultCollection == null) {
            throw new IllegalArgumentException("resulting collection can't be null");
        }

        // start with a clean collection
        resultCollection.clear();

        try {
            // optionally skip object start marker
            if (ignoreObjectStart && jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                jsonReader.nextName();
            }

            // The counter runs across all consecutive arrays, so index filters in included refer
            // to positions across the whole stream, not within each array.
            int count = 0;
            while (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {

                jsonReader.beginArray();

                while (jsonReader.hasNext()) {

                    if (included == null || included.contains(count)) {
                        T item = readValue(jsonReader, targetClass);
                        if (item != null) {
                            resultCollection.add(item);
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                    ++count;
                }
                jsonReader.endArray();

                // Lets arrays that are named fields of the same object be read one after another.
                if (skipSubArray && jsonReader.peek() == JsonToken.NAME) {
                    jsonReader.nextName();
                }
            }

            jsonReader.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private <T> T readValue (JsonReader jsonReader, Type targetClass) throws IOException {
        T item = null;
        try {
            // the reader may be left mid-value on errors, so they are passed on
            item = gson.fromJson(jsonReader, targetClass);
        } catch (JsonIOException e) {
            // the underlying read failed
            throw new IOException(e);
        }
        catch (JsonSyntaxException e) {
            // some object could not be parsed correctly
            throw new IOException(e);
        }
        return item;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
