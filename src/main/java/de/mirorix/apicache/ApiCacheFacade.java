/*
 * Static entry points that forward each call unchanged to ApiCacheImpl, so callers get
 * asset-backed providers and streams without referring to the implementation class.
 */
package de.mirorix.apicache;

import android.app.Activity;
import android.content.Context;

import de.mirorix.api.AbstractProvider;

import java.io.IOException;
import java.io.InputStream;

public class ApiCacheFacade
{
    /**
     * The activity is not passed on, because the implementation's init takes no arguments.
     */
    public static void init(final Activity act)
    {
        ApiCacheImpl.init();
    }
    
    public static AbstractProvider getProvider(final Context ctx)
    {
        return ApiCacheImpl.getProvider(ctx);
    }
    
    public static InputStream openCompressed(final Context ctx, final String filename) throws IOException
    {
        return ApiCacheImpl.openCompressed(ctx, filename);
    }

    public static InputStream open(final Context ctx, final String filename) throws IOException
    {
        return ApiCacheImpl.open(ctx, filename);
    }
}
