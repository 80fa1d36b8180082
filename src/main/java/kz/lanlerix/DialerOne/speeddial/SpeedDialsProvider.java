/*
 * Exposes one SQLite table of speed dials through a content provider. The URI matcher is used only
 * to name MIME types, while query, insert, update and delete act on the whole table with the
 * caller's selection. Every write notifies observers of the given URI, and query cursors register
 * on that URI so their observers hear about writes.
 */
package kz.lanlerix.DialerOne.speeddial;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import kz.lanlerix.DialerOne.speeddial.SpeedDials.SpeedDial;

/**
 * Stores the speed dials in the SQLite table speeddial under SpeedDials.AUTHORITY.
 */
public class SpeedDialsProvider extends ContentProvider {

	/**
	 * Also used as the URI path segment matched below.
	 */
	private static final String TABLE = "speeddial";

	private static final int SPEED_DIALS = 1;
	private static final int SPEED_DIAL_ID = 2;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// speeddial matches the whole table and speeddial/<number> one row; any other URI is
		// NO_MATCH, and getType throws for it.
		sUriMatcher.addURI(SpeedDials.AUTHORITY, TABLE, SPEED_DIALS);
		sUriMatcher.addURI(SpeedDials.AUTHORITY, TABLE + "/#", SPEED_DIAL_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Version 1; onCreate creates the table the first time the database file is opened.
			super(context, "speeddial.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + SpeedDial._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SpeedDial.CONTACT_NAME + " TEXT, " + SpeedDial.CONTACT_ID + " INTEGER, "
					+ SpeedDial.PHONE_NUMBER + " TEXT, " + SpeedDial.SPEED_DIAL_NUMBER + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// The helper opens nothing yet; the database file is created on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case SPEED_DIALS:
			return SpeedDial.CONTENT_TYPE;
		case SPEED_DIAL_ID:
			return SpeedDial.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Both speeddial and speeddial/<id> reach the whole table: the caller's selection picks the rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order go straight to SQLite; a null projection returns
		// all columns.
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
				sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns CONTENT_URI/<row id>, where a failed insert gives row id 0.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure; max turns that into 0, so the caller gets
		// speeddial/0 rather than an exception.
		long rowId = Math.max(mOpenHelper.getWritableDatabase().insert(TABLE, null, values), 0);
		// Observers are notified even when the insert failed.
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(SpeedDial.CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The selection is passed through unchanged, so a null selection updates every row.
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row.
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
