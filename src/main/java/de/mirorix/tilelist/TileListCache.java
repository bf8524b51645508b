/*
 * Keeps up to four parsed tile list pairs in memory. A missing entry is built by reading the
 * newest matching file from app-private storage, and that storage is seeded from the api cache
 * when it holds no file. Files are named "tilelists-<name>", optionally followed by "-<url-encoded
 * ETag>". That suffix is how a later refresh sends If-None-Match, and how a 304 response finds the
 * file whose modification time it bumps. Files older than 12 hours trigger a background refresh
 * but are still returned. When nothing local parses, a background download runs, and on success it
 * removes the cached entry so the next get rebuilds it from the new file.
 */
package de.mirorix.tilelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.zendelix.async.ParallelTask;
import com.zendelix.async.ThreadUtils;
import com.zendelix.framework.util.IOUtils;
import com.zendelix.units.UnitFactory;
import de.mirorix.apicache.ApiCacheFacade;
import de.mirorix.application.ApiUrls;
import de.mirorix.framework.HttpRequest;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.NetworkUtils;
import de.mirorix.helpers.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * LRU cache for tile list pairs.
 * Files are stored in the internal storage.
 */
public class TileListCache extends LruCache {
    /**
     * Used for the files directory, openFileInput/openFileOutput, the api cache and HTTP requests.
     */
    private Context context;

    public TileListCache(Context context) {
        // sizeOf is not overridden, so each entry counts as one and at most four tile list pairs
        // stay cached.
        super(4);
        this.context = context;
    }

    @Override
    public Object create(Object key) {
        // LruCache.get calls this on a miss, so keys must be String tile list names. The result is
        // never null, because loadTileList falls back to an empty pair, so even a failed load is
        // cached until removed or evicted.
        return loadTileList((String) key);
    }

    /**
     * Returns the files named exactly prefix or prefix plus "-" and a suffix. It may return null
     * if listing the directory fails. When nothing matches, it first tries one copy from the api
     * cache and then lists again.
     */
    private File[] listTileListFiles(final String prefix) {
        File[] tileListFiles = null;

        FilenameFilter filenameFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Requiring the "-" separator keeps a prefix such as "tilelists-a" from also
                // matching files of "tilelists-ab".
                return name.equals(prefix) || name.startsWith(prefix + "-");
            }
        };
        tileListFiles = context.getFilesDir().listFiles(filenameFilter);
        if (tileListFiles == null || tileListFiles.length == 0) {
            /**
             * last chance: before downloading, try to copy a tile list from the api cache
             */
            AppLog.debug(getClass(), "no tileList files for  "+prefix+" -> try to copy from apiCache");
            InputStream assetInputStream = null;
            InputStream etagAssetInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                assetInputStream = ApiCacheFacade.open(context, prefix);
                try {
                    // A missing ETag entry is tolerated, and the list is still copied, just
                    // without an ETag suffix. Other I/O errors reach the outer catch.
                    etagAssetInputStream = ApiCacheFacade.open(context, prefix + "-etag");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                }

                if (assetInputStream != null) {
                    String eTag = null;
                    if (etagAssetInputStream != null) {
                        BufferedReader r = new BufferedReader(StreamUtils.openReader(etagAssetInputStream));
                        StringBuilder total = new StringBuilder();
                        String line;
                        // Lines are joined without separators, so a trailing newline in the ETag
                        // file does not end up in the name.
                        while ((line = r.readLine()) != null) {
                            total.append(line);
                        }
                        r.close();
                        eTag = total.toString();
                    }
                    String fileName = prefix;
                    String eTagNormalized = eTag;
                    // Example: an ETag of W/"abc" loses "W/" and is url-encoded to %22abc%22,
                    // giving the file "tilelists-x-%22abc%22" for prefix "tilelists-x".
                    if (eTagNormalized != null && !eTagNormalized.isEmpty()) {
                        // strip weak indicator
                        if (eTagNormalized.startsWith("W/")) {
                            if (eTagNormalized.length() >= 2) {
                                eTagNormalized = eTagNormalized.substring(2);
                            }
                        }
                        fileName = fileName + "-" + urlEncode(eTagNormalized);

                        AppLog.debug(getClass(), "copying tileList from apicache: " + prefix + ", with eTag=" + eTagNormalized);
                    } else {
                        AppLog.debug(getClass(), "copying tileList from apicache: " + prefix + ", no etag provided");
                    }
                    // Without an ETag the file is named just prefix, which later makes
                    // loadTileList refresh with a full download instead of a conditional one.
                    fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    IOUtils.copy(assetInputStream, fileOutputStream);
                    fileOutputStream.flush();
                }
            } catch (IOException e) {
                AppLog.error(getClass(), "error copying tileList from apicache: " + prefix);
                e.printStackTrace();
            } finally {
                if (assetInputStream != null) {
                    try {
                        assetInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (etagAssetInputStream != null) {
                    try {
                        etagAssetInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Listing again picks up the copied file. The result can still be empty or null if the
            // api cache had nothing or the copy failed.
            tileListFiles = context.getFilesDir().listFiles(filenameFilter);
        }
        return tileListFiles;
    }

    /**
     * Encoding makes the ETag safe as part of a file name. If UTF-8 were unsupported, the raw
     * value would be returned.
     */
    private String urlEncode(String eTagNormalized) {
        try {
            return URLEncoder.encode(eTagNormalized, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return eTagNormalized;
    }

    /**
     * Reverses urlEncode to recover the ETag from a file name suffix before it is sent as
     * If-None-Match.
     */
    private String urlDecode(String eTag) {
        String eTagNormalized = eTag;
        try {
            eTagNormalized = URLDecoder.decode(eTagNormalized, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return eTagNormalized;
    }

    /**
     * Loads the newest saved tile list with the given name from the internal storage and
     * triggers an asynchronous update when the file is older than 12 hours.
     * @return a new TileIndexPair instance
     */
    public TileIndexPair loadTileList(final String tileListName) {
        // Every file of this list shares this prefix, both for lookup here and for writing in
        // fetchTileList.
        String tileListCacheFilename = "tilelists-" + tileListName;
        File[] tileListFiles = listTileListFiles(tileListCacheFilename);
        // if tilelist files are found internal storage, use the newest one and clean up the rest
        if (tileListFiles != null && tileListFiles.length > 0) {
            // sort by age, newest last
            Arrays.sort(tileListFiles, new Comparator() {
                @Override
                @SuppressLint("NewApi")
                public int compare(Object o1, Object o2) {
                    // Ascending by modification time, so after sorting the newest file is last.
                    return compareByLastModified((File) o1, (File) o2);
                }

                @SuppressLint("NewApi")
                public int compareByLastModified(File a, File b) {
                    // Long.compare needs API level 19; older devices compare boxed Longs, which
                    // gives the same order.
                    return Build.VERSION.SDK_INT >= 19 ? Long.compare(a.lastModified(), b.lastModified()) : Long.valueOf(a.lastModified()).compareTo(b.lastModified());
                }
            });
            // Every file but the newest is deleted, so one version per list stays on disk. Delete
            // failures are ignored.
            for (int i = 0; i < tileListFiles.length - 1; i++) {
                tileListFiles[i].delete();
            }
            File tileListFile = tileListFiles[tileListFiles.length - 1];
            String tileListFilename = tileListFile.getName();

            AppLog.debug(getClass(), "found tileList file: " + tileListFile.getAbsolutePath());
            try {
                AppLog.debug(getClass(), "parsing tileList file: " + tileListFile.getAbsolutePath());
                // Only the "all" and "transp" lists are kept from the stream; any other top-level
                // list is skipped.
                TileListParser tileListParser = new TileListParser().requestList("all").requestList("transp").parse(context.openFileInput(tileListFilename));
                TileIndex all = tileListParser.getList("all");
                AppLog.debug(getClass(), "parsed tileList file: " + tileListFile.getAbsolutePath() + " " + (all != null));
                // A file without an "all" list counts as broken and falls through to the download
                // path below.
                if (all != null) {
                    AppLog.debug(getClass(), "successfully loaded tileList from file: " + tileListFile.getAbsolutePath());
                    if (NetworkUtils.isConnected()) {
                        // Stale data is still returned at once. Example: a file modified 13 hours
                        // ago starts a refresh, while one from 11 hours ago does not. No refresh
                        // happens offline.
                        if ((System.currentTimeMillis() - tileListFile.lastModified() > UnitFactory.timeUnits().hoursToMillis(12.0))) {
                            // Example: file "tilelists-x-%22abc%22" minus the prefix "tilelists-x"
                            // leaves "-%22abc%22", which becomes "abc" in quotes after dropping
                            // the dash and decoding.
                            final String eTag = tileListFilename.replace(tileListCacheFilename, "");

                            if (!eTag.isEmpty() && eTag.startsWith("-")) {
                                final String eTagNormalized = urlDecode(eTag.substring(1));
                                AppLog.debug(getClass(), "updating tileList " + tileListName + " with eTag " + eTagNormalized);

                                // This refresh writes a new file or touches the old one but does
                                // not remove the cache entry, so the new data is used only once
                                // the entry is created again.
                                ThreadUtils.runInBackground(new Runnable () {
                                    @Override
                                    public void run() {
                                        fetchTileList(tileListName, eTagNormalized);
                                    }
                                });
                            } else {
                                AppLog.debug(getClass(), "updating tileList " + tileListName + " with no provided eTag");
                                ThreadUtils.runInBackground(new Runnable () {
                                    @Override
                                    public void run() {
                                        downloadTileList(tileListName);
                                    }
                                });
                            }
                        }
                    }
                    // transp is null when the file has no such list.
                    return new TileIndexPair(all, tileListParser.getList("transp"));
                } else {
                    AppLog.error(getClass(), "tileList broken. TileListParser returned null");
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.error(getClass(), "tileList broken. Exception: " + e.getMessage());
            }
        }

        // Reached when no file exists, the newest file lacks "all", or reading it threw an
        // IOException.
        AppLog.debug(getClass(), "tilelist " + tileListName + " not found in internal storage...");
        if (NetworkUtils.isConnected()) {
            AppLog.debug(getClass(), "starting asynchronous task to load the missing tile list in background");
            // Downloads in the background while this call returns an empty pair. On success the
            // callback removes that entry, so the next get calls create again and parses the new
            // file.
            ThreadUtils.runAsyncWithResult(new ThreadUtils.BackgroundWork() {
                @Override
                public Object compute(ParallelTask task) {
                    return loadInBackground(task);
                }

                public String loadInBackground(ParallelTask<Void, Void, String> task) {
                    return downloadTileList(tileListName);
                }
            }, new ThreadUtils.ResultCallback<String>() {
                @Override
                public void accept(String s) {
                    // A null name means nothing was saved, for example on another status code, an
                    // empty body or a write error, so the empty entry is kept.
                    if (s != null) {
                        synchronized (TileListCache.this) {
                            TileListCache.this.remove(tileListName);
                            AppLog.debug(getClass(), "successfully loaded tilelist " + tileListName + " from web asynchronously");
                        }
                    }
                }
            });
        }
        AppLog.error(getClass(), "error loading tilelist " + tileListName + "... returning empty tilelist");
        // When offline, no download is scheduled and this empty pair stays cached until removed or
        // evicted.
        return new TileIndexPair(null, null);
    }

    /**
     * download the tile list with the given name
     */
    private String downloadTileList(String tileListName) {
        // Passing no ETag means no If-None-Match header is sent.
        return fetchTileList(tileListName, null);
    }

    /**
     * Downloads a tile list, sending the given ETag as If-None-Match.
     * Returns the name of the saved file, or null if nothing was saved.
     */
    private String fetchTileList(String tileListName, String eTag) {
        String tileListOutputFilePrefix = "tilelists-"+tileListName;
        String tileListOutputFilename = null;
        HttpRequest con = new HttpRequest(context);
        // The conditional header is only sent when a non-empty ETag is known.
        if (eTag != null && !eTag.isEmpty()) {
            con.addHeader("If-None-Match",eTag);
        }

        // The request path ends in the tile list name plus ".jsonp", under the scheme from
        // ApiUrls.
        int responseCode = con.get(String.format(Locale.ENGLISH, "%s://www.maps.example/portal/tilelist/%s.jsonp", ApiUrls.getScheme(), tileListName))
                .getResponseCode();

        // On 304, re-encoding the ETag that loadTileList decoded rebuilds the existing file name,
        // e.g. "tilelists-x-%22abc%22". Resetting its modification time delays the next refresh by
        // 12 hours, and that name is returned although nothing was downloaded.
        if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // nothing to do except to update file modification date of the eTag file
            con.disconnect();
            AppLog.debug(getClass(), "received 304 not modified for tilelist " + tileListName);
            tileListOutputFilename = (tileListOutputFilePrefix+"-"+urlEncode(eTag));// reuse the old file but set the last modified date
            File file = new File(context.getFilesDir(), tileListOutputFilename);
            file.setLastModified(System.currentTimeMillis());
        } else if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream in = con.openStream();
            if (in != null) {
                // The parameter is overwritten with the response ETag, so the new file is named
                // after the server's current version.
                eTag = con.getHeader("ETag");
                tileListOutputFilename = tileListOutputFilePrefix;
                if ((eTag != null) && (!eTag.isEmpty())) {
                    // strip weak indicator
                    if (eTag.startsWith("W/")){
                        if (eTag.length() >= 2) {
                            eTag = eTag.substring(2);
                        }
                    }
                    AppLog.debug(getClass(), "updated tilelist "+tileListName+" has ETag "+eTag);

                    // When the ETag changed, this creates a second file. Because it is newest, the
                    // next loadTileList keeps it and deletes the old one.
                    tileListOutputFilename = (tileListOutputFilename+"-"+urlEncode(eTag));
                }
                AppLog.debug(getClass(), "updated tilelist "+tileListName+": new filename " + tileListOutputFilename);
                OutputStream out = null;
                try {
                    out = context.openFileOutput(tileListOutputFilename, Context.MODE_PRIVATE);
                    long length = IOUtils.copy(in, out);
                    in.close();
                    out.close();
                    // An empty body does not leave an empty file that would replace the last good
                    // list as the newest file; it is deleted and null is returned.
                    if (length == 0) {
                        context.deleteFile(tileListOutputFilename);
                        tileListOutputFilename = null; // nothing to use
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy returns null, so callers treat it like a failed download.
                    tileListOutputFilename = null;
                }
            }
        }
        return tileListOutputFilename;
    }

}
