/*
 * Maps each ContentProvider call straight onto the words table through one shared helper. The
 * URI's path is never read. Selection, arguments, projection and sort order pass through
 * unchanged, so callers write plain column conditions against the table.
 */
package kz.lanlerix.DialerOne.ya.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves YaWordsDatabaseHelper.CONTENT_URI: the main screen's keyword query and YaUtils.updateDB's
 * replacement of the rows.
 */
public class YaWordsProvider extends ContentProvider {

	private YaWordsDatabaseHelper mHelper;

	@Override
	public boolean onCreate() {
		// Building the helper opens nothing. The database is created or opened on the first
		// getReadableDatabase or getWritableDatabase call, so provider start-up stays cheap.
		mHelper = new YaWordsDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(YaWordsDatabaseHelper.TABLE, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The row id returned by SQLiteDatabase.insert is appended to the caller's URI. When the
		// insert fails, that id is -1.
		return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert(YaWordsDatabaseHelper.TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(YaWordsDatabaseHelper.TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(YaWordsDatabaseHelper.TABLE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
