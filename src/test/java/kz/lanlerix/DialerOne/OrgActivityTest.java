/*
 * Opens OrgActivity over the sample contacts in two modes, checks the names it lists in order,
 * taps the last one and returns the result intent. Mode 20 lists groups, and the result carries
 * the picked group's id. Mode 10 lists each company once, and the result carries ORG_ID 0 with the
 * company's name.
 */
package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kz.lanlerix.DialerOne.providers.PhoneProviders;

@RunWith(RobolectricTestRunner.class)
public class OrgActivityTest {

	@Before
	public void loadContacts() throws Exception {
		PhoneProviders.loadSampleData(RuntimeEnvironment.getApplication());
	}

	/** Opens OrgActivity in the given mode, checks the names it lists and taps the last one. */
	private Intent pickLast(int mode, String... names) {
		// MODE_NAME selects what the screen lists; these tests pass 20 for groups and 10 for
		// companies.
		OrgActivity activity = Robolectric.buildActivity(OrgActivity.class,
				new Intent().putExtra("MODE_NAME", mode)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.orgList);
		assertEquals(names.length, list.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], list.getItemAtPosition(i));
		}
		int last = names.length - 1;
		// The tap alone must set the result: only RESULT_OK and the returned intent are checked,
		// not whether the activity finishes.
		list.performItemClick(list.getChildAt(last), last, last);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return shadow.getResultIntent();
	}

	@Test
	public void returnsThePickedGroup() {
		Intent data = pickLast(20, "Coworkers", "Friends");
		// Friends, the second group listed, comes back with id 1, so the caller gets a real group
		// id along with the name.
		assertEquals(1, data.getLongExtra("ORG_ID", -1));
		assertEquals("Friends", data.getStringExtra("ORG_NAME"));
	}

	@Test
	public void listsEachCompanyOnceAndReturnsThePickedOne() {
		Intent data = pickLast(10, "Acme", "Globex");
		// A company comes back with ORG_ID 0 rather than a row id, so only ORG_NAME tells one
		// company from another.
		assertEquals(0, data.getLongExtra("ORG_ID", -1));
		assertEquals("Globex", data.getStringExtra("ORG_NAME"));
	}
}
