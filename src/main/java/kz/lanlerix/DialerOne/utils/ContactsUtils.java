package kz.lanlerix.DialerOne.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.CallLog.Calls;
import android.text.format.DateFormat;

/**
 * Static helpers over the contacts and call log providers.
 */
public final class ContactsUtils {

	private static java.text.DateFormat sDateFormat;
	private static java.text.DateFormat sTimeFormat;

	/**
	 * Whether the call log has the logtype column that SMS rows are marked with. A query that
	 * gives no cursor, or fails, means no.
	 */
	public static boolean isSmsInCallLog(ContentResolver cr) {
		Cursor c = null;
		try {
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

	public static String getUsedMemoryInfo(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		Runtime rt = Runtime.getRuntime();
		return "used heap " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024
				+ " KB, system free " + mi.availMem / 1024 + " KB";
	}

	public static void close(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Places the call. Callers pass the application context too, so the intent gets a new task.
	 */
	public static void initiateCall(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void initiateSms(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Opens the insert-contact screen with the number filled in. */
	public static void createAddContact(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
				.putExtra(ContactsContract.Intents.Insert.PHONE, number).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
