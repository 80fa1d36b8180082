package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ContentValues;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.widget.ListView;

/** The main screen as launchers, shortcuts, settings and a new version start and return to it. */
@RunWith(RobolectricTestRunner.class)
public class DialerLifecycleTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private DialerActivity activity;
	private ListView list;

	private void start() throws Exception {
		activity = DialerStart.launch();
		list = (ListView) activity.findViewById(R.id.list);
		shadowOf(app).clearNextStartedActivities();
	}

	@Test
	public void aCallLogRowShowsItsNumbersOwnLabel() throws Exception {
		start();
		// Oleg's assistant Kate: her number has the assistant type with her name as its label.
		ContentValues phone = new ContentValues();
		phone.put(Data.CONTACT_ID, 3);
		phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, "555-0150");
		phone.put(Phone.TYPE, Phone.TYPE_ASSISTANT);
		phone.put(Phone.LABEL, "Kate");
		app.getContentResolver().insert(Data.CONTENT_URI, phone);
		ContentValues call = new ContentValues();
		call.put(Calls.NUMBER, "555-0150");
		call.put(Calls.DATE, 1700020000000L);
		call.put(Calls.TYPE, Calls.INCOMING_TYPE);
		call.put(Calls.CACHED_NAME, "Oleg Ivanov");
		call.put(Calls.CACHED_NUMBER_TYPE, Phone.TYPE_ASSISTANT);
		call.put(Calls.CACHED_NUMBER_LABEL, "Kate");
		app.getContentResolver().insert(Calls.CONTENT_URI, call);
		DialerStart.settle(activity);
		// The label shows its first letter.
		assertEquals("Oleg Ivanov | K | 555-0150", DialerStart.rowText(list, 0).substring(0, 26));
	}
}
