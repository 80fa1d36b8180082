/*
 * Chooses the contacts provider's alternative sort-key column when alternate is true and the
 * primary one otherwise.
 */
package kz.lanlerix.DialerOne.accessor;

import android.provider.ContactsContract;

public class ContactAccessorSdk11 extends ContactAbstractAccessor {

	public String getSortOrder(boolean alternate) {
		return alternate ? ContactsContract.Contacts.SORT_KEY_ALTERNATIVE : ContactsContract.Contacts.SORT_KEY_PRIMARY;
	}

}
