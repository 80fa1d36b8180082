package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.widget.ListAdapter;
import android.widget.ListView;

import kz.lanlerix.DialerOne.utils.Constants;

/**
 * The main screen's lists, from DialerStart, in what DialerActivityTest leaves out: clearing the
 * whole frequent list and the contacts' sort order from the settings.
 */
@RunWith(RobolectricTestRunner.class)
// Tall enough that every row of the sample data is laid out, so a row can be long-pressed.
@Config(qualifiers = "h1600dp")
public class DialerListsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private DialerActivity activity;
	private ListView list;

	private void start() throws Exception {
		activity = DialerStart.launch();
		list = (ListView) activity.findViewById(R.id.list);
	}

	private void press(int... ids) throws Exception {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
		DialerStart.settle(activity);
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(DialerStart.rowText(list, i).split(" \\| ")[0]);
		}
		return rows;
	}

	/** Long-presses a row, as a finger does, and picks the item with this title from its context menu. */
	private void contextItem(int position, int title) throws Exception {
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(activity.getString(title))) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		DialerStart.settle(activity);
	}

	private void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DialerStart.settle(activity);
	}

	@Test
	public void clearingTheFrequentListAsksThenResetsEveryTimesContacted() throws Exception {
		start();
		press(R.id.itemFreqs);
		assertEquals(Arrays.asList("John", "Anna Berg"), rows());
		contextItem(1, R.string.pref_remove_all_from_freq);
		confirm();
		assertEquals("2 Frequently called list cleared.", ShadowToast.getTextOfLatestToast());
		try (Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, null, "times_contacted > 0", null, null)) {
			assertEquals(0, c.getCount());
		}
		assertEquals(0, list.getCount());
	}

	@Test
	public void contactsFollowTheFamilyNameFirstSortOrderOfTheSettings() throws Exception {
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean("sort_by_family_pref", true).commit();
		start();
		// An empty call log: the caller-id thread writes the family-first names into it, and the
		// call-log query a change starts would add its rows to the list shown.
		shadowOf(activity).clickMenuItem(7);
		confirm();
		press(R.id.itemContacts);
		assertEquals(Arrays.asList("Berg, Anna", "Ivanov, Oleg", "John"), rows());
	}
}
