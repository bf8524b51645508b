/*
 * Serves data bundled in the app assets under the ApiCache folder, either as a provider rooted
 * there or as raw or gzip-decompressed streams.
 */
package de.mirorix.apicache;

import android.content.Context;

import de.mirorix.api.AbstractProvider;
import de.mirorix.api.AssetDataProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class ApiCacheImpl
{
    public static void init()
    {
    }
    
    public static AbstractProvider getProvider(final Context ctx)
    {
        return new AssetDataProvider(ctx, "ApiCache");
    }
    
    public static InputStream openCompressed(final Context ctx, final String filename) throws IOException
    {
        // Filename "x" opens asset "ApiCache/x.gz.ogg". The GZIPInputStream constructor reads the
        // gzip header at once, so content that is not gzip fails here with IOException, as does a
        // missing asset.
        return new GZIPInputStream(ctx.getAssets().open("ApiCache/" + filename + ".gz.ogg"));
    }

    public static InputStream open(final Context ctx, final String filename) throws IOException
    {
        return ctx.getAssets().open("ApiCache/" + filename);
    }
}
