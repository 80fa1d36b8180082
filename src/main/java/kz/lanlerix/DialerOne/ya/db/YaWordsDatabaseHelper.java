/*
 * Creates the one SQLite table behind the keyword provider and names the authority and content URI
 * through which clients reach it.
 */
package kz.lanlerix.DialerOne.ya.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The local keyword database of the company search, served by YaWordsProvider.
 */
public class YaWordsDatabaseHelper extends SQLiteOpenHelper {

	public static final String AUTHORITY = "kz.lanlerix.DialerOne.ya.db.YaWordsProvider";

	/**
	 * Built from AUTHORITY, so changing one changes both.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/words");

	static final String TABLE = "words";

	public YaWordsDatabaseHelper(Context context) {
		// Version 1; onCreate runs only when the database file does not exist yet.
		super(context, "yawords.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, rating INTEGER, word TEXT, cat_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
