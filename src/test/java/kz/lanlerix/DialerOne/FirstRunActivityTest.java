/*
 * Runs FirstRunActivity through its full lifecycle, clicks its OK button and checks that the
 * activity is finishing with RESULT_OK, the code a caller that started it for a result would
 * receive.
 */
package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunActivityTest {

	@Test
	public void itsButtonReturnsOk() {
		FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
		activity.findViewById(R.id.btnDialogOk).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
