/*
 * Uses localized ascending display-name order by default, and the alternative sort-key column when
 * alternate is true.
 */
package kz.lanlerix.DialerOne.accessor;

import android.provider.ContactsContract;

public class ContactAccessorSdk8 extends ContactAbstractAccessor {

	public String getSortOrder(boolean alternate) {
		return !alternate ? ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC" : ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;
	}

}
