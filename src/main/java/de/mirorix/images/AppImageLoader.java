package de.mirorix.images;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppImageLoader extends ImageLoader {

    private static volatile AppImageLoader instance;

    /**
     * The configuration is built outside the lock, so racing callers may each build one, but only
     * the first is applied.
     */
    public static AppImageLoader getInstance(Context context) {
        if (instance == null) {
            // Create the configuration for the image loader instance.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .resetViewBeforeLoading(false)
                            .build())
                    .build();

            // The lock is on ImageLoader.class and the field is volatile, so the instance is created and
            // configured only once.
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new AppImageLoader();
                    instance.init(config);
                }
            }
        }
        return instance;
    }

    public void displayAsset(ImageView imageView, String path) {
        displayImage("assets://".concat(path), imageView);
    }


}
