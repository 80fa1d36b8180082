/*
 * Defines the content-provider contract for speed dials: the authority and content Uri that
 * SpeedDialUtils queries, the directory and single-item MIME types, and the column names, with _ID
 * inherited from BaseColumns.
 */
package kz.lanlerix.DialerOne.speeddial;

import android.net.Uri;
import android.provider.BaseColumns;

public class SpeedDials {

	public static final String AUTHORITY = "kz.lanlerix.DialerOne.speeddial.SpeedDials";

	/**
	 * This utility class cannot be instantiated
	 */
	private SpeedDials() {
	}

	public static final class SpeedDial implements BaseColumns {
		
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/speeddial");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.DialerOne.speeddial";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.DialerOne.speeddial";

		public static final String CONTACT_NAME 	= "ContactName";
		public static final String CONTACT_ID 		= "ContactID";
		public static final String PHONE_NUMBER 	= "PhoneNumber";
		public static final String SPEED_DIAL_NUMBER= "SpeedDialNumber";

		/**
		 * Rows order by speed-dial number unless a query says otherwise.
		 */
		public static final String DEFAULT_SORT_ORDER = SPEED_DIAL_NUMBER;


		private SpeedDial() {
		}
	}
}
