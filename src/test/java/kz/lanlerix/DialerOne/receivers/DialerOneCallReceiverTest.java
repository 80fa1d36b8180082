package kz.lanlerix.DialerOne.receivers;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.utils.VibratorInstance;

@RunWith(RobolectricTestRunner.class)
public class DialerOneCallReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** These singletons keep the first test's receiver, vibrator and preferences. */
	@Before
	public void forgetTheSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { CallStateInstance.class, VibratorInstance.class, Prefs.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private void call(String number, String... states) {
		for (String state : states) {
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, state)
					.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void vibratesAtTheEndOfACall() {
		call(null, EXTRA_STATE_OFFHOOK, EXTRA_STATE_IDLE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}
}
