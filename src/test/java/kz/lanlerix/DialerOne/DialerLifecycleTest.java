package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.widget.ListView;

/** The main screen as a launcher's shortcut or another app's intent opens it, and its call-log rows. */
@RunWith(RobolectricTestRunner.class)
public class DialerLifecycleTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private DialerActivity activity;
	private ListView list;

	private void start(Intent intent) throws Exception {
		activity = DialerStart.launch(intent);
		list = (ListView) activity.findViewById(R.id.list);
	}

	/** The first text of each row. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(DialerStart.rowText(list, i).split(" \\| ")[0]);
		}
		return rows;
	}

	/** Another app's intent reaches the screen left running. */
	private void deliver(Intent intent) throws Exception {
		DialerStart.controller.pause().newIntent(intent).resume();
		DialerStart.settle(activity);
	}

	@Test
	public void theContactsShortcutAndAGroupOrCompanyExtraOpenTheirList() throws Exception {
		Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app, CreateShortcutsActivity.class);
		Activity shortcuts = Robolectric.buildActivity(CreateShortcutsActivity.class, request).setup().get();
		start((Intent) shadowOf(shortcuts).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertEquals(Arrays.asList("Anna Berg", "John", "Oleg Ivanov"), rows());
		deliver(new Intent(app, DialerActivity.class).putExtra("ORG_NAME", "Coworkers").putExtra("ORG_ID", 2L));
		assertEquals("Coworkers", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Anna Berg"), rows());
		deliver(new Intent(app, DialerActivity.class).putExtra("ORG_NAME", "Globex").putExtra("MODE_NAME", 10));
		assertEquals(Arrays.asList("Oleg Ivanov"), rows());
	}

	@Test
	public void aCallLogRowShowsItsNumbersOwnLabel() throws Exception {
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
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
