/*
 * Drives CallDetailActivity over the sample call log that is loaded before each test. The activity
 * is built with a contact's name and number as extras, and its list is populated so that rows can
 * be read and clicked. The tests check the row icons and durations, check that a tap calls the
 * number and finishes the screen, and check that context and options items delete calls. Deletions
 * are counted through the content resolver against the whole shared log.
 */
package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import kz.lanlerix.DialerOne.providers.PhoneProviders;

@RunWith(RobolectricTestRunner.class)
public class CallDetailActivityTest {

	/**
	 * Robolectric's application: its content resolver holds the sample data, and its shadow
	 * records the activities started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private CallDetailActivity activity;
	private ListView list;

	/** John has two calls in the sample call log, the latest an outgoing one of 30 s. */
	@Before
	public void openJohnsCalls() throws Exception {
		PhoneProviders.loadSampleData(app);
		activity = Robolectric.buildActivity(CallDetailActivity.class,
				new Intent().putExtra("contactName", "John").putExtra("contactNumber", "555-0100")).setup().get();
		list = (ListView) activity.findViewById(R.id.callDetailList);
		// Lays the rows out as children of the list, so that performItemClick has views to click.
		shadowOf(list).populateItems();
	}

	private View row(int position) {
		// A null convertView makes the adapter build and bind a new row view for that position.
		return list.getAdapter().getView(position, null, list);
	}

	private int callLogSize() {
		// Counts every call in the log, not only this contact's, so the expected numbers below
		// include the other callers' calls.
		Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void listsTheNumbersCallsWithTypeDateAndDuration() {
		assertEquals(2, list.getCount());
		ImageView icon = (ImageView) row(0).findViewById(R.id.icon);
		assertEquals(R.drawable.ic_call_log_list_outgoing_call, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(((TextView) row(0).findViewById(R.id.date)).getText().toString().contains("2023"));
		// Durations show as minutes and seconds: 30 s reads 00:30, and the older call's 02:05 is
		// 125 s.
		assertEquals("00:30", ((TextView) row(0).findViewById(R.id.duration)).getText().toString());
		icon = (ImageView) row(1).findViewById(R.id.icon);
		assertEquals(R.drawable.ic_call_log_list_incoming_call, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("02:05", ((TextView) row(1).findViewById(R.id.duration)).getText().toString());
	}

	@Test
	public void aTapCallsTheNumberButNotAnUnknownOne() {
		shadowOf(list).performItemClick(0);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:555-0100"), call.getData());
		// Placing the call also finishes the detail screen.
		assertTrue(activity.isFinishing());

		ContentValues unknown = new ContentValues();
		// A call with an empty number, which the screen must treat as unknown.
		unknown.put(Calls.NUMBER, "");
		unknown.put(Calls.DATE, 1800000000000L);
		app.getContentResolver().insert(Calls.CONTENT_URI, unknown);
		// Built with no extras. Clicking its first row must start nothing, yet it still finishes
		// the screen.
		activity = Robolectric.buildActivity(CallDetailActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.callDetailList);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contextActionsDeleteOneCallThenAllOfThem() {
		// Carries the first row's view, position and id, as a long press would hand them to
		// onContextItemSelected.
		final ContextMenuInfo info = new AdapterContextMenuInfo(row(0), 0, list.getItemIdAtPosition(0));
		// A RoboMenuItem has no menu info of its own, so getMenuInfo is overridden. Item id 2 is
		// the one expected to delete the single call.
		activity.onContextItemSelected(new RoboMenuItem(2) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		assertEquals(1, list.getCount());
		assertEquals("02:05", ((TextView) row(0).findViewById(R.id.duration)).getText().toString());
		// Three of the log's four calls remain: this contact's other call and the two calls from
		// other numbers.
		assertEquals(3, callLogSize());

		// The item is wrapped in ActionBarSherlock's MenuItem type, the type the activity's
		// options handler takes.
		activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(10)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted, so the list has reloaded before it is counted.
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getCount());
		// Only this contact's calls went. The two calls from other numbers are still in the log.
		assertEquals(2, callLogSize());
	}
}
