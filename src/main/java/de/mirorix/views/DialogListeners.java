/*
 * Adapts result handlers to the dialog framework. wrap returns an AlertDialogHandler that forwards
 * requestCode, action and data unchanged and returns the handler's boolean. create and forResults
 * do exactly the same as wrap. getImageLoader returns a DrawableLoader that resolves an icon name
 * through ImageRequest, loads it with AppImageLoader and hands the bitmap back as a drawable.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;
import com.zendelix.framework.views.ImageLoaders;

import de.mirorix.images.AppImageLoader;
import de.mirorix.images.ImageRequest;

/**
 * Glue between the dialogs and their callers: turns a {@link DialogResults.ResultHandler} into the
 * {@link AlertDialogFragment.AlertDialogHandler} a dialog reports to, and gives the loader for
 * icons shown next to dialog choices.
 */
public final class DialogListeners {

	private DialogListeners() {
	}

	/**
	 * A dialog handler that passes the dialog's result on to handler.
	 */
	public static AlertDialogFragment.AlertDialogHandler wrap(final DialogResults.ResultHandler handler) {
		return new AlertDialogFragment.AlertDialogHandler() {
			@Override
			public boolean onDialogResult(int requestCode, DialogResults.ButtonAction action, Intent data) {
				// The handler's return value is passed straight back to the dialog.
				return handler.onResult(requestCode, action, data);
			}
		};
	}

	public static AlertDialogFragment.AlertDialogHandler create(DialogResults.ResultHandler handler) {
		return wrap(handler);
	}

	public static AlertDialogFragment.AlertDialogHandler forResults(DialogResults.ResultHandler handler) {
		return wrap(handler);
	}

	/**
	 * Loads an icon, given by its name, through the app's image loader.
	 */
	public static ImageLoaders.DrawableLoader getImageLoader() {
		return new ImageLoaders.DrawableLoader() {
			@Override
			public void load(final Context context, String url, final ImageLoaders.DrawableCallback callback) {
				// ImageRequest turns the given name into the URL the app's image loader fetches.
				AppImageLoader.getInstance(context).loadImage(new ImageRequest(url).getUrl(), new SimpleImageLoadingListener() {
					// Only completion is overridden, so callback is never called when loading
					// fails or is cancelled.
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Built with the context's resources so the bitmap is scaled for the
						// screen density.
						callback.onDrawable(new BitmapDrawable(context.getResources(), loadedImage));
					}
				});
			}
		};
	}
}
