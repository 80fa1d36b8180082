package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.widget.ListView;
import android.widget.TextView;

import kz.lanlerix.DialerOne.utils.Constants;
import net.simonvt.menudrawer.MenuDrawer;

/** The main screen's jobs, through DialerActivity started as the program starts it (DialerStart). */
@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private DialerActivity activity;
	private ListView list;

	private void start() throws Exception {
		activity = DialerStart.launch();
		list = (ListView) activity.findViewById(R.id.list);
		// The first launch's FirstRunActivity.
		shadowOf(app).clearNextStartedActivities();
	}

	private void press(int... ids) throws Exception {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
		DialerStart.settle(activity);
	}

	/** The first text of each row: a name, a number or a section's title. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(DialerStart.rowText(list, i).split(" \\| ")[0]);
		}
		return rows;
	}

	private String typed() {
		return ((TextView) activity.findViewById(R.id.dialTxt)).getText().toString();
	}

	private void tap(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void opensOnTheCallLogWithTheKeypadAndTheDialBarAndTheDrawerClosed() throws Exception {
		start();
		assertTrue(activity.findViewById(R.id.keypad).isShown());
		assertTrue(activity.findViewById(R.id.dialPanel).isShown());
		assertEquals("Call log", activity.getSupportActionBar().getTitle());
		// Newest call first; John's two calls are one row with their count.
		assertEquals(Arrays.asList("555-0199", "Anna Berg", "John"), rows());
		assertTrue(DialerStart.rowText(list, 2).startsWith("John | (2)"));
		assertFalse(((MenuDrawer) activity.findViewById(R.id.md__drawer)).isMenuVisible());
	}

	@Test
	public void t9KeysListMatchingNamesAndNumbersBackspaceAndClear() throws Exception {
		start();
		press(R.id.btnFive, R.id.btnSix, R.id.btnFour);
		assertEquals("564", typed());
		assertEquals(Arrays.asList("Call log", "John", "Contacts", "John"), rows());
		Spanned name = (Spanned) ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.name)).getText();
		CharacterStyle match = name.getSpans(0, name.length(), CharacterStyle.class)[0];
		assertEquals(0, name.getSpanStart(match));
		assertEquals(3, name.getSpanEnd(match));

		press(R.id.T9Delete);
		assertEquals("56", typed());
		activity.findViewById(R.id.T9Delete).performLongClick();
		DialerStart.settle(activity);
		assertEquals("", typed());
		assertEquals(Arrays.asList("555-0199", "Anna Berg", "John"), rows());

		press(R.id.btnZero, R.id.btnOne, R.id.btnZero, R.id.btnOne);
		assertEquals(Arrays.asList("Call log", "Anna Berg", "Phones", "Anna Berg"), rows());
		assertTrue(DialerStart.rowText(list, 3).endsWith("555-0101"));
	}

	@Test
	public void callButtonAndRowTapsCallOrOpen() throws Exception {
		start();
		press(R.id.btnDial);
		assertEquals("555-0199", typed());
		assertEquals(null, started());
		press(R.id.btnDial);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0199", call.getDataString());

		activity.findViewById(R.id.T9Delete).performLongClick();
		DialerStart.settle(activity);
		tap(2);
		Intent contact = started();
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertEquals("content://com.android.contacts/contacts/1", contact.getDataString());
		tap(0);
		Intent details = started();
		assertEquals(CallDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(null, details.getStringExtra("contactName"));
		assertEquals("555-0199", details.getStringExtra("contactNumber"));

		press(R.id.btnFive, R.id.btnSix, R.id.btnFour);
		tap(3);
		contact = started();
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertTrue(contact.getDataString(), contact.getDataString().startsWith("content://com.android.contacts/contacts/lookup/john/1"));
	}

	@Test
	public void withCallByClickATapCallsTheRowsNumber() throws Exception {
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean("call_by_click_contact_pref", true).commit();
		start();
		tap(1);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0101", call.getDataString());
	}
}
