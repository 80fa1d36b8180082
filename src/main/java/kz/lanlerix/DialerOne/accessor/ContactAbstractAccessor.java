/*
 * Picks one contacts-provider helper per platform level and shares it as a lazily created
 * singleton. getInstance maps Constants.SDK_VERSION to a subclass name and instantiates it by
 * reflection, so callers only see this base type. Subclasses supply the contact sort order, and
 * one can replace the way frequently-contacted counters are cleared.
 */
package kz.lanlerix.DialerOne.accessor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;

import kz.lanlerix.DialerOne.utils.Constants;

public abstract class ContactAbstractAccessor {
    private static ContactAbstractAccessor sInstance;

    /**
     * Synchronized so that concurrent first calls create one instance. The name starts as the Sdk5
     * helper, and the range checks below overwrite it. For example, a version of 9 falls in 8..10
     * and selects ContactAccessorSdk8, and 15 falls in 14..15 and selects ContactAccessorSdk14.
     */
    public synchronized static ContactAbstractAccessor getInstance() {
        if (sInstance == null) {
        	String className = "kz.lanlerix.DialerOne.accessor.ContactAccessorSdk5"; 
        	if(Constants.SDK_VERSION < 5) {
            	className = "kz.lanlerix.DialerOne.accessor.ContactAccessorSdk3_4";        		
        	}
        	// A version below 5 matches none of the ranges in this chain, so the Sdk3_4 choice
        	// made just above is kept.
        	if(Constants.SDK_VERSION >= 5 && Constants.SDK_VERSION <= 7) {
            	className = "kz.lanlerix.DialerOne.accessor.ContactAccessorSdk5";        		
        	} else if(Constants.SDK_VERSION >= 8 && Constants.SDK_VERSION <= 10) {
            	className = "kz.lanlerix.DialerOne.accessor.ContactAccessorSdk8";        		
        	} else if(Constants.SDK_VERSION >= 11 && Constants.SDK_VERSION <= 13) {
            	className = "kz.lanlerix.DialerOne.accessor.ContactAccessorSdk11";        		
        	} else if(Constants.SDK_VERSION >= 14 && Constants.SDK_VERSION < 16) {
            	className = "kz.lanlerix.DialerOne.accessor.ContactAccessorSdk14";        		
        	} else if(Constants.SDK_VERSION >= 16) {
            	className = "kz.lanlerix.DialerOne.accessor.ContactAccessorSdk16";        		
        	}

            try {
            	// asSubclass fails unless the named class extends this type, and newInstance needs
            	// a public no-argument constructor.
            	Class<? extends ContactAbstractAccessor> c = Class.forName(className).asSubclass(ContactAbstractAccessor.class);
                sInstance = c.newInstance();
            } catch (Exception e) {
                // Any lookup or construction failure is rethrown unchecked. sInstance stays null,
                // so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    public abstract String getSortOrder(boolean alternate);

	/**
	 * Sets both usage counters to 0 on every contact whose contacted count is above zero, and
	 * returns the number of rows the provider updated.
	 */
	public int deleteFrequentlyList(ContentResolver contentResolver) {
		ContentValues values = new ContentValues(2);
		values.put(ContactsContract.Contacts.TIMES_CONTACTED, 0);
		values.put(ContactsContract.Contacts.LAST_TIME_CONTACTED, 0);
		
		final StringBuilder selection = new StringBuilder(ContactsContract.Contacts.TIMES_CONTACTED + ">0");
		return contentResolver.update(ContactsContract.Contacts.CONTENT_URI, values, selection.toString(),null);
	}
}
