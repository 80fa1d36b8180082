// Stand-in: the phone's contacts and call-log providers, which Robolectric lacks.
package kz.lanlerix.DialerOne.providers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts) and call-log
 * provider (authority call_log), which Robolectric lacks; TestDialerApp registers it for both.
 * One SQLite database in memory holds tables whose column names are the ones the app asks for; the
 * views contacts, data, phone_lookup and groups join them as the real providers do. The app's
 * projection, selection, arguments and sort order go to SQLite as given; a URI's own condition
 * (filter text, phone number, phones only, starred or frequent) is added to them. Like a plain
 * phone's call log, calls has no logtype column. loadSampleData fills it from phone-data.sql.
 */
public class PhoneProviders extends ContentProvider {

	private static final String PHONE = "'vnd.android.cursor.item/phone_v2'";
	// A number without its separators, as phone_lookup and calls/filter compare numbers.
	private static final String NORMALIZED = "REPLACE(REPLACE(REPLACE(REPLACE(%s, '-', ''), ' ', ''), '(', ''), ')', '')";

	private static final String[] SCHEMA = {
			"CREATE TABLE contacts_t (_id INTEGER PRIMARY KEY, display_name TEXT, display_name_alt TEXT, phonetic_name TEXT,"
					+ " lookup TEXT, starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
					+ " last_time_contacted INTEGER DEFAULT 0, contact_presence INTEGER, photo_id INTEGER DEFAULT 0,"
					+ " in_visible_group INTEGER DEFAULT 1)",
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)",
			"CREATE TABLE data_t (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT,"
					+ " data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data15 BLOB,"
					+ " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0)",
			"CREATE TABLE groups_t (_id INTEGER PRIMARY KEY, title TEXT, account_type TEXT, account_name TEXT,"
					+ " group_visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)",
			"CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
					+ " name TEXT, numbertype INTEGER, numberlabel TEXT, new INTEGER DEFAULT 1)",
			"CREATE VIEW contacts AS SELECT *, display_name AS sort_key, IFNULL(display_name_alt, display_name) AS sort_key_alt,"
					+ " EXISTS (SELECT 1 FROM data_t WHERE contact_id = contacts_t._id AND mimetype = " + PHONE
					+ ") AS has_phone_number FROM contacts_t",
			"CREATE VIEW data AS SELECT data_t.*, display_name, display_name_alt, sort_key, sort_key_alt, phonetic_name,"
					+ " lookup, starred, times_contacted, contact_presence, photo_id, in_visible_group, has_phone_number"
					+ " FROM data_t JOIN contacts ON contacts._id = data_t.contact_id",
			"CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data2 AS type, data3 AS label,"
					+ " data1 AS number, photo_id, lookup, " + String.format(NORMALIZED, "data1")
					+ " AS normalized_number FROM data WHERE mimetype = " + PHONE,
			"CREATE VIEW groups AS SELECT *, (SELECT COUNT(*) FROM data_t WHERE mimetype ="
					+ " 'vnd.android.cursor.item/group_membership' AND data1 = groups_t._id) AS summ_count FROM groups_t" };

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The database lives in memory, unlike the phone's providers, so nothing outlasts this
		// instance and each application starts empty.
		db = SQLiteDatabase.create(null);
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
		return true;
	}

	/** Runs the statements of phone-data.sql on the registered stand-in. */
	public static void loadSampleData(Context context) throws IOException {
		SQLiteDatabase db = ((PhoneProviders) context.getContentResolver()
				.acquireContentProviderClient(ContactsContract.AUTHORITY).getLocalContentProvider()).db;
		String sql = new String(Files.readAllBytes(Paths.get("stubs/kz/lanlerix/DialerOne/providers/phone-data.sql")));
		for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";")) {
			if (!statement.trim().isEmpty()) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(path.get(0));
		// A path such as contacts/3 adds no condition here and yields every contact, where the
		// phone's provider returns only contact 3.
		String sub = path.size() > 1 ? path.get(1) : "";
		// A URI's own values come first among the arguments, as its condition comes first.
		String[] uriArgs = {};
		if (path.get(0).equals("phone_lookup")) {
			// Numbers match only when equal after dashes, spaces and parentheses are dropped, so
			// +15550100 misses 5550100; the phone's PhoneLookup compares numbers loosely and would
			// match them.
			qb.appendWhere("normalized_number = ?");
			uriArgs = new String[] { normalize(sub) };
		} else if (sub.equals("filter") && path.size() > 2) {
			if (path.get(0).equals("calls")) {
				qb.appendWhere(String.format(NORMALIZED, "number") + " = ?");
				uriArgs = new String[] { normalize(path.get(2)) };
			} else {
				qb.appendWhere("display_name LIKE ? OR display_name LIKE ?");
				uriArgs = new String[] { path.get(2) + "%", "% " + path.get(2) + "%" };
			}
		} else if (sub.equals("strequent")) {
			// Starred contacts first, then the frequently contacted ones.
			qb.appendWhere("starred = 1 OR times_contacted > 0");
			if (sortOrder == null) {
				sortOrder = "starred DESC, times_contacted DESC, sort_key";
			}
		} else if (sub.equals("phones")) {
			qb.appendWhere("mimetype = " + PHONE);
		}
		if (selectionArgs != null) {
			uriArgs = Arrays.copyOf(uriArgs, uriArgs.length + selectionArgs.length);
			System.arraycopy(selectionArgs, 0, uriArgs, uriArgs.length - selectionArgs.length, selectionArgs.length);
		}
		Cursor c = qb.query(db, projection, selection, uriArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	private static String normalize(String number) {
		return number.replaceAll("[-() ]", "");
	}

	/** The table that writes to the URI go to. */
	private static String table(Uri uri) {
		String name = uri.getPathSegments().get(0);
		return name.equals("calls") || name.equals("raw_contacts") ? name : name + "_t";
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(table(uri).equals("calls") ? Calls.CONTENT_URI
				: Contacts.CONTENT_URI, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 4 && path.get(1).equals("lookup")) {
			// contacts/lookup/<key>/<id>
			selection = "_id = ?";
			selectionArgs = new String[] { path.get(3) };
		}
		int count = db.update(table(uri), values, selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		if ("delete_usage".equals(uri.getLastPathSegment())) {
			ContentValues values = new ContentValues();
			values.put("times_contacted", 0);
			values.put("last_time_contacted", 0);
			count = db.update("contacts_t", values, "times_contacted > 0", null);
		} else {
			count = db.delete(table(uri), selection, selectionArgs);
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here; the phone's providers report a MIME type for each URI.
		return null;
	}
}
