package kz.lanlerix.DialerOne.prefs;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The appearance settings: theme, colours, dialpad size and paddings, photos, layout.
 */
public class AppearancePreference extends SherlockPreferenceActivity {

	/** Height of a keypad button in dp, as dialpad_size_pref stores it. */
	public static final String DEFAULT_DIALPAD_SIZE = "60";
}
