// Stand-in: the application Robolectric runs, registering the stand-in contacts and call-log providers.
package kz.lanlerix.DialerOne;

import org.robolectric.Robolectric;

import android.provider.CallLog;
import android.provider.ContactsContract;

import kz.lanlerix.DialerOne.providers.PhoneProviders;

/**
 * Stands in for DialerApp under Robolectric, which uses a class named Test<Application> in the
 * application's package: it registers the stand-in contacts and call-log providers before
 * DialerApp.onCreate probes the call log.
 */
public class TestDialerApp extends DialerApp {

	@Override
	public void onCreate() {
		// One instance serves both authorities, so contacts and calls share one database.
		Robolectric.setupContentProvider(PhoneProviders.class, ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
		super.onCreate();
	}
}
