/*
 * Persists objects and collections as JSON in the app's private files, making a parser from the
 * given sync options on each call. Store methods write the named file in private mode. Load
 * methods first check existence with exists, so a missing file gives null or leaves the caller's
 * collection untouched rather than throwing.
 */
package de.mirorix.api;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;

/**
 * Stores and loads objects in the app's internal files.
 *
 */
public class FileStorage extends ParsingDataProvider {

    private Context context;

    public FileStorage (Context context) {
        this.context = context;
    }

    @Override
    public synchronized <T> void storeObject (String resourceId, T itemToStore, SyncOptions options) throws IOException {
        JsonStreamer parser = createParser(options);
        // Opening in private mode replaces any earlier file of the same name instead of appending
        // to it.
        parser.write(context.openFileOutput(resourceId, Context.MODE_PRIVATE), itemToStore);
    }

    @Override
    public synchronized <T> T loadObject(String resource, Type type, SyncOptions options) {

        T item = null;
        try {
            if (exists(resource)) {
                JsonStreamer parser = createParser(options);
                // The enabled option is passed as the ignoreObjectStart flag, so a leading object,
                // its first name and an array start are skipped before one value is read.
                item = parser.read(context.openFileInput(resource), type, options.isEnabled());
            }
        } catch (FileNotFoundException e) {
            // The file can still vanish between the existence check and opening. The checked
            // exception then propagates unchanged without being declared.
            throw sneakyThrow(e);
        }
        return item;
    }

    /**
     * Checks whether a file with the given name exists in the app's files directory.
     *
     * @param filePath the file name to check
     *
     * @return true, if such a file exists; false, otherwise
     */
    public boolean exists(String filePath) {
        File file = new File(context.getFilesDir(), filePath);
        return file.exists();
    }

    @Override
    public <T> void storeCollection(String resourceId, Collection<T> bookmarks, SyncOptions options)
            throws IOException {

        JsonStreamer parser = createParser(options);
        parser.writeAll(context.openFileOutput(resourceId, Context.MODE_PRIVATE), bookmarks);
    }

    @Override
    public <T> void loadCollectionObject(String resource, Type type, Set<Integer> includedIndices,
            Collection<T> bookmarks, SyncOptions options) throws FileNotFoundException {

        if (exists(resource)) {
            JsonStreamer parser = createParser(options);
            // The verbose option is passed as skipSubArray, so a name following each array is
            // skipped and the next array is read too.
            parser.readInto(context.openFileInput(resource), type, includedIndices, options.isEnabled(), options.isVerbose(), bookmarks);
        }
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public String getName() {
        return "IFSProvider";
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The generic cast is unchecked at runtime, so the original exception is thrown as is. The
        // return type only lets callers write throw.
        throw (E) thrown;
    }
}
