package kz.lanlerix.DialerOne.phones;

import android.provider.ContactsContract.PhoneLookup;

/**
 * A phone-number lookup (PhoneLookup.CONTENT_FILTER_URI).
 */
public class PhoneLookupLoader {

	/** Callers read these by position, so the order must stay. */
	public static final String[] COLUMNS = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE,
			PhoneLookup.LABEL, PhoneLookup.NUMBER, PhoneLookup.PHOTO_ID, PhoneLookup.LOOKUP_KEY };
}
