package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import kz.lanlerix.DialerOne.utils.Constants;

/** The launcher's shortcuts (CreateShortcutsActivity's aliases) and the status-bar shortcut (StatusBarReceiver). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachAliasAnswersTheLaunchersRequestWithItsShortcut() {
		String[] aliases = { "alias.CallLogShortcut", "alias.StarredShortcut", "alias.SpeedDialShortcut", CreateShortcutsActivity.class.getName() };
		String[] names = { "Call log", "Favorites", app.getString(R.string.menu_speeddial), app.getString(R.string.menu_all_contacts) };
		String[] screens = { DialerActivity.class.getName(), DialerActivity.class.getName(),
				"kz.lanlerix.DialerOne.speeddial.SpeedDialListActivity", DialerActivity.class.getName() };
		int[] modes = { 50, 20, -1, 10 };
		for (int i = 0; i < aliases.length; i++) {
			Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(app, aliases[i]);
			Activity activity = Robolectric.buildActivity(CreateShortcutsActivity.class, request).setup().get();
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			Intent answer = shadowOf(activity).getResultIntent();
			assertEquals(names[i], answer.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			Intent shortcut = answer.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			assertEquals(screens[i], shortcut.getComponent().getClassName());
			assertEquals(modes[i], shortcut.getIntExtra(CreateShortcutsActivity.SHORTCUT_ACTION_KEY, -1));
			assertTrue(answer.hasExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
		}
	}

	@Test
	public void statusBarShortcutFollowsTheSettingAtBootAndOnChange() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putString("status_bar_shortcut_integration_pref", "Add & hide icon").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification shortcut = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.drawable.ic_placeholder, shortcut.icon);
		assertTrue((shortcut.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent opens = shadowOf(shortcut.contentIntent).getSavedIntent();
		assertEquals(DialerActivity.class.getName(), opens.getComponent().getClassName());

		app.sendBroadcast(new Intent("kz.lanlerix.DialerOne.ACTION_UPDATE_STATUS_BAR").putExtra("EXTRA_UPDATE_STATUS_BAR", "Add"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(R.drawable.icon, shadowOf(manager).getAllNotifications().get(0).icon);
		app.sendBroadcast(new Intent("kz.lanlerix.DialerOne.ACTION_UPDATE_STATUS_BAR").putExtra("EXTRA_UPDATE_STATUS_BAR", "Do not add"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}
}
