/*
 * Builds a MergeAdapter from two Part adapters and checks how positions, items, view types,
 * enabled state and change notifications map onto the parts in the order they were added. A second
 * test checks that loading state, filter text, stop requests and cursor closing reach every part.
 * Part is an ArrayAdapter whose row 0 is a disabled separator with IGNORE_ITEM_VIEW_TYPE, and it
 * records each IDoAdapter call in its fields so the assertions can read them.
 */
package kz.lanlerix.DialerOne.mergecur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.lanlerix.DialerOne.vc.FixedListView;

@RunWith(RobolectricTestRunner.class)
public class MergeAdapterTest {

	/** A part whose first row is a separator, as in the main list. */
	static class Part extends ArrayAdapter<String> implements IDoAdapter {
		/**
		 * Each flag, and the filter text, is set only by the IDoAdapter call of the same meaning.
		 */
		boolean loading, closed, stopped;
		String filter;

		Part(String... rows) {
			// Copying the rows into a new ArrayList lets add() work; the list from Arrays.asList
			// is fixed-size and would throw.
			super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList(rows)));
		}

		@Override public int getItemViewType(int position) { return position == 0 ? IGNORE_ITEM_VIEW_TYPE : 0; }
		@Override public boolean isEnabled(int position) { return position != 0; }
		@Override public void setLoading(boolean loading) { this.loading = loading; }
		@Override public boolean isLoading() { return loading; }
		@Override public void closeCursor() { closed = true; }
		@Override public void doFilter(String text) { filter = text; }
		@Override public void startRequestProcessing() { }
		@Override public void stopRequestProcessing() { stopped = true; }
	}

	@Test
	public void showsThePartsOneAfterAnother() {
		Part calls = new Part("Calls", "Ann", "Bob");
		Part contacts = new Part("Contacts", "Cid");
		MergeAdapter merged = new MergeAdapter();
		merged.addAdapter(calls);
		merged.addAdapter(contacts);

		// Positions 0-2 are calls' rows (Calls, Ann, Bob) and 3-4 are contacts' rows (Contacts,
		// Cid), so position 4 maps to contacts' row 1.
		assertEquals(5, merged.getCount());
		assertEquals("Bob", merged.getItem(2));
		assertEquals("Cid", merged.getItem(4));
		assertSame(calls, merged.getAdapterByPos(2));
		assertSame(contacts, merged.getAdapterByPos(3));
		// Each part has one view type, and the merged adapter numbers them apart: calls' type 0
		// stays 0 and contacts' type 0 becomes 1. IGNORE_ITEM_VIEW_TYPE passes through unchanged.
		assertEquals(2, merged.getViewTypeCount());
		assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, merged.getItemViewType(3));
		assertEquals(0, merged.getItemViewType(1));
		assertEquals(1, merged.getItemViewType(4));
		// Position 3 is contacts' separator, disabled by Part.isEnabled(0).
		assertFalse(merged.isEnabled(3));
		assertTrue(merged.isEnabled(4));

		final int[] changes = { 0 };
		merged.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// ArrayAdapter.add notifies the part's observers, and the merged adapter must pass that on
		// as exactly one onChanged while the count grows.
		contacts.add("Dan");
		assertEquals(1, changes[0]);
		assertEquals(6, merged.getCount());
	}

	@Test
	public void loadsFiltersAndStopsThroughEachPart() {
		Part calls = new Part("Calls");
		Part contacts = new Part("Contacts");
		MergeAdapter merged = new MergeAdapter();
		merged.addAdapter(calls);
		merged.addAdapter(contacts);

		assertFalse(merged.isLoading());
		contacts.setLoading(true);
		assertTrue(merged.isLoading());

		// A real list view with text filtering drives the filter, so the text must travel from the
		// list through the merged adapter to every part's doFilter.
		FixedListView list = new FixedListView(RuntimeEnvironment.getApplication(), null);
		list.setAdapter(merged);
		list.setTextFilterEnabled(true);
		list.setFilterText("jo");
		// Idling runs any filtering work posted to the main looper before the parts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("jo", calls.filter);
		assertEquals("jo", contacts.filter);

		// Both calls must reach every part: stopping sets each stopped flag and clearing closes
		// each part's cursor.
		merged.stopRequestProcessing();
		merged.clearAllAdapters();
		assertTrue(calls.stopped && contacts.stopped && calls.closed && contacts.closed);
	}
}
