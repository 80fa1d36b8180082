/*
 * Drives MainActivity over sample call-log data loaded into Robolectric's providers. The setup
 * waits for four rows, and the tests then read row text, tap a row, select a menu item and insert
 * a new call. The list fills asynchronously, so every check that depends on its rows first goes
 * through showsRows, which pumps the main looper until the count matches and layout has finished.
 * Rows are read with getChildAt, so the checks rely on each of those rows being laid out as a
 * child view.
 */
package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import kz.lanlerix.DialerOne.providers.PhoneProviders;
import kz.lanlerix.DialerOne.utils.ContactsUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private ListView list;

	@Before
	public void openTheCallsScreen() throws Exception {
		// Loaded before the activity is built, so the list's first query already finds the rows.
		PhoneProviders.loadSampleData(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.contactList);
		showsRows(4);
	}

	/** The call log loads off the main thread: waits for the list to hold that many rows. */
	private void showsRows(int count) throws InterruptedException {
		// The loop gives up after 500 rounds, about 5 s of real sleep and 10 s of idled looper
		// time. It also keeps waiting while a layout is pending, so getChildAt reads fresh rows;
		// on timeout the assert below reports the real count.
		for (int i = 0; i < 500 && (list.getCount() != count || list.isLayoutRequested()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(count, list.getCount());
	}

	private String text(int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCallLogNewestFirst() {
		// An unknown caller shows the number in the name's place.
		assertEquals("555-0199", text(0, R.id.name));
		assertEquals("Anna Berg", text(1, R.id.name));
		assertEquals("555-0101", text(1, R.id.data));
		assertEquals(ContactsUtils.dtStr(1700000000000L) + ", 02:05", text(3, R.id.call_date));
		TextView type = (TextView) list.getChildAt(1).findViewById(R.id.call_type_icon_view);
		// getCreatedFromResId names the resource that the row's left compound drawable was made
		// from, so the missed-call icon is checked without comparing bitmaps.
		assertEquals(R.drawable.ic_call_log_list_missed_call, shadowOf(type.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void aTapOpensTheCallsDetails() {
		// Position 1 and id 1 act as the user's tap on the second row, Anna Berg's call.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CallDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Anna Berg", intent.getStringExtra("contactName"));
		assertEquals("555-0101", intent.getStringExtra("contactNumber"));
	}

	@Test
	public void theFragmentsMenuIsOnTheScreen() {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem source = menu.findItem(R.id.menu_group_source);
		// The source-group item is found in the activity's panel menu only if the fragment's items
		// were added to it; true means the selection was handled.
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, source));
	}

	@Test
	public void aNamedCallInTheRowOfAnUnknownOneShowsItsNumber() throws Exception {
		// Row 0 is the unknown caller, whose number already fills the name field, so its data
		// field is hidden.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.data).getVisibility());
		ContentValues call = new ContentValues();
		call.put(Calls.NUMBER, "555-0102");
		call.put(Calls.DATE, 1700014400000L);
		call.put(Calls.TYPE, Calls.OUTGOING_TYPE);
		call.put(Calls.CACHED_NAME, "Oleg Ivanov");
		// The new call is dated after every sample call, so after the reload it takes row 0. The
		// view that showed the unknown caller must then make its data field visible again.
		activity.getContentResolver().insert(Calls.CONTENT_URI, call);
		showsRows(5);
		assertEquals("Oleg Ivanov", text(0, R.id.name));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.data).getVisibility());
	}
}
