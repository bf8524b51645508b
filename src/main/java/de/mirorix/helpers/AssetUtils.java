/*
 * Looks up assets in the "<lang>.lproj/" folder of the device language and falls back to the
 * shared copy. It then either opens the asset as a template or decodes it as an image. The
 * language code comes from Locale.getDefault() on every call, so a locale change takes effect on
 * the next lookup. findLocalizedMedia checks a path by opening the file. findAdditionalImage
 * instead lists the folder and matches the name without its extension. Read failures are logged
 * and turned into null.
 */
package de.mirorix.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;

import c.a.a.b_2;

/**
 * Finds assets in the folder of the device language ("<lang>.lproj/", as the splash images) before
 * the common one, and loads asset images.
 */
public class AssetUtils {

    /**
     * Asset folder of the additional images, both at the asset root and inside each language
     * folder.
     */
    private static final String ADDITIONAL_IMAGES = "AdditionalImages";

    /**
     * The asset path of the media file in the device language, else of the common file; null if the
     * assets hold neither.
     */
    public static String findLocalizedMedia(Context context, String filename) {
        // With a German device and "splash.png" this tries "de.lproj/splash.png" first, then
        // "splash.png".
        String localized = localizedFolder("") + filename;
        if (exists(context, localized)) {
            return localized;
        }
        return exists(context, filename) ? filename : null;
    }

    /**
     * The asset path of the additional image named imageName (any extension), in the device
     * language if there is one; null if there is none.
     */
    public static String findAdditionalImage(Context context, String imageName) {
        // Tries, for example, "de.lproj/AdditionalImages" before "AdditionalImages"; the first
        // file whose name starts with imageName plus a dot wins.
        String path = findInFolder(context, localizedFolder(ADDITIONAL_IMAGES + "/"), imageName);
        return path != null ? path : findInFolder(context, ADDITIONAL_IMAGES, imageName);
    }

    /**
     * The HTML template of that name (in the device language if there is one); null if the assets
     * hold none.
     */
    public static b_2 openAssetReader(Context context, String templateName) {
        String path = findLocalizedMedia(context, templateName);
        if (path == null) {
            return null;
        }
        // The reader is opened as UTF-8 and closed when this block ends, after b_2 has been built
        // from it.
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(path), Charset.forName("UTF-8"))) {
            return new b_2(templateName, reader);
        } catch (IOException e) {
            AppLog.error(AssetUtils.class, "openAssetReader: " + e.getMessage());
            return null;
        }
    }

    /**
     * Null if the asset cannot be read.
     */
    public static Drawable loadAssetDrawable(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // A null source name is passed; a stream that cannot be decoded gives whatever
            // Drawable.createFromStream returns.
            return Drawable.createFromStream(in, null);
        } catch (IOException e) {
            AppLog.error(AssetUtils.class, "loadAssetDrawable: " + e.getMessage());
            return null;
        }
    }

    private static String localizedFolder(String parent) {
        // An empty parent gives a folder at the asset root, for example "de.lproj/".
        return parent + Locale.getDefault().getLanguage() + ".lproj/";
    }

    private static String findInFolder(Context context, String folder, String name) {
        // AssetManager.list takes a folder path without a trailing slash, so one is cut off.
        if (folder.endsWith("/")) {
            folder = folder.substring(0, folder.length() - 1);
        }
        try {
            String[] files = context.getAssets().list(folder);
            if (files != null) {
                for (String file : files) {
                    // Matching "name." and not just the prefix keeps "logo" from matching
                    // "logo2.png". Files come in the order list returns them, and the first match
                    // is used.
                    if (file.equals(name) || file.startsWith(name + ".")) {
                        return folder + "/" + file;
                    }
                }
            }
        } catch (IOException e) {
            // The log tag names the public caller even though this helper serves both lookups.
            AppLog.error(AssetUtils.class, "findAdditionalImage: " + e.getMessage());
        }
        return null;
    }

    private static boolean exists(Context context, String path) {
        // Checking by opening works for files only; the stream is closed again at once.
        try (InputStream in = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
