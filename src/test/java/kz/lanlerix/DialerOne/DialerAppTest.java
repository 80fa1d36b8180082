/*
 * Checks that the running Robolectric application is a DialerApp whose shared preferences already
 * hold a call-log setting, and that it serves a ThemeConfig under its own service name.
 */
package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.lanlerix.DialerOne.theme.ThemeConfig;

@RunWith(RobolectricTestRunner.class)
public class DialerAppTest {

	@Test
	public void runsAsTheApplicationAndServesItsThemeConfig() {
		DialerApp app = (DialerApp) RuntimeEnvironment.getApplication();
		assertTrue(app.getSharedPreferences().contains("PREF_IS_SMS_IN_CALL_LOG"));
		Object config = app.getSystemService(DialerApp.THEME_CONFIG_SERVICE);
		assertTrue(config instanceof ThemeConfig);
		// assertSame shows every lookup returns the same ThemeConfig object, so a refresh made
		// through one caller is seen by all.
		assertSame(config, app.getSystemService(DialerApp.THEME_CONFIG_SERVICE));
	}
}
