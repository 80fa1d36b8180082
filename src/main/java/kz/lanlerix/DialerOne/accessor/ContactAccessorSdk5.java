/*
 * Sorts by display name with localized collation in ascending order; the alternate flag has no
 * effect.
 */
package kz.lanlerix.DialerOne.accessor;

import android.provider.ContactsContract;

public class ContactAccessorSdk5 extends ContactAbstractAccessor {

	public String getSortOrder(boolean alternate) {
		return ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	}

}
