package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import android.app.Application;
import android.content.Intent;
import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.widget.ListAdapter;
import android.widget.ListView;

/** The main screen's lists (favourites, frequent, contacts, groups, companies), swipe and company search, from DialerStart. */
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
		shadowOf(app).clearNextStartedActivities();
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

	private int contactsWhere(String selection) {
		try (Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, null, selection, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void favouritesAndFrequentListAndTheContextMenuStarsUnstarsAndForgets() throws Exception {
		start();
		press(R.id.itemFavorites);
		assertEquals(Arrays.asList("John"), rows());
		press(R.id.itemContacts);
		assertEquals(Arrays.asList("Anna Berg", "John", "Oleg Ivanov"), rows());
		contextItem(0, R.string.menu_add_to_fav);
		assertEquals(1, contactsWhere("_id = 2 AND starred = 1"));
		press(R.id.itemFavorites);
		assertEquals(Arrays.asList("Anna Berg", "John"), rows());
		contextItem(1, R.string.menu_remove_from_fav);
		assertEquals(0, contactsWhere("_id = 1 AND starred = 1"));
		press(R.id.itemFavorites);
		assertEquals(Arrays.asList("Anna Berg"), rows());

		press(R.id.itemFreqs);
		assertEquals(Arrays.asList("John", "Anna Berg"), rows());
		contextItem(0, R.string.pref_remove_from_freq);
		assertEquals(0, contactsWhere("_id = 1 AND times_contacted > 0"));
		press(R.id.itemFreqs);
		assertEquals(Arrays.asList("Anna Berg"), rows());
	}
}
