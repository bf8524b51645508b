/*
 * A ContentProvider in which every operation does nothing: queries and type lookups return null,
 * insert returns no URI, and delete and update report zero rows.
 */
package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The provider of the content authorities that are synchronised only (my comments, my conditions,
 * my purchases): their sync adapters keep the data in ContentManager and the baskets, but Android
 * runs a sync adapter only for an authority with a provider. It holds no rows.
 */
public class SyncOnlyContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Returning true lets the system load the provider; there is nothing to set up.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A caller of query always gets null instead of a cursor and has to handle that.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete and update always report zero affected rows, whatever URI or selection is given.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
