/*
 * Writes the add-and-hide choice, sends BOOT_COMPLETED and checks the notification that appears: a
 * placeholder icon, the ongoing flag, and a content intent that opens DialerActivity. It then
 * changes the choice through the settings screen. The do-not-add value must cancel the
 * notification, and the add value must post it again with the app icon. Every lookup uses the id
 * R.string.app_name.
 */
package kz.lanlerix.DialerOne.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import kz.lanlerix.DialerOne.DialerActivity;
import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.prefs.DialerPreference;
import kz.lanlerix.DialerOne.utils.Constants;

/** The status-bar shortcut, as the system's boot and the settings screen's change reach the manifest receiver. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of this manager records the notifications posted and cancelled, which
	 * the test reads in place of the status bar.
	 */
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private Notification shortcut() {
		// Looked up by the id it was posted with; returns null when no such notification is
		// showing.
		return shadowOf(manager).getNotification(R.string.app_name);
	}

	/** Picks the value in the settings screen's status-bar list, as the user does. */
	private void choose(String value) {
		PreferenceActivity settings = Robolectric.buildActivity(DialerPreference.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListPreference list = (ListPreference) settings.findPreference("status_bar_shortcut_integration_pref");
		// Rows are matched by identity with the preference object rather than by title.
		for (int i = 0; i < settings.getListView().getCount(); i++) {
			if (settings.getPreferenceScreen().getRootAdapter().getItem(i) == list) {
				settings.getListView().performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, list.findIndexOfValue(value), 0);
		// Idling lets the choice be stored and the broadcast it causes reach the receiver before
		// the caller checks the manager.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootAndSettingsPostOrCancelTheShortcutThatOpensTheDialer() {
		// The choice goes straight into the named preferences file before boot, as if it had been
		// set in an earlier run.
		app.getSharedPreferences(Constants.PREFS_NAME, 0).edit()
				.putString("status_bar_shortcut_integration_pref", Constants.C_ADD_AND_HIDE_STATUS_BAR_SHORTCUT).commit();
		// Robolectric delivers this broadcast to receivers declared in the manifest, so no
		// receiver is registered by hand.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Notification hidden = shortcut();
		assertEquals(R.drawable.ic_placeholder, hidden.icon);
		assertTrue((hidden.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// getSavedIntent exposes the intent held by the notification's PendingIntent.
		Intent opens = shadowOf(hidden.contentIntent).getSavedIntent();
		assertEquals(DialerActivity.class.getName(), opens.getComponent().getClassName());

		choose(Constants.C_DO_NOT_ADD_STATUS_BAR_SHORTCUT);
		// A size of 0 means the do-not-add choice removed the notification rather than replacing
		// it.
		assertEquals(0, shadowOf(manager).size());
		choose(Constants.C_ADD_STATUS_BAR_SHORTCUT);
		// The plain add choice posts the app icon, unlike the placeholder used by add-and-hide.
		assertEquals(R.drawable.icon, shortcut().icon);
	}
}
