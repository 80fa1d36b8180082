/*
 * Sorts by the alternative or primary sort-key column, and clears usage data through the
 * provider's usage-deletion URI.
 */
package kz.lanlerix.DialerOne.accessor;

import android.content.ContentResolver;
import android.provider.ContactsContract;

public class ContactAccessorSdk16 extends ContactAbstractAccessor {

	public String getSortOrder(boolean alternate) {
		return alternate ? ContactsContract.Contacts.SORT_KEY_ALTERNATIVE : ContactsContract.Contacts.SORT_KEY_PRIMARY;
	}

	/**
	 * Replaces the base class's counter update with one delete on
	 * DataUsageFeedback.DELETE_USAGE_URI with no selection, and returns the provider's count.
	 */
	@Override
	public int deleteFrequentlyList(ContentResolver contentResolver) {
		return contentResolver.delete(ContactsContract.DataUsageFeedback.DELETE_USAGE_URI, null, null);
	}	
}
