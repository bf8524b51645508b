package de.mirorix.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zendelix.framework.util.IOUtils;
import com.zendelix.framework.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {

    /**
     * @param context
     * @param fileUri Should be a file URI (<code>content://...</code>).
     * @return the display name of the file or {@code null} if it could not be retrieved
     */
    public static String getDisplayName(Context context, Uri fileUri) {
        String displayName = null;

        String[] projection = {OpenableColumns.DISPLAY_NAME};

        // A null cursor falls back to the URI's last path segment. An empty cursor or a missing
        // column gives null.
        Cursor cursor = context.getContentResolver().query(fileUri,
                projection, null, null, null);
        if (cursor != null) {
            int nameIndex = cursor.moveToFirst() ? cursor.getColumnIndex(projection[0]) : -1;
            if (nameIndex >= 0) {
                displayName = cursor.getString(nameIndex);
            }
            cursor.close();
        } else {
            displayName = fileUri.getLastPathSegment();
        }

        return displayName;
    }

    /**
     * @param targetPath Must <b>NOT</b> contain an extension.
     * @param extension  Must <b>NOT</b> contain a dot/period.
     */
    public static String uniqueFileName(final File directory, String targetPath, final String extension) {
        // A listFiles result on a missing or non-directory folder makes this false, so the plain
        // targetPath is returned.
        if (hasFileWithExtension(directory, targetPath, extension)) {
            final String oldBase = targetPath;
            // Counts files whose names start with the sanitized base. That count limits how many
            // numbered candidates are tried. It is non-null here because the check above already
            // listed the same directory.
            File[] similar = directory.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase(Locale.getDefault()).startsWith(FileUtils.sanitizeFileName(oldBase).toLowerCase(Locale.getDefault()));
                }
            });
            // Candidates run from " (2)" to " (n+2)", where n is the count of similar files. For
            // example, if "tour.gpx" exists then "Tour" becomes "Tour (2)", checked as
            // "tour_2_.gpx". If every candidate is taken, targetPath is returned unchanged. The
            // result is not sanitized and has no extension.
            for (int i = 1; i <= similar.length + 1; i++) {
                String candidate = targetPath.concat(" (" + (i + 1) + ")");
                if (!hasFileWithExtension(directory, candidate, extension)) {
                    return candidate;
                }
            }
        }

        return targetPath;
    }

    /**
     * Return whether the directory is the direct parent of the file in question.
     */
    public static boolean isParentOf(File directory, File file) {

        if (file == null || !file.exists() || directory == null || !directory.isDirectory()) {
            return false;
        }

        File parent = file.getParentFile();
        // Compares path strings as given, with no canonicalisation, so "a/./b" is not seen as a
        // child of "a". Both must exist and directory must be a directory.
        return (parent != null) && directory.getPath().equals(parent.getPath());
    }

    /**
     * Replaces each run of non-word characters with an underscore.
     */
    public static String sanitizeFileName(String name) {
        // For example, "My route - 1" becomes "My_route_1", since the space, hyphen and space run
        // collapse into one underscore.
        return name.replaceAll("\\W+", "_");
    }

    public static boolean isFileUri(String uri) {
        return StringUtils.isNotBlank(uri) && uri.startsWith("file://");
    }

    public static boolean isContentUri(String uri) {
        return StringUtils.isNotBlank(uri) && uri.startsWith("content://");
    }

    public static boolean isLocalUri(String uri) {
        return isFileUri(uri) || isContentUri(uri);
    }

    public static String stripFileScheme(String uri) {
        return isFileUri(uri) ? uri.substring(7) : uri;
    }

    public static File toFile(String uri) {
        return new File(stripFileScheme(uri));
    }

    /**
     * Default {@link java.io.File#delete()} does not support recursive deletes.
     */
    public static boolean deleteRecursively(File directory) {
        // Returns false for null and for a path whose listing is null, such as a plain file, which
        // is then left undeleted.
        boolean success = false;

        if (directory != null) {
            File files[] = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        success = deleteRecursively(file);
                    } else {
                        success = file.delete();
                    }

                    // Stops at the first failure, leaving the remaining entries and the directory
                    // in place.
                    if (!success) {
                        return false;
                    }
                }
                // An empty directory skips the loop, so the result is just this delete.
                success = directory.delete();
            }
        }
        return success;
    }

    private static boolean hasFileWithExtension(File directory, final String baseName, final String extension) {
        File[] exists = directory.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // Matches the sanitized base plus "." and the extension, ignoring case in the
                // default locale.
                return filename.toLowerCase(Locale.getDefault()).equals(FileUtils.sanitizeFileName(baseName).concat("." + extension).toLowerCase(Locale.getDefault()));
            }
        });

        return (exists != null) && (exists.length > 0);
    }

    /**
     * Creates and closes streams, does not use channels.
     */
    public static void copyFile(File source, File destination) throws IOException {
        FileInputStream inputStream = new FileInputStream(source);
        FileOutputStream outputStream = new FileOutputStream(destination);
        IOUtils.copy(inputStream, outputStream);
        IOUtils.closeQuietly(inputStream);
        IOUtils.closeQuietly(outputStream);
    }
}
