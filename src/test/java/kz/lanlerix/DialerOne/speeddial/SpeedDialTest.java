/*
 * Exercises speed dial under Robolectric: SpeedDialUtils on its own, then SpeedDialSetActivity,
 * which offers a contact's numbers and the next free slot, then SpeedDialListActivity, which
 * lists, calls and removes entries. Every entry is created with saveSpeedDial and read back with
 * findSpeedDialItem. The first test expects slot 1 to be free, so it relies on no entries
 * surviving from other tests.
 */
package kz.lanlerix.DialerOne.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.providers.PhoneProviders;
import kz.lanlerix.DialerOne.speeddial.SpeedDialUtils.SpeedDialItem;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	@Test
	public void utilsFindAnEntryByItsNumberAndKeepOneRowPerNumber() {
		assertEquals(1, SpeedDialUtils.getNextSpeedDialNum(cr));
		SpeedDialUtils.saveSpeedDial(app, new SpeedDialItem("Ann", "555", 3, 7, 0), true);
		assertEquals("Saved as speed dial 3.", ShadowToast.getTextOfLatestToast());
		// Bob goes to slot 3, which Ann already holds, and the lookup then returns only Bob's
		// name, number and contact ID: a save replaces the slot's entry rather than adding a
		// second one.
		SpeedDialUtils.saveSpeedDial(app, new SpeedDialItem("Bob", "777", 3, 8, 0), true);
		SpeedDialItem found = SpeedDialUtils.findSpeedDialItem(cr, 3);
		assertEquals("Bob", found.contactName);
		assertEquals("777", found.phoneNumber);
		assertEquals(8, found.contactID);
		assertNull(SpeedDialUtils.findSpeedDialItem(cr, 4));
		// Only slot 3 is taken, yet 4 is offered and not the free slot 1. One above the highest
		// slot in use fits this case and the next test, where slot 1 taken gives 2.
		assertEquals(4, SpeedDialUtils.getNextSpeedDialNum(cr));
	}

	/** Oleg Ivanov (contact 3 of the sample data) has a mobile and a work number. */
	@Test
	public void setScreenOffersTheContactsNumbersAndTheNextFreeSlotAndSavesTheChoice() throws Exception {
		PhoneProviders.loadSampleData(app);
		// Slot 1 is taken first so that the set screen has to preselect 2.
		SpeedDialUtils.saveSpeedDial(app, new SpeedDialItem("John", "555-0100", 1, 1, 0), false);
		SpeedDialSetActivity activity = Robolectric.buildActivity(SpeedDialSetActivity.class,
				new Intent().putExtra("contactName", "Oleg Ivanov").putExtra("contactID", 3L)).setup().get();
		Spinner slots = (Spinner) activity.findViewById(R.id.spinnerSpeedDialNum);
		Spinner phones = (Spinner) activity.findViewById(R.id.spinnerPhone);
		// The slot spinner holds Integer items, so the boxed 2 compares equal.
		assertEquals(2, slots.getSelectedItem());
		assertEquals(2, phones.getCount());
		// Each number shows as its type label, a colon and the number; position 1 holds the work
		// number.
		assertEquals("Work: 555-0103", phones.getItemAtPosition(1).toString());
		phones.setSelection(1);
		// The button saves the spinners' choice under slot 2 and closes the screen, as the checks
		// below show.
		activity.findViewById(R.id.btnSetSpeedDial).performClick();
		SpeedDialItem saved = SpeedDialUtils.findSpeedDialItem(cr, 2);
		assertEquals("Oleg Ivanov", saved.contactName);
		assertEquals("555-0103", saved.phoneNumber);
		assertEquals(3, saved.contactID);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void listScreenListsTheEntriesCallsOneAndRemovesOne() {
		SpeedDialUtils.saveSpeedDial(app, new SpeedDialItem("John", "555-0100", 1, 1, 0), false);
		SpeedDialUtils.saveSpeedDial(app, new SpeedDialItem("Anna Berg", "555-0101", 2, 2, 0), false);
		SpeedDialListActivity activity = Robolectric.buildActivity(SpeedDialListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.speedDialList);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		View row = list.getChildAt(1);
		assertEquals("2", ((TextView) row.findViewById(R.id.tvSpeedDialNum)).getText().toString());
		assertEquals("Anna Berg", ((TextView) row.findViewById(R.id.tvSpeedDialContactName)).getText().toString());
		assertEquals("555-0101", ((TextView) row.findViewById(R.id.tvSpeedDialPhone)).getText().toString());

		// Robolectric records the ACTION_CALL intent instead of dialling; its data is the tel: URI
		// of row 1's number.
		shadowOf(list).performItemClick(1);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:555-0101"), call.getData());

		// The override hands the activity the AdapterContextMenuInfo for position 0, which is
		// John's row; item id 1 is the remove choice.
		final ContextMenuInfo info = new AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
		activity.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		// The adapter drops the row at once, and only slot 1 leaves the store.
		assertEquals(1, list.getCount());
		assertNull(SpeedDialUtils.findSpeedDialItem(cr, 1));
		assertEquals("Anna Berg", SpeedDialUtils.findSpeedDialItem(cr, 2).contactName);
	}
}
