// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): BaseImageDownloader, handing on to the served universal-image-loader.
package com.c.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fetches image streams by URI scheme. Subclasses adjust c (the HTTP connection to open) and h
 * (the stream of a scheme the loader does not know); a is the context.
 */
public class a_2 extends BaseImageDownloader {
    protected final Context a;

    public a_2(Context context) {
        super(context);
        this.a = context;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        return c(url, extra);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        return h(imageUri, extra);
    }

    protected HttpURLConnection c(String url, Object extra) throws IOException {
        return super.createConnection(url, extra);
    }

    /** The loader knows no such scheme: it fails with UnsupportedOperationException. */
    protected InputStream h(String imageUri, Object extra) {
        try {
            return super.getStreamFromOtherSource(imageUri, extra);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
