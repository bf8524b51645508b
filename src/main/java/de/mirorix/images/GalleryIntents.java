package de.mirorix.images;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.GalleryActivity;
import de.mirorix.application.PermissionRequester;
import de.mirorix.application.Services;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.tools.CameraActivity;

/**
 * This class offers methods to build and launch image-related intents in a uniform way from
 * different parts of the app.
 *
 */
public class GalleryIntents {

    /**
     * Create an intent that can be used to launch an external image picker.
     * The image picker service, which is external to the app, is system-dependent.
     *
     * @return an intent for the image picker (to be used in {@code startActivityForResult()})
     */
    public static Intent createImagePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // An empty chooser title lets the system show its default text.
        final String chooserTitle = ""; // "" = use system default value without extra text
        Intent chooserIntent = Intent.createChooser(intent, chooserTitle);

        return chooserIntent;
    }


    /**
     * Create and return an {@code Intent} to view an image.
     * The image URL is taken from the given item provider using the given position.
     * The index is used to initialize the gallery with the correct index of the item, corresponding to the values in the item provider.
     *
     * @param context      the app context to create the intent
     * @param provider     the provider for the image URL and description
     * @param position     the position of the currently selected gallery item
     * @param index        the gallery item's index within this {@code position}
     * @return an intent
     */
    public static Intent createGalleryIntent(Context context, GalleryItemProvider provider,
                                             int position, int index) {

        String[] imagesFiltered = provider.getItems(position);
        String[] descriptionsFiltered = provider.getDescriptions(position);

        // Only return an intent if the items list is properly initialized
        Intent galleryIntent = null;
        // A null image array from the provider means no intent is created, and callers get null.
        if (imagesFiltered != null) {
            galleryIntent = buildGalleryIntent(context, 0, null, imagesFiltered, descriptionsFiltered, index, false);
        }

        return galleryIntent;
    }

    /**
     * Build an {@code Intent} that will start a gallery activity to display {@code images} at position {@code selected}.
     *
     * @param titleResourceId a resource id for the gallery's title, or 0 for no title
     * @param subtitle a string for the gallery's subtitle, or {@code null} for no subtitle
     * @param images the images to be displayed - should not be {@code null}
     * @param descriptions the image descriptions, or {@code null} for none
     * @param selected the index of the image that will be shown initially
     * @param allowDeletion    true if the user can delete a gallery item, false if deletion is not allowed
     * @return the intent
     */
    public static Intent buildGalleryIntent(Context context, int titleResourceId, String subtitle, String[] images, String[] descriptions, int selected, boolean allowDeletion) {
        Intent intent = new Intent(context, GalleryActivity.class);

        // Only positive resource ids add a title, so 0 means no title.
        if (titleResourceId > 0) {
            intent.putExtra("extra_title", context.getString(titleResourceId));
        }

        if (subtitle != null) {
            intent.putExtra("extra_subtitle", subtitle);
        }

        intent.putExtra("extra_items", images);
        intent.putExtra("extra_index", selected);

        if (descriptions != null) {
            intent.putExtra("extra_descriptions", descriptions);
        }

        intent.putExtra("extra_allow_deletion", allowDeletion);

        return intent;
    }

    /**
     * Launch the camera activity to take a picture.
     * The app should use the correct permission to either save the file internally or to the sdcard.
     *
     * @param activity     the activity calling the Camera activity
     */
    public static void launchCamera(final BaseActivity activity) {
        launchCameraFor(activity, null);
    }

    /**
     * Launch the camera activity to take a picture.
     * The app should use the correct permission to either save the file internally or to the sdcard.
     *
     * @param fragment     the fragment calling the Camera activity
     */
    public static void launchCamera(final BaseFragment fragment) {
        launchCameraFor(fragment.getBaseActivity(), fragment);
    }

    /**
     * Launch the camera activity to take a picture.
     * The app should use the correct permission to either save the file internally or to the sdcard.
     *
     * @param fragmentHost     the {@code BaseActivity} hosting the {@code fragment}
     * @param fragment         the fragment calling the Camera activity
     */
    private static void launchCameraFor(final BaseActivity fragmentHost, final BaseFragment fragment) {

        // The permission requested depends on where the photo will be stored.
        PermissionRequester.Permission permission = Services.getRoutePreferences().shouldSaveExternal()
                ? PermissionRequester.Permission.CAMERA_SAVE_EXTERNAL
                : PermissionRequester.Permission.CAMERA;

        fragmentHost.requestPermission(permission, new PermissionRequester.OnFinishedListener() {
            @Override
            public void onFinished() {
                // A fragment caller takes priority so the result is delivered to the fragment.
                // Both paths use request code 771.
                if (fragment != null) {
                    Intent cameraIntent = new Intent(fragment.getContext(), CameraActivity.class);
                    fragment.startActivityForResult(cameraIntent, 771);
                } else if (fragmentHost != null) {
                    Intent intent = new Intent(fragmentHost, CameraActivity.class);
                    fragmentHost.startActivityForResult(intent, 771);
                }
            }
        });
    }

}
