/*
 * Runs ContactsUtils' queries against PhoneProviders, filled from the sample data before each
 * test, and checks its duration and date formatting. The ID helpers answer with the matching
 * contact IDs joined by commas, or an empty string when nothing matches.
 */
package kz.lanlerix.DialerOne.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Settings;

import kz.lanlerix.DialerOne.providers.PhoneProviders;

@RunWith(RobolectricTestRunner.class)
public class ContactsUtilsTest {

	private Application app;
	private ContentResolver cr;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		// PhoneProviders keeps its database in memory, so each test's application has no contacts
		// until this runs.
		PhoneProviders.loadSampleData(app);
	}

	@Test
	public void idListsAreCommaSeparatedOrEmpty() {
		assertEquals("1,2", ContactsUtils.personIDsByCompany(cr, "*cm*"));
		assertEquals("2", ContactsUtils.personIDsByEmail(cr, "*anna@*"));
		assertEquals("", ContactsUtils.personIDsByNote(cr, "*nothing*"));
		// callers double the quote for a SQL literal
		assertEquals("1", ContactsUtils.personIDsByNote(cr, "*O''Neil*"));
		assertEquals("1,2", ContactsUtils.getContactsIdByGroupId(cr, 1));
		assertEquals("3", ContactsUtils.getContactsIdByOrg(cr, "Globex"));
	}

	@Test
	public void phoneLookupFindsKnownNumbersOnly() {
		// PhoneProviders' phone_lookup compares numbers with dashes, spaces and parentheses
		// removed, so 5550100 and 555-0100 both find contact 1.
		assertEquals(1, ContactsUtils.getPersonIdByPhoneNumber(cr, "5550100"));
		HashMap<String, String> person = ContactsUtils.getPersonByPhoneNumber(cr, "555-0100");
		assertEquals("1", person.get("_id"));
		assertEquals("john", person.get("lookup"));
		// An unknown number gives an ID of zero or less and an empty map, not an exception.
		assertTrue(ContactsUtils.getPersonIdByPhoneNumber(cr, "555-0199") <= 0);
		assertTrue(ContactsUtils.getPersonByPhoneNumber(cr, "555-0199").isEmpty());
		// The cursor comes back already on its first row, because getString is read without
		// moveToFirst.
		Cursor phones = ContactsUtils.queryPhoneNumbers(cr, 1);
		assertEquals("555-0100", phones.getString(phones.getColumnIndex("data1")));
		phones.close();
	}

	@Test
	public void formatsDurationsAndDatesWithTheUsersClock() {
		assertEquals("02:05", ContactsUtils.durationToMMSS(125));
		// Minutes are not carried into hours: 3660 s is 61 min 0 s.
		assertEquals("61:00", ContactsUtils.durationToMMSS(3660));
		Settings.System.putString(cr, Settings.System.TIME_12_24, "24");
		// initTimeSettings reads the 12/24-hour setting, so it must run after the change; with 24,
		// the time prints as 22:13.
		ContactsUtils.initTimeSettings(app);
		Calendar date = Calendar.getInstance();
		date.set(2023, Calendar.NOVEMBER, 14, 22, 13);
		assertEquals("11/14/23 22:13", ContactsUtils.dtStr(date.getTimeInMillis()));
	}
}
