/*
 * Static helpers that load, scale, encode, save and copy images. Bitmaps come from a content URI
 * through MediaStore, or from ImageLoaderConfig.loadThumbnail, and are written as PNG files or
 * turned into Base64 strings. copyToGallery copies a file into the pictures directory and can
 * announce it to the media scanner; copyToGalleryAsync runs the copy on a ParallelTask pool and
 * announces the file afterwards. Failures are reported as false, null or an empty string rather
 * than exceptions.
 */
package de.mirorix.images;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.zendelix.async.ParallelTask;

import de.mirorix.application.AppDirectories;
import de.mirorix.application.MyApplication;
import de.mirorix.helpers.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Loads a bitmap from the specified imageUri with a maximum size of 1920 and saves it as PNG to toFile
     */
    public static boolean saveScaledImage(Context context, Uri imageUri, File toFile) {
        // Returns false both when no bitmap could be loaded and when writing the PNG fails.
        Bitmap bitmap = ImageLoaderConfig.loadThumbnail(context, imageUri, 1920);

        if (bitmap != null) {
            return saveBitmapAsPng(bitmap, toFile);
        }

        return false;
    }

    public static void deleteCachedFile(Uri fileUri) {
        // A null URI is ignored; otherwise the file is deleted only when FileUtils.isParentOf
        // accepts the camera directory or the default images directory as its parent, so files
        // elsewhere are left alone.
        if (fileUri == null) return;
        File file = new File(fileUri.getPath());

        File cameraDir = AppDirectories.ExternalStorageDirectories.getCameraDirectory();
        File imagesDir = AppDirectories.InternalStorageDirectories.getDefaultImagesDirectory();

        if (FileUtils.isParentOf(cameraDir, file)
                || FileUtils.isParentOf(imagesDir, file)) {
            file.delete();
        }
    }

    public static BitmapDrawable loadDrawable(Context context, Uri fileUri) {
        // loadBitmap returns null on an IOException, and that null is passed on to the drawable
        // unchanged.
        return new BitmapDrawable(context.getResources(), loadBitmap(context, fileUri));
    }

    public static Bitmap loadBitmap(Context context, Uri imageUri) {
        Bitmap bitmap = null;

        try {
            // Any IOException is printed and turned into a null result.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static String uriStringToBase64(String uriString) {
        return ImageUtils.uriToBase64(Uri.parse(uriString));
    }

    public static String uriToBase64(Uri uri) {
        if (uri != null) {
            // Uses the application context, so it can be called without an Activity; an unloadable
            // image ends up as an empty string through bitmapToJpegBase64.
            Bitmap bitmap = ImageUtils.loadBitmap(MyApplication.getAppContext(), uri);
            return ImageUtils.bitmapToJpegBase64(bitmap);
        } else {
            return "";
        }
    }

    public static String bitmapToPngBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG);
    }

    public static String bitmapToJpegBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG);
    }

    private static String bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100; PNG ignores the quality value, JPEG uses it. Base64.DEFAULT below
            // inserts line breaks into long output.
            bitmap.compress(format, 100, stream);
            byte[] byteArray = stream.toByteArray();

            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        } else {
            return "";
        }
    }

    /**
     * Returns true only when the stream was opened, written, flushed and closed without an
     * IOException; a null bitmap returns false without touching targetFile.
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, File targetFile) {
        boolean result = false;

        if (bitmap != null) {
            try {
                FileOutputStream stream = new FileOutputStream(targetFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static File copyToGallery(Context context, File from, boolean scanMedia) {
        // A null pictures directory makes the method return null without copying.
        File directory = AppDirectories.ExternalStorageDirectories.getPicturesDirectory(context);

        if (directory != null) {

            String name;
            // Splits at the last dot, e.g. "photo.jpg" gives name "photo" and ext "jpg"; a name
            // starting with its only dot, such as ".nomedia", has extPos 0 and keeps the whole
            // name.
            int extPos = from.getName().lastIndexOf(".");
            if (extPos > 0) {
                name = from.getName().substring(0, extPos);
            } else {
                name = from.getName();
            }

            String ext = "";
            if (extPos > 0 && extPos < from.getName().length()) {
                ext = from.getName().substring(extPos + 1);
            }
            // The name returned by FileUtils.uniqueFileName for this directory gets the extension
            // appended to build the target file.
            name = FileUtils.uniqueFileName(directory, name, ext);
            name = name.concat(".").concat(ext);

            File to = new File(directory, name);

            // If the target already exists nothing is copied and null is returned.
            if (!to.exists()) {
                try {

                    // Creates the pictures directory first so copyFile has somewhere to write.
                    directory.mkdirs();
                    FileUtils.copyFile(from, to);

                    if (scanMedia) {
                        scanMediaFile(context, to);
                    }
                    return to;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static void scanMediaFile(Context context, File mediaFile) {
        // Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so the media scanner picks up
        // the new picture.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(mediaFile);
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
    }

    public static void copyToGalleryAsync(final Context context, File imageFile) {
        // The copy runs in doInBackground with scanning turned off; the scan is sent from
        // onPostExecute instead, once the copy has returned.
        new ParallelTask<File, Void, File>() {
            @Override
            protected File doInBackground(File... params) {
                return copyInBackground(params);
            }

            @Override
            protected void onPostExecute(File result) {
                scanFile(result);
            }

            protected File copyInBackground(File... params) {
                return copyToGallery(context, params[0], false);
            }

            protected void scanFile(File copied) {
                // A failed copy yields null, and then no scan is broadcast.
                if (copied != null) {
                    scanMediaFile(context, copied);
                }
            }
        }.executeOnPool(imageFile);
    }
}
