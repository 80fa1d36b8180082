/*
 * Builds the keypad font sub-screen: a font size list, three digit and label colour lists, a
 * shadow checkbox and a shadow colour. Every entry flags the main screen for a rebuild when it
 * changes.
 */
package kz.lanlerix.DialerOne.prefs;

import android.graphics.Color;
import android.preference.PreferenceScreen;

import kz.lanlerix.DialerOne.R;

/**
 * The keypad font settings: size, colours, shadow.
 */
public class DialerFontPreference extends DialerPreference {

	/**
	 * Public so readers of the shadow colour have a fallback; the colour list itself stores no
	 * default.
	 */
	public static final int defKeypadShadowColor = Color.BLACK;

	@Override
	protected PreferenceScreen createPreferenceHierarchy() {
		setTitle(R.string.pref_keypad_font);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(root);

		// Prefs reads the size as an integer string in sp.
		String[] sizes = {"14", "16", "18", "20", "24", "28"};
		// The default "20" must be one of the listed values for the dialog to mark it.
		list(root, "font_size_pref", R.string.msg_font_size, sizes, sizes, "20").setOnPreferenceChangeListener(RESTART);
		colour(root, "keypad_fontcolor_pref", R.string.pref_font_color1_keypad);
		colour(root, "keypad_fontcolor2_pref", R.string.pref_font_color2_keypad);
		colour(root, "keypad_fontcolor_digits_pref", R.string.pref_font_color_num_keypad);
		check(root, "keypad_shadow_font_digits_pref", R.string.pref_shadow_digits, false).setOnPreferenceChangeListener(RESTART);
		colour(root, "keypad_shadow_color_digits_pref", R.string.pref_shadow_color);
		return root;
	}
}
