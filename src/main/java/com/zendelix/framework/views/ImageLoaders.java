package com.zendelix.framework.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Interfaces used to load drawables and hand them to a callback.
 */
public class ImageLoaders {

	/**
	 * Receives the loaded drawable.
	 */
	public interface DrawableCallback {

		void onDrawable(Drawable drawable);

	}

	public interface DrawableLoader {

		/**
		 * Loads the drawable at url and passes it to callback.
		 */
		void load(Context context, String url, DrawableCallback callback);

	}

}
