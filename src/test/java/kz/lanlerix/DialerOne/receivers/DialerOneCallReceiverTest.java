/*
 * Sends phone-state broadcasts through the application, one state at a time, so the manifest
 * receiver sees a call's states in order. The main looper is idled after each broadcast. The tests
 * check the vibration at the end of a call and that an unknown number leads to
 * DialerOneNewCallDialog only after a further second of looper time. They also check that the
 * dialog's OK button starts a contact insert for that number, and that a number from the sample
 * contacts starts nothing.
 */
package kz.lanlerix.DialerOne.receivers;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kz.lanlerix.DialerOne.DialerOneNewCallDialog;
import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.providers.PhoneProviders;
import kz.lanlerix.DialerOne.utils.VibratorInstance;

@RunWith(RobolectricTestRunner.class)
public class DialerOneCallReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** These singletons keep the first test's receiver, vibrator and preferences. */
	@Before
	public void forgetTheSingletons() throws Exception {
		// Each class keeps a static field named instance; setting it to null makes the next use
		// build a new object for this test's application.
		for (Class<?> c : new Class<?>[] { CallStateInstance.class, VibratorInstance.class, Prefs.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private void call(String number, String... states) {
		for (String state : states) {
			// Every state goes in its own broadcast carrying the same number, and idling after
			// each lets the receiver finish before the next state arrives.
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, state)
					.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void vibratesAtTheEndOfACall() {
		// Offhook then idle with no incoming number: a call that ends without ever ringing.
		call(null, EXTRA_STATE_OFFHOOK, EXTRA_STATE_IDLE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// getMilliseconds reports the duration of the last vibrate request, here 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void aCallFromAnUnknownNumberOffersToSaveItASecondLater() {
		Intent dialog = null;
		// Both a missed call (ringing, idle) and an answered one (ringing, offhook, idle) must
		// lead to the offer; dialog keeps the last one for the click check after the loop.
		for (String[] states : new String[][] { { EXTRA_STATE_RINGING, EXTRA_STATE_IDLE },
				{ EXTRA_STATE_RINGING, EXTRA_STATE_OFFHOOK, EXTRA_STATE_IDLE } }) {
			call("555-0177", states);
			// Nothing has started right after the states: the offer is delayed, and idling one
			// second of looper time releases it.
			assertNull(shadowOf(app).getNextStartedActivity());
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			dialog = shadowOf(app).getNextStartedActivity();
			assertEquals(DialerOneNewCallDialog.class.getName(), dialog.getComponent().getClassName());
			assertEquals("555-0177", dialog.getStringExtra("DialerOneNewNumber"));
		}
		// The dialog is built from the exact intent the receiver started, so it sees the same
		// number extra.
		DialerOneNewCallDialog activity = Robolectric.buildActivity(DialerOneNewCallDialog.class, dialog).setup().get();
		assertTrue(((TextView) activity.findViewById(R.id.textDialogMsg)).getText().toString().contains("555-0177"));
		activity.findViewById(R.id.btnDialogOk).performClick();
		Intent insert = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("555-0177", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aCallFromAKnownNumberOffersNothing() throws Exception {
		// 555-0100 is among the sample contacts, so even after the same one-second wait the
		// receiver starts nothing.
		PhoneProviders.loadSampleData(app);
		call("555-0100", EXTRA_STATE_RINGING, EXTRA_STATE_OFFHOOK, EXTRA_STATE_IDLE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
