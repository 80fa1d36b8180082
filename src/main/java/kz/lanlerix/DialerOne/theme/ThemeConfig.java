/*
 * Picks the active BaseTheme from the app_theme_pref string, falling back to Classic, then applies
 * per-color overrides stored as ints in the same preferences. Instances come only from
 * createThemeConfig, which runs refresh once; later refresh calls re-read the preferences.
 */
package kz.lanlerix.DialerOne.theme;

import android.content.SharedPreferences;

public class ThemeConfig {
	
	public BaseTheme currentTheme;
	private boolean isLightTheme;
	
	public static ThemeConfig createThemeConfig(SharedPreferences prefs) {
		return new ThemeConfig(prefs);
	}

	private ThemeConfig(SharedPreferences prefs) {
		refresh(prefs);
	}

	/**
	 * Overrides are written into the shared preset object, so every holder of that preset sees
	 * them; since each getInt default is the field's current value, a removed preference keeps the
	 * last applied color rather than the built-in one.
	 */
	public void refresh(SharedPreferences prefs) {
		String theme = prefs.getString("app_theme_pref", "Classic");
		isLightTheme = false;
		if ("Froyo".equals(theme)) {
			currentTheme = BaseTheme.FroyoTheme;
		} else if ("Light".equals(theme)) {
			currentTheme = BaseTheme.LightTheme;
			isLightTheme = true;
		} else if ("Transparent".equals(theme)) {
			currentTheme = BaseTheme.TransparentTheme;
		} else if ("ICS".equals(theme)) {
			currentTheme = BaseTheme.IcsTheme;
		} else {
			currentTheme = BaseTheme.ClassicTheme;
		}
		
		currentTheme.fontColor1 = prefs.getInt("foreground_color1_pref", currentTheme.fontColor1);
		currentTheme.fontColor2 = prefs.getInt("foreground_color2_pref", currentTheme.fontColor2);
		currentTheme.fontColorKeypad1 = prefs.getInt("keypad_fontcolor_pref",  currentTheme.fontColorKeypad1);
		currentTheme.fontColorKeypad2 = prefs.getInt("keypad_fontcolor2_pref", currentTheme.fontColorKeypad2);
		currentTheme.fontColorDigitsKeypad = prefs.getInt("keypad_fontcolor_digits_pref", currentTheme.fontColorDigitsKeypad);
		currentTheme.highlightColor = prefs.getInt("highlight_color_pref", currentTheme.highlightColor);
	}

	/**
	 * True only when the last refresh chose the Light preset.
	 */
	public boolean isLightTheme() {
		return isLightTheme;
	}

}
