/*
 * Static helpers over the contacts provider, the call log and the dialer's intents. Each query
 * opens a cursor and always closes it in a finally block through close, so no cursor outlives its
 * method. The one exception is queryPhoneNumbers, whose cursor the caller must close. The private
 * firstString, firstRow and contactIds run the queries that the public lookups share, and they
 * turn a missing row into null, an empty map or "". dtStr reads formats that initTimeSettings must
 * have cached first. The intent helpers start an activity in a new task.
 */
package kz.lanlerix.DialerOne.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.text.format.DateFormat;

/**
 * Static helpers over the contacts and call log providers.
 */
public final class ContactsUtils {

	/**
	 * Null until initTimeSettings runs, and dtStr dereferences both formats, so that call must
	 * come first.
	 */
	private static java.text.DateFormat sDateFormat;
	private static java.text.DateFormat sTimeFormat;

	/**
	 * Whether the call log has the logtype column that SMS rows are marked with. A query that
	 * gives no cursor, or fails, means no.
	 */
	public static boolean isSmsInCallLog(ContentResolver cr) {
		Cursor c = null;
		try {
			// The selection 1=0 matches no row, so only the projection is tested: the provider
			// rejects an unknown column, and no data is read.
			c = cr.query(Calls.CONTENT_URI, new String[] { "logtype" }, "1=0", null, null);
			return c != null;
		} catch (Exception e) {
			return false;
		} finally {
			close(c);
		}
	}

	/**
	 * Caches the user's date and 12/24-hour time formats for dtStr.
	 */
	public static void initTimeSettings(Context context) {
		sDateFormat = DateFormat.getDateFormat(context);
		sTimeFormat = DateFormat.getTimeFormat(context);
	}

	/**
	 * Heap in use is total minus free, in KB: 8,388,608 total and 2,097,152 free give 6144 KB.
	 * availMem is the free memory of the whole system.
	 */
	public static String getUsedMemoryInfo(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		Runtime rt = Runtime.getRuntime();
		return "used heap " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024
				+ " KB, system free " + mi.availMem / 1024 + " KB";
	}

	/**
	 * Null-tolerant so finally blocks can call it when the query itself returned null or threw.
	 */
	public static void close(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Places the call. Callers pass the application context too, so the intent gets a new task.
	 */
	public static void initiateCall(Context context, String number) {
		// ACTION_CALL dials at once with no confirmation screen, which the platform allows only
		// with the CALL_PHONE permission. Uri.fromParts encodes the number, so characters such as
		// # survive.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Opens the messaging app addressed to the number; no text is filled in.
	 */
	public static void initiateSms(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Opens the insert-contact screen with the number filled in. */
	public static void createAddContact(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
				.putExtra(ContactsContract.Intents.Insert.PHONE, number).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** A phone number of a contact, shown as "type label: number". */
	public static class PhoneTypeHelper {
		/**
		 * The type label is Phone.getTypeLabel's result, so a custom type shows its own label.
		 */
		private final CharSequence typeLabel;
		private final String phone;

		PhoneTypeHelper(CharSequence typeLabel, String phone) {
			this.typeLabel = typeLabel;
			this.phone = phone;
		}

		public String getPhone() {
			return phone;
		}

		@Override
		public String toString() {
			return typeLabel + ": " + phone;
		}
	}

	/** The exact date and time, in the formats initTimeSettings cached. */
	public static String dtStr(long millis) {
		Date date = new Date(millis);
		// Date and time are formatted separately and joined by one space, for example "3/4/2024
		// 14:05" with a 24-hour setting.
		return sDateFormat.format(date) + " " + sTimeFormat.format(date);
	}

	public static String durationToMMSS(long seconds) {
		// Minutes are not capped at an hour: 125 gives "02:05" and 3725 gives "62:05". Locale.US
		// keeps the digits ASCII whatever the user's locale.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Columns of the contact by name; empty when there is no such contact. */
	public static HashMap<String, String> getContactInfo(ContentResolver cr, long contactId) {
		// The keys are the projected column names, display_name and contact_presence, and either
		// value may be null.
		HashMap<String, String> info = new HashMap<String, String>();
		Cursor c = null;
		try {
			c = cr.query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME, Contacts.CONTACT_PRESENCE },
					Contacts._ID + "=?", new String[] { String.valueOf(contactId) }, null);
			if (c != null && c.moveToFirst()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					info.put(c.getColumnName(i), c.getString(i));
				}
			}
		} finally {
			close(c);
		}
		return info;
	}

	/** The contact as text to send: the name, then one line per number. */
	public static String getContactInfo(Context context, String name, long contactId) {
		// A null name gives an empty first line, so the text then starts with a newline. Each
		// number line comes from PhoneTypeHelper.toString, for example "Ann\nMobile: 555 0100".
		StringBuilder text = new StringBuilder(name == null ? "" : name);
		for (PhoneTypeHelper phone : getNumbersByContactID(context, contactId)) {
			text.append('\n').append(phone);
		}
		return text.toString();
	}

	public static ArrayList<PhoneTypeHelper> getNumbersByContactID(Context context, long contactId) {
		ArrayList<PhoneTypeHelper> phones = new ArrayList<PhoneTypeHelper>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL }, Phone.CONTACT_ID + "=?",
					new String[] { String.valueOf(contactId) }, null);
			while (c != null && c.moveToNext()) {
				// Phone.getTypeLabel uses the LABEL column when the type is custom and the type's
				// localized name otherwise.
				phones.add(new PhoneTypeHelper(Phone.getTypeLabel(context.getResources(), c.getInt(1), c.getString(2)),
						c.getString(0)));
			}
		} finally {
			close(c);
		}
		return phones;
	}

	/**
	 * Phone rows of one contact, positioned on the first row: callers read a single row without
	 * moving.
	 */
	public static Cursor queryPhoneNumbers(ContentResolver cr, long contactId) {
		// The caller reads columns by index in this order (number, type, label, is_primary,
		// is_super_primary, contact_id) and owns the cursor. The result may be null.
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL, Data.IS_PRIMARY,
				Data.IS_SUPER_PRIMARY, Phone.CONTACT_ID }, Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/*
	 * The personIDsBy* helpers take a GLOB pattern that callers wrote for a SQL string literal
	 * ("*text*" with ' doubled); it goes in as a parameter, so the doubling is undone. Each
	 * returns the comma-separated ids of the matching contacts, or "".
	 */
	public static String personIDsByNote(ContentResolver cr, String pattern) {
		// The undoing turns "*O''Brien*" into "*O'Brien*". GLOB is case-sensitive, so the callers'
		// pattern decides how letters match.
		return contactIds(cr, Note.CONTENT_ITEM_TYPE, " GLOB ?", pattern.replace("''", "'"));
	}

	public static String personIDsByCompany(ContentResolver cr, String pattern) {
		return contactIds(cr, Organization.CONTENT_ITEM_TYPE, " GLOB ?", pattern.replace("''", "'"));
	}

	public static String personIDsByNickname(ContentResolver cr, String pattern) {
		return contactIds(cr, Nickname.CONTENT_ITEM_TYPE, " GLOB ?", pattern.replace("''", "'"));
	}

	public static String personIDsByAddress(ContentResolver cr, String pattern) {
		return contactIds(cr, StructuredPostal.CONTENT_ITEM_TYPE, " GLOB ?", pattern.replace("''", "'"));
	}

	/** The ids (not names) of the contacts with a matching e-mail address. */
	public static String personIDsByEmail(ContentResolver cr, String pattern) {
		return contactIds(cr, Email.CONTENT_ITEM_TYPE, " GLOB ?", pattern.replace("''", "'"));
	}

	public static String getContactsIdByGroupId(ContentResolver cr, long groupId) {
		// For group-membership rows, data1 holds the group's row id, so this is an exact match on
		// the group.
		return contactIds(cr, GroupMembership.CONTENT_ITEM_TYPE, "=?", String.valueOf(groupId));
	}

	public static String getContactsIdByOrg(ContentResolver cr, String company) {
		// Exact, case-sensitive match on the company, which is data1 of organization rows; no
		// wildcards apply.
		return contactIds(cr, Organization.CONTENT_ITEM_TYPE, "=?", company);
	}

	/** Comma-separated ids of the contacts having a data row of the mimetype whose data1 matches. */
	private static String contactIds(ContentResolver cr, String mimetype, String match, String value) {
		// A contact with several matching rows would repeat its id. The set keeps each id once, in
		// first-seen order: rows 5, 7, 5 give "5,7". No rows give "".
		LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
		Cursor c = null;
		try {
			c = cr.query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID }, Data.MIMETYPE + "=? AND " + Data.DATA1
					+ match, new String[] { mimetype, value }, null);
			while (c != null && c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		} finally {
			close(c);
		}
		return TextUtils.join(",", ids);
	}

	/** The id of the contact with the number, or 0 when none has it. */
	public static long getPersonIdByPhoneNumber(ContentResolver cr, String number) {
		HashMap<String, String> person = getPersonByPhoneNumber(cr, number);
		// Zero stands for "no contact" because provider row ids start at 1.
		return person.isEmpty() ? 0 : Long.parseLong(person.get(PhoneLookup._ID));
	}

	/** "_id" and "lookup" of the contact with the number; empty when none has it. */
	public static HashMap<String, String> getPersonByPhoneNumber(ContentResolver cr, String number) {
		// Uri.encode keeps characters such as / or # in the number from breaking the lookup path.
		return firstRow(cr, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup._ID, PhoneLookup.LOOKUP_KEY }, null, null);
	}

	/** The super-primary (else primary, else first) number of the contact with that name. */
	public static String getPrimaryNumberByContactName(ContentResolver cr, String name) {
		// The DESC flags put super-primary rows first and primary ones next; the rest come in
		// provider order. The name must equal the display name exactly, and null means no number.
		return firstString(cr, Phone.CONTENT_URI, Phone.NUMBER, Phone.DISPLAY_NAME + "=?", new String[] { name },
				Data.IS_SUPER_PRIMARY + " DESC, " + Data.IS_PRIMARY + " DESC");
	}

	public static String getFirstAddressByContactID(ContentResolver cr, long contactId) {
		// Sorted by data row id, so "first" is the address row with the lowest id.
		return firstString(cr, Data.CONTENT_URI, StructuredPostal.FORMATTED_ADDRESS, Data.CONTACT_ID + "=? AND "
				+ Data.MIMETYPE + "=?", new String[] { String.valueOf(contactId), StructuredPostal.CONTENT_ITEM_TYPE },
				Data._ID);
	}

	/** The family-first name of the contact with that display name; the name itself when none. */
	public static String getContactNameAlt(ContentResolver cr, String name) {
		String alt = firstString(cr, Contacts.CONTENT_URI, Contacts.DISPLAY_NAME_ALTERNATIVE, Contacts.DISPLAY_NAME
				+ "=?", new String[] { name }, null);
		// Falling back to the given name keeps the result non-null whenever the input is.
		return alt != null ? alt : name;
	}

	private static String firstString(ContentResolver cr, Uri uri, String column, String selection, String[] args,
			String sortOrder) {
		Cursor c = null;
		try {
			c = cr.query(uri, new String[] { column }, selection, args, sortOrder);
			// The value is read before the finally block closes the cursor. A null cursor and an
			// empty result both give null.
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} finally {
			close(c);
		}
	}

	/** Company and job description of the contact under their column names; the values may be null. */
	public static HashMap<String, String> getCompanyAndJobByContactID(ContentResolver cr, long contactId) {
		// Only the first organization row is read, so a contact with several companies shows one.
		return firstRow(cr, Data.CONTENT_URI, new String[] { Organization.COMPANY, Organization.JOB_DESCRIPTION },
				Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[] { String.valueOf(contactId),
						Organization.CONTENT_ITEM_TYPE });
	}

	/** The first row's values under their column names; empty when there is no row. */
	private static HashMap<String, String> firstRow(ContentResolver cr, Uri uri, String[] columns, String selection,
			String[] args) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = null;
		try {
			c = cr.query(uri, columns, selection, args, null);
			if (c != null && c.moveToFirst()) {
				// Keys come from the columns array, so they line up with the projection indexes. A
				// null cell still gets a key with a null value.
				for (int i = 0; i < columns.length; i++) {
					map.put(columns[i], c.getString(i));
				}
			}
		} finally {
			close(c);
		}
		return map;
	}
}
