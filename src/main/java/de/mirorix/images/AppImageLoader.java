package de.mirorix.images;

import android.content.Context;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

public class AppImageLoader extends d_2 {

    private static volatile AppImageLoader instance;

    /**
     * The configuration is built outside the lock, so racing callers may each build one, but only
     * the first is applied.
     */
    public static AppImageLoader getInstance(Context context) {
        if (instance == null) {
            // Create the configuration for the image loader instance.
            e_2 config = new e_2.a_2(context)
                    .a(new c_2.a_2()
                            .a(true)
                            .b(false)
                            .a())
                    .a();

            // The lock is on d_2.class and the field is volatile, so the instance is created and
            // configured only once.
            synchronized (d_2.class) {
                if (instance == null) {
                    instance = new AppImageLoader();
                    instance.a(config);
                }
            }
        }
        return instance;
    }

    public void displayAsset(ImageView imageView, String path) {
        a("assets://".concat(path), imageView);
    }


}
