/*
 * Sorts by the legacy People name column in ascending order, whatever alternate is.
 */
package kz.lanlerix.DialerOne.accessor;

import android.provider.Contacts;

public class ContactAccessorSdk3_4 extends ContactAbstractAccessor {

	public String getSortOrder(boolean alternate) {
		return Contacts.People.NAME + " ASC";
	}

}
