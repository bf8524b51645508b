package de.mirorix.saveoffline;

import android.content.Context;

import de.mirorix.application.AppDirectories;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Maps a URL to a local file whose name is the UTF-8 encoded URL.
 */
public class CachedFile {
    private String url;

    /**
     * Produces one entry per URL in the same order; a null array is not accepted.
     */
    public static CachedFile[] createAll(String[] imageUrls) {
        CachedFile[] files = new CachedFile[imageUrls.length];

        for (int i = 0; i < files.length; ++i) {
            files[i] = new CachedFile(imageUrls[i]);
        }

        return files;
    }

    public CachedFile(String url) {
        try {
            // The URL is stored decoded so that encoded and unencoded forms of the same URL map to
            // the same file name.
            this.url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Stays null for the rest of the object's life, so toUrl and the file name also come
            // back null.
            this.url = null;
        }
    }

    /**
     * @return the file for this URL in the cache directory or <code>null</code> if the cache directory is not
     * available.
     */
    private File getCacheFile(Context context) {
        File cache = AppDirectories.InternalStorageDirectories.getCacheDirectory(context);
        return cache != null ? new File(cache, encodeFileName()) : null;
    }

    /**
     * @return the existing cache file, otherwise the file in the offline storage directory; if that directory is not
     * available the (missing) cache file or <code>null</code>
     */
    public File getFile(Context context) {
        // The cache copy is preferred; the offline storage copy is used only if no cache file
        // exists.
        File file = getCacheFile(context);

        if (file == null || !file.exists()) {
            // if there is no matching cache file, get the offline file
            File offlineDir = StorageUtils.getOfflineDir(context);
            if (offlineDir != null) {
                file = new File(offlineDir, encodeFileName());
            }
        }

        return file;
    }

    /**
     * Create a new cache file for this file, if existing returns an available cache file for this contents
     * 
     * @return the new cache file reference which should be filled with downloaded content or used when overwriting it.
     * Use {@link java.io.File#exists()} for a direct check if the file is available. Returns <code>null</code> if the
     * file cannot be created.
     */
    public File createFile(Context context) {
        File file = getCacheFile(context);

        if (file != null) {
            try {
                // An already existing file is kept as it is, so its contents can be reused.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }

            // The file must exist after the create call, otherwise null is returned.
            if (file != null && !file.exists()) {
                // expect to be created
                file = null;
            }
        }

        return file;
    }

    /**
     * @return the URL with spaces replaced by %20, or <code>null</code> if it is missing or malformed
     */
    public URL toUrl() {
        if (this.url != null) {
            try {
                // Only spaces are re-escaped, since the stored URL was fully decoded; other
                // characters stay as they are.
                return new URL(this.url.trim().replace(" ", "%20"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * URL-encodes the URL to a file name, encoding spaces as %20 instead of +.
     */
    private String encodeFileName() {
        String str = null;

        if (this.url != null) {
            try {
                str = URLEncoder.encode(this.url, "utf-8");
                // URLEncoder writes spaces as plus signs; they are changed to %20 so file names
                // match the URL escaping.
                str = str.replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return str;
    }
}
