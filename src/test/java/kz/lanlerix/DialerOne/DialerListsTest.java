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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.ya.YaCompanyResultActivity;
import kz.lanlerix.DialerOne.ya.YaSearchServer;
import kz.lanlerix.DialerOne.ya.YaUtils;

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
		contextItem(0, R.string.pref_remove_all_from_freq);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DialerStart.settle(activity);
		assertEquals("1 Frequently called list cleared.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, contactsWhere("times_contacted > 0"));
		assertEquals(0, list.getCount());
	}

	/** The screen OrgActivity opened for this request returns the pick, and the main screen comes back. */
	private void pick(int mode, int requestCode, long id, String name) throws Exception {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(OrgActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(mode, request.intent.getIntExtra("MODE_NAME", 0));
		assertEquals(requestCode, request.requestCode);
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnStop(activity);
		instrumentation.callActivityOnRestart(activity);
		instrumentation.callActivityOnStart(activity);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("ORG_ID", id).putExtra("ORG_NAME", name));
		instrumentation.callActivityOnResume(activity);
		DialerStart.settle(activity);
	}

	@Test
	public void contactsInTheSettingsSortOrderAndTheChosenGroupOrCompanyLimitsThem() throws Exception {
		// A change of the call log re-runs its query into whatever list is shown: here no call-log
		// row gets the family-first name written back by the caller-id thread, and no missed call
		// is marked seen (the stand-in call log tells of a change even when none is changed).
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean("sort_by_family_pref", true)
				.putString("default_view_mode_pref", "Contacts").putBoolean("dont_clear_missed_call_notif_pref", true).commit();
		start();
		press(R.id.itemContacts);
		assertEquals(Arrays.asList("Berg, Anna", "Ivanov, Oleg", "John"), rows());
		press(R.id.itemGroups);
		pick(20, 2, 2, "Coworkers");
		assertEquals("Coworkers", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Berg, Anna"), rows());
		press(R.id.itemOrganization);
		pick(10, 1, 0, "Globex");
		assertEquals("Globex", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Ivanov, Oleg"), rows());
	}

	/** A finger put on a row at one x and lifted at another, as SwipeListViewTouchListenerTest drives the list. */
	private void swipe(int position, float fromX, float toX) throws Exception {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		for (float[] event : new float[][] { { MotionEvent.ACTION_DOWN, fromX }, { MotionEvent.ACTION_MOVE, toX }, { MotionEvent.ACTION_UP, toX } }) {
			long now = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) event[0], event[1], y, 0));
		}
		DialerStart.settle(activity);
	}

	@Test
	public void withSwipeToActionOnARowSwipedRightCallsAndLeftTexts() throws Exception {
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean("is_swipe_to_action_pref", true).commit();
		start();
		float width = list.getWidth();
		// From the row's middle: its photo takes the touches that start on it.
		swipe(1, width * 0.3f, width * 0.9f);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:555-0101", call.getAction() + " " + call.getDataString());
		swipe(2, width * 0.7f, width * 0.1f);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:555-0100", sms.getAction() + " " + sms.getDataString());
	}

	private String searched() {
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(YaCompanyResultActivity.class.getName(), search.getComponent().getClassName());
		return search.getStringExtra("searchKeyword");
	}

	@Test
	public void companySearchListsKeywordsFromThreeDigitsAndATapOrTheEmptyListsButtonSearches() throws Exception {
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean("ya_search_enabled_pref", true).commit();
		YaSearchServer.start(app);
		YaUtils.updateDB(app);
		start();
		press(R.id.btnTwo, R.id.btnTwo);
		assertFalse(rows().contains("cafe"));
		press(R.id.btnThree);
		assertEquals(Arrays.asList(activity.getString(R.string.yaSearchSeparator), "cafe"), rows());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		assertEquals("cafe", searched());

		// The menu's search opens the list's own text filter, where letters are typed.
		activity.findViewById(R.id.T9Delete).performLongClick();
		shadowOf(activity).clickMenuItem(3);
		list.setFilterText("pizza");
		DialerStart.settle(activity);
		assertTrue(activity.findViewById(R.id.btnEmptyYaSearch).isShown());
		press(R.id.btnEmptyYaSearch);
		assertEquals("pizza", searched());
	}
}
