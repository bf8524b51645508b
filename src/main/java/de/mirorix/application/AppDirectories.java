package de.mirorix.application;

import android.content.Context;
import android.os.Environment;

import com.zendelix.eggental.R;

import de.mirorix.framework.PermissionUtils;

import java.io.File;

/**
 * Only groups static helpers and is never instantiated.
 */
public abstract class AppDirectories
{

    public static abstract class InternalStorageDirectories
    {

        /**
         * Depends on MyApplication having stored its context in onCreate.
         */
        public static File getOoisDirectory()
        {
            return ensureDirectory(new File(getFilesDirectory(MyApplication.getAppContext()), "Oois"));
        }

        public static File getMediaDirectory(Context context)
        {
            return ensureDirectory(new File(getFilesDirectory(context), "Media"));
        }

        public static File getDefaultImagesDirectory()
        {
            return getImagesDirectory(MyApplication.getAppContext());
        }

        public static File getImagesDirectory(Context context)
        {
            return ensureDirectory(new File(getFilesDirectory(context), "Images"));
        }

        public static File createImageFile()
        {
            // Only builds the path, without creating the file. Two calls within the same
            // millisecond give the same name.
            return new File(getDefaultImagesDirectory(), "img" + System.currentTimeMillis() + ".png");
        }

        private static File getFilesDirectory(Context context)
        {
            return ensureDirectory(context.getFilesDir());
        }

        public static File getCacheDirectory(Context context)
        {
            return ensureDirectory(context.getCacheDir());
        }

    }

    public static abstract class ExternalStorageDirectories
    {

        public static boolean isExternalStorageMounted()
        {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }

        /**
         * Returns null without storage permission, and also when external storage is not mounted.
         * The folder is named after the save_directory_name resource plus " Tracks".
         */
        public static File getTracksDirectory(Context context)
        {
            String saveDirectory = context.getString(R.string.save_directory_name);

            if (!PermissionUtils.hasStoragePermission(context))
            {
                return null;
            }
            else
            {
                return ensureExternalDirectory(new File(Environment.getExternalStorageDirectory(), saveDirectory + " Tracks"));
            }
        }

        public static File getPicturesDirectory(Context context)
        {
            File directory = null;
            if (PermissionUtils.hasStoragePermission(context))
            {
                // The pictures folder is placed under the public DCIM directory.
                File publicPicturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                directory = ensureExternalDirectory(new File(publicPicturesDirectory, context.getString(R.string.save_directory_name)));
            }
            return directory;
        }

        public static File getCameraDirectory()
        {
            File baseDir = getExternalFilesDirectory(MyApplication.getAppContext());
            // Null when external storage is not mounted or the app's external files directory is
            // unavailable.
            return (baseDir != null) ? ensureExternalDirectory(new File(baseDir, "Camera")) : null;
        }

        public static File createTempImageFile()
        {
            return createPrefixedImageFile("img");
        }

        public static File createPrefixedImageFile(String prefix)
        {
            File cameraDirectory = getCameraDirectory();
            // The name is the prefix, then the current time in milliseconds, then ".png". Null
            // propagates when there is no camera directory.
            return (cameraDirectory != null) ? new File(cameraDirectory, prefix + System.currentTimeMillis() + ".png") : null;
        }

        public static File createCacheImageFile()
        {
            File baseDir = getExternalCacheDirectory(MyApplication.getAppContext());
            // Null when there is no external cache directory.
            return (baseDir != null) ? new File(baseDir, "img" + System.currentTimeMillis() + ".png") : null;
        }

        public static File getExternalCacheDirectory(Context context)
        {
            return ensureExternalDirectory(context.getExternalCacheDir());
        }

        private static File getExternalFilesDirectory(Context context)
        {
            return ensureExternalDirectory(context.getExternalFilesDir(null));
        }

        private static File ensureExternalDirectory(File directory)
        {
            // When storage is not mounted, null is passed on, so every external helper returns
            // null instead of a path.
            return ensureDirectory(isExternalStorageMounted() ? directory : null);
        }
    }

    private static File ensureDirectory(File directory)
    {
        // Null passes through untouched. The mkdirs result is not checked, so the returned
        // directory may still not exist.
        if ((directory != null) && (!directory.exists()))
            directory.mkdirs();
        return directory;
    }
}
