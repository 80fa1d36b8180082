/*
 * Builds the appearance sub-screen in code with DialerPreference's helpers: theme and background
 * switches, colour lists, dialpad size and padding lists, and layout checkboxes. Most entries
 * carry RESTART so the main screen is rebuilt after a change. The two photo checkboxes do not
 * carry it.
 */
package kz.lanlerix.DialerOne.prefs;

import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.utils.Constants;

/**
 * The appearance settings: theme, colours, dialpad size and paddings, photos, layout.
 */
public class AppearancePreference extends DialerPreference {

	/** Height of a keypad button in dp, as dialpad_size_pref stores it. */
	public static final String DEFAULT_DIALPAD_SIZE = "60";

	/** Dialpad paddings in pixels, as DialerActivity applies them. */
	private static final int[] PADDINGS = {0, 10, 20, 40, 80};

	@Override
	protected PreferenceScreen createPreferenceHierarchy() {
		setTitle(R.string.pref_appearance_settings);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(root);

		// Theme names serve as both labels and stored values, so the stored string is the constant
		// itself.
		String[] themes = {Constants.THEME_CLASSIC, Constants.THEME_LIGHT, Constants.THEME_FROYO, Constants.THEME_ICS,
				Constants.THEME_TRANSPARENT};
		list(root, "app_theme_pref", R.string.pref_themes, themes, themes, Constants.THEME_CLASSIC)
				.setOnPreferenceChangeListener(RESTART);
		check(root, "wallpaper_as_background_pref", R.string.pref_wallpaper_as_background, false)
				.setOnPreferenceChangeListener(RESTART);
		check(root, "custom_background_pref", R.string.pref_background_enabled, false).setOnPreferenceChangeListener(RESTART);
		// Colour entries store ints and have no default; IntListPreference attaches RESTART on its
		// own.
		colour(root, "background_color_pref", R.string.pref_background_color);
		colour(root, "foreground_color1_pref", R.string.pref_font_color1);
		colour(root, "foreground_color2_pref", R.string.pref_font_color2);
		colour(root, "highlight_color_pref", R.string.pref_highlight_color);

		PreferenceGroup group = category(root, R.string.pref_dialpad);
		// Stored as strings such as "60", so whoever reads them must parse them.
		String[] sizes = {"50", DEFAULT_DIALPAD_SIZE, "70", "80"};
		list(group, "dialpad_size_pref", R.string.pref_dialpad_size, sizes, sizes, DEFAULT_DIALPAD_SIZE)
				.setOnPreferenceChangeListener(RESTART);
		// The labels are the same numbers as text, from "0" to "80", while IntListPreference
		// stores the int from PADDINGS at the same index.
		String[] paddings = new String[PADDINGS.length];
		for (int i = 0; i < PADDINGS.length; i++) {
			paddings[i] = String.valueOf(PADDINGS[i]);
		}
		// These keys end in _key rather than _pref, and the reader must use exactly the same
		// strings.
		group.addPreference(new IntListPreference(this, "pref_dialpad_padding_left_key", R.string.pref_left_dialpad_padding,
				paddings, PADDINGS));
		group.addPreference(new IntListPreference(this, "pref_dialpad_padding_right_key", R.string.pref_right_dialpad_padding,
				paddings, PADDINGS));
		group.addPreference(new IntListPreference(this, "pref_dialpad_padding_bottom_key", R.string.pref_bottom_dialpad_padding,
				paddings, PADDINGS));
		check(group, "left_hand_layout_pref", R.string.pref_left_hand_layout, false).setOnPreferenceChangeListener(RESTART);
		check(group, "hide_underline_view_in_dialpad_pref", R.string.pref_hide_underline_views_in_dialpad, false)
				.setOnPreferenceChangeListener(RESTART);

		group = category(root, R.string.pref_layout);
		check(group, "full_screen_pref", R.string.pref_fullscreen, false).setOnPreferenceChangeListener(RESTART);
		check(group, "actionbar_visible_pref", R.string.pref_action_bar, true).setOnPreferenceChangeListener(RESTART);
		// The photo options take effect without a restart, so they get no RESTART listener.
		check(group, "display_photo_pref", R.string.pref_display_photo, true);
		check(group, "display_photo_calllog_pref", R.string.pref_display_photo_calllog, true);
		return root;
	}
}
