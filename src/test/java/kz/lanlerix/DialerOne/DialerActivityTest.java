/*
 * Each test launches the main screen through DialerStart and then acts as a user does: keypad
 * presses, row taps and long presses, drawer and menu items, swipes, and intents from outside.
 * After each action DialerStart.settle lets the list reload, and rows() reads it back so expected
 * names, numbers and section titles can be compared. Started activities sit in the application
 * shadow's queue and are taken one at a time by started(), so each check reads the intent of the
 * action just before it. Preferences are committed before start(), so the screen reads them as it
 * opens.
 */
package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import kz.lanlerix.DialerOne.prefs.AppearancePreference;
import kz.lanlerix.DialerOne.prefs.DialerPreference;
import kz.lanlerix.DialerOne.speeddial.SpeedDialUtils;
import kz.lanlerix.DialerOne.speeddial.SpeedDialUtils.SpeedDialItem;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.ya.YaCompanyResultActivity;
import kz.lanlerix.DialerOne.ya.YaUtils;
import net.simonvt.menudrawer.MenuDrawer;

/** The main screen's jobs, through DialerActivity started as the program starts it (DialerStart). */
@RunWith(RobolectricTestRunner.class)
// Tall enough that every row of the sample data is laid out, so a row can be long-pressed.
@Config(qualifiers = "h1600dp")
public class DialerActivityTest {

	/**
	 * Robolectric's application: its shadow queues started intents, and its resolver holds the
	 * contacts and calls the rows come from.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private DialerActivity activity;
	private ListView list;

	private void start() throws Exception {
		// The launcher intent, as the home screen sends it.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private void start(Intent intent) throws Exception {
		// Each launch has its own views, so the list field is looked up again every time.
		activity = DialerStart.launch(intent);
		list = (ListView) activity.findViewById(R.id.list);
		// The first launch's FirstRunActivity.
		shadowOf(app).clearNextStartedActivities();
	}

	private void press(int... ids) throws Exception {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
		// One settle after the whole sequence lets the list reload for the final number.
		DialerStart.settle(activity);
	}

	/** The first text of each row: a name, a number or a section's title. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// rowText joins a row's texts with " | ", and only the part before the first separator
			// is kept: a row read as "A | (2) | …" gives "A".
			rows.add(DialerStart.rowText(list, i).split(" \\| ")[0]);
		}
		return rows;
	}

	private String typed() {
		return ((TextView) activity.findViewById(R.id.dialTxt)).getText().toString();
	}

	private void tap(int position) {
		// A freshly built view with the row's position and id reaches the screen's item click
		// listener even when the row is not laid out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Long-presses a row, as a finger does, and picks the item with this title from its context menu. */
	private void contextItem(int position, int title) throws Exception {
		// Children are indexed from the first visible position, so row 3 with row 1 at the top is
		// child 2. This is why the test's tall screen matters.
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are matched by text against the string resource, so their order does not
			// matter. A title missing from the menu clicks nothing.
			if (items.getItem(i).toString().equals(activity.getString(title))) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		DialerStart.settle(activity);
	}

	/**
	 * Clicks the positive button of the latest dialog, which is the one a removal or clear action
	 * has just opened, then settles.
	 */
	private void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DialerStart.settle(activity);
	}

	/** Another app's intent reaches the screen left running. */
	private void deliver(Intent intent) throws Exception {
		// The running screen is paused, handed the intent through onNewIntent and resumed, without
		// being created again.
		DialerStart.controller.pause().newIntent(intent).resume();
		DialerStart.settle(activity);
	}

	private Intent started() {
		// Returns null once the queue is empty, so null means nothing was started since the last
		// read.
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
		// The full row text, which rows() cuts short, still carries the call count after the name.
		assertTrue(DialerStart.rowText(list, 2).startsWith("John | (2)"));
		assertFalse(((MenuDrawer) activity.findViewById(R.id.md__drawer)).isMenuVisible());
	}

	@Test
	public void t9KeysListMatchingNamesAndNumbersBackspaceAndClear() throws Exception {
		start();
		// The contact's first three letters sit on keys 5, 6 and 4, so its name is highlighted
		// from 0 to 3.
		press(R.id.btnFive, R.id.btnSix, R.id.btnFour);
		assertEquals("564", typed());
		// Matches are grouped under section title rows: call-log matches first, then contacts.
		assertEquals(Arrays.asList("Call log", "John", "Contacts", "John"), rows());
		Spanned name = (Spanned) ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.name)).getText();
		// The highlighted part is the first character style span on the name.
		CharacterStyle match = name.getSpans(0, name.length(), CharacterStyle.class)[0];
		assertEquals(0, name.getSpanStart(match));
		assertEquals(3, name.getSpanEnd(match));

		press(R.id.T9Delete);
		assertEquals("56", typed());
		// A long press on backspace clears the whole number and brings back the plain call log.
		activity.findViewById(R.id.T9Delete).performLongClick();
		DialerStart.settle(activity);
		assertEquals("", typed());
		assertEquals(Arrays.asList("555-0199", "Anna Berg", "John"), rows());

		// 0101 matches digits inside a number, so the phones section lists the contact whose
		// number holds them.
		press(R.id.btnZero, R.id.btnOne, R.id.btnZero, R.id.btnOne);
		assertEquals(Arrays.asList("Call log", "Anna Berg", "Phones", "Anna Berg"), rows());
		assertTrue(DialerStart.rowText(list, 3).endsWith("555-0101"));

		// The star stands for any digits, longer than some names, and backspace takes it off again.
		activity.findViewById(R.id.T9Delete).performLongClick();
		press(R.id.btnFive, R.id.btnFive, R.id.btnFive, R.id.btnZero, R.id.btnOne, R.id.btnZero);
		// The rows that 555010 finds on its own, kept to compare with the rows found after the
		// star.
		List<String> found = rows();
		assertTrue(found.contains("John"));
		press(R.id.btnStar);
		assertEquals(found, rows());
		assertTrue(DialerStart.rowText(list, found.indexOf("John")).contains("555-0100"));
		press(R.id.T9Delete);
		assertEquals(found, rows());
	}

	@Test
	public void callButtonAndRowTapsCallOrOpen() throws Exception {
		start();
		// With nothing typed, the first press fills in the newest call's number and starts
		// nothing; the second press calls it.
		press(R.id.btnDial);
		assertEquals("555-0199", typed());
		assertEquals(null, started());
		press(R.id.btnDial);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0199", call.getDataString());

		// Clears the number, so the list is the plain call log again and row 2 is a known contact.
		activity.findViewById(R.id.T9Delete).performLongClick();
		DialerStart.settle(activity);
		// A row with a contact opens that contact. The newest call, from a number with no contact,
		// opens call details with the number only.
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
		// Row 3 is the contacts section's match. Its tap opens the contact by lookup URI instead
		// of by id.
		tap(3);
		contact = started();
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		// The URI is the failure message. startsWith allows more path after the lookup key and id.
		assertTrue(contact.getDataString(), contact.getDataString().startsWith("content://com.android.contacts/contacts/lookup/john/1"));

		// The call key held down opens voice command, and letting it go calls no one.
		long down = SystemClock.uptimeMillis() - 1000;
		// The down time lies 1000 ms back and the repeat count is 1, so the screen sees a key held
		// for a second.
		activity.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL, 1));
		assertEquals(Intent.ACTION_VOICE_COMMAND, started().getAction());
		activity.onKeyUp(KeyEvent.KEYCODE_CALL, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL, 0));
		assertNull(started());
	}

	@Test
	public void afterARowOpenedItsContactTheRowsStillLoadTheirCompany() throws Exception {
		start();
		press(R.id.itemContacts);
		tap(0);
		// Stopping and restarting stands for coming back from the contact screen that the tap
		// opened.
		DialerStart.controller.pause().stop().restart().start().resume();
		press(R.id.btnFour);
		assertEquals(Arrays.asList("Contacts", "Oleg Ivanov"), rows());
		// The matching row's info line still holds its company. getChildAt needs the row to be
		// laid out.
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.info)).getText().toString().contains("Globex"));
	}

	@Test
	public void withCallByClickATapCallsTheRowsNumber() throws Exception {
		// commit writes synchronously, so start() already reads the setting.
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean("call_by_click_contact_pref", true).commit();
		start();
		// With the setting on, a tap on the second call-log row calls its number instead of
		// opening it.
		tap(1);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0101", call.getDataString());
	}

	@Test
	public void drawerItemsShowAllIncomingOutgoingMissedAndUnknownCalls() throws Exception {
		start();
		press(R.id.itemIn);
		assertEquals(Arrays.asList("555-0199", "John"), rows());
		press(R.id.itemOut);
		assertEquals(Arrays.asList("John"), rows());
		press(R.id.itemMissed);
		assertEquals(Arrays.asList("Anna Berg"), rows());
		// A name typed in keeps to missed calls.
		press(R.id.btnFive, R.id.btnSix, R.id.btnFour, R.id.btnSix);
		assertEquals(Arrays.asList("Contacts", "John"), rows());
		// Unknowns keeps only the call whose number has no contact.
		press(R.id.itemUnknowns);
		assertEquals(Arrays.asList("555-0199"), rows());
		// Ends on the full log, newest first.
		press(R.id.itemCalls);
		assertEquals(Arrays.asList("555-0199", "Anna Berg", "John"), rows());
	}

	@Test
	public void callsAreRemovedOneAPersonsAllOrTheWholeLogAfterAsking() throws Exception {
		start();
		// Removing one of the two calls keeps the row, but without its count.
		contextItem(2, R.string.menu_remove_from_call_log);
		assertEquals(Arrays.asList("555-0199", "Anna Berg", "John"), rows());
		assertFalse(DialerStart.rowText(list, 2).contains("(2)"));
		// Removing all of a person's calls asks first; after confirm() the row is gone.
		contextItem(1, R.string.menu_remove_persons_calls);
		confirm();
		assertEquals(Arrays.asList("555-0199", "John"), rows());
		// Item 7 opens a dialog. Until it is confirmed, both remaining rows stay.
		shadowOf(activity).clickMenuItem(7);
		assertEquals(2, list.getCount());
		confirm();
		assertEquals(0, list.getCount());
		// With no last call the call button has no number to put in.
		press(R.id.btnDial);
		assertEquals("", typed());
		assertEquals(null, started());
	}

	@Test
	public void rowContextMenuItemsStartTheirActions() throws Exception {
		start();
		// Every action is checked right after its own context item, so started() returns only that
		// action's intent.
		contextItem(2, R.string.menu_open_calls);
		Intent intent = started();
		assertEquals(CallDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("John", intent.getStringExtra("contactName"));
		assertEquals("555-0100", intent.getStringExtra("contactNumber"));
		contextItem(2, R.string.menu_open);
		assertEquals("content://com.android.contacts/contacts/1", started().getDataString());
		contextItem(2, R.string.menu_send_sms);
		intent = started();
		assertEquals(Intent.ACTION_SENDTO + " sms:555-0100", intent.getAction() + " " + intent.getDataString());
		contextItem(2, R.string.menu_edt_before_call);
		intent = started();
		assertEquals(Intent.ACTION_DIAL + " tel:555-0100", intent.getAction() + " " + intent.getDataString());
		contextItem(2, R.string.copy_to_clipboard);
		// Copying puts the row's number on the clipboard.
		assertEquals("555-0100", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		contextItem(2, R.string.msg_send_contact);
		assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains("John"));
		contextItem(2, R.string.add_event_in_cal);
		intent = started();
		assertEquals("vnd.android.cursor.item/event", intent.getType());
		assertTrue(intent.getStringExtra("title").contains("John"));
		contextItem(2, R.string.menu_speeddial);
		intent = started();
		assertEquals("kz.lanlerix.DialerOne.speeddial.SpeedDialSetActivity", intent.getComponent().getClassName());
		assertEquals("John", intent.getStringExtra("contactName"));
		assertEquals(1L, intent.getLongExtra("contactID", 0));
		// Row 0 is the number with no contact; the web search intent ends with it.
		contextItem(0, R.string.menu_web_search);
		assertTrue(started().getDataString().endsWith("555-0199"));

		press(R.id.btnFive, R.id.btnSix, R.id.btnFour);
		contextItem(3, R.string.menu_share);
		// The started intent is a chooser. The share intent sits in its EXTRA_INTENT and streams
		// the contact's vCard.
		intent = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content://com.android.contacts/contacts/as_vcard/john", intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// A contact with one number copies it and starts nothing.
		press(R.id.itemContacts);
		contextItem(0, R.string.copy_to_clipboard);
		assertEquals("555-0101", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertNull(started());
	}

	@Test
	public void dialButtonMenuPutsTheDialPrefixBeforeTheNumber() throws Exception {
		// The dial prefix is stored before start, so the call button's menu can offer it.
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putString("phone_prefix_str_pref", "8").commit();
		start();
		press(R.id.btnFive, R.id.btnFive);
		activity.findViewById(R.id.btnDial).showContextMenu();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The menu's third item puts the prefix in front: 55 becomes 855.
		shadowOf(menu).clickOnItem(2);
		assertEquals("855", typed());
	}

	@Test
	public void optionsMenuItemsEditTheNumberOrStartTheirScreens() throws Exception {
		start();
		press(R.id.btnFive);
		// Tones play asynchronously, so the loop waits up to 100 × 20 ms, 2 s, for the first one.
		shadowOf(activity).clickMenuItem(11);
		for (int i = 0; i < 100 && ShadowToneGenerator.getPlayedTones().isEmpty(); i++) {
			Thread.sleep(20);
		}
		// Tone type 5 is ToneGenerator's DTMF 5, matching the typed digit.
		assertEquals(5, ShadowToneGenerator.getPlayedTones().get(0).type());
		shadowOf(activity).clickMenuItem(5);
		shadowOf(activity).clickMenuItem(6);
		// Items 5 and 6 append ',' and then ';' to the number.
		assertEquals("5,;", typed());
		shadowOf(activity).clickMenuItem(12);
		// Item 12 passes the whole string, with both characters, as the data's scheme-specific
		// part; item 1 passes it as the "phone" extra.
		assertEquals("5,;", started().getData().getSchemeSpecificPart());
		shadowOf(activity).clickMenuItem(1);
		assertEquals("5,;", started().getStringExtra("phone"));
		int[] items = { 4, 2, 14 };
		Class<?>[] screens = { kz.lanlerix.DialerOne.speeddial.SpeedDialListActivity.class, DialerPreference.class, MainActivity.class };
		// Each item id starts the screen at the same index in screens.
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText("777");
		// Clears the number first, so item 13 puts in exactly the clipboard's text.
		activity.findViewById(R.id.T9Delete).performLongClick();
		shadowOf(activity).clickMenuItem(13);
		assertEquals("777", typed());

		// A dash sends no tone.
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText("1-2");
		activity.findViewById(R.id.T9Delete).performLongClick();
		shadowOf(activity).clickMenuItem(13);
		// Drops the tones played earlier, so only this press's tones are read.
		ShadowToneGenerator.reset();
		shadowOf(activity).clickMenuItem(11);
		List<Integer> tones = new ArrayList<>();
		// The list is rebuilt from every played tone on each pass until tone 2 appears.
		for (int i = 0; i < 100 && !tones.contains(2); i++) {
			Thread.sleep(20);
			tones.clear();
			for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
				tones.add(tone.type());
			}
		}
		// "1-2" gives tones 1 and 2 only.
		assertEquals(Arrays.asList(1, 2), tones);
	}

	@Test
	public void longPressOnADigitCallsItsSpeedDialOrSaysThereIsNone() throws Exception {
		// A speed-dial entry is saved on key 5 before start; key 6 has none.
		SpeedDialUtils.saveSpeedDial(app, new SpeedDialItem("John", "555-0100", 5, 1, 0), false);
		start();
		activity.findViewById(R.id.btnFive).performLongClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL + " tel:555-0100", call.getAction() + " " + call.getDataString());
		activity.findViewById(R.id.btnSix).performLongClick();
		// The toast begins with the pressed key's digit.
		assertEquals("6" + activity.getString(R.string.msg_speed_dial_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLongPressOnStarSwitchesTheKeypadLettersAndKeepsEveryDigit() throws Exception {
		start();
		activity.findViewById(R.id.btnStar).performLongClick();
		// The dialog's second item switches the letters to Russian and stores that choice.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("Russian", app.getSharedPreferences(Constants.PREFS_NAME, 0).getString("t9_search_def_lang_pref", ""));
		assertEquals("АБВГ", ((TextView) activity.findViewById(R.id.twoSecondary)).getText().toString());
		// The digits stay shown next to the new letters.
		assertTrue(activity.findViewById(R.id.zeroPrimary).isShown());
	}

	@Test
	public void aDialIntentPutsTheNumberIn() throws Exception {
		// Launched straight with a dial intent, so there is no first-run intent to clear. 5550101
		// is shown as 555-0101 and searched at once.
		activity = DialerStart.launch(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550101")));
		list = (ListView) activity.findViewById(R.id.list);
		assertEquals("555-0101", typed());
		assertEquals(Arrays.asList("Call log", "Anna Berg", "Phones", "Anna Berg"), rows());
	}

	@Test
	public void favouritesAndFrequentListsAndTheirMenusWriteStarredAndTimesContacted() throws Exception {
		start();
		press(R.id.itemFavorites);
		assertEquals(activity.getString(R.string.menu_favs), activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("John"), rows());
		// Removing the only favourite empties the list once it is opened again.
		contextItem(0, R.string.menu_remove_from_fav);
		press(R.id.itemFavorites);
		assertEquals(0, list.getCount());
		press(R.id.itemFreqs);
		assertEquals(Arrays.asList("John", "Anna Berg"), rows());
		// The second frequent contact is added to favourites and then dropped from the frequent
		// list, so each list ends with one row.
		contextItem(1, R.string.menu_add_to_fav);
		contextItem(1, R.string.pref_remove_from_freq);
		press(R.id.itemFreqs);
		assertEquals(Arrays.asList("John"), rows());
		press(R.id.itemFavorites);
		assertEquals(Arrays.asList("Anna Berg"), rows());
	}

	@Test
	public void theFirstLaunchStartsFirstRunThenShowsWhatsNew() throws Exception {
		// Launched on fresh preferences with no intent: FirstRunActivity starts, and the
		// what's-new dialog waits for its OK result.
		activity = DialerStart.launch();
		Intent firstRun = started();
		assertEquals(FirstRunActivity.class.getName(), firstRun.getComponent().getClassName());
		assertEquals(null, ShadowDialog.getLatestDialog());
		shadowOf(activity).receiveResult(firstRun, Activity.RESULT_OK, null);
		DialerStart.settle(activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Showing the dialog records the current version under the what's-new key.
		assertEquals(About.getAppVersion(app), app.getSharedPreferences(Constants.PREFS_NAME, 0).getString(About.SHOW_WHATS_NEW_DIALOG, ""));
	}

	@Test
	public void aNewVersionShowsWhatsNew() throws Exception {
		// Not a first launch, and the recorded version is older, so what's-new shows as the screen
		// opens.
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean("is_first_launch_pref", false)
				.putString(About.SHOW_WHATS_NEW_DIALOG, "0.9").commit();
		start();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, started());
	}

	/** Another screen, started for a result, answers and the main screen comes back. */
	private void answer(Intent request, Intent result) throws Exception {
		// The result is delivered while the screen is stopped; then it restarts and settles.
		DialerStart.controller.pause().stop();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		DialerStart.controller.restart().start().resume();
		DialerStart.settle(activity);
	}

	@Test
	public void contactsGroupsAndCompaniesLimitTheList() throws Exception {
		start();
		press(R.id.itemContacts);
		// All contacts, sorted by given name first.
		assertEquals(Arrays.asList("Anna Berg", "John", "Oleg Ivanov"), rows());
		press(R.id.itemGroups);
		Intent groups = started();
		// The groups item starts OrgActivity in mode 20 for a result.
		assertEquals(OrgActivity.class.getName() + " 20", groups.getComponent().getClassName() + " " + groups.getIntExtra("MODE_NAME", 0));
		// A group answer carries an id and a name, and the list keeps only that group's members.
		answer(groups, new Intent().putExtra("ORG_ID", 2L).putExtra("ORG_NAME", "Coworkers"));
		assertEquals(Arrays.asList("Anna Berg"), rows());
		press(R.id.itemOrganization);
		Intent companies = started();
		assertEquals(10, companies.getIntExtra("MODE_NAME", 0));
		// A company answer carries only its name.
		answer(companies, new Intent().putExtra("ORG_NAME", "Globex"));
		assertEquals(Arrays.asList("Oleg Ivanov"), rows());
	}

	@Test
	public void aLauncherShortcutOpensItsView() throws Exception {
		start();
		// CreateShortcutsActivity's favourites shortcut reaches the screen left running.
		DialerStart.controller.pause().stop();
		// Shortcut action 20 opens favourites, which here hold one row.
		DialerStart.controller.newIntent(new Intent(app, DialerActivity.class).putExtra(CreateShortcutsActivity.SHORTCUT_ACTION_KEY, 20));
		DialerStart.controller.restart().start().resume();
		DialerStart.settle(activity);
		assertEquals(Arrays.asList("John"), rows());
	}

	@Test
	public void companySearchListsMatchingKeywordsAndOpensTheirResults() throws Exception {
		// Company search is switched on before start, so the keyword section can appear.
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean("ya_search_enabled_pref", true).commit();
		start();
		// Fills the keyword table through the provider before any keys are pressed.
		YaUtils.updateDB(app);
		press(R.id.btnTwo, R.id.btnTwo);
		// After two keys the company section is still absent.
		assertFalse(rows().contains(activity.getString(R.string.yaSearchSeparator)));
		press(R.id.btnThree);
		// C, A and F sit on keys 2, 2 and 3, so the third key brings the separator and the keyword
		// "cafe".
		assertEquals(Arrays.asList(activity.getString(R.string.yaSearchSeparator), "cafe"), rows());
		tap(1);
		Intent intent = started();
		assertEquals(YaCompanyResultActivity.class.getName() + " cafe", intent.getComponent().getClassName() + " " + intent.getStringExtra("searchKeyword"));

		// Text typed into the list's search finds nothing: the empty list's button searches companies for it.
		activity.findViewById(R.id.T9Delete).performLongClick();
		// Item 3 gives the list focus, so filter text can be typed into it.
		shadowOf(activity).clickMenuItem(3);
		assertTrue(list.hasFocus());
		list.setFilterText("zoo");
		// Settles so the filter has run and the empty view is shown.
		DialerStart.settle(activity);
		View search = activity.findViewById(R.id.btnEmptyYaSearch);
		assertTrue(search.isShown());
		search.performClick();
		assertEquals("zoo", started().getStringExtra("searchKeyword"));
	}

	@Test
	public void aSettingThatNeedsARestartRestartsTheScreenWithIt() throws Exception {
		start();
		DialerStart.controller.pause().stop();
		PreferenceActivity settings = Robolectric.buildActivity(AppearancePreference.class).setup().get();
		ListPreference theme = (ListPreference) settings.findPreference("app_theme_pref");
		// The listener is asked first and the value is set only if it accepts, as a preference
		// screen does on a user's choice.
		if (theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "Light")) {
			theme.setValue("Light");
		}
		// On restart the screen sees the changed theme and starts a new DialerActivity that clears
		// the task.
		DialerStart.controller.restart();
		Intent restart = started();
		assertEquals(DialerActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Built from the restart intent, the new screen uses the light theme.
		DialerActivity again = Robolectric.buildActivity(DialerActivity.class, restart).setup().get();
		assertEquals(R.style.Theme_Sherlock_Light_DarkActionBar, again.getThemeResId());
	}

	/** A finger moves across a row from one x to another. */
	private void swipe(int position, float fromX, float toX) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The row's vertical middle, so every event stays on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down, move and up share one time, so the move is instant.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void swipingARowRightCallsItAndLeftTextsIt() throws Exception {
		start();
		// Positions are fractions of the list's width, so the swipes fit any screen width.
		float width = list.getWidth();
		// Starting on the row's name, not on its photo or call button, which take their own taps.
		swipe(2, width * 0.3f, width * 0.9f);
		Intent intent = started();
		assertEquals(Intent.ACTION_CALL + " tel:555-0100", intent.getAction() + " " + intent.getDataString());
		// From 70 % to 10 % is leftwards and sends an SMS to the row's number.
		swipe(1, width * 0.7f, width * 0.1f);
		intent = started();
		assertEquals(Intent.ACTION_SENDTO + " smsto:555-0101", intent.getAction() + " " + intent.getDataString());
	}

	@Test
	public void clearingTheFrequentListAsksThenResetsEveryTimesContacted() throws Exception {
		start();
		press(R.id.itemFreqs);
		assertEquals(Arrays.asList("John", "Anna Berg"), rows());
		// The clear item asks first; confirming it resets two contacts, as the toast says.
		contextItem(1, R.string.pref_remove_all_from_freq);
		confirm();
		assertEquals("2 Frequently called list cleared.", ShadowToast.getTextOfLatestToast());
		// Checked in the provider itself, so no contact keeps a count above zero. The cursor is
		// closed by try-with-resources.
		try (Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, null, "times_contacted > 0", null, null)) {
			assertEquals(0, c.getCount());
		}
		assertEquals(0, list.getCount());
	}

	@Test
	public void contactsFollowTheFamilyNameFirstSortOrderOfTheSettings() throws Exception {
		// With family name first, two-part names turn around; a one-part name stays as it is.
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean("sort_by_family_pref", true).commit();
		start();
		press(R.id.itemContacts);
		assertEquals(Arrays.asList("Berg, Anna", "Ivanov, Oleg", "John"), rows());
	}

	@Test
	public void theContactsShortcutAndAGroupOrCompanyExtraOpenTheirList() throws Exception {
		// Asks for a contacts shortcut as a launcher does, then starts the screen with the intent
		// from its result.
		Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app, CreateShortcutsActivity.class);
		Activity shortcuts = Robolectric.buildActivity(CreateShortcutsActivity.class, request).setup().get();
		start((Intent) shadowOf(shortcuts).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertEquals(Arrays.asList("Anna Berg", "John", "Oleg Ivanov"), rows());
		// A group's id and name change both the title and the rows.
		deliver(new Intent(app, DialerActivity.class).putExtra("ORG_NAME", "Coworkers").putExtra("ORG_ID", 2L));
		assertEquals("Coworkers", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Anna Berg"), rows());
		// A company is picked by name together with mode 10.
		deliver(new Intent(app, DialerActivity.class).putExtra("ORG_NAME", "Globex").putExtra("MODE_NAME", 10));
		assertEquals(Arrays.asList("Oleg Ivanov"), rows());
	}

	@Test
	public void aCallLogRowShowsItsNumbersOwnLabel() throws Exception {
		start();
		// Oleg's assistant Kate: her number has the assistant type with her name as its label.
		ContentValues phone = new ContentValues();
		// Contact id 3 in the sample data.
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
		// Lets the list reload after the two inserts.
		DialerStart.settle(activity);
		// The label shows its first letter.
		assertEquals("Oleg Ivanov | K | 555-0150", DialerStart.rowText(list, 0).substring(0, 26));

		// A phone with no type hides its label; its row, recycled for a typed phone, shows that one's.
		phone.put(Phone.NUMBER, "555-0160");
		phone.put(Phone.TYPE, 0);
		app.getContentResolver().insert(Data.CONTENT_URI, phone);
		// 5550 matches both the untyped 555-0160 and the typed 555-0101.
		press(R.id.btnFive, R.id.btnFive, R.id.btnFive, R.id.btnZero);
		View untyped = null;
		int typed = -1;
		for (int i = 0; i < list.getCount(); i++) {
			String text = DialerStart.rowText(list, i);
			if (text.endsWith("555-0160")) {
				untyped = list.getAdapter().getView(i, null, list);
			} else if (text.endsWith("555-0101")) {
				typed = i;
			}
		}
		// Binding the typed phone into the view built for the untyped one must make the label
		// visible again, so a recycled row does not keep it hidden.
		assertEquals(View.VISIBLE, list.getAdapter().getView(typed, untyped, list).findViewById(R.id.label).getVisibility());
	}
}
