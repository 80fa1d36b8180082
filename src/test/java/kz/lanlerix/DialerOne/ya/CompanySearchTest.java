/*
 * Tests company search against YaSearchServer, started locally before each test. It covers three
 * paths: the preference entry that downloads the keyword list into YaWordsDatabaseHelper's
 * provider, the error toast when the service cannot be reached, and YaCompanyResultActivity
 * listing companies near a set position and calling one on tap. The result screen fills its list
 * asynchronously, so showResults polls the main looper until an adapter is set.
 */
package kz.lanlerix.DialerOne.ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.prefs.YaSearchPreference;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.ya.db.YaWordsDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CompanySearchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		YaSearchServer.start(app);
	}

	private void clickUpdate() {
		// Builds the preference screen and calls the update entry's click listener directly, as a
		// tap would.
		YaSearchPreference screen = Robolectric.buildActivity(YaSearchPreference.class).setup().get();
		Preference update = screen.getPreferenceScreen().findPreference("ya_update_dbwords_pref");
		update.getOnPreferenceClickListener().onPreferenceClick(update);
	}

	@Test
	public void updateEntryReplacesTheKeywordsWithTheServiceList() {
		clickUpdate();
		// After a second update the provider still holds one row per keyword, so an update
		// replaces the list rather than adding to it.
		clickUpdate();
		assertEquals("Updating...", ShadowToast.getTextOfLatestToast());
		// The main screen's query, with no text typed.
		Cursor c = app.getContentResolver().query(YaWordsDatabaseHelper.CONTENT_URI,
				new String[] { "_id", "rating", "word", "cat_id" }, null, null, "rating DESC, word ASC");
		List<String> words = new ArrayList<String>();
		while (c.moveToNext()) {
			words.add(c.getInt(1) + " " + c.getString(2) + " " + c.getInt(3));
		}
		c.close();
		// Ordered by rating, highest first, then by word: cafe and pharmacy tie at 3 and sort
		// alphabetically. Each string is rating, word and cat_id.
		assertEquals(Arrays.asList("3 cafe 2", "3 pharmacy 1", "1 bank 4", "1 taxi 3"), words);
	}

	@Test
	public void unreachableServiceShowsTheErrorToast() throws Exception {
		// Port 0 takes a free port; closing it leaves a loopback port that nothing listens on, so
		// the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("ya_service_url",
				"http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort() + "/").commit();
		clickUpdate();
		// The toast appends the exception's text, which begins with its class name.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while updating: java.net.ConnectException"));
	}

	private ListView showResults(String keyword) throws Exception {
		ListView list = (ListView) Robolectric.buildActivity(YaCompanyResultActivity.class,
				new Intent(app, YaCompanyResultActivity.class).putExtra("searchKeyword", keyword)).setup().get()
				.findViewById(R.id.companylist);
		// Runs up to 250 rounds of a 20 ms sleep and a looper idle, about 5 s, until the adapter
		// appears; after that the list comes back without one.
		for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	private void setPosition() {
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		// A fixed last known network position; the results below are ordered by distance from it.
		loc.setLatitude(43.2550);
		loc.setLongitude(76.9450);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void listsTheMatchingCompaniesNearestFirstAndCallsOneOnTap() throws Exception {
		setPosition();
		ListView list = showResults("pharmacy");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((Map<String, String>) list.getItemAtPosition(i)).get("name"));
		}
		assertEquals(Arrays.asList("Green Pharmacy", "Abay Pharmacy", "Night Pharmacy"), names);
		// A click with no view at position 0, the nearest company, starts an ACTION_CALL; the
		// check reads the number from the tel: URI's scheme-specific part.
		list.performItemClick(null, 0, 0);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("+77272500102", call.getData().getSchemeSpecificPart());
	}

	@Test
	public void saysSoWhenThereIsNoPositionOrNothingMatches() throws Exception {
		// With no last known position, the empty view shows the unable-location message.
		assertEquals(app.getString(R.string.unable_location_msg), ((TextView) showResults("cafe").getEmptyView()).getText());
		setPosition();
		ListView list = showResults("zoo");
		assertEquals(0, list.getCount());
		assertEquals(app.getString(R.string.empty), ((TextView) list.getEmptyView()).getText());
	}
}
