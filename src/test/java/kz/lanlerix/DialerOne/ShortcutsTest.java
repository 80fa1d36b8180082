/*
 * Asks the package manager for every activity that answers ACTION_CREATE_SHORTCUT. For each entry
 * it builds CreateShortcutsActivity with that entry's component set in the request, then reads the
 * shortcut the activity returns. Every result must use the app icon and only
 * FLAG_ACTIVITY_CLEAR_TOP. A line of label, target class and action extra is collected for each
 * entry. Sorting the lines makes the final comparison independent of the order in which the query
 * lists the entries.
 */
package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import kz.lanlerix.DialerOne.speeddial.SpeedDialListActivity;

/** The launcher's create-shortcut request, sent to each activity the manifest offers for it. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachAliasAnswersWithItsShortcut() {
		List<String> made = new ArrayList<>();
		// Each matching entry, whether an alias or the activity itself, is served by
		// CreateShortcutsActivity, which must choose its shortcut from the component name in the
		// request alone.
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
			Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT)
					.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			// Only create() is run, so the result must already be set by the end of onCreate.
			Activity activity = Robolectric.buildActivity(CreateShortcutsActivity.class, request).create().get();
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			Intent result = shadowOf(activity).getResultIntent();
			Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);
			// The flags must be exactly CLEAR_TOP, so a launch from the shortcut clears any
			// activities above an existing instance of its target.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shortcut.getFlags());
			made.add(info.activityInfo.name + ": " + result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " "
					+ shortcut.getComponent().getShortClassName() + " " + shortcut.getIntExtra(CreateShortcutsActivity.SHORTCUT_ACTION_KEY, -1));
		}
		made.sort(null);
		assertEquals(Arrays.asList(
				"alias.CallLogShortcut: Call log .DialerActivity 50",
				"alias.SpeedDialShortcut: Speed dial .speeddial.SpeedDialListActivity -1",
				"alias.StarredShortcut: Favorites .DialerActivity 20",
				"kz.lanlerix.DialerOne.CreateShortcutsActivity: Contacts .DialerActivity 10"), made);
	}
}
