/*
 * Reads and writes speed-dial rows through the ContentResolver at SpeedDial.CONTENT_URI and turns
 * each cursor row into a SpeedDialItem. Every query uses the same projection, whose column order
 * the IDX_ constants mirror, and each one closes its cursor in a finally block before returning.
 * saveSpeedDial is the entry point that inserts or updates: it looks up the row holding the item's
 * speed-dial number, then updates that row by its _ID or inserts a new one. Lookups return null
 * when no row matches, and the last-number query returns 0.
 */
package kz.lanlerix.DialerOne.speeddial;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.speeddial.SpeedDials.SpeedDial;
import kz.lanlerix.DialerOne.utils.ContactsUtils;

public class SpeedDialUtils {

	public static final String TAG = "SpeedDialUtils";
	
	/**
	 * Column order here is fixed because the IDX_COLUMN_* indexes below read cursor columns by
	 * position, so reordering or adding an entry means renumbering them.
	 */
	public static final String[] projection = {SpeedDial._ID, SpeedDial.CONTACT_NAME, SpeedDial.PHONE_NUMBER, SpeedDial.CONTACT_ID, SpeedDial.SPEED_DIAL_NUMBER};
	
	public static final int IDX_COLUMN_ID 				 = 0; 
	public static final int IDX_COLUMN_CONTACT_NAME 	 = 1; 
	public static final int IDX_COLUMN_PHONE_NUMBER 	 = 2; 
	public static final int IDX_COLUMN_CONTACT_ID 		 = 3;
	public static final int IDX_COLUMN_SPEED_DIAL_NUMBER = 4;
	
	/**
	 * Returns the first row whose speed-dial number equals number, or null when nothing matches or
	 * the query yields no cursor; if several rows share the number, only the first is used.
	 */
	public static SpeedDialItem getSpeedDialItem(ContentResolver cr, int number) {
				
		String selection = SpeedDial.SPEED_DIAL_NUMBER + "=?";
		Cursor cur = null;
		
		try {
			cur = cr.query(SpeedDial.CONTENT_URI, projection, selection, new String[] { String.valueOf(number) }, SpeedDial.SPEED_DIAL_NUMBER);

			if (cur != null && cur.moveToFirst()) {
				String cn     	  	   = cur.getString(IDX_COLUMN_CONTACT_NAME);
				long   contactID 	   = cur.getLong(IDX_COLUMN_CONTACT_ID);
				String pn 	  	       = cur.getString(IDX_COLUMN_PHONE_NUMBER);
				int    speed_dial_num  = cur.getInt(IDX_COLUMN_SPEED_DIAL_NUMBER);
				long   itemID          = cur.getLong(IDX_COLUMN_ID);
				return new SpeedDialItem(cn, pn, speed_dial_num, contactID, itemID);
			}

		} finally {
			ContactsUtils.close(cur);
		}
		return null;
	}

	/**
	 * Inserts sdi as a new row without checking for an existing row with the same speed-dial
	 * number, which saveSpeedDial does beforehand; sdi.id is not written, so the provider assigns
	 * the row id.
	 */
	public static void insertSpeedDialItem(Context context, SpeedDialItem sdi, boolean isShowMsg) {
		ContentValues values = new ContentValues();
		values.put(SpeedDial.CONTACT_NAME, 		 sdi.contactName);
		values.put(SpeedDial.CONTACT_ID, 		 sdi.contactID);
		values.put(SpeedDial.PHONE_NUMBER, 		 sdi.phoneNumber);
		values.put(SpeedDial.SPEED_DIAL_NUMBER,  sdi.speedDialNumber);
		final Uri uri = context.getContentResolver().insert(SpeedDial.CONTENT_URI, values);
		final String id = uri.getLastPathSegment();
		// The toast appears only when isShowMsg is set and the returned Uri's last segment is not
		// "0"; for speed-dial number 3 it reads the saved string followed by " 3.".
		if (!"0".equals(id) && isShowMsg) {
			Toast.makeText(context, context.getString(R.string.speeddial_saved) + " " + sdi.speedDialNumber + ".",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Selects the row by sdi.id, both in the appended Uri and in the _ID where clause, so sdi.id
	 * must already hold the stored row's id; every column, the speed-dial number included, is
	 * overwritten.
	 */
	public static void updateSpeedDialItem(ContentResolver contentResolver, SpeedDialItem sdi) {
		ContentValues values = new ContentValues();
		values.put(SpeedDial.CONTACT_NAME, 	    sdi.contactName);
		values.put(SpeedDial.CONTACT_ID, 	    sdi.contactID);
		values.put(SpeedDial.PHONE_NUMBER, 	    sdi.phoneNumber);
		values.put(SpeedDial.SPEED_DIAL_NUMBER, sdi.speedDialNumber);
		
		final Uri uriUpdate = ContentUris.withAppendedId(SpeedDial.CONTENT_URI, sdi.id);
        String where = SpeedDial._ID + "=?";
        String[] whereargs = new String[] { String.valueOf(sdi.id) };

        contentResolver.update(uriUpdate, values, where, whereargs);
	}

	/**
	 * Removes the row whose _ID equals id, passing the id both in the Uri and as the where
	 * argument.
	 */
	public static void deleteSpeedDialItem(ContentResolver cr, long id) {
		final Uri uriDel = ContentUris.withAppendedId(SpeedDial.CONTENT_URI, id);

        String where = SpeedDial._ID + "=?";
        String[] whereargs = new String[] { String.valueOf(id) };

        cr.delete(uriDel, where, whereargs);
	}
	

	/**
	 * One above the highest stored number, so an empty table gives 1 and a highest number of 5
	 * gives 6.
	 */
	public static int getNextSpeedDialNum(ContentResolver cr) {
		return getLastSpeedDialNum(cr) + 1;
	}

	/**
	 * Sorting descending by speed-dial number puts the highest number in the first row; an empty
	 * result or null cursor yields 0.
	 */
	public static int getLastSpeedDialNum(ContentResolver cr) {

		Cursor cur = null;
		try {
			cur = cr.query(SpeedDial.CONTENT_URI, projection, null, null, SpeedDial.SPEED_DIAL_NUMBER + " desc");

			if (cur != null && cur.moveToFirst()) {
				return cur.getInt(IDX_COLUMN_SPEED_DIAL_NUMBER);
			}

		} finally {
			ContactsUtils.close(cur);
		}
		return 0;
	}

	/**
	 * Runs the same descending query as getLastSpeedDialNum but builds the whole item, returning
	 * null for an empty table.
	 */
	public static SpeedDialItem getLastSpeedDialItem(ContentResolver cr) {

		Cursor cur = null;
		try {
			cur = cr.query(SpeedDial.CONTENT_URI, projection, null, null, SpeedDial.SPEED_DIAL_NUMBER + " desc");

			if (cur != null && cur.moveToFirst()) {
				int last_num = cur.getInt(IDX_COLUMN_SPEED_DIAL_NUMBER);
				String cn = cur.getString(IDX_COLUMN_CONTACT_NAME);
				String pn = cur.getString(IDX_COLUMN_PHONE_NUMBER);
				long contactID = cur.getLong(IDX_COLUMN_CONTACT_ID);
				long itemID = cur.getLong(IDX_COLUMN_ID);

				return new SpeedDialItem(cn, pn, last_num, contactID, itemID);
			}

		} finally {
			ContactsUtils.close(cur);
		}
		return null;
	}

	/**
	 * Same query as getSpeedDialItem; saveSpeedDial relies on its null result to choose between
	 * insert and update.
	 */
	public static SpeedDialItem findSpeedDialItem(ContentResolver cr, int speedDialNum) {
		Cursor cur = null;
		try {
			cur = cr.query(SpeedDial.CONTENT_URI, projection,
					SpeedDial.SPEED_DIAL_NUMBER + "=?", new String[] { String.valueOf(speedDialNum) },
					SpeedDial.SPEED_DIAL_NUMBER);

			if (cur != null && cur.moveToFirst()) {
				int speed_dial_num = cur.getInt(IDX_COLUMN_SPEED_DIAL_NUMBER);
				String cn = cur.getString(IDX_COLUMN_CONTACT_NAME);
				String pn = cur.getString(IDX_COLUMN_PHONE_NUMBER);
				long contactID = cur.getLong(IDX_COLUMN_CONTACT_ID);
				long itemID = cur.getLong(IDX_COLUMN_ID);

				return new SpeedDialItem(cn, pn, speed_dial_num, contactID, itemID);
			}

		} finally {
			ContactsUtils.close(cur);
		}
		return null;
	}
	
	public static void saveSpeedDial(Context context, SpeedDialItem sdi, boolean isShowMsg) {
		ContentResolver contentResolver = context.getContentResolver();
		SpeedDialItem sdiExisting = SpeedDialUtils.findSpeedDialItem(contentResolver, sdi.speedDialNumber);
		if (sdiExisting != null) {
			Log.d(TAG, "updateSpeedDialItem");
			// The existing row's id is copied into the caller's item before updating because
			// updateSpeedDialItem selects the row by sdi.id; the caller's object is changed by
			// this.
			sdi.id = sdiExisting.id;
			// The update path shows no toast whatever isShowMsg says.
			SpeedDialUtils.updateSpeedDialItem(contentResolver, sdi);
		} else {
			Log.d(TAG, "insertSpeedDialItem");
			SpeedDialUtils.insertSpeedDialItem(context, sdi, isShowMsg);
		}
	}
	
	/**
	 * Mutable holder for one row; id is the provider row id, separate from contactID and
	 * speedDialNumber.
	 */
	public static class SpeedDialItem {
		public String contactName;
		public long contactID;
		public String phoneNumber;
		public int speedDialNumber;
		public long id;
		
		/**
		 * Argument order is name, phone, speed-dial number, contact id, row id, which differs from
		 * the projection's column order.
		 */
		public SpeedDialItem(String contactName, String phoneNumber, int speedDialNumber, long contactID, long itemID) {
			this.contactName     = contactName;
			this.phoneNumber     = phoneNumber;
			this.speedDialNumber = speedDialNumber;
			this.contactID       = contactID;
			this.id       		 = itemID;
		}
	}
}
