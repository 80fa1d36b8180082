/*
 * Checks that ThemeConfig turns the app_theme_pref string into a style, a highlight colour and a
 * list background, and that refresh rereads the given preferences, so one ThemeConfig follows
 * later edits.
 */
package kz.lanlerix.DialerOne.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.lanlerix.DialerOne.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeConfigTest {

	@Test
	public void refreshPicksTheThemeNamedInThePreferences() {
		// A private preferences file named t, empty at first, so the defaults give the Classic,
		// dark theme.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0);
		ThemeConfig config = ThemeConfig.createThemeConfig(prefs);
		assertEquals(R.style.Theme_Classic, config.currentTheme.styleId);
		assertFalse(config.isLightTheme());

		// The highlight colour is stored with its alpha byte and comes back unchanged.
		prefs.edit().putString("app_theme_pref", "Light").putInt("highlight_color_pref", 0xff112233).commit();
		config.refresh(prefs);
		assertEquals(R.style.Theme_Sherlock_Light_DarkActionBar, config.currentTheme.styleId);
		assertEquals(0xff112233, config.currentTheme.highlightColor);
		assertTrue(config.isLightTheme());

		prefs.edit().putString("app_theme_pref", "Transparent").commit();
		config.refresh(prefs);
		assertEquals(R.style.Theme_TransparentSherlock, config.currentTheme.styleId);
		assertFalse(config.isLightTheme());

		prefs.edit().putString("app_theme_pref", "Froyo").commit();
		config.refresh(prefs);
		assertEquals(R.style.Theme_Sherlock, config.currentTheme.styleId);
		// For ICS only the list background is checked.
		prefs.edit().putString("app_theme_pref", "ICS").commit();
		config.refresh(prefs);
		assertEquals(R.drawable.ics_bg, config.currentTheme.listBackground);
	}
}
