/*
 * Stores and loads detailed objects as JSON files whose names end with a cache key (the content
 * language by default), a dash and the object id. Saving writes into the internal ooi directory
 * and then deletes the other files for the same id and key. Loading first recovers a typed Ooi
 * from the file names, then reads the exact file from internal storage, falling back to the
 * offline directory from StorageUtils. Every file access runs inside a per-name monitor from
 * getFileLock, and each such call is followed by releaseFileLock so the reference count drops back
 * and the entry is removed.
 */
package de.mirorix.api;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.mirorix.application.AppDirectories;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.DetailedOoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.saveoffline.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailedOoiCache
{
    /**
     * Monitors are keyed by bare file name, not full path, so equally named files in the internal
     * and offline directories share one lock.
     */
    private static final Map<String, Object> locks = new HashMap<String, Object>();
    /**
     * Counts the outstanding getFileLock calls per name; like locks, it is only touched while
     * synchronized on locks.
     */
    private static final Map<String, Integer> lockCounts = new HashMap<String, Integer>();

    public static boolean isSaved(String id)
    {
        // True when a cached or offline file name ends with the current key and this id and starts
        // with a known type name.
        return findOoi(id, getCacheKey()) != null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends DetailedOoi> T loadDetailedOoi(final Ooi obj)
    {
        return (T) readDetailed(obj, getCacheKey());
    }

    @SuppressWarnings("unchecked")
    public static <T extends DetailedOoi> T loadDetailed(final String id)
    {
        return (T) loadDetailedFor(id, getCacheKey());
    }

    @SuppressWarnings("unchecked")
    public static <T extends DetailedOoi> T loadDetailedFor(final String id, final String cacheKey)
    {
        // The id alone does not say which type to deserialize, so the type is recovered from the
        // prefix of a matching file name; the result is null when no such file exists.
        Ooi obj = findOoi(id, cacheKey);
        T result = null;

        if (obj != null)
        {
            result = (T) readDetailed(obj, cacheKey);
        }

        return result;
    }

    public static <T extends DetailedOoi> boolean saveDetailedWithDefaultKey(T ooi)
    {
        return saveDetailed(ooi, getCacheKey());
    }

    public static <T extends DetailedOoi> boolean saveDetailed(T ooi, String cacheKey)
    {
        AppLog.debug(DetailedOoiCache.class, "saving detailed " + ooi.getFilename(cacheKey));

        // The existing files are listed before writing; the new file is then kept by excluding its
        // name in the loop below.
        List<File> processed = findCachedFiles(ooi.getId(), cacheKey);
        File ooisDir = AppDirectories.InternalStorageDirectories.getOoisDirectory();
        File detailed = new File(ooisDir, ooi.getFilename(cacheKey));
        // Old files are removed only after a successful write, so a failed write leaves the
        // previous copy in place.
        boolean result = writeToFile(ooi, detailed);

        if (result)
        {
            AppLog.debug(DetailedOoiCache.class, "saved " + ooi.getFilename(cacheKey));

            for (File f : processed)
            {
                // Every other file whose name ends with the same key and id is deleted. When no
                // internal file matched, the list comes from the offline directory, so those files
                // are the ones targeted.
                if (!f.getName().equals(detailed.getName()))
                {
                    synchronized (getFileLock(f))
                    {
                        if (f.exists())
                        {
                            f.delete();
                            AppLog.debug(DetailedOoiCache.class, "deleted " + f.getName());
                        }
                    }
                    // Released after leaving the monitor, pairing with the getFileLock call above.
                    releaseFileLock(f);
                }
            }
        }

        return result;
    }

    public static void deleteDetailed(String id)
    {
        // Deletion covers only the current content language; files saved under other keys remain.
        String cacheKey = getCacheKey();

        AppLog.debug(DetailedOoiCache.class, "deleting detailed " + cacheKey + "-" + id);
        List<File> detailedFiles = findCachedFiles(id, cacheKey);

        for (File f : detailedFiles)
        {
            synchronized (getFileLock(f))
            {
                if (f.exists())
                {
                    f.delete();
                    AppLog.debug(DetailedOoiCache.class, "deleted " + f.getName());
                }
            }
            releaseFileLock(f);
        }
    }

    private static String getCacheKey()
    {
        return AppSettings.getAppConfig().getContentLanguage();
    }

    private static Ooi findOoi(String id, String cacheKey)
    {
        Set<Ooi> ooiSet = new HashSet<Ooi>();
        List<File> detailedFiles = findCachedFiles(id, cacheKey);

        for (File f : detailedFiles)
        {
            // For a name such as "abc-en-42", the part before the first dash ("abc") is looked up
            // as a type; names without a dash or with an unknown type are skipped.
            int idx = f.getName().indexOf("-");

            if (idx > -1)
            {
                String typePart = f.getName().substring(0, idx);
                OoiType type = OoiType.getByName(typePart);

                if (!type.equals(OoiType.UNKNOWN))
                {
                    ooiSet.add(new Ooi(id, type));
                }
            }
        }

        // When files of several types exist for one id, which one is returned depends on set
        // iteration order.
        return ooiSet.size() > 0 ? ooiSet.iterator().next() : null;
    }

    private static <T extends DetailedOoi> T readDetailed(Ooi obj, String cacheKey)
    {
        AppLog.debug(DetailedOoiCache.class, "loading detailed " + obj.getFilename(cacheKey));

        T result = null;
        // Only an exact file-name match in the internal directory counts here; a file that fails
        // to parse also falls through to the offline copy.
        final File item = findDetailedFile(obj, cacheKey);

        if (item != null && item.exists())
        {
            result = readFromFile(item, obj.getMappingClassType());
            if (result != null)
            {
                AppLog.debug(DetailedOoiCache.class, "loaded " + obj.getFilename(cacheKey));
            }
        }

        if (result == null)
        {
            // check included files
            File offline = findOfflineFile(obj, cacheKey);
            if (offline != null && offline.exists())
            {
                result = readFromFile(offline, obj.getMappingClassType());
            }
        }

        return result;
    }

    private static File findOfflineFile(Ooi obj, String cacheKey)
    {
        File result = null;
        // When no offline directory is available, the lookup yields null.
        File content = StorageUtils.getOfflineDir(MyApplication.getAppContext());

        if (content != null)
        {
            File f = new File(content, obj.getFilename(cacheKey));
            if (f.exists())
            {
                result = f;
            }
        }

        return result;
    }

    private static List<File> findCachedFiles(String id, String cacheKey)
    {
        File[] result = null;
        File ooisDir = AppDirectories.InternalStorageDirectories.getOoisDirectory();

        result = listFilesMatching(ooisDir, id, cacheKey);

        // The offline directory is searched only when the internal one has no match; results from
        // the two are never merged.
        if (result == null || result.length == 0)
        {
            // offline content
            File offlineDir = StorageUtils.getOfflineDir(MyApplication.getAppContext());
            result = listFilesMatching(offlineDir, id, cacheKey);
        }

        // Callers always get a list, empty when nothing matched or a directory could not be
        // listed.
        return result != null ? Arrays.asList(result) : new ArrayList<File>();
    }

    private static File[] listFilesMatching(File dir, final String id, final String cacheKey)
    {
        File[] files = null;

        if (dir != null)
        {
            files = dir.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(final File pDirectory, final String pFilename)
                {
                    // Suffix test: for key "en" and id "42", any name ending in "en-42" is
                    // accepted, whatever type prefix comes before it.
                    return (pFilename.endsWith(cacheKey + "-" + id));
                }
            });
        }

        return files;
    }

    private static File findDetailedFile(final Ooi ooi, final String cacheKey)
    {
        File result = null;
        File ooisDir = AppDirectories.InternalStorageDirectories.getOoisDirectory();
        File[] files = null;

        if (ooisDir != null)
        {
            files = ooisDir.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(final File pDirectory, final String pFilename)
                {
                    // The filter is an exact-name test, so at most one entry can pass and files[0]
                    // is that file.
                    return (pFilename.equals(ooi.getFilename(cacheKey)));
                }
            });
        }

        if (files != null && files.length > 0)
        {
            result = files[0];
        }

        return result;
    }

    @SuppressWarnings("resource")
    public static <T extends DetailedOoi> T readFromFile(final File file, Type clazz)
    {
        T result = null;

        // Reads of a name are serialized with writes and deletes of the same name.
        synchronized (getFileLock(file))
        {
            try
            {
                final FileInputStream fis = new FileInputStream(file);
                final JsonReader reader = JsonStreamer.createReader(fis);

                try
                {
                    Gson gson = new Gson();

                    // Parse failures are printed and leave result null, so callers see null for a
                    // malformed file just as for a missing one.
                    result = gson.fromJson(reader, clazz);
                }
                catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                }
                catch (JsonIOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Once both are open, the reader is closed before its stream in every path.
                    reader.close();
                    fis.close();
                }
            }
            catch (final FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (final UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }

        // The lock is removed only once its last user has released it, so callers that overlap
        // always share the same object and exclude each other.
        releaseFileLock(file);
        return result;
    }

    @SuppressWarnings("resource")
    private static <T extends DetailedOoi> boolean writeToFile(T ooi, final File file)
    {
        boolean result = false;

        synchronized (getFileLock(file))
        {
            try
            {
                final FileOutputStream fileOut = new FileOutputStream(file);
                final JsonWriter out = JsonStreamer.createWriter(fileOut);

                GsonBuilder mapper = new GsonBuilder();

                // Lets NaN and infinite values be written, which Gson rejects by default.
                mapper.serializeSpecialFloatingPointValues();
                Gson gson = mapper.create();

                // Serialized against the object's own mapping type rather than the static type T.
                gson.toJson(ooi, ooi.getMappingClassType(), out);

                result = true;
                out.close();
                fileOut.close();
            }
            catch (final FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (final UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }

        releaseFileLock(file);
        return result;
    }

    private static Object getFileLock(File file)
    {
        Object result = null;

        synchronized (locks)
        {
            // The first caller for a name creates the monitor; later callers get the same object
            // for as long as its count stays above zero.
            result = locks.get(file.getName());

            if (result == null)
            {
                result = new Object();
                locks.put(file.getName(), result);
            }

            Integer count = lockCounts.get(file.getName());
            // Every call increments the count, so each one must be matched by exactly one
            // releaseFileLock.
            lockCounts.put(file.getName(), count == null ? 1 : count + 1);
        }

        return result;
    }

    private static void releaseFileLock(File file)
    {
        synchronized (locks)
        {
            Integer count = lockCounts.get(file.getName());

            // The last release removes both entries: a count of 2 becomes 1 and the lock is kept,
            // while a count of 1 is removed. A release with no prior get removes nothing that
            // exists.
            if (count == null || count <= 1)
            {
                lockCounts.remove(file.getName());
                locks.remove(file.getName());
            }
            else
            {
                lockCounts.put(file.getName(), count - 1);
            }
        }
    }
}
